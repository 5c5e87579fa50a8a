/*
 * Shows an arrow popup with two pages, bookmarks and bookmark notes, each a GestureListView fed by
 * an AFGenAdapter over a list field; two toggle buttons in a RadioGroup flip between the pages.
 * The issue to show comes from BookmarkManager, and setBookmarkIssue copies and sorts its items in
 * the background before swapping them into the list fields on the UI thread. Swiping a row left or
 * right slides it out while its height collapses, then removeBookmark drops it from the local list
 * at once and from the manager in the background. Tapping a row hands the item to the manager and
 * closes the popup.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import com.ralvavan.dp.bookmarks.GestureListView.OnItemSimpleGestureListener;
import com.ralvavan.dp.bookmarks.GestureListView.SwipeDirection;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Popup window that shows the bookmark list and bookmark note list
 * 
 */
public class BookmarkListPopup extends ArrowPopup {
    /**
     * Static and stateless, so one instance serves every popup. When the group's checked id
     * changes, it checks the child with that id and unchecks every other child. Every child of the
     * group must be a ToggleButton or the cast throws.
     */
    private final static RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public final void onCheckedChanged(RadioGroup group,  int checkId)
        {
            for (int i = 0; i < group.getChildCount(); i++) {
                ToggleButton chk = (ToggleButton) group.getChildAt(i);
                if (chk.getId() == checkId) {
                    chk.setChecked(true);
                } else {
                    chk.setChecked(false);
                }
            }
        }
    };
    
    private Context _context;
    private View _contentView;
    
    private BookmarkIssue _bookmarkIssue;
    private List<Bookmark> _bookmarkList = new ArrayList<Bookmark>();
    private GestureListView _bookmarksListView;
    private AFGenAdapter<Bookmark> _bookmarkAdapter;
    
    private List<BookmarkNote> _bookmarkNoteList = new ArrayList<BookmarkNote>();
    private GestureListView _bookmarkNotesListView;
    private AFGenAdapter<BookmarkNote> _bookmarkNoteAdapter;
    private ViewFlipper _viewFlipper;
    private Animation _animationIn;
    private Animation _animationOut;
    private BookmarkManager _bkManager;
    
    public BookmarkListPopup(Context context) {
        super(context);
        
        _context = context;
        
        // Create the root view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every findViewById below searches this inflated tree, so the layout must contain the
        // toggle group, both lists, the frame layout and the flipper under these ids.
        _contentView = inflater.inflate(R.layout.bookmarklist, null);
        
        setContentView(_contentView);
        
        // set listeners for buttons
        RadioGroup toggleGroup = (RadioGroup) _contentView.findViewById(R.id.toggleGroup);
        // Button clicks go to onToggle. The checked-change listener is registered before the
        // default check, so that check already runs ToggleListener and leaves the bookmark button
        // down.
        for (int toogleButtonIndex = 0; toogleButtonIndex < toggleGroup.getChildCount() ; toogleButtonIndex++) {
            ToggleButton currentToggleButton = (ToggleButton)toggleGroup.getChildAt(toogleButtonIndex);
            currentToggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToggle(v);
                }
                    });
        } 
        
        // Dismiss the popup when touching below its content
        setTouchInterceptor(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses when a touch lands below the content's bottom edge on screen. With the
                // content at y=200 and 400 px tall, the bottom is 600, so a touch at raw y=650
                // closes the popup and one at 550 does not.
                if (isShowing()) {
                    int anchorLocation[] = new int[2];
                    getContentView().getLocationOnScreen(anchorLocation);
                    int y = anchorLocation[1];
                    y += getContentView().getHeight();
                    if (y < event.getRawY())
                        dismiss();
                }
                
                // Returning false lets the popup process the event as usual, whether or not it was
                // dismissed.
                return false;
            }
        });
        
        // Set listener on radioGroup
        toggleGroup.setOnCheckedChangeListener(ToggleListener);
        
        // select default
        toggleGroup.check(R.id.toggleBookmark);
        
        // Instanciate the ListView
        _bookmarksListView = (GestureListView)_contentView.findViewById(R.id.bookmarkListView);
        // A transparent cache hint and selector keep the popup background visible while scrolling
        // and pressing rows; the note list gets the same settings.
        _bookmarksListView.setCacheColorHint(Color.TRANSPARENT);
        _bookmarksListView.setSelector(android.R.color.transparent);
        // The adapter is built on _bookmarkList itself, which is why setBookmarkIssue and
        // removeBookmark change that list in place and then notify the adapter.
        _bookmarkAdapter = new AFGenAdapter<Bookmark>(_context, _bookmarkList, BookmarkListItem.class);
        _bookmarksListView.setAdapter(_bookmarkAdapter);
        
        // Instanciate the note ListView
        _bookmarkNotesListView = (GestureListView)_contentView.findViewById(R.id.bookmarkNoteListView);
        _bookmarkNotesListView.setCacheColorHint(Color.TRANSPARENT);
        _bookmarkNotesListView.setSelector(android.R.color.transparent);
        _bookmarkNoteAdapter = new AFGenAdapter<BookmarkNote>(_context, _bookmarkNoteList, BookmarkNoteListItem.class);
        _bookmarkNotesListView.setAdapter(_bookmarkNoteAdapter);
        
        // Row entry animation: each row fades in over 50 ms while sliding down over 100 ms from
        // one own height above its place.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        // A delay of 0.5 starts each child half the animation's duration after the previous one,
        // so the rows appear one by one. The same controller also animates the frame layout's
        // children.
        LayoutAnimationController controller =
            new LayoutAnimationController(set, 0.5f);
        _bookmarksListView.setLayoutAnimation(controller);

        FrameLayout frameLayout = (FrameLayout)_contentView.findViewById(R.id.bookmarkFrameLayout);
        frameLayout.setLayoutAnimation(controller);
        _viewFlipper = (ViewFlipper)_contentView.findViewById(R.id.flip);
        
        // The flipper cross-fades between the bookmark and note pages when onToggle switches them.
        _animationIn = AnimationUtils.loadAnimation(_context, android.R.anim.fade_in);
        _animationOut = AnimationUtils.loadAnimation(_context, android.R.anim.fade_out);
        _viewFlipper.setInAnimation(_animationIn);
        _viewFlipper.setOutAnimation(_animationOut);
        
        _bkManager = BookmarkManager.getInstance(_context);
        
        // One listener object is set on both lists, so its animationStart flag is shared: while
        // any row is collapsing, swipes in either list are ignored.
        OnItemSimpleGestureListener listener = new OnItemSimpleGestureListener() {

            boolean	animationStart=false;

            @Override
            public void onSwipped(Object v, Object bkItem, int position, SwipeDirection direction) {

                final View view = (View) v;

                boolean startAnim =false;
                AnimationSet animation = new AnimationSet(true);

                if(!animationStart) {
                    // Only RIGHT and LEFT animate; any other direction leaves startAnim false, so
                    // nothing is removed. A right swipe uses the platform slide-out set to 600 ms,
                    // and a left swipe moves the row one parent width to the left, speeding up as
                    // it goes.
                    if(SwipeDirection.RIGHT==direction) {
                        Animation toRightAnim =  AnimationUtils.loadAnimation(_context,
                                android.R.anim.slide_out_right);
                        toRightAnim.setDuration(600L);
                        animation.addAnimation(toRightAnim);
                        startAnim = true;
                    }
                    else if(SwipeDirection.LEFT==direction) {
                        Animation translateAnimation = new TranslateAnimation( 
                                Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-1f,
                                Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f);
                        translateAnimation.setInterpolator(new AccelerateInterpolator());
                        translateAnimation.setDuration(600L);
                        animation.addAnimation(translateAnimation);
                        startAnim = true;
                    }

                    // The slide and the height collapse run together. AnimationMultiple is given
                    // the row's current height, 1 and 500, and each step's value[0], after
                    // Pixels.convertDipsToPixels, becomes the row's height.
                    if(startAnim && null!=view) {
                        
                        view.startAnimation(animation);
                        
                        // Collapse the row height, then remove the item
                        final AnimationMultiple animLayout = new AnimationMultiple(view.getHeight(),1,500);

                        animLayout.addAnimationMultipleListener(new AnimationMultipleListener() {

                            @Override
                            public void onAnimationMultipleStarted(Object animation) {

                            }


                            @Override
                            public void onAnimationMultipleChanged(Object animation, float[] value) {
                                try {
                                    // A row already detached from its parent stops the collapse.
                                    // Otherwise both the row's parent and the list's parent are
                                    // asked to lay out again, so every step of the shrinking is
                                    // drawn.
                                    if (view != null && view.getParent() != null) {
                                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(_context, (int) value[0])));
                                        view.getParent().requestLayout();
                                        _bookmarksListView.getParent().requestLayout();
                                    } else {
                                        animLayout.stopAnimation();
                                    }
                                } catch (Exception ex) {
                                    
                                }

                            }

                            @Override
                            public void onAnimationMultipleEnded(Object animation) {
                                try {
                                    // The height goes back to WRAP_CONTENT before removal, so a
                                    // reused row view does not keep the collapsed height.
                                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                                    removeBookmark(bkItem);
                                    // Clearing the flag only after removal lets the next swipe in
                                    // either list start.
                                    animationStart = false;
                                } catch (Exception ex) {
                                    
                                }

                            }

                            @Override
                            public void onAnimationMultipleStopped(Object animation) {

                            }

                        });
                        // Set before starting, so any swipe arriving during this collapse is
                        // ignored.
                        animationStart = true;
                        animLayout.startAnimation();
                    }

                }
            }

            @Override
            public void onSingleTap(Object v, Object item, int position) {
                // Items from both lists are cast to BookmarkItem.
                _bkManager.onBookmarkItemSelected((BookmarkItem)item);
                dismiss();
            }
        };
        _bookmarksListView.setOnItemSimpleGestureListener(listener);
        _bookmarkNotesListView.setOnItemSimpleGestureListener(listener);
        
        // Loads the manager's current issue right away, so the lists fill shortly after
        // construction without a refresh call.
        setBookmarkIssue(_bkManager.getCurrentBookmarkIssue());
    }
    
    @Override
    public void show(View anchor) {
        // Measures the content with an unspecified size, since 0 is MeasureSpec.UNSPECIFIED,
        // before the height is fixed below.
        getContentView().measure(0, 0);  
        
        int maxDisplayHeight = getMaxAvailableHeight(anchor);
        
        // The height is the room available at the anchor less 10 dp, capped at 640 px. With 900 px
        // available and 10 dp converting to 20 px, min(880, 640) gives 640; with 500 px available
        // it gives 480.
        maxDisplayHeight = Math.min(maxDisplayHeight - Pixels.convertDipsToPixels(_context, 10), 640);
        
        // The content view and the popup window get the same height.
        getContentView().getLayoutParams().height = maxDisplayHeight;
        setHeight(maxDisplayHeight);
        
        super.show(anchor);
    }
    
    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        super.onMeasureAndLayout(anchorRect, contentView);
   }
      
    public void refresh() {
        // Reloads whatever issue the manager now reports as current; the lists update later, when
        // the task finishes.
        setBookmarkIssue(_bkManager.getCurrentBookmarkIssue());
    }
    /**
     * Handles the toggle button 
     * @param view
     */
    public void onToggle(View view) {
        // The view is one of the toggle buttons, so its parent is the RadioGroup.
        RadioGroup rg = (RadioGroup)view.getParent();
       // A click flips a ToggleButton's own state, so clicking the already selected button would
       // leave it up. Setting it back to checked keeps it down and leaves the page unchanged.
       if(rg.getCheckedRadioButtonId()==view.getId()) {
           ((ToggleButton)view).setChecked(true);
       }
       else {
           // check runs ToggleListener, which unchecks the other button. The flipper then moves
           // forward for the note button and back otherwise, which relies on the note page
           // following the bookmark page.
           rg.check(view.getId());
           if(view.getId()==R.id.toggleNote) {
               _viewFlipper.showNext();
           }
           else {
               _viewFlipper.showPrevious();
           }
       }
    }
    
    /**
     * Set the bookmarkIssue
     * Clears the list and add the new bookmarks/bookmarkNoteSubitems of the current issue
     * 
     * @param bookmarkIssue
     */
    public void setBookmarkIssue(BookmarkIssue bookmarkIssue)
    {
    	// Stored in a field; the background task loads the issue passed to this call.
    	_bookmarkIssue = bookmarkIssue;
        
		// Copying and sorting run off the UI thread into the task's own lists; the task touches
		// the adapter-backed fields only in onPostExecute.
		AsyncTask<Integer, Integer, Integer> refreshListTask = new AsyncTask<Integer, Integer, Integer>() {

    		private List<Bookmark> _bookmarks = new ArrayList<Bookmark>();
    		private List<BookmarkNote> _bookmarkNotes = new ArrayList<BookmarkNote>();
			
    		@Override
			protected Integer doInBackground(Integer... params) {
    			
    			// A null issue leaves both task lists empty, so both pages end up cleared and
    			// hidden.
    			if (bookmarkIssue != null) {
    			
    				_bookmarks.addAll(bookmarkIssue.getBookmarks());
                    _bookmarkNotes.addAll(bookmarkIssue.getBookmarkNotes());

                  // Collections.sort requires Bookmark and BookmarkNote to be Comparable, and the
                  // order they define is the order shown.
                  Collections.sort(_bookmarks);
                  Collections.sort(_bookmarkNotes);
    			}
    			
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
                
                //clear the old list
                _bookmarkList.clear();
                // The lists are cleared and refilled in place rather than replaced, because the
                // adapters were built on these same list objects.
                _bookmarkNoteList.clear();
				
                // Add all bookmarks/bookmarkNote in the list and refresh
                _bookmarkList.addAll(_bookmarks);
                _bookmarkNoteList.addAll(_bookmarkNotes);

                // notify the adapters
                _bookmarkAdapter.notifyDataSetChanged();
                _bookmarkNoteAdapter.notifyDataSetChanged();
                
                // INVISIBLE rather than GONE hides an empty list while keeping its space in the
                // layout.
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
		};
    	
		refreshListTask.execute();
    }
    
    /**
     * Remove the bookmark/bookmarkNote from issue
     * @param bkItem
     */
    private void removeBookmark(final Object bkItem) {
        // The local list changes first, on the UI thread, so the row disappears at once; the
        // manager is updated afterwards in the background.
        if (bkItem != null) {
            if(bkItem instanceof Bookmark) {
                _bookmarkList.remove(bkItem);
                // Removing the last bookmark, or the last note, closes the whole popup even if the
                // other list still has items.
                _bookmarkAdapter.notifyDataSetInvalidated();
                if(_bookmarkList.size()==0) {
                    dismiss();
                }
            }
            else {
                // Any item that is not a Bookmark is treated as a BookmarkNote.
                _bookmarkNoteList.remove(bkItem);
                _bookmarkNoteAdapter.notifyDataSetInvalidated();
                if(_bookmarkNoteList.size()==0) {
                    dismiss();
                }
            }
        }
        
        // The manager's removal runs on a background thread after the UI is already updated; with
        // a null item the task does nothing.
        AsyncTask<Integer, Integer, Integer> refreshTask = new AsyncTask<Integer, Integer, Integer>() {


            @Override
            protected Integer doInBackground(Integer... params) {
                if (bkItem != null) {
                    if (bkItem instanceof Bookmark) {
                        _bkManager.remove((Bookmark) bkItem);
                    } else {
                        _bkManager.remove((BookmarkNote) bkItem);
                    }
                }
                return null;
            }
        };
        refreshTask.execute();
    }
}
