/*
 * Holds, in static fields, the chosen module mode code and the single AModule model that the
 * modules drive. initFlipper must run first to create the model; without it, activateModule does
 * nothing. setCurrentModule picks the mode, and activateModule quits the model's active module and
 * installs a new module of that type. endFlipper clears the model, quits its module and drops it.
 * Every method is synchronized on the class.
 */
package com.ralranor;

import android.content.Context;
import android.util.DisplayMetrics;

import com.utils.Log;
import com.utils.data.Channel;

import java.util.ArrayList;

/**
 * Singleton : the manager for the different modules
 * next, prev, start, stop of a module and his behaviour.
 */
public class ModManager {

    /**
     * Starts at 0, which matches no module code, so activateModule takes its default branch and
     * builds a normal module.
     */
    private static int mCurrentModule;
    private static AModule instance;


    public final static int MODULE_NORMAL = 600;
    public final static int MODULE_FLASH = 601;
    public final static int MODULE_LIVE_DIRECTOR = 602;
    public final static int MODULE_LIVE_SLAVE = 603;
    public final static int MODULE_COMMENTARY = 604;

    public synchronized static AModule getModel() {
        return instance;
    }

    public synchronized static int getCurrentModule() {
        return mCurrentModule;
    }

    /**
     * Any code outside the four special modes, 0 included, is stored as MODULE_NORMAL.
     */
    public synchronized static void setCurrentModule(int currentModule) {
        switch (currentModule) {
            case MODULE_FLASH:
                mCurrentModule = MODULE_FLASH;
                break;
            case MODULE_LIVE_DIRECTOR:
                mCurrentModule = MODULE_LIVE_DIRECTOR;
                break;
            case MODULE_LIVE_SLAVE:
                mCurrentModule = MODULE_LIVE_SLAVE;
                break;
            case MODULE_COMMENTARY:
                mCurrentModule = MODULE_COMMENTARY;
                break;
            default:
                mCurrentModule = MODULE_NORMAL;
        }
    }

    public synchronized static void initFlipper(Context context,
                                                ArrayList<Channel> channelAff, int compteur, DisplayMetrics dm) {
        instance = new AModule(context, channelAff, compteur, dm);
    }

    public synchronized static void endFlipper() {

        if (instance != null) {
            instance.clearList();
            // The active module quits before the reference is dropped, so its teardown still runs.
            instance.getModule().quitModule();
        }
        instance = null;

    }

    public synchronized static void activateModule(int
                                                           channel_to_begin, String showIDStart, String pictureIDStart, boolean noAlarm) {
        Log.e("modmanager", "showID : " + showIDStart + " mode : " + mCurrentModule + " channel deb : " + channel_to_begin);
        if (instance != null) {
            // The old module quits first, so its own teardown, such as the director's terminate
            // broadcast, runs before it is replaced.
            if (instance.getModule() != null)
                instance.getModule().quitModule();
            switch (mCurrentModule) {
                case MODULE_FLASH:
                    instance.setModule(new ModuleFlash(instance.getContext(), instance, channel_to_begin, showIDStart, pictureIDStart));
                    break;
                case MODULE_LIVE_SLAVE:
                    instance.setModule(new ModuleLiveSlave(instance.getContext(), instance, channel_to_begin, showIDStart, pictureIDStart));
                    break;
                case MODULE_COMMENTARY:
                    instance.setModule(new ModuleCommentary(instance.getContext(), instance, channel_to_begin, showIDStart, pictureIDStart));
                    break;
                case MODULE_LIVE_DIRECTOR:
                    instance.setModule(new ModuleLiveDirector(instance.getContext(), instance, channel_to_begin, showIDStart, pictureIDStart));
                    break;
                default:
                    // Only the normal module receives the noAlarm flag.
                    instance.setModule(new ModuleNormal(instance.getContext(), instance, channel_to_begin, showIDStart, pictureIDStart, noAlarm));
            }
        }
    }
}
