/*
 * Turns an effect ID, a slide direction and an entering/leaving flag into a view Animation loaded
 * from resources. ID_NONE yields null, so callers must accept a null animation. ID_RANDOM picks
 * one of the first three effects, and any unknown ID falls back to the slide effect.
 */
package com.ralranor;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorvador.R;

public class LspAnimation {
	public final static int ID_FADE_LONG = 0;
	public final static int ID_FADE_SHORT = 1;
	public final static int ID_SLIDE = 2;
	public final static int ID_RANDOM = 3;
	public final static int ID_NONE = 4;
	
	/**
	 * The number of effects eligible for random choice, which are IDs 0 to 2.
	 */
	public final static int NB_AVAILABLE_EFFECT = 3; // not none/random
	
	
	public static Animation getAnimation(int id_anim, boolean left, boolean entering, Context ctx) {
		Animation anim = null;
		
		switch (id_anim) {
			case ID_NONE:
				anim = null;
				break;
			case ID_FADE_LONG:
				if (entering)
					anim = AnimationUtils.loadAnimation(ctx, R.anim.longfadein);
				else
					anim = AnimationUtils.loadAnimation(ctx, R.anim.longfadeout);
				break;
			case ID_FADE_SHORT:
				if (entering)
					anim = AnimationUtils.loadAnimation(ctx, R.anim.shortfadein);
				else
					anim = AnimationUtils.loadAnimation(ctx, R.anim.shortfadeout);
				break;
			case ID_SLIDE:
				 if (entering)
					if (left)
						anim = AnimationUtils.loadAnimation(ctx, R.anim.animlefttoright);
					else
						anim = AnimationUtils.loadAnimation(ctx, R.anim.animrighttoleft);
				else
					if (left)
						anim = AnimationUtils.loadAnimation(ctx, R.anim.animlefttorightout);
					else
						anim = AnimationUtils.loadAnimation(ctx, R.anim.animrighttoleftout);
				break;
			case ID_RANDOM:
				// Math.random() is in [0,1), so the truncated product is 0, 1 or 2; for example
				// 0.7*3 = 2.1 gives 2, which is ID_SLIDE. It can never produce ID_RANDOM or
				// ID_NONE, so the recursion goes only one level deep.
				int idr = (int)(Math.random() * NB_AVAILABLE_EFFECT);
				anim = getAnimation(idr, left, entering, ctx);
				break;
			default:
				// Unknown IDs, including negative ones, get the slide animation.
				anim = getAnimation(ID_SLIDE, left, entering, ctx);
				break;
		}
		
		return anim;
	}
}
