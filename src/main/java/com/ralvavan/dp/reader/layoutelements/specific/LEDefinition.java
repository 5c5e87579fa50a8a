/*
 * Builds a white, rounded card that shows a word above its definition, with an optional image,
 * plus a close icon pinned to the top right of the element. The constructor assembles the view
 * tree once; onLoad fills the text and creates the bitmap loaders, prepareContent starts their
 * loading, and onRelease and onReset unload or destroy them. Both loaders report back through the
 * same listener callbacks, which tell them apart by reference to decide which ImageView gets the
 * bitmap or a transparent placeholder.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;

/**
 * <p>
 * LayoutElement used to display a word definition.
 */
public class LEDefinition extends LayoutElement<LEDefinitionDescription> implements BitmapWrapper.BitmapWrapperListener {

    /**
     * Shared by all instances and set by the first constructor that finds it zero, from 15 dips;
     * every padding and corner radius below is a multiple of it, e.g. a value of 30 gives 60
     * around the card and 30 on each corner.
     */
    private static int basePadding = 0;

    // Word view.
    private TextView wordView;

    // Definition view
    private TextView definitionView;
    /**
     * Loads the optional illustration; stays null when the description disables the image or gives
     * an empty path, which is why the lifecycle methods check it before use.
     */
    private BitmapWrapper imageWrapper;

    // Image view.
    private ImageView imageView;

    // Close button.
    private ImageView closeImageView;
    /**
     * Loads the close icon; it is created in onLoad, so prepareContent must not run before onLoad.
     */
    private BitmapWrapper closeIconWrapper;

    // Containers
    private LinearLayout textContainer;
    private LinearLayout cardLayout;

