/*
 * Single-pane detail screen for one channel. onCreate reads the Channel from the launching Intent
 * and finishes when it is missing. Each onResume replaces R.id.core with a new ListDetailFragment.
 * A delete ends the screen with result REQUEST_CODE_DELETE, and ChannelViewsActivity checks for
 * that result after a REQUEST_CODE_DETAIL launch.
 */
package com.ixvavex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dorvador.R;
import com.utils.Log;
import com.utils.data.Channel;

public class ChannelDetailViewActivity extends ChannelAbstractActivity
{

		
	/**
	 * Intent extra key. ChannelViewsActivity puts the selected channel under this key when it
	 * starts this screen.
	 */
	public static final String KEY_CHANNEL_DETAIL = "channelDetailKeyForActivity";
	private Channel mChannelToDisplay;
	
	
	private ListDetailFragment mDetailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelsviewactivityxml);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mChannelToDisplay = (Channel)getIntent().getSerializableExtra(KEY_CHANNEL_DETAIL);
		if (mChannelToDisplay == null)
		{
			Log.e("ChannelDetailViewActivity", "no channel to display");
			// Calling finish inside onCreate skips onStart and onResume, so loadDetail never runs
			// with a null channel.
			finish();
		}
		else
		{
			setTitle(mChannelToDisplay.getTitle());
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A new detail fragment is built on every resume and replaces any earlier one.
		loadDetail();
	}
	
	
	private void loadDetail()
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		mDetailFragment = new ListDetailFragment(this, mChannelToDisplay);
		fragmentTransaction.replace(R.id.core, mDetailFragment);
		// The commit is skipped while finishing. commitAllowingStateLoss lets the commit go
		// through even after the state has been saved.
		if (!isFinishing())
		{
			fragmentTransaction.commitAllowingStateLoss();
		}
		
	}
	@Override
	public Handler getItemListHandler()
	{
		// This screen has no list, so it offers no list handler.
		return null;
		// not needed
	}
	@Override
	public void onDelete() {
		// The delete signal travels back as the result code, not as data.
		setResult(ChannelViewsActivity.REQUEST_CODE_DELETE);
		finish();
	}

	@Override
	public Handler getItemListDetailHandler() {
		// This returns null until the first onResume has created the fragment.
		return mDetailFragment==null?null:mDetailFragment.getHandler();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Up simply finishes and returns to the activity that started this one.
        	finish();
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
	}

}
