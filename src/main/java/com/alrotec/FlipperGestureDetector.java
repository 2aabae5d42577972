/*
 * Turns fling gestures into slideshow navigation on the model held by ModManager. A fling counts
 * only when it travels more than 120 pixels along the axis whose velocity dominates; otherwise
 * onFling returns false. Horizontal flings show the previous image when moving right and the next
 * otherwise, and vertical flings move down to the previous channel and up to the next unless
 * blockView is set. In third view mode the gallery focus follows each image step, while channel
 * changes always refocus the gallery and refresh the view.
 */
package com.alrotec;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralranor.ModManager;

public class FlipperGestureDetector extends GestureDetector.SimpleOnGestureListener{
	
	private ScreenSaver screenSaver;
	
	public FlipperGestureDetector(ScreenSaver screenSaver) {
		this.screenSaver = screenSaver;
    }
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean mHandled = false;
		int xDiff = (int) (e2.getX() - e1.getX());
		int yDiff = (int) (e2.getY() - e1.getY());
        // When both velocities are equal neither branch runs, so the fling is not consumed.
        if (Math.abs(xDiff) > 120 &&
            Math.abs(velocityX) > Math.abs(velocityY)) {
        	
        	// Outside second and third view modes, flipping is stopped before the step and
        	// restarted after it.
        	if(!screenSaver.isModeSecondView() && !screenSaver.isModeThirdView() && ModManager.getModel() != null ){
        		ModManager.getModel().stopFlipping();
        	}
            if(velocityX > 0) {
            	if(ModManager.getModel() != null){
            		ModManager.getModel().showPrevious();
            		
            		if(screenSaver.isModeThirdView())
            			screenSaver.focusPositionInGallery(ModManager.getModel().getPosition_im(), true, true);;
            	} 
            } else {
            	if(ModManager.getModel() != null){
            		ModManager.getModel().showNext();
            		
            		if(screenSaver.isModeThirdView())
                		 screenSaver.focusPositionInGallery(ModManager.getModel().getPosition_im(), true, true);;
            	} 
            }
            // The fling is consumed even when no model is present and nothing changes.
            mHandled = true;
            if(!screenSaver.isModeSecondView() && !screenSaver.isModeThirdView() && ModManager.getModel() != null ){
            	ModManager.getModel().startFlipping();
            }
        } else if(Math.abs(yDiff) > 120 &&
            Math.abs(velocityX) < Math.abs(velocityY)) {
	        	if(velocityY > 0) {
	        		if(!screenSaver.blockView && ModManager.getModel() != null){
	        			
		        		ModManager.getModel().previousChannelToDisplay();
		        		screenSaver.focusPositionInGallery(ModManager.getModel().getPosition_im(), true, true);;
		        		screenSaver.refreshView();
	        		}
	        	} else {
	        		if(!screenSaver.blockView && ModManager.getModel() != null){
	        			 
		        		 ModManager.getModel().nextChannelToDisplay();
		        		 screenSaver.focusPositionInGallery(ModManager.getModel().getPosition_im(), true, true);;
		        		 screenSaver.refreshView();
	        		}
	        	}
	        	mHandled = true;
        }
        
       return mHandled;

	}
}
