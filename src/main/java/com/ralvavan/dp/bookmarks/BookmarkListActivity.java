/*
 * Shows the bookmarks and notes of the current BookmarkIssue in two gesture lists, switched by
 * toggle buttons that move a ViewFlipper. setBookmarkIssue copies and sorts the issue's items off
 * the UI thread, then refills the lists behind the two adapters. One gesture listener serves both
 * lists. A tap hands the item to BookmarkManager and closes the screen. A left or right swipe
 * slides the row out, collapses it, then removes the item here and from the manager. Every way of
 * closing goes through finish, which adds the exit transition.
 */
package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkListActivity extends Activity {

    /**
     * Backing list for _bookmarkAdapter. It is cleared and refilled in place, never reassigned,
     * and the adapter is notified after each change.
     */
    private List<Bookmark> _bookmarkList = new ArrayList<Bookmark>();
    private List<BookmarkNote> _bookmarkNoteList = new ArrayList<BookmarkNote>();
    private GestureListView _bookmarksListView;
    private GestureListView _bookmarkNotesListView;
    private AFGenAdapter<Bookmark> _bookmarkAdapter;
    private AFGenAdapter<BookmarkNote> _bookmarkNoteAdapter;
    private BookmarkIssue _bookmarkIssue;
    private BookmarkManager _bkManager;
    Animation _animationIn;
    Animation _animationOut;

    /**
     * Makes the group's ToggleButtons act like radio buttons: the toggle with the checked id is
     * set on and every other child is set off. Every child of the group must be a ToggleButton, or
     * the cast throws. It holds no activity state, so one static instance serves any group.
     */
    private static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public final void onCheckedChanged(final RadioGroup group, final int checkedId) {

            for (int i = 0; i < group.getChildCount(); i++) {
                ToggleButton view = (ToggleButton) group.getChildAt(i);
                view.setChecked(view.getId() == checkedId);
            }
        }
    };
    private ViewFlipper _viewFlipper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarklist);

        RadioGroup rg = (RadioGroup) this.findViewById(R.id.toggleGroup);
        rg.setOnCheckedChangeListener(ToggleListener);
        // Called after the listener is set, so the bookmark toggle starts on and the others start
        // off.
        rg.check(R.id.toggleBookmark);

        for (int i = 0; i < rg.getChildCount(); i++) {
            ToggleButton radio = ((ToggleButton) rg.getChildAt(i));
            // A ToggleButton flips its own state on click, and onToggle then corrects that state.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onToggle(v);
                }
            });
        }

        _bookmarksListView = (GestureListView) this.findViewById(R.id.bookmarkListView);
        _bookmarksListView.setCacheColorHint(Color.TRANSPARENT);
        _bookmarksListView.setSelector(android.R.color.transparent);
        _bookmarkAdapter = new AFGenAdapter<Bookmark>(this, _bookmarkList, BookmarkListItem.class);
        _bookmarksListView.setAdapter(_bookmarkAdapter);

        _bookmarkNotesListView = (GestureListView) this.findViewById(R.id.bookmarkNoteListView);
        _bookmarkNotesListView.setCacheColorHint(Color.TRANSPARENT);
        _bookmarkNotesListView.setSelector(android.R.color.transparent);
        _bookmarkNoteAdapter = new AFGenAdapter<BookmarkNote>(this, _bookmarkNoteList, BookmarkNoteListItem.class);
        _bookmarkNotesListView.setAdapter(_bookmarkNoteAdapter);

        //Animation layout popup
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);
        // The set lasts 100 ms, the length of its longest part. Each row fades in over 50 ms while
        // sliding down from one row height above. A delay of 0.5 starts each child half that
        // duration, 50 ms, after the one before.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

        _bookmarksListView.setLayoutAnimation(controller);
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.bookmarkFrameLayout);
        // The same controller also animates the frame layout's children when they are laid out.
        frameLayout.setLayoutAnimation(controller);

        _viewFlipper = (ViewFlipper) this.findViewById(R.id.flip);
        _animationIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        _animationOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        // Switching between the two lists cross-fades with the platform fade animations.
        _viewFlipper.setInAnimation(_animationIn);
        _viewFlipper.setOutAnimation(_animationOut);

        _bkManager = BookmarkManager.getInstance(this);

        // Shared by both lists: a swipe removes the item, a tap selects it
        GestureListView.OnItemSimpleGestureListener itemListener = new GestureListView.OnItemSimpleGestureListener() {

            // Shared by both lists. While it is true, further swipes are ignored, so only one row
            // is removed at a time. It is cleared only after the removal in
            // onAnimationMultipleEnded has run without an exception.
            boolean animationStart = false;

            @Override
            public void onSwipped(final Object senderObject, final Object bkItem, final int position, final GestureListView.SwipeDirection swipeDirection) {
                final View senderView = (View) senderObject;
                AnimationSet set = new AnimationSet(true);
                Animation slideOut;
                boolean toRemove = false;
                // A swipe in any direction other than LEFT or RIGHT leaves toRemove false, so
                // nothing animates and nothing is removed.
                if (!animationStart) {
                    // Right uses the platform slide-out, stretched to 600 ms. Left builds the
                    // mirror image by hand: it moves one parent width to the left while
                    // accelerating, also over 600 ms.
                    if (GestureListView.SwipeDirection.RIGHT == swipeDirection) {
                        slideOut = AnimationUtils.loadAnimation(BookmarkListActivity.this, android.R.anim.slide_out_right);
                        slideOut.setDuration(600);
                        set.addAnimation(slideOut);
                        toRemove = true;
                    } else if (GestureListView.SwipeDirection.LEFT == swipeDirection) {
                        slideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                        slideOut.setInterpolator(new AccelerateInterpolator());
                        slideOut.setDuration(600);
                        toRemove = true;
                        set.addAnimation(slideOut);
                    }

                    if (toRemove && senderView != null) {
                        senderView.startAnimation(set);
                        // Built from the row's current height, 1.0 and 500. Each value it reports
                        // is used as the row height in dips, so the rows below close up the gap.
                        final AnimationMultiple animLayout = new AnimationMultiple(senderView.getHeight(), 1.0f, 500);
                        animLayout.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

                            @Override
                            public void onAnimationMultipleStopped(final Object animation) {
                            }

                            @Override
                            public void onAnimationMultipleStarted(final Object animation) {
                            }

                            @Override
                            public void onAnimationMultipleEnded(final Object animation) {
                                try {
                                    // Restores a normal row height before the item is removed,
                                    // since the list may reuse this view for another item.
                                    senderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    removeBookmark(bkItem);
                                    animationStart = false;
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onAnimationMultipleChanged(final Object animation, final float[] values) {
                                try {
                                    // Once the row is detached from its parent, the collapse is
                                    // stopped rather than resizing a view that is no longer shown.
                                    // Exceptions in a step are swallowed, so one failed frame does
                                    // not end the animation.
                                    if (senderView != null && senderView.getParent() != null) {
                                        senderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(BookmarkListActivity.this, (int) values[0])));
                                        senderView.getParent().requestLayout();
                                        _bookmarksListView.getParent().requestLayout();
                                    } else {
                                        animLayout.stopAnimation();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Set before the animation starts, so a swipe that arrives during the
                        // collapse is ignored by the check above.
                        animationStart = true;
                        animLayout.startAnimation();
                    }
                }
            }

            @Override
            public void onSingleTap(final Object senderObject, final Object bkItem, final int position) {
                // Items from both lists are cast to BookmarkItem for the manager, and the screen
                // closes at once.
                _bkManager.onBookmarkItemSelected((BookmarkItem) bkItem);
                BookmarkListActivity.this.finish();
            }
        };

        _bookmarksListView.setOnItemSimpleGestureListener(itemListener);
        _bookmarkNotesListView.setOnItemSimpleGestureListener(itemListener);

        // Loads whatever issue the manager holds now. A null issue leaves both lists empty and
        // hidden.
        setBookmarkIssue(_bkManager.getCurrentBookmarkIssue());
    }

    /**
     * Clicking the toggle that is already on would have turned it off, so it is switched back on.
     * Clicking another toggle checks it through the group and moves the flipper: forward for the
     * note toggle, backward for any other.
     */
    public void onToggle(final View v) {
        RadioGroup group = (RadioGroup) v.getParent();
        if (group.getCheckedRadioButtonId() == v.getId()) {
            ((ToggleButton) v).setChecked(true);
        } else {
            group.check(v.getId());
            if (v.getId() == R.id.toggleNote) {
                _viewFlipper.showNext();
            } else {
                _viewFlipper.showPrevious();
            }
        }
    }

    /**
     * Stores the issue, then copies its bookmarks and notes on a background thread. Only the
     * bookmarks are sorted, by their natural order.
     */
    public void setBookmarkIssue(final BookmarkIssue bookmarkIssue) {
        _bookmarkIssue = bookmarkIssue;

        new AsyncTask<Integer, Integer, Integer>() {

            private final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
            private final List<BookmarkNote> notes = new ArrayList<BookmarkNote>();

            @Override
            protected Integer doInBackground(Integer... params) {
                // The lists backing the adapters are only replaced on the UI thread, in
                // onPostExecute.
                if (bookmarkIssue != null) {
                    bookmarks.addAll(bookmarkIssue.getBookmarks());
                    notes.addAll(bookmarkIssue.getBookmarkNotes());
                    Collections.sort(bookmarks);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                _bookmarkList.clear();
                _bookmarkList.addAll(bookmarks);
                _bookmarkNoteList.clear();
                _bookmarkNoteList.addAll(notes);
                _bookmarkAdapter.notifyDataSetChanged();
                _bookmarkNoteAdapter.notifyDataSetChanged();
                // An empty list is made INVISIBLE, which keeps its place in the layout, rather
                // than GONE.
                if (_bookmarkList.size() == 0) {
                    _bookmarksListView.setVisibility(View.INVISIBLE);
                } else {
                    _bookmarksListView.setVisibility(View.VISIBLE);
                }

                if (_bookmarkNoteList.size() == 0) {
                    _bookmarkNotesListView.setVisibility(View.INVISIBLE);
                } else {
                    _bookmarkNotesListView.setVisibility(View.VISIBLE);
                }

            }
        }.execute();
    }

    /**
     * Updates the screen first: the item leaves its backing list, the adapter is invalidated, and
     * the screen finishes once that list is empty. Anything that is not a Bookmark is treated as a
     * BookmarkNote. The manager's copy is then removed on a background thread, which still starts
     * even when the screen has just finished.
     */
    private void removeBookmark(final Object item) {
        if (item != null) {
            if (item instanceof Bookmark) {
                _bookmarkList.remove(item);
                _bookmarkAdapter.notifyDataSetInvalidated();
                if (_bookmarkList.size() == 0) {
                    this.finish();
                }
            } else {
                _bookmarkNoteList.remove(item);
                _bookmarkNoteAdapter.notifyDataSetInvalidated();
                if (_bookmarkNoteList.size() == 0) {
                    this.finish();
                }
            }
        }

        //Remove here the bookmark from the Bookmark Manager
        new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... params) {
                if (item != null) {
                    if (item instanceof Bookmark) {
                        _bkManager.remove((Bookmark) item);
                    } else {
                        _bkManager.remove((BookmarkNote) item);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Takes a View, so it has the form that android:onClick handlers need.
     */
    public void close(final View v) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling calls finish, so going back also plays the exit
        // transition below.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the transition applies to this exit: no enter
        // animation, and this screen leaves with slide_right_to_left.
        this.overridePendingTransition(0, R.anim.slide_right_to_left);
    }
}
