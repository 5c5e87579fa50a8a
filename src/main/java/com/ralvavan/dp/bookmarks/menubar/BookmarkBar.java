/*
 * Full-width overlay bar that shows a bookmark icon at its right edge and a note icon just left of
 * it, following the current bookmark and note held by BookmarkManager. The constructor registers
 * the bar as the manager's listener, and the add/remove callbacks are forwarded to
 * BookmarkBarAnimationManager. initBookmarkBar computes the icon positions and is rerun by
 * onSizeChanged with the new width. When no bookmark exists, the note is shifted right into the
 * bookmark's slot. Visibility switches between VISIBLE and INVISIBLE, so hidden icons keep their
 * layout margins.
 */
package com.ralvavan.dp.bookmarks.menubar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.R;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableFrameLayout;

@SuppressLint("ViewConstructor")
public class BookmarkBar
    extends RemoveableFrameLayout
    implements BookmarkManager.BookmarkItemListener
{
    private Context _context;

    private BookmarkBarAnimationManager _bookmarkBarAnimationManager;
    private BookmarkManager _bookmarkManager;

    private ImageView _bookmark;
    private ImageView _bookmarkNote;

    /**
     * Left and top margins, in pixels, of the bookmark icon inside the bar. They are computed in
     * initBookmarkBar from _barWidth.
     */
    private int _bookmarkX;
    private int _bookmarkY;

    private int _noteX;
    private int _noteY;

    private int _barWidth;
    private int _barHeight;

    /**
     * How far the note moves right when there is no bookmark. By the formula in initBookmarkBar,
     * this always equals the bookmark icon's measured width.
     */
    private int _offsetX;

    /**
     * Top margin in pixels, converted in the constructor from the dip value passed in, and applied
     * only when initBookmarkBar is asked to force the bar down.
     */
    private int _offsetY;

    public BookmarkBar(Context context, int offsetY)
    {
        super(context);

        _context = context;
        this._offsetY = Pixels.convertDipsToPixels(_context, offsetY);

        _bookmarkBarAnimationManager = new BookmarkBarAnimationManager(this);

        _bookmarkManager = BookmarkManager.getInstance(context);
        _bookmarkManager.setBookmarkItemListener(this);

        buildUI();
    }

    /**
     * Creates both icons with 5 dp side padding and measures them once to size the bar's height.
     * It then adds them with no gravity, so their positions come only from left and top margins.
     */
    private void buildUI()
    {
        int padding = Pixels.convertDipsToPixels(getContext(), 5);

        _bookmark = new ImageView(_context);
        _bookmark.setImageResource(R.drawable.afdpbm_ic_bookmark);
        _bookmark.setPadding(padding, 0, padding, 0);
        FrameLayout.LayoutParams bookmarkViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

        _bookmarkNote = new ImageView(_context);
        _bookmarkNote.setImageResource(R.drawable.afdpbm_ic_post_it);
        _bookmarkNote.setPadding(padding, 0, padding, 0);
        FrameLayout.LayoutParams noteViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

        // Get size
        _bookmark.measure(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _bookmark.invalidate();

        _bookmarkNote.measure(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _bookmarkNote.invalidate();

        // The bar is twice the height of the taller icon; for example, icons of 40 px and 48 px
        // give a 96 px bar.
        _barHeight = Math.max(_bookmark.getMeasuredHeight(), _bookmarkNote.getMeasuredHeight()) * 2;
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, _barHeight, Gravity.NO_GRAVITY));

        _bookmark.setLayoutParams(bookmarkViewLayoutParams);
        _bookmarkNote.setLayoutParams(noteViewLayoutParams);

        addView(_bookmark);
        addView(_bookmarkNote);
    }

    /**
     * Recomputes the icon positions from _barWidth, so it needs onSizeChanged to have stored the
     * width first; while _barWidth is 0, the margins come out negative. forceMovDown sets the
     * bar's top margin to _offsetY; otherwise the margin is 0.
     */
    public void initBookmarkBar(boolean forceMovDown)
    {
        // Get size
        _bookmark.measure(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _bookmark.invalidate();

        _bookmarkNote.measure(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _bookmarkNote.invalidate();

        // Example with a 1080 px bar, a 60 px bookmark and a 50 px note: bookmarkX = 1080 - 65 =
        // 1015, noteX = 1080 - 115 = 965, offsetX = (1015 + 60) - (965 + 50) = 60. The 5 here is
        // raw pixels, not dp.
        _bookmarkX = _barWidth - (_bookmark.getMeasuredWidth() + 5);
        _noteX = _barWidth - (_bookmark.getMeasuredWidth() + 5 + _bookmarkNote.getMeasuredWidth());

        _bookmarkY = 0;
        _noteY = 0;

        _offsetX = (_bookmarkX + _bookmark.getMeasuredWidth()) - (_noteX + _bookmarkNote.getMeasuredWidth());

        FrameLayout.LayoutParams lp = (LayoutParams)getLayoutParams();
        // Zeroing the margins first ensures an earlier forced offset does not remain when
        // forceMovDown is false.
        lp.setMargins(0, 0, 0, 0);
        if (forceMovDown)
        {
            lp.setMargins(0, this._offsetY, 0, 0);
        }

        setLayoutParams(lp);

        updateBookmarkPosition();
        updateNotePosition(_bookmarkManager.getCurrentBookmark() != null);

        requestLayout();
        invalidate();

        resetAnimations();
    }

    public void updateBookmarkPosition()
    {
        FrameLayout.LayoutParams lp = (LayoutParams)_bookmark.getLayoutParams();
        lp.setMargins(_bookmarkX, _bookmarkY, 0, 0);
        _bookmark.setLayoutParams(lp);
    }

    /**
     * With a bookmark, the note sits at noteX. Without one, it shifts by _offsetX; for example,
     * 965 + 60 = 1025, which puts its right edge at 1075, where the bookmark's right edge would
     * be.
     */
    public void updateNotePosition(boolean bookmarkExists)
    {
        FrameLayout.LayoutParams lp = (LayoutParams)_bookmarkNote.getLayoutParams();
        if (bookmarkExists)
        {
            lp.setMargins(_noteX, _noteY, 0, 0);
        }
        else
        {
            lp.setMargins(_noteX + _offsetX, _noteY, 0, 0);
        }
        _bookmarkNote.setLayoutParams(lp);
    }

    public void updateBookmarkVisibility()
    {
        if (_bookmarkManager.getCurrentBookmark() != null)
        {
            _bookmark.setVisibility(VISIBLE);
        }
        else
        {
            _bookmark.setVisibility(INVISIBLE);
        }
    }

    public void updateBookmarkBarVisibility()
    {
        updateBookmarkVisibility();
        updateNoteVisibility();
    }

    public void updateNoteVisibility()
    {
        if (_bookmarkManager.getCurrentBookmarkNote() != null)
        {
            _bookmarkNote.setVisibility(VISIBLE);
        }
        else
        {
            _bookmarkNote.setVisibility(INVISIBLE);
        }
    }

    /**
     * These flag overloads set visibility directly and ignore the state held by BookmarkManager.
     */
    public void updateBookmarkVisibility(boolean forceVisible)
    {
        if (forceVisible)
        {
            _bookmark.setVisibility(VISIBLE);
        }
        else
        {
            _bookmark.setVisibility(INVISIBLE);
        }
    }

    public void updateNoteVisibility(boolean forceVisible)
    {
        if (forceVisible)
        {
            _bookmarkNote.setVisibility(VISIBLE);
        }
        else
        {
            _bookmarkNote.setVisibility(INVISIBLE);
        }
    }

    public void updateBookmarkBarVisibility(boolean forceBookmarkVisible, boolean forceNoteVisible)
    {
        updateBookmarkVisibility(forceBookmarkVisible);
        updateNoteVisibility(forceNoteVisible);
    }

    public ImageView getBookmark()
    {
        return _bookmark;
    }

    public void setBookmark(ImageView bookmark)
    {
        this._bookmark = bookmark;
    }

    public ImageView getBookmarkNote()
    {
        return _bookmarkNote;
    }

    /**
     * The width is stored before initBookmarkBar reads it. Because forceMovDown is false here,
     * every resize clears any _offsetY top margin.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        _barWidth = w;

        initBookmarkBar(false);
    }

    public int getOffsetY()
    {
        return _offsetY;
    }

    public int getOffsetX()
    {
        return _offsetX;
    }
    public BookmarkBarAnimationManager getBookmarkBarManager()
    {
        return _bookmarkBarAnimationManager;
    }

    public void setBookmarkBarManager(BookmarkBarAnimationManager bookmarkBarManager)
    {
        this._bookmarkBarAnimationManager = bookmarkBarManager;
    }

    public void showBookmark(BookmarkNote bookmarkNote)
    {
        _bookmarkBarAnimationManager.showBookmark(bookmarkNote);
    }

    public void hideBookmark(BookmarkNote bookmarkNote)
    {
        _bookmarkBarAnimationManager.hideBookmark(bookmarkNote);
    }

    public void showNote(Bookmark bookmark)
    {
        _bookmarkBarAnimationManager.showNote(bookmark);
    }

    public void hideNote(Bookmark bookmark)
    {
        _bookmarkBarAnimationManager.hideNote(bookmark);
    }

    public void moveBookmarkBarDown()
    {
        _bookmarkBarAnimationManager.moveBookmarkBarDown();
    }

    public void cancelRemovingBookmarkBar()
    {
        _bookmarkBarAnimationManager.cancelRemovingBookmark();
    }

    public void removeBookmarkBarAfter(int time)
    {
        _bookmarkBarAnimationManager.removeBookmarkBarAfter(time);
    }

    /**
     * BookmarkManager callbacks, each handed to the animation manager through the show and hide
     * wrappers above.
     */
    @Override
    public void onBookmarkAdded(BookmarkNote bookmarkNote)
    {
        showBookmark(bookmarkNote);
    }

    @Override
    public void onBookmarkNoteAdded(Bookmark bookmark)
    {
        showNote(bookmark);
    }

    @Override
    public void onBookmarkRemoved(BookmarkNote bookmarkNote)
    {
        hideBookmark(bookmarkNote);
    }

    @Override
    public void onBookmarkNoteRemoved(Bookmark bookmark)
    {
        hideNote(bookmark);
    }

    private void resetAnimations()
    {
        _bookmarkBarAnimationManager.resetAnimations();
    }
}
