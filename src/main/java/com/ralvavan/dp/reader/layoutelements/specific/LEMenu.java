/*
 * Shows a tache image in the page and, on a confirmed tap routed through LEMenuEventListener, a
 * dialog holding home and macollec buttons that dispatch actions and then close the dialog. The
 * constructor builds the dialog content and posts the dialog creation to the handler; onLoad picks
 * resources per type, where JL gets a bitmap background and other types a tinted rounded panel
 * with a close icon, and marks the content as loading. prepareContent starts every loader, and
 * onValidBitmap switches the state to loaded once every required bitmap has arrived. The type read
 * from the description must stay the same from onLoad on, since each later method picks the JL or
 * non-JL wrapper from it.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;

/**
 * <p>
 * LayoutElement used to display the menu.
 */
public class LEMenu extends LayoutElement<LEMenuDescription> implements BitmapWrapper.BitmapWrapperListener {

    // Tache image.
    private ImageView tacheImage;
    private BitmapWrapper tacheWrapper;

    // Home image.
    private ImageView homeImage;
    private BitmapWrapper homeWrapper;

    // Macollec image.
    private ImageView macollecImage;
    private BitmapWrapper macollecWrapper;

    // Close icon.
    private ImageView closeImageView;
    private BitmapWrapper closeWrapper;

    // Container
    private FrameLayout contentFrame;
    private BitmapWrapper backgroundWrapper;
    private LinearLayout buttonsLayout;

    /**
     * Package-private so LEMenuEventListener can show it; it stays null until the runnable posted
     * in the constructor has run.
     */
    Dialog menuDialog;

    /**
     * Created at field initialization, so getEventWellListener can return it as soon as the
     * constructor finishes.
     */
    private LEMenuEventListener eventListener = new LEMenuEventListener(this);

