/*
 * Implements SelectionEnvironment over a BitmapDecoder. It turns view points into character
 * indices, widens indices into words, lines and ranges, maps character boxes back to view
 * rectangles and copies selected text to the clipboard. The view being selected is the top of a
 * stack of SelectionRange objects pushed by resolveView, and nearly every method reads its page
 * index, position, size and document id from that top entry. Page text is extracted once per range
 * key on the decoder's text thread and stored in textCache. It is also mirrored in cachedText
 * until a document or page change, or a getPageText(start, length) call, marks it dirty.
 * Extraction and rectangle gluing go through runOnTextThread, which runs inline on that thread or
 * posts a task and blocks until it finishes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PdfTextSelector.RectHelper.GlueSide;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.Ranges.Range;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.BitmapDecoder;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wrapper for pdf text and creator for selections
 */
public final class PdfTextSelector implements SelectionEnvironment {

    /**
     * Carries the callable's result from the worker thread back to the blocked caller in
     * runOnTextThread, and also serves as the monitor both sides synchronize on.
     */
    private static final class ResultHolder<V> {
        public V value = null;
    }
    private Lock lock = new ReentrantLock();
    private Condition textReady = lock.newCondition();

    // dirty
    private boolean textDirty;
    /**
     * Holds null while no view is pushed; when textDirty is set, or this is null or empty, the
     * next getPageText() call rebuilds it from textCache or by extraction.
     */
    private String cachedText;

    /**
     * The top entry supplies the page index, position, size and document id used by the other
     * methods, which dereference it without a null check, so a view must be pushed before they are
     * called.
     */
    private Stack<SelectionRange> selectionStack;
    /**
     * Keyed by SelectionRange.getKey(); nothing here removes entries, so a key already present is
     * not extracted again.
     */
    private Map<String, PageTextData> textCache;

    BitmapDecoder pageText;// TextPage

