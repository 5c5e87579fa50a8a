/*
 * Draws bookmark and note icons onto the canvas that the decorator framework supplies for a page
 * thumbnail. setup records the content area as the smaller of the desired and available sizes.
 * processBitmap scales each enabled icon to a quarter of that width and places it along the top
 * edge of the content area, centred inside the source bitmap. setup must run before processBitmap,
 * because contentBounds starts empty and a zero width scales both icons to nothing. The source
 * bitmap is returned as the result.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.widgets.imageview.decorator.BufferBitmapDecorator;

/**
 * Custom Bitmap Decorator used to draw bookmark icons for a page thumbnail.<br/>
 * The bookmark icons are merged to the thumbnail bitmap.
 */
public final class BookmarkIconDecorator extends BufferBitmapDecorator {

    private Bitmap bookmarkBitmap;
    private Bitmap postItBitmap;
    /**
     * Content area in pixels, filled by setup; it stays empty until then, so icon sizes computed
     * from it are zero.
     */
    private Rect contentBounds = new Rect();
    private Context context;
    private boolean drawBookmark;
    private boolean drawPostIt;

    /**
     * Constructor
     * 
     * @param context
     * @param bookmarkBitmapID
     * @param postItBitmapID
     * @param drawBookmark
     *            : bookmark in the thumbnail
     * @param drawPostIt
     *            : notes in the thumbnail
     */
    public BookmarkIconDecorator(Context context, int bookmarkBitmapID, int postItBitmapID, boolean drawBookmark, boolean drawPostIt) {
        super();
        this.context = context;

        // load the bitmap used for the bookmark and notes icons
        this.postItBitmap = BitmapFactory.decodeResource(this.context.getResources(), postItBitmapID);
        // Both icons are decoded once per decorator instance and reused for every thumbnail this
        // decorator draws.
        this.bookmarkBitmap = BitmapFactory.decodeResource(this.context.getResources(), bookmarkBitmapID);

        this.drawBookmark = drawBookmark;
        this.drawPostIt = drawPostIt;
    }

    @Override
    protected final Bitmap processBitmap(Bitmap source, Canvas canvas) {
        Bitmap bitmapToShowUp = this.bookmarkBitmap;
        Bitmap postItToShowUp = this.postItBitmap;

        // A null or recycled source is handed back without any drawing, so no icon sizes are
        // computed from it.
        if (source == null || source.isRecycled()) {
            return source;
        }

        final int sourceHeight = source.getHeight();
        final int sourceWidth = source.getWidth();

        final int bookMarkWidth = bitmapToShowUp.getWidth();
        final int bookMarkHeight = bitmapToShowUp.getHeight();
        final int postitWidth = postItToShowUp.getWidth();
        final int postitHeight = postItToShowUp.getHeight();

        // resize icon.
        final int bookmarkOnPageWidth = contentBounds.width() / 4;
        // Height keeps the icon's aspect ratio: with a content width of 200 the icon is 50 wide,
        // and a 40x60 icon becomes 50x75.
        final int bookmarkOnPageHeight = (bookMarkHeight * bookmarkOnPageWidth) / bookMarkWidth;

        final int postItOnPageWidth = contentBounds.width() / 4;
        final int postItOnPageHeight = (postitHeight * postItOnPageWidth) / postitWidth;

        // define paint used to draw icons.
        Paint paintCanvas = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCanvas.setDither(true);
        paintCanvas.setFilterBitmap(true);

        // Offsets of the centred content area inside the source; for example a 300-wide source
        // with 200 of content gives bmpX = 50.
        int bmpY = (sourceHeight - contentBounds.height()) / 2;
        int bmpX = (sourceWidth - contentBounds.width()) / 2;

        // coordinates of bookmark icon.
        int drawbmpX_onPage = bmpX + (contentBounds.width() * 3) / 4;
        // Despite its name, drawpostItY holds a horizontal position. The bookmark takes the right
        // quarter of the content (x = 50 + 150 = 200 in the example); the note moves to the third
        // quarter (x = 150) when a bookmark is drawn, so the two sit side by side, and takes x =
        // 200 when alone.
        int drawpostItY;
        // if bookmark is missing, then it has it's place.
        if (!drawBookmark) {
            drawpostItY = (sourceWidth - contentBounds.width()) / 2 + (contentBounds.width() * 3) / 4;
        } else {
            drawpostItY = (sourceWidth - contentBounds.width()) / 2 + (contentBounds.width() * 2) / 4;
        }

        // draw bitmap.
        if (drawPostIt) {
            // The whole icon is scaled into a quarter-width box whose top is the top edge of the
            // content area.
            canvas.drawBitmap(postItToShowUp, new Rect(0, 0, postitWidth, postitHeight), new Rect(drawpostItY, bmpY, drawpostItY
                    + postItOnPageWidth, bmpY + postItOnPageHeight), paintCanvas);
        }

        if (drawBookmark) {
            canvas.drawBitmap(bitmapToShowUp, new Rect(0, 0, bookMarkWidth, bookMarkHeight), new Rect(drawbmpX_onPage, bmpY, drawbmpX_onPage
                    + bookmarkOnPageWidth, bmpY + bookmarkOnPageHeight), paintCanvas);
        }

        // The same source object is returned; the icons were drawn through the canvas argument.
        return source;
    }

    @Override
    public final void setup(int desiredWidth, int desiredHeight, int[] bestBitmapSize, int orientation, int availableWidth, int availableHeight) {
        super.setup(desiredWidth, desiredHeight, bestBitmapSize, orientation, availableWidth, availableHeight);

        // Clamp to the space actually available; for example desired 300 and available 250 give a
        // width of 250.
        final int contentWidth = Math.min(desiredWidth, availableWidth);
        final int contentHeight = Math.min(desiredHeight, availableHeight);

        contentBounds.set(0, 0, contentWidth, contentHeight);
    }
}
