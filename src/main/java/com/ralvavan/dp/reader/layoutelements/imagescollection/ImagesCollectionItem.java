package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.navigation.Direction;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerLoadListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerArticleItem;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

/**
 * Item of {@link LEImagesCollection}
 * 
 */
@SuppressLint("ViewConstructor")
public class ImagesCollectionItem extends FrameLayout implements PagerArticleItem, AFIGenItem {

    /**
     * Created lazily by createImage() and set back to null by reset(), so any call that reaches it
     * before bindDescription() or after reset() meets a null image.
     */
    LEImage image;
    private int pagerIndex;
    private boolean loaded;
    private int captionOffset;
    private boolean shadowDisplay;
    private String prefixCacheName;
    private ImageLoadTask loadTask;
    /**
     * Set when resume() runs before the image is loaded; postExecute() replays it once loading
     * ends. Cleared by didDisappear() and reset().
     */
    private Runnable pendingStartAction;
    private Runnable pendingStopAction;

    private int imageType = LEImage.DisplayMode.PAN_ZOOM;
    private int componentState = ComponentState.INITIAL;
    private RectF startKenburnsFrame = null;
    // When true, the image is loaded through an ImageLoadTask; otherwise it is loaded inline.
    private boolean mainThreadLoad = true;

    @Override
    public void updateModel(Object model) {
        this.bindDescription((LayoutElementDescription) model);
    }

    final class ImageLoadTask extends Task {

        @Override
        public Object doInBackground() {
            if (startKenburnsFrame != null)
                ((LEImage) _data).getKenBurnsImageView().setRelativeContentRect(startKenburnsFrame);
            ((LEImage) _data).doLoad();

            // Remove any touch listener from the image.
            ((LEImage) _data).setOnTouchListener(null);
            return null;
        }

        @Override
        public void postExecute(Object result) {

            // Loaded is set before the pending actions run, so a resume() or stop() from inside
            // them runs its action at once instead of queuing it again.
            loaded = true;
            // Start is replayed before stop, so if both were asked for while loading, the image
            // ends up stopped.
            if (ImagesCollectionItem.this.pendingStartAction != null)
                ImagesCollectionItem.this.pendingStartAction.run();
            if (ImagesCollectionItem.this.pendingStopAction != null)
                ImagesCollectionItem.this.pendingStopAction.run();

        }

        public ImageLoadTask(LEImage image) {
            super(image);
        }
    }

    Runnable startAction = new Runnable() {
        @Override
        public void run() {
            image.beginLoad();
        }
    };

    Runnable stopAction = new Runnable() {
        @Override
        public void run() {
            image.finishLoad();
        }
    };

    /**
     * Instantiates a new ImagesCollectionItem with the given type.
     * 
     * @param context Context
     * @param imageType display mode of the image
     */
    public ImagesCollectionItem(Context context, int imageType) {
        super(context);
        this.imageType = imageType;
    }

    public ImagesCollectionItem(Context context) {
        super(context);
    }