    /**
     * Constructor.
     *
     * @param context The Application context.
     */
    public LEDefinition(Context context) {
        super(context);

        // Compute base padding.
        if (LEDefinition.basePadding == 0) {
            LEDefinition.basePadding = Pixels.convertDipsToPixels(getContext(), 15);
        }

        // Common layout params.
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        // Create the word view.
        wordView = new TextView(getContext());
        wordView.setLayoutParams(childLayoutParams);
        wordView.setGravity(Gravity.CENTER_HORIZONTAL);
        wordView.setSingleLine();
        wordView.setEllipsize(null);

        // Create the definition view.
        definitionView = new TextView(getContext());
        definitionView.setLayoutParams(childLayoutParams);
        definitionView.setPadding(0, LEDefinition.basePadding * 2, 0, 0);
        definitionView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Create the image view.
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(childLayoutParams);

        textContainer = new LinearLayout(getContext());
        // Weight 1 lets the text column take the card width left over after an image is inserted
        // at index 0 of the horizontal card.
        textContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.addView(wordView);
        textContainer.addView(definitionView);

        // Create the card container.
        cardLayout = new LinearLayout(getContext());
        cardLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardLayout.setPadding(LEDefinition.basePadding * 2, LEDefinition.basePadding * 2, LEDefinition.basePadding * 2, LEDefinition.basePadding * 2);
        // The card is three quarters of the x size from getDisplaySize, e.g. 810 pixels for 1080,
        // and as tall as its content.
        FrameLayout.LayoutParams cardLayoutLayoutParams = new FrameLayout.LayoutParams(DeviceUtils.getDisplaySize(getContext()).x * 3 / 4, FrameLayout.LayoutParams.WRAP_CONTENT);
        cardLayoutLayoutParams.setMargins(30, 30, 30, 30);
        cardLayout.setLayoutParams(cardLayoutLayoutParams);
        cardLayout.setGravity(Gravity.CENTER);

        // Round background.
        RoundRectShape shape = new RoundRectShape(new float[]{LEDefinition.basePadding, LEDefinition.basePadding, LEDefinition.basePadding, LEDefinition.basePadding, LEDefinition.basePadding, LEDefinition.basePadding, LEDefinition.basePadding, LEDefinition.basePadding}, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        ViewUtils.setBackgroundDrawable(cardLayout, shapeDrawable);

        // Create the close view.
        closeImageView = new ImageView(getContext());
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeImageView.setLayoutParams(closeLayoutParams);

        // Arrange layout.
        cardLayout.addView(textContainer);
        addView(cardLayout);
        // Added after the card so the icon is drawn on top of it, in the top-right corner of the
        // element.
        addView(closeImageView);
    }

    @Override
    public LayoutElementTouchListener<LEDefinition> getEventWellListener() {
        // No touch listener, so this element handles no gestures itself.
        return null;
    }

    @Override
    public final void onLoad() {
        wordView.setText(layoutElementDescription.getWord());
        definitionView.setText(layoutElementDescription.getDefinition());

        BayardType bayardType = layoutElementDescription.getType();

        // Format text.
        wordView.setTypeface(Typeface.DEFAULT_BOLD);
        // Fixed color given as a packed int; the bold word is drawn larger (30) than the
        // definition (20).
        wordView.setTextColor(-4187373);
        definitionView.setTextSize(20);
        wordView.setTextSize(30);

        // No type-specific formatting.
        switch (bayardType) {
            case JL:
            case MPJL:
                break;
        }

        // Create the bitmap loader for the close icon.
        closeIconWrapper = new BitmapWrapper(getContext(), EngineResources.DrawableIds.afdpreaderengine_bayard_close_definition, this);
        closeIconWrapper.preload();

        // An image is used only when enabled and its path is non-empty; setMaxSize(100) is applied
        // before preloading.
        if (layoutElementDescription.isImageEnabled() && !TextUtils.isEmpty(layoutElementDescription.getImagePath())) {
            imageWrapper = new BitmapWrapper(getContext(), layoutElementDescription.getImagePath(), this);
            imageWrapper.setMaxSize(100);
            imageWrapper.preload();

            // LEFT puts the image before the text column in the horizontal card; TOP puts it above
            // the word and adds basePadding above the word to space them. With any other position
            // the bitmap still loads but imageView is attached to no layout, so it is not
            // displayed.
            if (layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.LEFT) {
                cardLayout.addView(imageView, 0);
            } else if (layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.TOP) {
                textContainer.addView(imageView, 0);
                wordView.setPadding(0, LEDefinition.basePadding, 0, 0);
            }
        }
    }

    @Override
    public final void prepareContent() {
        // Starts the real loading; results come back through onValidBitmap or onInvalidBitmap.
        closeIconWrapper.load();
        if (imageWrapper != null) {
            imageWrapper.load();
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
        // Null checks let release and reset run even if onLoad never created the loaders or no
        // image was requested; release unloads while reset destroys.
        if (imageWrapper != null) {
            imageWrapper.unload();
        }
        if (closeIconWrapper != null) {
            closeIconWrapper.unload();
        }
    }

    @Override
    public final void onReset() {
        if (imageWrapper != null) {
            imageWrapper.destroy();
        }
        if (closeIconWrapper != null) {
            closeIconWrapper.destroy();
        }
    }

    @Override
    public void onValidBitmap(final BitmapWrapper bitmapWrapper, final Bitmap bitmap) {
        // One listener serves both loaders, so the reporting wrapper is matched by reference to
        // choose the target view.
        if (bitmapWrapper == imageWrapper) {
            imageView.setImageBitmap(bitmap);
        } else if (bitmapWrapper == closeIconWrapper) {
            closeImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onInvalidBitmap(final BitmapWrapper bitmapWrapper, final Throwable throwable) {
        if (bitmapWrapper == imageWrapper) {
            // A failed load shows a transparent image instead of any earlier bitmap; nothing is
            // retried here.
            imageView.setImageResource(android.R.color.transparent);
        } else if (bitmapWrapper == closeIconWrapper) {
            closeImageView.setImageResource(android.R.color.transparent);
        }
    }
}
