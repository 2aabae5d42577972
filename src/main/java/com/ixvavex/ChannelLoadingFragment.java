/*
 * Placeholder shown while the channel list loads. It inflates a layout with an ImageView and picks
 * one of two drawables by the current screen orientation. On OutOfMemoryError it asks for garbage
 * collection and tries the same image once more. recreateView repeats the choice when the
 * configuration changes.
 */
package com.ixvavex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvador.R;

public class ChannelLoadingFragment extends Fragment {

	/**
	 * Set in onCreateView and reused by recreateView to swap the image.
	 */
	private View channel_loading_view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
				channel_loading_view = LayoutInflater.from(getActivity())
						.inflate(R.layout.channel_loading, null);
		}catch (Exception e) {
			// If inflation throws, the base Fragment implementation supplies the view instead,
			// which is null for a plain Fragment.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// Orientation value 1 is Configuration.ORIENTATION_PORTRAIT, so portrait gets the portrait
		// drawable and every other value gets the landscape one.
		try{
			((ImageView) channel_loading_view.findViewById(R.id.loading))
					.setImageResource(getActivity().getResources()
							.getConfiguration().orientation == 1 ? R.drawable.loadingchannelportrait
							: R.drawable.loadingchannel);
		}catch (OutOfMemoryError e) {
			// Only one retry follows the collection request; a second OutOfMemoryError propagates
			// to the caller.
			System.gc();
			((ImageView) channel_loading_view.findViewById(R.id.loading))
			.setImageResource(getActivity().getResources()
					.getConfiguration().orientation == 1 ? R.drawable.loadingchannelportrait
					: R.drawable.loadingchannel);
	
		}

		return channel_loading_view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The image is chosen again from the new orientation.
		recreateView();
	}

	public void recreateView() {

		((ImageView) channel_loading_view.findViewById(R.id.loading))
				.setImageResource(getActivity().getResources()
						.getConfiguration().orientation == 1 ? R.drawable.loadingchannelportrait
						: R.drawable.loadingchannel);

	}

}
