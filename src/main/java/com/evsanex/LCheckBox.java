package com.evsanex;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.database.DataGetter;
import com.utils.data.Channel;

/**
 * Click handler for a channel's check box. ctx must be a ChannelList, since it is cast on every
 * click.
 */
public class LCheckBox implements View.OnClickListener {

	private Channel chaine;
	private CheckedTextView box;
	private Context ctx;

	public LCheckBox(Context ctx, Channel chaine, CheckedTextView box) {
		this.chaine = chaine;
		this.box = box;
		this.ctx = ctx;
	}

	@Override
	public void onClick(View v) {
		// Ne désactive la case cochée que si la chaine n'est pas en cours de rafraichissement
		if( box.isChecked() && !chaine.isRefreshing() ){
			box.setChecked(false);
			chaine.setAccepted(false);
			
			// box.isChecked() is always false here, after setChecked above.
			DataGetter.getInstance().updateCheck(box.isChecked(), chaine.getId(),
												 chaine.getSpectateur().getEmail());
		} // si la case n'a pas été cochée et si le user est activé
		else if(!box.isChecked() && chaine.getSpectateur().isActiver() ) {
			((ChannelList)ctx).activateChannel(chaine);
		}
		((ChannelList)ctx).refresh();
	} 
}
