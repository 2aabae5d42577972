package com.ralranor;

/**
 * Operations a screen module offers for moving between pictures, shows and channels, and for
 * reacting to channel loads.
 */
public interface IModule{
	
	/**
	 * This method should be called in order to change the current picture.
	 * After the call if the slide show is started, the timer is reset to count
	 * the time before sliding to the next picture.
	 * 
	 * @param position The position of the picture to display
	 */
	public void displayPicture(int position);
	
	/**
	 * We allow the user to load a channel.
	 * 
	 * IMPORTANT : This method doesn't call the loader. It only set flags in 
	 * the loader object in such a way that it can be truly ran later.
	 * 
	 * @param position
	 * @param showID
	 * @param pictID
	 * @param loading
	 */
	public void loadChannel(int position, String showID, String pictID, boolean loading);
	
	/**
	 * This method causes the module to show the next picture. This function is
	 * used when the user uses the gesture to slide next.
	 */
	public void showNextPicture();
	
	/**
	 * This method causes the module to show the previous picture. This function is
	 * used when the user uses the gesture to slide to previous picture.
	 */
	public void showPreviousPicture();
	
	/**
	 * This method is used to move the current display to the next channel. If
	 * the last channel is reached it restart the first.
	 */
	public void nextChannelToDisplay();
	
	/**
	 * This method is used to move the current display to the previous channel.
	 * If the first channel is reached it restart the last of the list.
	 */
	public void previousChannelToDisplay();
	
	/**
	 * This method is used to move the current display to the next show.If the 
	 * last show is reached it restart with the first of the current channel. 
	 * If the channel has only one show, then it display the pictures of that channel.
	 * 
	 */
	public void nextShowtoDisplay(boolean flip);
	
	/**
	 * This method is used to move the current display to the previous show.If the
	 * first show is reached it restart the last of the current channel. If the 
	 * channel has only one show, then it display the pictures of that channel.
	 */
	public void previousShowtoDisplay(boolean flip);	
	
	/**
	 * Stop any loading and/or terminate the module
	 */
	public void quitModule();
	
	/**
	 * This callback is called by the channel loader to inform the module that the 
	 * loading job terminated. The module can now start to do others task such as orphan
	 * cleaning.
	 */
	public void endLoadingChannel();
	
}