    public PdfTextSelector(final BitmapDecoder pageText)
    {
        this.pageText = pageText;

        // Starts dirty so the first getPageText() call loads text instead of returning the empty
        // cache.
        this.textDirty = true;

        this.selectionStack = new Stack<SelectionRange>();
        this.textCache = new HashMap<String, PageTextData>();
        // With a null argument resolveView pushes nothing, so the stack starts empty and the first
        // view must be pushed by the caller.
        resolveView(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getPageText(final int start, final int length) {
        new StringBuilder("start index : ").append(start).append("length :").append(length);

        // Forcing the flag makes getPageText() re-resolve the text for the current top view, so
        // the substring is taken from the current page even when resolveView left the flag clear.
        textDirty = true;
        final String pageText = getPageText();
        // Returns null instead of throwing when there is no text, length is negative or the range
        // runs past the end; for "hello world", (6, 5) gives "world" while (8, 5) gives null
        // because 13 > 11.
        return (pageText == null || length < 0 || pageText.length() < start + length) ? null : pageText.substring(
            start,
            start + length);
    }

    /**
     * Retrieve {@link PageTextData} for key. Retrieve key from current {@link SelectionRange}
     */
    private String getPageText() {
        // An empty cached string is treated like a null one, so a page whose text came back empty
        // is looked up again on every call.
        if (textDirty || cachedText == null || cachedText.length() == 0) {
            String newText = null;
            if (peekSelection() != null) {
                PageTextData pageTextData = null;

                final SelectionRange range = peekSelection();
                if (range != null)
                {
                    final String key = range.getKey();
                    if (textCache.containsKey(key))
                        pageTextData = textCache.get(key);
                }
                // Extraction happens only when isViewVisible holds for the top view; otherwise
                // pageTextData stays null and the result below is the empty string.
                if (pageTextData == null && isViewVisible(peekSelection()))// text not in cache yet
                {
                    pageTextData = new PageTextData();

                    // A final alias lets the callable fill this object on the text thread;
                    // runOnTextThread blocks until the callable returns, so text and nullIndices
                    // are set, or left null on failure, before the code below reads them.
                    final PageTextData created = pageTextData;

                    runOnTextThread(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            final BitmapDecoder decoder = pageText;
                            // The page index is read from the top view when the callable runs, not
                            // when it was posted.
                            int pageIndex = peekSelection().index;

                            decoder.loadPage(pageIndex);
                            if (decoder.getCharCount(pageIndex) > 0) {
                                try {
                                    long[] unicodes = EMBJavaSupport.FPDFTextGetUnicodeArray(decoder.textPages[pageIndex]);
                                    if (unicodes != null) {
                                        List<Integer> indices = new ArrayList<Integer>();
                                        StringBuilder text = new StringBuilder(unicodes.length);
                                        // Each code is narrowed to a char and appended even when
                                        // it is zero, with zero positions also recorded in
                                        // nullIndices, so string index i always corresponds to
                                        // array entry i.
                                        for (int i = 0; i < unicodes.length; ++i) {
                                            if (unicodes[i] == 0) {
                                                indices.add(i);
                                            }

                                            text.append((char) unicodes[i]);
                                        }

                                        created.text = text.toString();
                                        created.nullIndices = indices;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            return null;
                        }
                    }, peekSelection().documentId);
                }

                // A PageTextData is cached even when extraction left its text null, and only under
                // a non-null key not already present, so later calls with that key return the
                // first entry without extracting again.
                if (pageTextData == null) {
                    newText = "";
                } else {
                    if (peekSelection().getKey() != null && !textCache.containsKey(peekSelection().getKey())) {
                        textCache.put((peekSelection().getKey()), pageTextData);
                    }

                    newText = pageTextData.text;
                }
            }

            // Clearing the flag makes later calls reuse cachedText until something marks it dirty
            // again or it is null or empty.
            cachedText = newText;

            textDirty = false;
        }

        return cachedText;
    }

    /**
     * Returns the index of the character under the given view point.
     *
     * @see com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment#pageAt(android.graphics.PointF)
     */
    @Override
    public final int pageAt(final PointF point) {
        // Transform the point in the page space
        pageText.toPageSpace(peekSelection().index, peekSelection().x, peekSelection().y, peekSelection().width, peekSelection().height, point);

        // The point has just been converted to page coordinates and is read back from the same
        // PointF, so the caller's point is changed; callers such as rangeBetween treat a negative
        // result as no character hit.
        pageText.loadPage(peekSelection().index);
        return EMBJavaSupport.FPDFTextGetCharIndexAtPos(pageText.textPages[peekSelection().index], point.x, point.y, 15, 10);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final TextRange2 getRange(int index) {
        TextRange2 range = null;

        // A negative index, or null or empty text, yields null.
        if (index >= 0)
        {
            String text = getPageText();
            if (text != null && text.length() != 0)
            {
                int i = index;
                // Walks left until a whitespace character or the start of the text, so i ends on
                // that whitespace or at -1.
                while (--i >= 0) {
                    Character atIndex = text.charAt(i);
                    if (atIndex == null || Character.isWhitespace(atIndex)) {
                        break;
                    }
                }

                // First character of the word
                int start = i + 1;

                // Walks right to the first whitespace or the end; bounds are inclusive, so for "ab
                // cd" and index 3 the left walk stops at the space (2), start is 3, the right walk
                // stops at length 5, end is 4 and the word is "cd".
                while (++index < text.length()) {
                    Character atIndex = text.charAt(index);
                    if (atIndex == null || Character.isWhitespace(atIndex)) {
                        break;
                    }
                }

                int end = index - 1;
                String word = text.substring(start, end + 1);
                range = new TextRange(start, end, word);
            }
        }

        return range;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int pageOffset(int index) {
        // Returns the index of the last character of the line containing index, or -1 when index
        // is outside the text.
        String text = getPageText();

        // An index at or past the text length returns -1.
        if (index < 0 || index >= text.length()) {
            return -1;
        }

        // Move forward to the last character before the next line break
        if (!isLineBreak(text.charAt(index)) || index <= 0) {

            // Runs when index is not on a line break, or is 0; it stops on the next break or at
            // the end and steps back one, so for "ab\ncd" index 0 gives 1 and index 3 gives 4,
            // while index 2 (the break) is returned unchanged.
            while ((++index < text.length()) && !isLineBreak(text.charAt(index))) {
                // Do nothing.
            }

            index--;
        }

        return index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int clampPage(int index) {
        String page = getPageText();
        // Unlike pageOffset, an index equal to the length is accepted, meaning the position just
        // past the last character.
        if (index < 0 || index > page.length()) {
            return -1;
        }

        // Steps back off any run of line breaks so a break counts as the end of the line before
        // it; it never moves below 0.
        while (index < page.length() && isLineBreak(page.charAt(index)) && index > 0) {
            index--;
        }

        // Then scans left to the previous break and returns the position after it: for "ab\ncd", 4
        // and 5 both give 3, and 2 (the break) gives 0.
        while ((--index >= 0) && (!isLineBreak(page.charAt(index)))) {
            // Do nothing.
        }

        return (index + 1);
    }

    /**
     * Static : Return true if char is carriage return(\r)/line feed(\n)/null
     */
    private static boolean isLineBreak(char c) {
        // A zero char counts as a break, so the zero codes kept in the extracted text split lines.
        return ((c == 0x000D) || (c == 0x000A) || (c == 0x0000));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final TextRange2 rangeBetween(final PointF e1, final PointF e2) {
        TextRange2 range = null;

        int beginIndex = pageAt(e1);
        if (beginIndex >= 0)
        {
            int endIndex = pageAt(e2);
            if (endIndex >= 0)
            {
                // The constructor swaps the indices when endIndex < beginIndex, so dragging
                // backwards still yields start <= end before isValid is checked.
                TextRange2 candidate = new TextRange(beginIndex, endIndex, null);
                if (candidate.isValid())
                {
                    // getPage() is the start index and getOffset() the inclusive length end -
                    // start + 1, so indices 10 and 14 fetch the five characters 10 to 14.
                    candidate.setText(getPageText(candidate.getPage(), candidate.getOffset()));
                    range = candidate;
                }
            }
        }

        return range;
    }

    /**
     * Returns the callable's result, or null if it throws; the result is cast unchecked to V.
     */
    private <V> V runOnTextThread(final Callable<V> callable, final String documentId) {
        Object output = null;
        // Already on the text thread: run synchronously
        if (Thread.currentThread().getName().equals(BitmapDecoder.getInstance().getExecutorName()))
        {
            // When already on the executor thread the callable runs inline after the decoder
            // switches to the document, instead of being posted and awaited.
            pageText.setDocument(documentId);
            try {
                output = callable.call();
            } catch (Exception e) {
            }
        }
        else
        {
            // done is set in finally, so the waiting loop ends even when the callable throws.
            final AtomicBoolean done = new AtomicBoolean(false);
            final ResultHolder<V> holder = new ResultHolder<V>();
            // The caller holds holder's monitor from posting until wait() releases it, and the
            // worker sets done before taking that monitor to notify, so a completion cannot fall
            // between the done check and wait() and go unnoticed.
            synchronized (holder) {
                BitmapDecoder.getInstance().post(new Task<String, V>(documentId) {

                    @Override
                    public final V doInBackground() {
                        try {
                            BitmapDecoder.getWorker().setDocument(_data);
                            holder.value = callable.call();
                            return holder.value;
                        } catch (Exception e) {
                            return null;
                        } finally {
                            done.set(true);
                            synchronized (holder) {
                                holder.notifyAll();
                            }
                        }
                    }

                    @Override
                    public final void postExecute(V result) {
                    }
                });
                // Looping on the flag absorbs spurious wakeups; an interrupt is swallowed and the
                // wait resumes, so the caller stays blocked until the task finishes.
                while (!done.get()) {
                    try {
                        holder.wait();
                    } catch (InterruptedException e) {

                    }
                }

                // The worker writes value before setting done, and the caller has seen done as
                // true, so the value is visible here.
                output = holder.value;

            }
        }

        return (V)output;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RectF[] getRangeRects(final TextRange2 range) {
        // The caller blocks until the rects are computed on the text thread.
        return runOnTextThread(new Callable<RectF[]>() {
            @Override
            public RectF[] call() throws Exception {
                final PdfTextSelector selector = PdfTextSelector.this;
                final TextRange2 target = range;
                final SelectionRange selection = selector.peekSelection();
                // getOffset() is the inclusive length, so 1 means one character, whose box is
                // fetched by index through getPageRect and mapped into view space; a null mapping
                // yields null rather than an array.
                if (target.getOffset() == 1) {
                    // single character
                    RectF output = null;
                    RectF source = selector.getPageRect(target.getPage());
                    EMBJavaSupport.RectangleF mappedRect = selector.pageText.toViewRect(selector.peekSelection().index, selection.x, selection.y, selection.width, selection.height, selection.page, source);
                    if (mappedRect != null)
                    {
                        output = mappedRect;
                    }
                    return (output == null) ? null : new RectF[] { output };
                }
                else {
                    // several characters
                    RectF[] result = selector.pageText.getCharRects(selector.peekSelection().index, target.getPage(), target.getOffset(), selection.x, selection.y, selection.width, selection.height);
                    long before = System.currentTimeMillis();

                    // glue adjacent rects together
                    if (result != null){

                        // Tolerances scale with the view's scale factors: scaleX 1.5 gives a
                        // horizontal tolerance of 15.
                        final float horizontalTolerance = 10f * selection.scaleX;
                        final float verticalTolerance = 10f * selection.scaleY;

                        // With the step equal to the array length the outer loop runs once (i = 0)
                        // and the inner loop visits every index, pairing each rect with the next.
                        int stepFactor = result.length;
                        for (int i = 0; i < result.length; i+=stepFactor){
                            for (int w = i, t = 0; ((w < result.length)) && (t < stepFactor); ++w, ++t){

                                // getRectAt returns null past the end, so the last rect has no
                                // partner and is skipped.
                                if (RectHelper.getRectAt(result, w + 1) == null)
                                {
                                    continue;
                                }

                                // Rects are changed in place inside result, so edges moved for one
                                // pair are what the next pair sees when that rect becomes first.
                                RectF first = result[w];
                                RectF second = RectHelper.getRectAt(result, w + 1);

                                // Sides are tried in the fixed order LEFT, TOP, BOTTOM, RIGHT, so
                                // a later side sees edges already moved by an earlier one.
                                for (int s: GlueSide.values()){
                                    switch (s){
                                    case GlueSide.LEFT:{
                                        // Applies when first lies right of second, first's right
                                        // edge is within tolerance of second's left edge and the
                                        // tops or bottoms line up; first's left edge is then
                                        // pulled to second's right.
                                        if (first.left > second.right &&
                                                RectHelper.isNear(first.right, second.left, horizontalTolerance) &&
                                                (RectHelper.isNear(first.top, second.top, verticalTolerance) || RectHelper.isNear(first.bottom, second.bottom, verticalTolerance)))
                                        {
                                            first.left = second.right;
                                        }
                                        break;
                                    }
                                    case GlueSide.RIGHT:{
                                                // Closes a small gap on the same row: with
                                                // first.right 100, second.left 108 and tolerance 10,
                                                // first.right becomes 108.
                                                if (first.right < second.left &&
                                                RectHelper.isNear(first.right, second.left, horizontalTolerance)  &&
                                                (RectHelper.isNear(first.top, second.top, verticalTolerance) || RectHelper.isNear(first.bottom, second.bottom, verticalTolerance)))
                                        {
                                            first.right = second.left;
                                        }
                                        break;
                                    }
                                    case GlueSide.TOP:
                                    {
                                        // For side-by-side rects whose tops are within tolerance,
                                        // both tops become the smaller value, giving the joined
                                        // highlight one top edge.
                                        if (RectHelper.isNear(first.top, second.top, verticalTolerance) &&
                                                (RectHelper.isNear(first.right, second.left, horizontalTolerance) || RectHelper.isNear(first.left, second.right, horizontalTolerance)))
                                        {
                                            if (first.top > second.top)
                                            {
                                                first.top = second.top;
                                            }
                                            else
                                            {
                                                second.top = first.top;
                                            }
                                        }

                                        break;
                                    }
                                    case GlueSide.BOTTOM:
                                    {
                                        // Likewise both bottoms become the larger value.
                                        if (RectHelper.isNear(first.bottom, second.bottom, verticalTolerance) &&
                                                (RectHelper.isNear(first.right, second.left, horizontalTolerance) || RectHelper.isNear(first.left, second.right, horizontalTolerance)))
                                        {
                                            if (first.bottom > second.bottom) {
                                                second.bottom = first.bottom;
                                            } else {
                                                first.bottom = second.bottom;
                                            }
                                        }

                                        break;
                                    }
                                    default:
                                    {
                                        break;
                                    }
                                    }
                                }
                            }
                        }
                    }
                    long after = System.currentTimeMillis();
                    new StringBuilder("time for gluing : ").append(after - before).append("ms");

                    // Null when getCharRects returned none.
                    return result;
                }

            }
        }, peekSelection().documentId);
    }
    public static final class RectHelper {
        /**
         * Yields null for index 0, a negative or out-of-range index, or a null array, which
         * callers read as no next rect.
         */
        static RectF getRectAt(RectF[] src, int i){
            return (src != null && i > 0 && src.length > i) ? src[i] : null;
        }

        /**
         * The comparison is strict, so a difference exactly equal to the tolerance is not near.
         */
        public static boolean isNear(float _1, float _2, float aDelta){
            return Math.abs(_2 - _1) < aDelta;
        }

        /**
         * Sides are plain int constants so they can be switch labels; values() hands out a copy so
         * callers cannot reorder SIDES.
         */
        public static final class GlueSide{
            public static final int LEFT = 1;
            public static final int TOP = 2;
            public static final int BOTTOM = 3;
            public static final int RIGHT = 4;

            private static final int[] SIDES = new int[]{ LEFT, TOP, BOTTOM, RIGHT };

            protected GlueSide(){
            }

            public static int[] values(){
                return SIDES.clone();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Range[] getRanges(final Rect rect) {
        SelectionRange range = peekSelection();
        final int count = this.pageText.countRects(rect, peekSelection().index, range.x, range.y, range.width, range.height, range.page);

        // The count from countRects sizes the array and each entry is read back by position with
        // getRangeAt; a zero or negative count gives null, not an empty array.
        Range[] ranges = (count <= 0) ? null : new Range[count];
        if (count > 0) {
            for (int i = 0; i < count; ++i){
                ranges[i] = pageText.getRangeAt(peekSelection().index, i);
            }
        }

        return ranges;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RectF mapRect(RectF source) {
        SelectionRange range = peekSelection();
        // Uses the top view's page index, position, size and page to map a page-space rect into
        // view space.
        return pageText.toViewRect(peekSelection().index, range.x, range.y, range.width, range.height, range.page, source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PointF mapPoint(final PointF point) {
        // The same instance is returned after conversion, so the caller's PointF is changed.
        this.pageText.toViewSpace(peekSelection().index, peekSelection().x, peekSelection().y, peekSelection().width, peekSelection().height, point);
        return point;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RectF getPageRect(final int index) {
        // The index parameter is a character index on the top view's page; its box is written into
        // a new RectangleF that is returned as the RectF.
        final BitmapDecoder decoder = pageText;
        final int pageIndex = peekSelection().index;

        final EMBJavaSupport.RectangleF box = new EMBJavaSupport.RectangleF();

        decoder.loadPage(pageIndex);

        EMBJavaSupport.FPDFTextGetCharBoxF(decoder.textPages[pageIndex], index, box);

        return box;

    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public final void copyRange(Context context, TextRange2 range) {
        // Before Honeycomb the plain setText call is used; later versions store a plain-text
        // ClipData labelled "pdf_selection" as the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(range.getText());
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("pdf_selection", range.getText());
            clipboard.setPrimaryClip(clip);
        }

    }

    /**
     * {@inheritDoc}
     * Pushes a new selection range and marks the text dirty when the document or page changes.
     *
     * @param rect
     * @return the pushed {@link SelectionRange}, or null if none was given
     */
    @Override
    public final SelectionRange resolveView(final SelectionRange rect) {
        SelectionRange result = null;

        if (rect != null)
        {
            // The text is marked dirty when the document or the page changes.
            if (peekSelection() == null || !peekSelection().documentId.equals(rect.documentId)
                    || peekSelection().index != rect.index)
                textDirty = true;
            // A push for the same document and page leaves the flag as it is, so the cached text
            // is reused.
            selectionStack.push(rect);
            result = peekSelection();
        }

        return result;
    }

    @Override
    public final SelectionRange getCurrentView() {
        // Removes and returns the top view, so peekSelection() then yields the previous one, or
        // null once the stack is empty.
        return (selectionStack.size() > 0) ? selectionStack.pop() : null;
    }

    public final SelectionRange peekSelection() {
        // Returns the top without removing it, or null on an empty stack.
        return (selectionStack.size() > 0) ? selectionStack.peek() : null;
    }

    /**
     * Test if the pagetext has a key and if its valid for the range.
     */
    @Override
    public final boolean isViewVisible(final SelectionRange range) {

        //is the tile valid for this view
        boolean isVisible = (range != null && pageText.isReady() && pageText.getCurrentKey() != null && pageText.getCurrentKey().equals(range.documentId));

        // getPageText() extracts only when this holds, so a decoder that is not ready or holds
        // another document yields empty text.
        return isVisible;
    }
}
