/*
 * A media element that plays a frame-by-frame image animation through an AnimatedImageView filling
 * the element. onLoad gives the view its file paths, from a sorted directory listing or the
 * description's list, and its playback settings. Lifecycle hooks stop, start or rewind the view
 * and notify listeners. A "start" or "812" action runs an ActionExecutor, and its result can
 * change duration and looping before playback restarts from frame 0. When a loop ends after such
 * an action came from another layout element, a notifyEndOfLoop action carrying that element's ID
 * is dispatched.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.utils.widgets.AnimatedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LEAnimatedImage extends LayoutElementMedia<LEAnimatedImageDescription> implements AnimatedImageView.AnimationLoopListener
{

    /**
     * Package-private so AnimatedImageEventListener can drive the view directly.
     */
    AnimatedImageView imageView;
    /**
     * The view that sent the latest start or 812 action; onAnimationLoopFinished reads it.
     */
    private View actionView;
    /**
     * Guards onSizeChanged so the bitmap resolution is set only once.
     */
    private boolean resolutionSet = false;
    private AnimatedImageEventListener eventListener = new AnimatedImageEventListener(this);

    public LEAnimatedImage(Context context)
    {
        super(context);

        imageView = new AnimatedImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Registers this element for onAnimationLoopFinished.
        imageView.setLoopListener(this);
        addView(imageView);
    }

    @Override
    @SuppressLint("NewApi")
    public final void onLoad()
    {
        try
        {
            // A single directory source takes precedence over the description's list of file
            // sources.
            if (layoutElementDescription.getFileSource() != null)
            {
                File file = new File(layoutElementDescription.getFileSource().getAbsoluteFilePath());
                String[] array = file.list();

                // Sorting is by plain string order, so "frame10" comes before "frame2".
                Arrays.sort(array);
                for (int i = 0; i < array.length; i++)
                {
                    // Replaces each bare file name with its absolute path inside the directory.
                    array[i] = new File(file, array[i]).getAbsolutePath();
                }

                imageView.setFilePaths(new ArrayList<String>(Arrays.asList(array)));
            }
            else if (layoutElementDescription.getFileSources() != null && !layoutElementDescription.getFileSources().isEmpty())
            {
                imageView.setFilePaths(layoutElementDescription.getFilePaths());
            }

            imageView.setScrollStepSize(layoutElementDescription.getScrollStepSize());
            imageView.setDirection(layoutElementDescription.getDirection(), layoutElementDescription.getIndicatorStyle());
            imageView.setAnimationFrameRate(layoutElementDescription.getAnimationFrameRate());
            imageView.setLoop(layoutElementDescription.isLoop());
            imageView.initializeComponent();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void prepareContent()
    {
        // nothing to do
    }

    @Override
    public final void onStartContent()
    {
        // Autoplay starts only while the element is visible; otherwise nothing happens.
        if (layoutElementDescription.isAutoPlay() && this.getVisibility() == View.VISIBLE)
        {
            imageView.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change re-runs the autoplay check, so becoming visible starts an
        // autoplay animation, and hiding starts nothing.
        onStartContent();
    }

    @Override
    public final void onPause()
    {
        imageView.stop();
    }

    @Override
    public final void onRelease()
    {
        imageView.stop();
        // Non-persistent elements rewind to frame 0; persistent ones keep the current frame.
        if (!layoutElementDescription.isPersistent())
        {
            imageView.selectFrame(0);
        }
    }

    @Override
    public final void onReset()
    {
        imageView.freeMemory();
    }

    @Override
    public final void onShow()
    {
        // onShow stops the view and reports paused; handleGoTo calls it for a non-playing goto.
        imageView.stop();
        notifyPaused();
    }

    @Override
    public final void onHide()
    {
        // onHide stops and then starts the view and reports started; handleGoTo calls it when
        // playing.
        imageView.stop();

        imageView.start();
        notifyStarted();
    }

    @Override
    public final void handleGoTo(AveActionMediaGoTo action)
    {
        // Every goto rewinds to frame 0 first, then either plays or holds there.
        onPageSelected(0);

        if (action.isPlaying())
        {
            // The allowed-start flag is set before onHide or onShow runs.
            setAllowedStart(true);

            onHide();
        }
        else
        {
            setAllowedStart(false);

            onShow();
        }
    }

    @Override
    public final void onTogglePlayback()
    {
        imageView.togglePlayPause();
    }

    @Override
    public final void onPageSelected(int page)
    {
        imageView.selectFrame(page);
    }

    @Override
    public final void onStopPlayback()
    {
        imageView.stop();
        // Autoplay elements resume right after stopping, yet listeners are still told the element
        // stopped.
        if (layoutElementDescription.isAutoPlay())
        {
            imageView.start();
        }

        notifyStopped();
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventListener;
    }

    @Override
    protected final void applyVisibility()
    {
        super.applyVisibility();

        // Same rewind rule as onRelease, applied when visibility is applied.
        if (!layoutElementDescription.isPersistent())
        {
            imageView.selectFrame(0);
        }
    }

    @Override
    public final void handleAction(final AveGenAction iAction)
    {
        // "start" and "812" behave the same: an ActionExecutor runs with this element as listener,
        // and its result arrives in onResult.
        if (iAction.getActionName().equals("start") || iAction.getActionName().equals("812"))
        {
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    ActionExecutor t = new ActionExecutor(iAction);
                    t.listener = LEAnimatedImage.this;
                    t.execute();
                }
            };

            handler.post(runnable);
        }
        else if (iAction.getActionName().equals("stop"))
        {
            // Stopping is posted to the handler as well, not run inline.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    onStopPlayback();
                }
            });
        }
        else if (iAction.getActionName().equals("resetSelection"))
        {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Stops (which may restart autoplay) and then rewinds to frame 0.
                    onStopPlayback();
                    onPageSelected(0);
                }
            });
        }
        else
        {
            // Any other action name goes to the media base class.
            super.handleAction(iAction);
        }
    }

    @Override
    public final void onViewAction(View iView, AveGenAction iAction)
    {

        if (iAction.getActionName().equals("start") || iAction.getActionName().equals("812"))
        {
            // Only start actions record their source view; other actions leave the previous one in
            // place.
            actionView = iView;
        }

        handleAction(iAction);
    }

    @Override
    public final void onResult(AveGenAction iAction, List<Map<String, String>> property)
    {
        if (iAction.getActionName().equals("start") || iAction.getActionName().equals("812"))
        {
            if (property != null && property.size() > 0)
            {
                Map<String, String> params = property.get(0);
                if (params != null && params.size() > 0)
                {
                    if (params.get("duration") != null)
                    {
                        // The duration is read as seconds and converted to milliseconds, so "1.5"
                        // becomes 1500.
                        float durationS = Float.parseFloat(params.get("duration"));
                        imageView.changeDuration((long) (durationS * ((float) 1000)));
                    }
                    if (params.get("loop") != null)
                    {
                        imageView.setLoop(Constants.parseBoolean(params.get("loop")));
                    }
                }
            }

            // Playback restarts from frame 0 even when the result list is null or empty.
            imageView.stop();
            imageView.selectFrame(0);
            imageView.start();
            notifyStarted();
        }
    }

    /**
     * Called by AnimatedImageEventListener's scroll handlers; it delegates to the image view.
     */
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return imageView.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change sets the bitmap resolution; later resizes keep it.
        if(imageView != null && !resolutionSet) {
            imageView.setBitmapResolution(new Point(w, h));
            resolutionSet = true;
        }
    }

    @Override
    public void onAnimationLoopFinished() {
        // Nothing is dispatched when no start action came from a LayoutElement, including when
        // actionView is still null.
        if (actionView instanceof LayoutElement)
        {
            LayoutElement layoutElementFrom = (LayoutElement) actionView;
            // The end-of-loop action carries the source element's ID as its content ID, plus a
            // minimal XML body.
            AveGenAction action = new AveGenAction("notifyEndOfLoop");
            action.setContentId(layoutElementFrom.getLayoutElementDescription().getID());
            action.setActionXml("<notifyEndOfLoop />");
            dispatchAction((AveActionDescription) action);
        }
    }
}
