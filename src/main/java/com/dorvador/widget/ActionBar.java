package com.dorvador.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bar at the top of a screen: the home button on the left, the title, then one button per added
 * action, in the order they were added.
 */
public class ActionBar extends LinearLayout {
	
	private ImageButton home;
	private TextView title;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		
		// The home button stays hidden until setHomeAction is called.
		home = new ImageButton(context);
		home.setVisibility(GONE);
		addView(home, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		// The title takes the room left between the home button and the actions.
		title = new TextView(context);
		title.setGravity(Gravity.CENTER_VERTICAL);
		addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}
	
	public void setTitle(int resId) {
		title.setText(resId);
	}
	
	public void setHomeAction(Action action) {
		bind(home, action);
		home.setVisibility(VISIBLE);
	}
	
	public void addAction(Action action) {
		ImageButton button = new ImageButton(getContext());
		bind(button, action);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}
	
	private void bind(ImageButton button, final Action action) {
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
	}
	
	/**
	 * A button of the bar: its icon and what a click does.
	 */
	public interface Action {
		int getDrawable();
		void performAction(View view);
	}
	
	/**
	 * Action that starts an intent. When the context is an Activity, a non-zero result code is set
	 * on it first (the code it passes up to its caller), and a non-zero request code starts the
	 * intent for a result.
	 */
	public static class IntentAction implements Action {
		
		private Context context;
		private Intent intent;
		private int drawable;
		private int requestCode;
		private int resultCode;
		
		public IntentAction(Context context, Intent intent, int drawable, int requestCode, int resultCode) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
			this.requestCode = requestCode;
			this.resultCode = resultCode;
		}
		
		@Override
		public int getDrawable() {
			return drawable;
		}
		
		@Override
		public void performAction(View view) {
			if(context instanceof Activity) {
				Activity activity = (Activity) context;
				if(resultCode != 0) {
					activity.setResult(resultCode);
				}
				if(requestCode != 0) {
					activity.startActivityForResult(intent, requestCode);
					return;
				}
			}
			context.startActivity(intent);
		}
	}
}
