/*
 * Callback for the loaded channel list; JallaNixActivity treats null as failure.
 */
package com.jallanix;

import java.util.ArrayList;

public interface SubscriberRespone
{
	public void channelLoaded(ArrayList<ChannelToSubscribe> result);

}
