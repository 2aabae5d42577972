/*
 * Handles touches on the picture view. A short tap on the live-play icon starts or stops live
 * play, and a short tap on the comment icon toggles commentaries; users with only the anonymous
 * account are sent to registration instead. Hit areas come from LSPImageView's static icon
 * positions and the live icon's size. Any touch not consumed by an icon goes to the model after
 * changexy is called on the image display.
 */
package com.alrotec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.database.DataGetter;
import com.dorvador.R;
import com.selvevia.RegistrationMenu;
import com.selvevia.User;
import com.ralranor.AModule;
import com.ralranor.ModManager;

import java.util.ArrayList;

class LSPImageViewListener implements View.OnTouchListener
{
    private Context mContext;
    private AModule mModele;
    private Bitmap mLiveIcon;
    private long lastTimeClic;
    /**
     * Last touch coordinates, public and static, so they can be read without a listener instance.
     */
    public static float x = 0, y = 0;

    public LSPImageViewListener(final Context ctx, final AModule modele, final Bitmap livePlayIcon)
    {
        mContext = ctx;
        mModele = modele;
        mLiveIcon = livePlayIcon;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        // Coordinates are relative to the inner image view, the same canvas the icons are drawn
        // on. With a 48 px icon at top 125, the live hit area is x strictly between 5 and 53 and y
        // strictly between 125 and 173.
        x = event.getX();
        y = event.getY();
        // lastTimeClic stays 0 until the first ACTION_DOWN, so an UP with no earlier DOWN is never
        // a tap. A DOWN at 5000 ms followed by an UP at 5800 ms counts as a tap; an UP at 6200 ms
        // does not.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            lastTimeClic = event.getEventTime();
        // only handle short taps (released within a second)
        if (lastTimeClic != 0 && event.getAction() == MotionEvent.ACTION_UP && (event.getEventTime() - lastTimeClic) < 1000)
        {
            // if click on the icon Live
            if (ScreenSaver.modeSecondView && !LSPImageView.ACTIVATED_COMMENTS && ModManager.getModel() != null && ModManager.getModel().getCurrentChannel() != null && !ModManager.getModel().isTaskLoadRunning() && (x > LSPImageView.Live_ICON_TOP_LEFT && x < (LSPImageView.Live_ICON_TOP_LEFT + mLiveIcon.getWidth()) && y > LSPImageView.Live_ICON_TOP && y < LSPImageView.Live_ICON_TOP + mLiveIcon.getHeight()))
            {
                // You need to login to create an account

                final ArrayList<User> array = DataGetter.getInstance().getUser();
                // Logged in means a user list exists and is not a single user holding the
                // anonymous auth string. An empty list therefore counts as logged in.
                if (array != null && (array.size() != 1 || !array.get(0).getAuth_string().equals(mContext.getString(R.string.authstringanonym))))
                {

                    final ScreenSaver activity = (ScreenSaver) mModele.getContext();
                    // When the current module id is 602 the tap quits live play; otherwise it
                    // launches it.
                    if (ModManager.getCurrentModule() != 602)
                        activity.launchLivePlayDirector();
                    else
                    {
                        activity.quitLivePlay();

                    }

                }
                else
                {
                    mContext.startActivity(new Intent(mContext, RegistrationMenu.class));
                }
                return true;
            }
            // add mode commentary
            else if (x > LSPImageView.Comment_ICON_TOP_LEFT && x < (LSPImageView.Comment_ICON_TOP_LEFT + mLiveIcon.getWidth()) && y > LSPImageView.Comment_ICON_TOP && y < LSPImageView.Comment_ICON_TOP + mLiveIcon.getHeight())
            {

                // You need to login to create an account
                final ArrayList<User> array = DataGetter.getInstance().getUser();
                // Same login rule as for the live icon. The comment icon's hit area above reuses
                // the live icon's width and height.
                if (array != null && (array.size() != 1 || !array.get(0).getAuth_string().equals(mContext.getString(R.string.authstringanonym))))
                {
                    // If these conditions fail, or the user is sent to registration, the event
                    // falls through to the model below.
                    if (ModManager.getModel() != null && ModManager.getCurrentModule() != 602 && ModManager.getCurrentModule() != 603 && !ModManager.getModel().isTaskLoadRunning() && ScreenSaver.modeSecondView)
                    {
                        if (LSPImageView.ACTIVATED_COMMENTS)
                        {
                            LSPImageView.unActivatedCommentary();
                            mModele.getImage_disp().invalidate();
                        }
                        else
                        {
                            LSPImageView.ActivatedCommentary();
                            final Toast tt = Toast.makeText(mContext, mContext.getString(R.string.menu_commentary_toast_activate), Toast.LENGTH_LONG);
                            tt.show();
                        }
                        return true;
                    }
                }
                else
                {
                    mContext.startActivity(new Intent(mContext, RegistrationMenu.class));
                }
            }

        }
        // The model's result becomes the listener's result, and a false result lets the view
        // handle the event itself.
        mModele.getImage_disp().changexy();
        return mModele.onTouchEvent(event);
    }

}