    /**
     * Constructor.
     *
     * @param context The Application context.
     */
    public LEMenu(Context context) {
        super(context);

        // Tache image.
        tacheImage = new ImageView(getContext());
        tacheImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Only the tache image is placed in the element itself; the buttons go into contentFrame,
        // which becomes the dialog's content.
        addView(tacheImage);

        // Create main container.
        contentFrame = new FrameLayout(getContext());

        // Create buttons container.
        buttonsLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams conLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        conLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        buttonsLayout.setLayoutParams(conLayoutParams);

        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Create home button.
        homeImage = new ImageView(getContext());
        homeImage.setLayoutParams(buttonLayoutParam);
        homeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Dispatches the action with id -24, then dismisses the dialog so the menu closes
                // after the choice.
                AveActionDescription action = new AveActionDescription(-24);
                dispatchAction(action);

                menuDialog.dismiss();
            }
        });

        // Create macollec button.
        macollecImage = new ImageView(getContext());
        macollecImage.setLayoutParams(buttonLayoutParam);
        macollecImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Same as the home button but with action id -25.
                AveActionDescription action = new AveActionDescription(-25);
                dispatchAction(action);

                menuDialog.dismiss();
            }
        });

        // Listen events.
        contentFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                menuDialog.dismiss();
            }
        });


        // Arrange layout.
        buttonsLayout.addView(homeImage);
        buttonsLayout.addView(macollecImage);

        contentFrame.addView(buttonsLayout);

        // Posted to the handler rather than run inline, so menuDialog exists only once this
        // runnable has executed.
        handler.post(new Runnable() {

            @Override
            public void run() {

                // Create the dialog.
                menuDialog = new Dialog(getContext());
                // The no-title feature must be requested before setContentView, and the
                // transparent window background leaves only contentFrame's own background visible.
                menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                menuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                menuDialog.setContentView(contentFrame);
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#getEventWellListener()
     */
    @Override
    public LayoutElementTouchListener<LEMenu> getEventWellListener() {
        return eventListener;
    }

    @Override
    public final void onLoad() {
        // Create the bitmap loader for the tache image.
        tacheWrapper = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_bayard_tache, this);
        tacheWrapper.preload();

        // Create the bitmap loader for the home icon.
        homeWrapper = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_bayard_home, this);
        homeWrapper.preload();

        // Create the bitmap loader for the macollec icon.
        macollecWrapper = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_bayard_macollec, this);
        macollecWrapper.preload();

        // JL draws a full bitmap behind contentFrame; any other type instead gets a rounded
        // drawable tinted with the 0xAAEE0000 filter behind the buttons, plus a close icon in the
        // top-right corner, 6 dips in from both edges.
        if (layoutElementDescription.getType() == BayardType.JL) {
            backgroundWrapper = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_bayard_background_menu, this);
            backgroundWrapper.preload();
        } else {
            // Add a background to the buttons layout.
            Drawable roundedDrawable = getContext().getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_shadowed_rounded_rect50);
            roundedDrawable.setColorFilter(0xAAEE0000, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.setBackgroundDrawable(buttonsLayout, roundedDrawable);

            // Create the close view.
            closeImageView = new ImageView(getContext());
            FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            closeLayoutParams.topMargin = closeLayoutParams.rightMargin = Pixels.convertDipsToPixels(getContext(), 6);
            closeImageView.setLayoutParams(closeLayoutParams);

            closeWrapper = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_bayard_close_menu_single, this);

            closeWrapper.preload();

            contentFrame.addView(closeImageView);
        }

        // Stays Loading until onValidBitmap sees every required bitmap; prepareContent must follow
        // onLoad because it loads the wrappers created here.
        setLoadContentState(Status.LoadState.Loading);
    }


    @Override
    public final void prepareContent() {
        tacheWrapper.load();
        homeWrapper.load();
        macollecWrapper.load();

        // Only one of backgroundWrapper and closeWrapper exists, chosen by the same type test as
        // in onLoad, so this test must agree with it.
        if (layoutElementDescription.getType() == BayardType.JL) {
            backgroundWrapper.load();
        } else {
            closeWrapper.load();
        }
    }

    @Override
    public final void onStartContent() {

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onRelease() {
        // No null checks: release and reset assume onLoad already created the wrappers.
        tacheWrapper.unload();
        homeWrapper.unload();
        macollecWrapper.unload();

        if (layoutElementDescription.getType() == BayardType.JL) {
            backgroundWrapper.unload();
        } else {
            closeWrapper.unload();
        }
    }

    @Override
    public final void onReset() {
        tacheWrapper.destroy();
        homeWrapper.destroy();
        macollecWrapper.destroy();

        if (layoutElementDescription.getType() == BayardType.JL) {
            backgroundWrapper.destroy();
        } else {
            closeWrapper.destroy();
        }
    }

    @Override
    public void onValidBitmap(final BitmapWrapper bitmapWrapper, final Bitmap bitmap) {
        if (bitmapWrapper == tacheWrapper) {
            tacheImage.setImageBitmap(bitmap);
        } else if (bitmapWrapper == homeWrapper) {
            homeImage.setImageBitmap(bitmap);
        } else if (bitmapWrapper == macollecWrapper) {
            macollecImage.setImageBitmap(bitmap);
        }

        // The background bitmap is wrapped as a drawable and set behind the whole contentFrame.
        if (layoutElementDescription.getType() == BayardType.JL) {
            if (bitmapWrapper == backgroundWrapper) {
                ViewUtils.setBackgroundDrawable(contentFrame, new BitmapDrawable(getContext().getResources(), bitmap));
            }
        } else {
            if (bitmapWrapper == closeWrapper) {
                closeImageView.setImageBitmap(bitmap);
            }
        }

        // Checked after every bitmap: JL needs tache, home, macollec and background, other types
        // need close instead of background, so the state turns Loaded only when the fourth of the
        // four arrives.
        boolean contentLoaded = tacheWrapper.loaded() && homeWrapper.loaded() && macollecWrapper.loaded();

        if (layoutElementDescription.getType() == BayardType.JL) {
            contentLoaded &= backgroundWrapper.loaded();
        } else {
            contentLoaded &= closeWrapper.loaded();
        }

        if (contentLoaded) {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }

    @Override
    public void onInvalidBitmap(final BitmapWrapper bitmapWrapper, final Throwable throwable) {
        // Each failure clears its view to transparent; an unload exception triggers an immediate
        // reload, any other error leaves the view blank, and the state is not moved to Loaded.
        if (bitmapWrapper == tacheWrapper) {
            tacheImage.setImageResource(android.R.color.transparent);
            if (throwable instanceof BitmapWrapper.BitmapUnloadedException) {
                tacheWrapper.load();
            }
        } else if (bitmapWrapper == homeWrapper) {
            homeImage.setImageResource(android.R.color.transparent);
            if (throwable instanceof BitmapWrapper.BitmapUnloadedException) {
                homeWrapper.load();
            }
        } else if (bitmapWrapper == macollecWrapper) {
            macollecImage.setImageResource(android.R.color.transparent);
            if (throwable instanceof BitmapWrapper.BitmapUnloadedException) {
                macollecWrapper.load();
            }
        }

        if (layoutElementDescription.getType() == BayardType.JL) {
            if (bitmapWrapper == backgroundWrapper) {
                ViewUtils.setBackgroundDrawable(contentFrame, new ColorDrawable(0x00000000));
                if (throwable instanceof BitmapWrapper.BitmapUnloadedException) {
                    backgroundWrapper.load();
                }
            }
        } else {
            if (bitmapWrapper == closeWrapper) {
                closeImageView.setImageResource(android.R.color.transparent);
                if (throwable instanceof BitmapWrapper.BitmapUnloadedException) {
                    closeWrapper.load();
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#setFactorScale(double)
     */
    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        // Sizes the tache view to its bitmap times the parent scale once the bitmap is loaded,
        // e.g. 101x40 at 0.75 gives 75x30 because the int cast truncates 75.75.
        if (tacheImage != null && tacheWrapper != null && tacheWrapper.loaded()) {
            tacheImage.getLayoutParams().width = (int) (tacheWrapper.get().getWidth() * getParentScale());
            tacheImage.getLayoutParams().height = (int) (tacheWrapper.get().getHeight() * getParentScale());
        }
    }
}
