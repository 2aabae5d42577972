/*
 * Click listener for a channel's check box that toggles whether the channel is accepted, ignores
 * the toggle while the channel is refreshing, and asks the activity to refresh in every case.
 */
package com.ixvavex;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.database.DataGetter;
import com.dorvador.R;
import com.utils.data.Channel;

public class ListCheckBox implements View.OnClickListener {

    private CheckedTextView box;
    private Channel chaine;
    private ChannelAbstractActivity mActivity;

    public ListCheckBox(ChannelAbstractActivity act, Channel chaine, CheckedTextView box) {
        this.chaine = chaine;
        this.box = box;
        mActivity = act;
    }

    @Override
    public void onClick(View v) {

        // a channel that is refreshing can be neither activated nor deactivated
        if (box.isChecked()) {
            if (!chaine.isRefreshing()) {
                // Unchecking happens locally: the box and the channel are updated, and the
                // now-false state is stored through DataGetter.
                box.setChecked(false);
                chaine.setAccepted(false);
                DataGetter.getInstance().updateCheck(box.isChecked(), chaine.getId(), chaine.getSpectateur().getEmail());
            }
        } else {
            if (!chaine.isRefreshing()) {
                // Checking is left to the activity, so the box itself is not checked here.
                mActivity.activateChannel(chaine);
                Toast.makeText(mActivity, R.string.toast_refreshencours, Toast.LENGTH_SHORT).show();
            }
        }
        mActivity.refresh();
    }
}