    /**
     * Builds the image. Sort of a lazy instantiation with parameters that cannot be changed: if the parameters of the LEImage need to be changed,
     * then build it as soon as possible, as the image will be displayed only when loading its first page ({@link #willAppear(Direction)} is called)
     */
    public final void createImage() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Image
        this.image = new LEImage(getContext(), imageType);
        this.image.setIsShadowDisplay(this.shadowDisplay);
        this.image.setPrefixCacheName(this.prefixCacheName);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.image.setLayoutParams(layoutParams);
        this.addView(image);
    }

    @Override
    public int getPagerIndex() {
        return this.pagerIndex;
    }

    @Override
    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    /**
     * Sets the start KenBurns frame.
     * 
     * @param rect RECT
     */
    public void setStartKenburnsFrame(RectF rect) {
        this.startKenburnsFrame = rect;
    }

    public void setBestQualityKept(boolean bestQualityKept) {
        image.setBestQualityKept(bestQualityKept);
    }

    public GestureListener getPanZoomImageViewEventWell() {
        return this.image.getPanZoomImageViewEventWell();
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return this.image.getKenBurnsImageView();
    }

    public LEImage getLEImage() {
        return this.image;
    }

    @Override
    public int getComponentStateType() {
        return this.componentState;
    }

    public final void bindDescription(LayoutElementDescription description) {
        if (this.image == null)
            createImage();
        // The same description object, bound again without a reset in between, keeps the loaded
        // image; any other case (a new description or a RESET state) forces a reload.
        if (this.image.getLayoutElementDescription() != null && this.image.getLayoutElementDescription() == description && this.componentState != ComponentState.RESET) {
            this.loaded = true;
        } else {
            this.loaded = false;
            // The caption offset has to be set before the description, because it is read from the
            // field as it stands now; setting it after bind has no effect until the next rebind.
            this.image.setOffsetForCaption(captionOffset);
            this.image.setLayoutElementDescription(description);
            this.image
                    .setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
        this.componentState = ComponentState.BOUND;
    }

    /**
     * Makes {@link #willAppear(Direction)} load the image inline instead of through an {@link ImageLoadTask}, and disables the image animation.
     */
    public final void disableAutoLoad() {
        this.mainThreadLoad = false;
        if (this.image != null) {
            this.image.animationEnabled = false;
        }
    }

    @Override
    public void willAppear(Direction direction) {
        if (!loaded) {

            // loadTask is only cleared by reset(), so the image loads at most once per bind-reset
            // cycle, even if willAppear() is called again while it is still loading.
            if (loadTask == null) {
                loadTask = new ImageLoadTask(image);
                if (mainThreadLoad) {
                    // On the main thread the task is executed asynchronously; from any other
                    // thread it runs synchronously in the calling thread.
                    if (Looper.getMainLooper() == Looper.myLooper())
                        loadTask.execute();
                    else
                        loadTask.run();
                } else {
                    // This inline path does the same steps as ImageLoadTask.doInBackground(), but
                    // pending start and stop actions are not replayed here because loaded is true
                    // before resume() can queue them.
                    if (this.startKenburnsFrame != null)
                        image.getKenBurnsImageView().setRelativeContentRect(this.startKenburnsFrame);
                    image.doLoad();
                    image.setOnTouchListener(null);
                    loaded = true;
                }
            }

        } else {
            // An image that is already loaded is only reset to its initial pan-zoom and Ken Burns
            // frame, so a page seen again starts from the same view.
            if (image.getPanZoomImageViewEventWell() != null)
                image.getPanZoomImageViewEventWell().resetPanZoom();
            if (this.startKenburnsFrame != null)
                image.getKenBurnsImageView().setRelativeContentRect(this.startKenburnsFrame);
        }
        this.componentState = ComponentState.LOADED;
    }

    @Override
    public void didAppear() {
    }

    @Override
    public void willDisappear() {
    }

    @Override
    public void resume() {
        this.componentState = ComponentState.STARTED;
        if (this.loaded)
            startAction.run();
        else
            pendingStartAction = startAction;
    }

    public void stop() {
        // Unlike resume(), stop() leaves componentState unchanged.
        if (this.loaded)
            stopAction.run();
        else
            pendingStopAction = stopAction;
    }

    @Override
    public void pause() {
        this.image.pause();
    }

    @Override
    public void didDisappear(Direction direction) {
        this.componentState = ComponentState.UNLOADED;
        // didDisappear() leaves loaded and loadTask as they are, so a later willAppear() without
        // reset() or rebind does not load the image again.
        this.image.recycle();
        pendingStartAction = null;
        pendingStopAction = null;
    }

    @Override
    public void reset() {
        // The task is cancelled before the image is dropped so postExecute() does not replay
        // actions on an image that was reset.
        if (loadTask != null)
            loadTask.cancel();
        loadTask = null;

        pendingStartAction = null;
        pendingStopAction = null;

        loaded = false;
        mainThreadLoad = true;

        if (this.image != null) {
            this.removeView(this.image);
            this.image.reset();
            this.image = null;
        }
        this.componentState = ComponentState.RESET;
    }

    /**
     * Frees the image for good.
     */
    public void release() {
        if (this.image != null) {
            this.image.recycle();
        }
        reset();
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener listener) {
    }

    @Override
    public void layoutPage(Pager pager, int pageIndex, int size, int itemHeight, int overlap, int pagerOffsetX, int headerFooterSize, int pagerSize) {
    }

    @Override
    public void setVectorialMargin(Constants.Rect vectorialMarginCentiMillimeter) {
        // The image fills the page; no margin is kept.
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        return this.image.getLayoutContainerParent();
    }

    @Override
    public Pager getPager() {
        return null;
    }

    /**
     * Sets the offset for caption.
     * 
     * @param offsetForCaption int
     */
    public void setOffsetForCaption(int offsetForCaption) {
        this.captionOffset = offsetForCaption;
    }

    @Override
    public void setFactorScale(double factorScale) {
        this.image.setFactorScale(factorScale);
    }

    public void onBoundsChanged(Constants.Rect rect) {
        this.image.updateLayout();
    }

    /**
     * Sets whether the shadow must be displayed for the image
     * 
     * @param shadowDisplay true to display the shadow
     */
    public void setShadowDisplay(boolean shadowDisplay) {
        this.shadowDisplay = shadowDisplay;
    }


    /**
     * Gets the prefix cache name.
     * 
     * @return the prefix cache name
     */
    public String getPrefixCacheName() {
        return prefixCacheName;
    }


    /**
     * Sets the prefix cache name - must be called before {@link #createImage()} is called.
     * 
     * @param prefixCacheName the new prefix cache name
     */
    public void setPrefixCacheName(String prefixCacheName) {
        this.prefixCacheName = prefixCacheName;
    }

}
