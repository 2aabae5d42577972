package com.dorvador;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixvavex.ChannelViewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LaunchPlayerTest {

	@Test
	public void firstStartRoutesToTheChannelList() {
		LaunchPlayer launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(ChannelViewsActivity.class.getName(), next.getComponent().getClassName());
	}
}
