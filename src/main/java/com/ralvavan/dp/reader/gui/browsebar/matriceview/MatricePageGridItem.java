/*
 * Grid cell showing a page thumbnail with a caption and a progress overlay. updateModel binds a
 * page: it marks any earlier thumbnail load as stale and shows a tinted placeholder with the
 * thumbnail's aspect ratio. It then schedules a delayed load, picks one of three shared decorators
 * from the page's bookmark and note state, and styles the caption and background from the page
 * description. The scheduled runnable starts ThumbnailLoadTask, which merges the thumbnail files
 * and adds a shadow in the background. Its onPostExecute shows the result and sizes the progress
 * overlay to the visible image area. Decorators and selectedPageIndex are static and shared by
 * every cell.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import java.util.ArrayList;
import java.util.List;

public class MatricePageGridItem extends FrameLayout implements AFIGenItem {

    protected LinearLayout container;
    private PageProgressionOverlayView progressOverlay;
    protected AQImageView thumbnailView;
    protected TextView captionView;
    /**
     * Used only to post the delayed thumbnail load, so a rebind can remove the pending post.
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();
    MatriceViewActivity.GridPageData pageData;
    /**
     * The most recently started load; updateModel sets its loadCancelled flag so a result for an
     * earlier page is recycled instead of shown.
     */
    ThumbnailLoadTask thumbnailTask;
    /**
     * Reads pageData when it runs, not when it is posted, so it always loads the page bound last.
     */
    private Runnable loadThumbnailRunnable = new Runnable() {
        @Override
        public final void run() {
            List<String> thumbnailFiles = SpreadHelper.splitString(MatricePageGridItem.this.pageData.page.getThumbnailFilePath());
            MatricePageGridItem.this.thumbnailTask = new ThumbnailLoadTask();
            MatricePageGridItem.this.thumbnailTask.execute(thumbnailFiles.toArray());
        }
    };
    /**
     * Compared with page.getIndex() in updateModel; MatriceViewActivity.setPosition writes it and
     * then refreshes the adapter.
     */
    public static String selectedPageIndex = "";
    /**
     * Created by the first cell and kept for the life of the process; each holds a different
     * bookmark/note flag combination and is shared by all cells.
     */
    private static BookmarkIconDecorator bookmarkDecorator = null;
    private static BookmarkIconDecorator postItDecorator = null;
    private static BookmarkIconDecorator bookmarkAndPostItDecorator = null;
    private BookmarkIconDecorator currentDecorator;
    private int horizontalPadding;
    private int verticalPadding;
    /**
     * Used both when adding the shadow and when shrinking the progress overlay, so the two stay in
     * step.
     */
    private static int shadowRadius = 12;

    public MatricePageGridItem(Context context) {
        super(context);

        // declare bookmark Decorator 
        if (bookmarkDecorator == null) {
            // Only the first constructed cell creates the decorators; later cells reuse them.
            bookmarkDecorator = new BookmarkIconDecorator(getContext(),
                    ResourceIds.DrawableIds.afdpbm_ic_bookmark, ResourceIds.DrawableIds.afdpbm_ic_post_it,
                    true, false);
        }
        if (postItDecorator == null) {
            postItDecorator = new BookmarkIconDecorator(getContext(),
                    ResourceIds.DrawableIds.afdpbm_ic_bookmark, ResourceIds.DrawableIds.afdpbm_ic_post_it,
                    false, true);
        }

        if (bookmarkAndPostItDecorator == null) {
            bookmarkAndPostItDecorator = new BookmarkIconDecorator(getContext(),
                    ResourceIds.DrawableIds.afdpbm_ic_bookmark, ResourceIds.DrawableIds.afdpbm_ic_post_it,
                    true, true);
        }

        this.container = new LinearLayout(getContext());
        // Height comes from MatriceViewActivity.WIDTH_GRID_ITEM, which the activity must set
        // before any cell is built; its default is -1.
        this.container.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM));
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_matrice_view_item_selector);
        this.horizontalPadding = Pixels.convertDipsToPixels(getContext(), 12);
        this.verticalPadding = Pixels.convertDipsToPixels(getContext(), 6);
        this.container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        this.container.setGravity(Gravity.CENTER_HORIZONTAL);

        this.thumbnailView = new AQImageView(getContext());
        this.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The thumbnail gets the cell size minus 40dp, leaving room for the 28dp caption below it.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM
                - Pixels.convertDipsToPixels(getContext(), 40));
        p.gravity = Gravity.CENTER_HORIZONTAL;
        this.thumbnailView.setLayoutParams(p);

        this.captionView = new TextView(getContext());
        this.captionView.setSingleLine();
        this.captionView.setEllipsize(TextUtils.TruncateAt.END);
        this.captionView.setGravity(Gravity.CENTER);
        this.captionView.setTextSize(12);

        // Default caption colours: black when pressed, white otherwise; updateModel replaces them
        // from the page description.
        ColorStateList colors = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] }, new int[] {
                Color.BLACK, Color.WHITE });
        this.captionView.setTextColor(colors);
        this.captionView.setTypeface(Typeface.DEFAULT_BOLD);
        p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 28));
        p.gravity = Gravity.CENTER_HORIZONTAL;
        this.captionView.setLayoutParams(p);

        this.container.addView(this.thumbnailView);
        this.container.addView(this.captionView);

        // The overlay starts invisible at the padded top-left corner; onPostExecute resizes and
        // shows it once a thumbnail is loaded.
        this.progressOverlay = new PageProgressionOverlayView(getContext(), (byte) 0);
        this.progressOverlay.setVisibility(View.INVISIBLE);
        this.progressOverlay.progressIndicator.removeIndeterminateState();
        this.progressOverlay.resetProgress();
        FrameLayout.LayoutParams progressOverlayLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        progressOverlayLayoutParams.setMargins(horizontalPadding, verticalPadding, 0, 0);

        this.progressOverlay.setLayoutParams(progressOverlayLayoutParams);

        addView(this.container);
        addView(this.progressOverlay);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateModel(Object model) {
        MatriceViewActivity.GridPageData data = (MatriceViewActivity.GridPageData) model;
        this.pageData = data;
        Page page = data.page;

        List<String> thumbnailFiles = SpreadHelper.splitString(page.getThumbnailFilePath());

        // The old task is not stopped, only flagged, so its finished bitmap is recycled rather
        // than shown in this reused cell.
        if (this.thumbnailTask != null) {
            this.thumbnailTask.loadCancelled = true;

        }

        this.progressOverlay.setVisibility(View.INVISIBLE);
        // Removing and reposting with a 500 ms delay means a fast scroll only starts loads for
        // cells that stay bound for half a second.
        this.handler.removeCallbacks(loadThumbnailRunnable);
        this.handler.postDelayed(loadThumbnailRunnable, 500L);
        this.progressOverlay.setModel(page);
        // The overlay stays hidden until the new thumbnail arrives.
        this.progressOverlay.setVisibility(View.GONE);
        int[] size = SpreadHelper.decodeSizeBitmaps(thumbnailFiles);

        Bitmap stubBitmap = null;
        // The placeholder is 100 pixels wide with the thumbnail's ratio: 600x800 gives 100x133. If
        // either dimension is not positive, the placeholder is null and the old image is cleared.
        if ((size[0] > 0) && (size[1] > 0)) {
            stubBitmap = Bitmap.createBitmap(100, (int) (100 / ((float) size[0] / size[1])), Bitmap.Config.ARGB_8888);
            Canvas stubCanvas = new Canvas();
            stubCanvas.setBitmap(stubBitmap);
            stubCanvas.drawColor(Color.argb(65, 16, 27, 35));
        }
        this.thumbnailView.setImageBitmap(stubBitmap);

        requestLayout();
        //check if the page is bookmarked
        final Page thumbItemData = this.pageData.page;
        // The decorator is only chosen when the bookmark manager is initialized; otherwise the
        // image decorator is left as it was.
        if (BookmarkManager.getInstance(getContext()).isInitialized()) {
            final Bookmark bookmark = BookmarkManager.getInstance(getContext()).getBookmark(thumbItemData.getArticleIndex(),
                    thumbItemData.getIndexInArticle());
            final BookmarkNote bookmarkNotes = BookmarkManager.getInstance(getContext()).getBookmarkNote(thumbItemData.getArticleIndex(),
                    thumbItemData.getIndexInArticle());
            // create the decorator
            boolean containsBookmark = bookmark != null;
            boolean containsNote = bookmarkNotes != null;
            // Bookmark only picks bookmarkDecorator, note only picks postItDecorator, both pick
            // bookmarkAndPostItDecorator, and neither gives null, which removes any decorator.
            currentDecorator = (containsBookmark && !containsNote) ? bookmarkDecorator
                    : (!containsBookmark && containsNote) ? postItDecorator : (containsBookmark && containsNote) ? bookmarkAndPostItDecorator
                            : null;

            this.thumbnailView.setImageDecorator(currentDecorator);
        }
        //end search decorator

        this.captionView.setText(SpreadHelper.getPageCaptionForDisplay(page));
        // Pressed captions use the description's stroke colour and other states use its text
        // colour.
        ColorStateList colors = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] }, new int[] {
                data.description.getItemTextStrokeColor(), data.description.getItemTextColor() });
        this.captionView.setTextColor(colors);
        int backgroundColor = data.description.getItemStrokeColor();
        // With a stroke colour other than -1, the selected page gets it as a solid background and
        // other pages show it only when pressed or selected. With -1, the default selector
        // resource is restored.
        if ((selectedPageIndex.equals(page.getIndex())) && (backgroundColor != -1)) {
            this.container.setBackgroundColor(backgroundColor);
        } else if (data.description.getItemStrokeColor() != -1) {

            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(backgroundColor));
            sld.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(backgroundColor));
            sld.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            ViewUtils.setBackgroundDrawable(this.container, sld);
        } else {
            this.container.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_matrice_view_item_selector);

        }

    }

    /**
     * Receives thumbnail path strings as Object parameters and yields one shadowed bitmap.
     */
    public final class ThumbnailLoadTask extends AsyncTask<Object, String, Bitmap> {

        boolean loadCancelled = false;

        protected final Bitmap doInBackground(Object[] params) {

            List<String> paths = new ArrayList<String>();
            for (int i = 0; i < params.length; i++) {
                paths.add((String) params[i]);
            }
            // The thumbnails are joined into one bitmap constrained to a height of 160dp.
            Bitmap mergedBitmap = SpreadHelper.concatBitmaps(
                    paths,
                    new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, Pixels.convertDipsToPixels(getContext(), 160), true));

            Bitmap withShadow = BitmapUtils.addShadow(mergedBitmap, shadowRadius, Color.argb(192, 0, 0, 0));
            // The merged bitmap is recycled after addShadow returns; only the shadowed bitmap is
            // passed to onPostExecute.
            mergedBitmap.recycle();
            return withShadow;

        }

        protected final void onPostExecute(Bitmap bitmap) {

            // Results for a page that is no longer bound are recycled immediately.
            if (!this.loadCancelled) {

                MatricePageGridItem.this.thumbnailView.setImageBitmap(bitmap);

                FrameLayout.LayoutParams layoutParams;

                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();

                float imageViewWidth = MatricePageGridItem.this.thumbnailView.getMeasuredWidth();
                float imageViewHeight = MatricePageGridItem.this.thumbnailView.getMeasuredHeight();

                // size of the bitmap when fitted to the full height or the full width of the image view
                float realWidth = (bitmapWidth / bitmapHeight) * imageViewHeight;
                float realHeight = (bitmapHeight / bitmapWidth) * imageViewWidth;

                layoutParams = (FrameLayout.LayoutParams) MatricePageGridItem.this.progressOverlay.getLayoutParams();

                // If fitting the width would overflow the height, FIT_CENTER is height-limited.
                // For a 200x150 view and a 300x400 bitmap, realHeight is 266 > 150 and realWidth
                // is 112.5. shiftMargins is 112.5/300*12 = 4.5, giving an overlay 109 wide, 146
                // high and centred by (200-112.5)/2.
                if (realHeight > imageViewHeight) {
                    // The shadow radius scaled to screen pixels; the overlay drops that strip on
                    // the left and bottom.
                    float shiftMargins = (realWidth / bitmapWidth) * shadowRadius;
                    layoutParams.width = (int) (realWidth - shiftMargins + 1);
                    layoutParams.height = (int) (imageViewHeight - (imageViewHeight / bitmapHeight) * shadowRadius + 1);

                    layoutParams.topMargin = verticalPadding;
                    layoutParams.leftMargin = (int) (horizontalPadding + shiftMargins + (imageViewWidth - realWidth) / 2 + 1);

                } else {
                    // Otherwise the image fills the width and is centred vertically, so the top
                    // margin carries half the vertical gap.
                    float shiftMargins = (imageViewWidth / bitmapWidth) * shadowRadius;
                    layoutParams.width = (int) (imageViewWidth - shiftMargins + 1);
                    layoutParams.height = (int) (realHeight - (realHeight / bitmapHeight) * shadowRadius + 1);

                    layoutParams.topMargin = (int) (verticalPadding + ((imageViewHeight - realHeight) / 2) + 1);
                    layoutParams.leftMargin = (int) (horizontalPadding + shiftMargins + 1);
                }

                MatricePageGridItem.this.progressOverlay.setLayoutParams(layoutParams);
                // Layout is requested again because the margins and size were changed on the
                // existing params object.
                MatricePageGridItem.this.progressOverlay.requestLayout();
                MatricePageGridItem.this.progressOverlay.setVisibility(View.VISIBLE);
            } else {
                bitmap.recycle();
            }
        }

    }

}
