/*
 * Shows one image from the slice description, cropped to its container's aspect ratio and drawn
 * through a SliceClipDrawable that exposes one strip of it. transformDrawable wraps each loaded
 * bitmap with the current offset, size and orientation, and the setters update a drawable already
 * shown. animateToState collapses the view, changes either the strip offset (puzzle mode) or the
 * image, expands it again and notifies a PartialImageListener. setImageIndex with a Runnable runs
 * that Runnable on the main thread once the next bitmap arrives.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.ImageLoader2;

import java.io.File;
import java.util.List;

public class PartialImageView extends AsyncImageView implements Animation.AnimationListener {

    private static final int ANIMATION_DURATION = 150;
    private List<FileSource> images;
    private float offset;
    private float finalSize;
    private boolean vertical;
    private ScaleAnimation exitAnimation;
    private ScaleAnimation enterAnimation;
    /**
     * Target of the running transition: a strip offset in puzzle mode, an image index otherwise.
     */
    private Number nextState;
    private PartialImageListener listener;
    /**
     * Volatile because onBitmapLoaded may run off the main thread. It holds one callback, so a
     * later setImageIndex with a callback replaces one not yet run.
     */
    private volatile Runnable pendingAction;
    private Bitmap bitmap;
    /**
     * Null means files load uncropped; otherwise its right and bottom are the width and height
     * whose aspect ratio the crop matches.
     */
    private Rect parentContainer;
    /**
     * Fixed by the settings given at construction.
     */
    private boolean puzzleMode;

    public PartialImageView(Context context, LESliceDescription layout, LESliceDescription.SliceGameSettings settings) {
        super(context);

        images = layout.getImages();
        puzzleMode = settings.getSliceMode().isPuzzle();

    }

    public void setOffset(float offset) {
        this.offset = offset;
        // The cast needs the shown drawable to be null or one made by transformDrawable; before
        // any bitmap loads, the stored value is used by the next transformDrawable.
        SliceClipDrawable td = (SliceClipDrawable) this.getDrawable();
        if (td != null) {
            td.offset = offset;
            td.invalidateSelf();
        }
    }

    public float getOffset() {
        return offset;
    }

    public void setFinalSize(float pieceSize) {
        this.finalSize = pieceSize;
        SliceClipDrawable td = (SliceClipDrawable) this.getDrawable();
        if (td != null) {
            td.finalSize = pieceSize;
            td.invalidateSelf();
        }
    }

    @Override
    protected Drawable transformDrawable(Bitmap bitmap) {
        // Kept for getBitmap, which LESlice hands to image-transition listeners.
        this.bitmap = bitmap;
        BitmapDrawable bmp = new BitmapDrawable(getResources(), bitmap);
        return new SliceClipDrawable(bmp, offset, finalSize, vertical);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Visible strip length: the width share when vertical, the height share otherwise, so 200 px
     * at finalSize 0.25 gives 50.
     */
    public float getActualSize() {
        if (vertical) {
            return getWidth() * finalSize;
        } else {
            return getHeight() * finalSize;
        }
    }

    public float getMiddlePoint() {
        if (vertical) {
            // Integer halving, so a 101 px height gives 50.
            return getHeight() / 2;
        } else {
            return getWidth() / 2;
        }
    }

    public void setOrientation(LESliceDescription.SliceOrientation sliceOrientation) {
        this.vertical = sliceOrientation.isVertical();
        SliceClipDrawable td = (SliceClipDrawable) this.getDrawable();
        if (td != null) {
            td.vertical = vertical;
            td.invalidateSelf();
        }
    }

    public void setParentContainer(Rect dimens) {
        parentContainer = dimens;
    }

    public final void animateToState(Number state, PartialImageListener listener) {
        // Built once, for the orientation current at the first call; later setOrientation calls do
        // not rebuild them. Vertical slices collapse their height toward the middle line,
        // horizontal ones their width toward the middle column, and fill-after keeps the view
        // collapsed between exit and enter.
        if (exitAnimation == null || enterAnimation == null) {
            if (vertical) {
                exitAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, .5f);
                enterAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, .5f);
            } else {
                exitAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1f);
                enterAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1f);
            }
            exitAnimation.setDuration(ANIMATION_DURATION);
            exitAnimation.setFillAfter(true);
            exitAnimation.setAnimationListener(this);
            enterAnimation.setDuration(ANIMATION_DURATION);
            enterAnimation.setFillAfter(true);
            enterAnimation.setAnimationListener(this);
        }
        // Must be non-null: onAnimationEnd calls it without a check once the enter animation ends.
        this.listener = listener;
        this.nextState = state;
        startAnimation(exitAnimation);

    }

    public Number getNextState() {
        return nextState;
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == exitAnimation) {

            // The new state is applied while the view is collapsed, then the enter animation
            // reveals it.
            if (puzzleMode) {
                setOffset(nextState.floatValue());
            } else {
                setImageIndex(nextState.intValue());
            }
            startAnimation(enterAnimation);
        } else if (animation == enterAnimation) {
            listener.onAnimationFinished(this);
        } else {
            new StringBuilder("No such animation : ").append(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setImageIndex(int newState) {
        // Without a container the whole file is loaded; otherwise only the image's bounds are
        // decoded, to compute a centred crop.
        if (parentContainer == null) {
            FileSource imagePath = images.get(newState);
            super.setImageFile(new File(imagePath.getAbsoluteFilePath()));
        } else {
            FileSource image = images.get(newState);
            File imagePath = new File(image.getAbsoluteFilePath());

            android.graphics.Rect finalImagePortionCadre = new android.graphics.Rect();
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getAbsoluteFilePath(), boundsOptions);

            final int imageWidth = boundsOptions.outWidth;
            final int imageHeight = boundsOptions.outHeight;


            // Get dimensions of container
            final int containerWidth = parentContainer.right;
            final int containerHeight = parentContainer.bottom;
            final float containerRatio = (float) containerWidth / containerHeight;

            // Detect wether we should create a portion on the horizontal or vertical plan
            if (containerRatio > (float) imageWidth / imageHeight) {
                finalImagePortionCadre.right = imageWidth;
                finalImagePortionCadre.bottom = (int) (finalImagePortionCadre.right / containerRatio);
            } else {
                finalImagePortionCadre.bottom = imageHeight;
                finalImagePortionCadre.right = (int) (finalImagePortionCadre.bottom * containerRatio);
            }
            // Half the leftover goes on each side, then right and bottom become absolute edges.
            finalImagePortionCadre.left = Math.abs(finalImagePortionCadre.right - imageWidth) / 2;
            finalImagePortionCadre.right = finalImagePortionCadre.left + finalImagePortionCadre.right;
            finalImagePortionCadre.top = Math.abs(finalImagePortionCadre.bottom - imageHeight) / 2;
            finalImagePortionCadre.bottom = finalImagePortionCadre.top + finalImagePortionCadre.bottom;


            super.setImageFile(imagePath, finalImagePortionCadre);
        }
    }

    public void setImageIndex(int newState, Runnable onAnimationFinished) {
        // Set before the load is started, so that a load completing at once still runs it.
        pendingAction = onAnimationFinished;
        setImageIndex(newState);
    }

    @Override
    public void onBitmapLoaded(ImageLoader2.ImageRequest request, Bitmap bmp) {
        super.onBitmapLoaded(request, bmp);
        // Read once into a local and cleared before running, so each callback runs at most once;
        // off the main thread it is posted to the view. A plain setImageIndex does not clear it,
        // so that load can also fire it.
        Runnable action = pendingAction;
        if (action != null) {
            pendingAction = null;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                post(action);
            }
        }
    }
}
