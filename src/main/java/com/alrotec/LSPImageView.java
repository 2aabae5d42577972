/*
 * Shows the current picture in a RelativeLayout whose only child, the inner MyImageView, fills it
 * and paints the live-play icon, the comment icon and the mode label over the picture. A
 * BubblesCommentary overlay holds the user comments. Most state is static, so each new instance
 * overwrites the model, bubble overlay, touch listener, icon bitmaps and icon positions that the
 * static comment methods and LSPImageViewListener use. setImageBitmap decides whether bubbles are
 * kept, hidden or cleared for a new picture, drawCommentary adds bubbles, and drawCommentaryAfter
 * queues one for the next setImageBitmap. ActivatedCommentary and unActivatedCommentary flip
 * ACTIVATED_COMMENTS, which onDraw reads to choose the comment icon and to reload stored
 * commentaries.
 */
package com.alrotec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.lanretra.Commentary;
import com.lanretra.SerializationCommentary;
import com.ralranor.AModule;
import com.ralranor.ModManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSPImageView extends RelativeLayout
{
    public static final int MODE_FLASH = 74110;
    public static final int MODE_LIVE = 963;
    public static final int MODE_NORMAL = 8520;
    /**
     * Vertical offset of the live icon, which the constructor halves on small screens.
     * LSPImageViewListener uses the same value as its hit-test bound.
     */
    protected static int Live_ICON_TOP = Integer.parseInt(Build.VERSION.SDK) < 11 ? 90 : 125;
    protected static final int Live_ICON_TOP_LEFT = 5;
    /**
     * Left edge of the comment icon. Every layout pass resets it so the icon sits 5 px inside the
     * right edge.
     */
    protected static int Comment_ICON_TOP_LEFT = 5;
    protected static int Comment_ICON_TOP = Integer.parseInt(Build.VERSION.SDK) >= 11 ? 125 : 90;

    private static Bitmap mLivePlayIcon = null;

    private static Bitmap mLivePlayIconActivated = null;

    private static Bitmap mCommentPlayIcon = null;

    private static Bitmap mCommentPlayIconActivated = null;

    private static LSPImageViewListener mListerner;
    private static AModule mModele;
    protected Context context;
    protected int widthlayout;
    protected int heightlayout;
    /**
     * Shared comment toggle, read by onDraw and by the touch listener; setActivateMode also writes
     * it.
     */
    protected static boolean ACTIVATED_COMMENTS = false;

    public final static int IDIMAGE = 666691234;
    public final static int COMMENTARY_TEXT_SIZE = 12;
    private Paint mPaint = new Paint();
    private boolean canCommentaryBeDisplayed = false;
    protected static BubblesCommentary bubble;

    private Bitmap oldbitmap;
    /**
     * This class sets it only to MODE_FLASH, MODE_LIVE or MODE_NORMAL, and onDraw uses it to pick
     * the mode label.
     */
    protected static int activateMode;

    private MessageBubble messageb;
    private int ox;
    private int oy;
    private DisplayMetrics mMetrics;

    private String commentary;
    private int x;
    private int y;
    /**
     * Set while the default image is showing; drawCommentary then keeps the bubbles hidden.
     */
    private static boolean hide = false;
    private MyImageView image;
    /**
     * Must be true for refreshCommentaries to do anything; this class only reads it.
     */
    public static AtomicBoolean commentCanBeDisplay = new AtomicBoolean();

    public LSPImageView(final Context context, final AModule model, final DisplayMetrics metrics)
    {
        super(context);
        this.context = context;

        // The small-screen threshold is 320x240 in landscape and 240x320 in portrait. For example,
        // a 240x320 portrait screen reaches the height limit, so the icons move up to 62 px on SDK
        // 11 and later, or 45 px before that.
        int h = 240, w = 320;
        if (metrics.heightPixels > metrics.widthPixels)
        {
            h = 320;
            w = 240;
        }

        // small screens get the icons moved up
        if (metrics.heightPixels <= h || metrics.widthPixels <= w)
        {
            Live_ICON_TOP = (Integer.parseInt(Build.VERSION.SDK) < 11 ? 90 : 125) / 2;
            Comment_ICON_TOP = (Integer.parseInt(Build.VERSION.SDK) >= 11 ? 125 : 90) / 2;
        }
        try
        {
            final Typeface mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/DejaVuSans.ttf");
            mPaint.setTypeface(mFace);
        }
        catch (final Exception e)
        {
            // If the font asset cannot be loaded, a plain Paint is used instead.
            mPaint = new Paint();
        }

        mMetrics = metrics;
        x = 0;
        y = 0;
        mModele = model;
        activateMode = MODE_NORMAL;

        try
        {
            mLivePlayIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_live_play);
            mLivePlayIconActivated = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_live_play_highlight);
            mCommentPlayIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_comment);
            mCommentPlayIconActivated = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_comment_highlight);
        }
        catch (final OutOfMemoryError e)
        {
            // Both application thumbnail caches are purged and the four icons are decoded once
            // more. A second failure propagates out of the constructor.
            System.gc();
            DorvaDorApplication.thumbmailService.purgeAll();
            DorvaDorApplication.thumbmailServiceImagette.purgeAll();
            System.gc();
            mLivePlayIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_live_play);
            mLivePlayIconActivated = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_live_play_highlight);
            mCommentPlayIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_comment);
            mCommentPlayIconActivated = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_menu_comment_highlight);
        }

        // The listener receives only the plain live icon and uses its size for both hit areas.
        mListerner = new LSPImageViewListener(getContext(), mModele, mLivePlayIcon);

        setWillNotDraw(false);
        image = new MyImageView(context);
        image.setId(IDIMAGE);

        this.addView(image, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        image.setOnTouchListener(mListerner);
        bubble = new BubblesCommentary(context, this);
        // Runs on every layout pass, keeping widthlayout and heightlayout current for drawModeText
        // and placing the comment icon. For example, a 480 px wide view with a 48 px icon gives a
        // left edge of 427.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                widthlayout = getWidth();
                heightlayout = getHeight();
                Comment_ICON_TOP_LEFT = widthlayout - 5 - mCommentPlayIcon.getWidth();
            }
        });

    }

    public void setImageBitmap(final Bitmap bm)
    {
        try
        {
            // A bitmap equal to the application's default image is treated as a placeholder, so
            // bubbles stay hidden until a real picture arrives. A null bm throws here and skips
            // all bubble bookkeeping, but it is still passed to the inner view below.
            if (bm.equals(DorvaDorApplication.getDefault_image_font()))
            {
                hide = true;
                bubble.hideMessage();
            }
            else
            {
                hide = false;

                bubble.drawMessage();
            }
            // Net effect: bubbles are cleared when there was no previous bitmap, when one
            // non-default bitmap replaces a different one, or when the default image is set again.
            // Going from the default image to a real picture, or setting the same picture again,
            // keeps them.
            if (oldbitmap == null || !oldbitmap.equals(DorvaDorApplication.getDefault_image_font()) || oldbitmap.equals(bm))
            {
                if (oldbitmap == null)
                {
                    bubble.removeAllMessage();
                }
                else if (oldbitmap.equals(DorvaDorApplication.getDefault_image_font()))
                {
                    bubble.removeAllMessage();
                }
                else if (!oldbitmap.equals(bm))
                {
                    bubble.removeAllMessage();
                }
            }

            oldbitmap = bm;
            bubble.setImageSize(bm.getWidth(), bm.getHeight());

        }
        catch (final Exception e)
        {

        }
        image.setImageBitmap(bm);

        // A commentary queued by drawCommentaryAfter is drawn once at its stored position, now
        // that the new bitmap and its size are in place.
        if (messageb != null)
        {
            drawCommentary(messageb.getFrom(), messageb.getMessage(), messageb.getTo(), ox, oy, true);
            messageb = null;
        }

    }

    public void changedisplay()
    {
        bubble.changeDisplay();
    }

    public void changexy()
    {

        bubble.changexy();
    }

    public static BubblesCommentary getBubble()
    {
        return bubble;
    }

    /**
     * Static, and it acts on the model and bubble overlay of the last instance constructed, so an
     * instance must exist before it is called.
     */
    public static void unActivatedCommentary()
    {
        ACTIVATED_COMMENTS = false;
        getBubble().hideMessage();

        if (ScreenSaver.modeSecondView)
        {
            final ScreenSaver activity = (ScreenSaver) mModele.getContext();
            activity.refreshView();
        }
        mModele.getImage_disp().postInvalidate();
    }

    public static void ActivatedCommentary()
    {
        ACTIVATED_COMMENTS = true;

        bubble.drawMessage();

        refreshCommentaries();
        mModele.getImage_disp().postInvalidate();
    }

    /**
     * Try to refresh the current commentary
     */
    public static void refreshCommentaries()
    {
        // Each call deserializes every stored commentary and adds bubbles for those that match the
        // current show and picture, walking from the last index down. onDraw calls it on every
        // pass while comments are active.
        if (ModManager.getModel() == null || mModele.isLoading || !commentCanBeDisplay.get())
            return;
        else
        {
            // look for commentary (is there one for this picture???)
            final ArrayList<Commentary> list = SerializationCommentary.deserialiser(mModele.getContext(), true);
            for (int i = list.size() - 1; i >= 0; i--)
            {
                final Commentary com = list.get(i);
                if (com.getShowid().equals(mModele.getCurrentShowID()) && com.getImageid().equals(mModele.getCurrentPictID()))
                {
                    mModele.getImage_disp().drawCommentary(com.getFrom(), com.getMessage(), com.getTo(), com.getXpourcent(), com.getYpourcent(), true);
                }
            }

            if (ScreenSaver.modeSecondView)
            {
                final ScreenSaver activity = (ScreenSaver) mModele.getContext();
                activity.refreshView();
            }
        }
    }

    /**
     * Draws a black box with a white label near the bottom right. decallage moves the box's right
     * edge: 10 gives a 70 px wide box and 30 gives a 50 px one.
     */
    private void drawModeText(final Canvas canvas, final String string, final int decallage)
    {
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(widthlayout - 80, heightlayout - 140, widthlayout - decallage, heightlayout - 115, mPaint);

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(20);
        canvas.drawText(string, widthlayout - 75, heightlayout - 120, mPaint);

    }

    public synchronized void drawCommentary(final String from, final String mess, final String to, final int x, final int y, final boolean display_from)
    {

        // Marks that the no-argument drawTextAsCommentary may show a toast.
        canCommentaryBeDisplayed = true;
        if (mess != null)
        {
            // Null or empty messages add no bubble, but they still refresh the bubbles'
            // visibility.
            if (!mess.equals(""))
            {
                bubble.addCommentary(new MessageBubble(from, mess, "pathimage", to), x, y, true);
            }
        }
        if (!hide)
            bubble.drawMessage();
        else
            bubble.hideMessage();

        invalidate();
    }

    /**
     * Only stores the message and position, and a later call replaces an earlier one.
     * setImageBitmap draws the stored message after the next picture is set.
     */
    public synchronized void drawCommentaryAfter(final String from, final String mess, final String to, final int x, final int y, final boolean display_from)
    {
        messageb = new MessageBubble(from, mess, "pathimage", to);
        ox = x;
        oy = y;
    }

    private void drawTextAsCommentary(final Canvas canvas)
    {

        if (commentary != null)
        {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
            // y is measured up from the bottom of the screen, and the screen metrics are read
            // again on each draw.
            final int yposition = mMetrics.heightPixels - y;
            String part1 = commentary;
            String part2 = null;
            if (commentary.length() > 70)
            {
                part1 = commentary.substring(0, 70);
                part2 = commentary.substring(70, commentary.length());
            }
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(x - 5, yposition - 18, x + mPaint.measureText(part1) + 5, yposition + 8, mPaint);
            mPaint.setColor(Color.WHITE);
            if (ScreenSaver.largeurScreen <= 501)
                mPaint.setTextSize(7);
            else
                mPaint.setTextSize(COMMENTARY_TEXT_SIZE);

            canvas.drawText(part1, x, yposition, mPaint);
            if (part2 != null)
            {
                final int y2 = yposition + 25;
                mPaint.setColor(Color.BLACK);
                canvas.drawRect(x - 5, y2 - 18, x + mPaint.measureText(part2) + 5, y2 + 8, mPaint);
                mPaint.setColor(Color.WHITE);
                if (ScreenSaver.largeurScreen <= 501)
                    mPaint.setTextSize(7);
                else
                    mPaint.setTextSize(COMMENTARY_TEXT_SIZE);
                canvas.drawText(part2, x, y2, mPaint);
            }
        }
    }

    private void drawTextAsCommentary()
    {
        if (commentary != null && commentary.length() > 0)
        {
            // Shows the toast at most once per drawCommentary call, because the flag is cleared
            // after showing.
            if (canCommentaryBeDisplayed)
            {
                final Toast tt = Toast.makeText(getContext(), commentary.toString(), Toast.LENGTH_LONG);
                tt.show();
                canCommentaryBeDisplayed = false;
            }
        }

    }

    /**
     * Only MODE_FLASH and MODE_LIVE are recognised, and any other value falls back to normal mode.
     * Live mode turns comments on; the other modes turn them off.
     */
    public void setActivateMode(final int mode)
    {
        switch (mode)
        {
            case MODE_FLASH:
            {
                ACTIVATED_COMMENTS = false;
                activateMode = MODE_FLASH;
                break;
            }
            case MODE_LIVE:
            {
                ACTIVATED_COMMENTS = true;
                activateMode = MODE_LIVE;
                break;
            }
            default:
            {
                ACTIVATED_COMMENTS = false;
                activateMode = MODE_NORMAL;
                break;
            }
        }
        invalidate();
    }

    class MyImageView extends ImageView
    {

        public MyImageView(final Context context)
        {
            super(context);
        }

        public MyImageView(final Context context, final AttributeSet attrs, final int defStyle)
        {
            super(context, attrs, defStyle);
        }

        public MyImageView(final Context context, final AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        protected void onDraw(final Canvas canvas)
        {
            // Exceptions from drawing the picture are swallowed so the icons and labels are still
            // painted.
            try
            {
                super.onDraw(canvas);
            }
            catch (final Exception e)
            {

            }
            // The highlighted live icon is drawn whenever the current module id is 602 in
            // second-view mode. Otherwise the plain icon needs a model with a current channel, no
            // load running and comments off, the same test the listener applies to a tap on it.
            if (ModManager.getCurrentModule() == 602 && ScreenSaver.modeSecondView)
            {
                canvas.drawBitmap(mLivePlayIconActivated, Live_ICON_TOP_LEFT, Live_ICON_TOP, null);
            }
            else
            // on ajoute l'icone "Play" pour demarrer le live play
            if (ScreenSaver.modeSecondView && ModManager.getModel() != null && ModManager.getModel().getCurrentChannel() != null && !ModManager.getModel().isTaskLoadRunning() && !ACTIVATED_COMMENTS)
            {
                canvas.drawBitmap(mLivePlayIcon, Live_ICON_TOP_LEFT, Live_ICON_TOP, null);
            }

            // add mode texte
            if (activateMode == MODE_FLASH)
            {
                LSPImageView.this.drawModeText(canvas, getContext().getString(R.string.flashMode), 10);
            }
            else if (activateMode == MODE_LIVE)
            {
                LSPImageView.this.drawModeText(canvas, getContext().getString(R.string.liveMode), 30);
            }

            // add mode commentary
            if (ModManager.getModel() != null && ModManager.getCurrentModule() != 602 && ModManager.getCurrentModule() != 603 && !ModManager.getModel().isTaskLoadRunning() && ScreenSaver.modeSecondView)
            {

                // The enclosing conditions match those the listener checks before toggling
                // comments.
                if (ACTIVATED_COMMENTS)
                {
                    canvas.drawBitmap(mCommentPlayIconActivated, Comment_ICON_TOP_LEFT, Comment_ICON_TOP, null);
                    LSPImageView.refreshCommentaries();
                }
                else
                {
                    canvas.drawBitmap(mCommentPlayIcon, Comment_ICON_TOP_LEFT, Comment_ICON_TOP, null);
                }

            }
        }
    }
}
