/*
 * Connects a reader view to the bookmark module. When the menu bar asks for a bookmark, note or
 * show-list button, createView sets up the shared BookmarkManager for the document and registers
 * this controller for page-change and ready events. Each page change then reports indices and
 * captions to the manager and may schedule a one-second callback that shows the bookmark bar.
 * release and restore swap the static controller and manager singletons together.
 */
package com.ralvavan.dp.reader;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.reader.common.ClassAvailability;
import com.ralvavan.dp.reader.common.ReaderException;
import com.ralvavan.dp.reader.engine.EventDispatcher;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkController implements EventDispatcher.ReadyListener, EventDispatcher.GoToPageListener, MenuBar.CreateMenuItemListener, MenuBar.MenuBarListener {
	
	// singleton instance
	private static BookmarkController instance = null;
	
	/**
	 * Read when the delayed callback fires; while true the bar stays hidden, but callbacks already
	 * posted still run.
	 */
	protected boolean suspended;

	/**
	 * When set, the next page change schedules nothing and clears this flag instead.
	 */
	boolean skipNextPageCheck;
	
	Handler handler;
	
	Runnable pendingCheck;
	
	private Runnable delayedCheck;
	
	/**
	 * Cleared on each page change that schedules a check, and set only when the delayed callback
	 * shows the bar.
	 */
	boolean navigating;
	
	/**
	 * Must be assigned before a page change reaches the bookmark-bar check, which dereferences it.
	 */
	ReaderBarsController listener;
	
	BookmarkManager bookmarkManager = null;
	ReaderView readerView = null;
	
	private String documentPath = null;
	
    private EventDispatcher globalListener = null;
    
    private List<View> bookmarkButtons = new ArrayList<View>();
	
	private BookmarkController(final ReaderView readerView, final String documentPath) {
		this.readerView = readerView;
		this.documentPath = documentPath; 
		this.globalListener  = readerView.getGlobalListener();
		handler = SafeHandler.getInstance().createHandler();
	}

	/**
	 * The first call fixes the view and path; later calls ignore their arguments and return that
	 * instance until release clears it.
	 */
	public static BookmarkController getInstance(final ReaderView readerView, final String documentPath) {
		if (instance == null)
			instance = new BookmarkController(readerView, documentPath);
		return instance;
	}

	@Override
	public void onGoToPageInArticle(LayoutContainer layoutContainer,
			int articleIndex, int pageIndex) {
		// The manager exists only once createView has built a bookmark button, so earlier page
		// events are ignored.
		if (bookmarkManager == null)
			return;
		String currentPageCaption = "";
		String currentPageFormatedCaption = "";
			
		// PDFs take a formatted caption from the current page model and leave the plain caption
		// empty. Other types use 1-based indices: article 0, page 4 gives "1" and "5".
		if(readerView.getAVEDocument().getDocumentType()== Constants.AVEDocumentType.AVEDocumentTypePdf){
            currentPageFormatedCaption = SpreadHelper.getPageCaptionForDisplay(readerView.getCurrentLayoutContainer().getPageModel());
        }else{
            currentPageCaption = Integer.toString(articleIndex + 1);
            currentPageFormatedCaption = Integer.toString(pageIndex + 1);
        }

		this.bookmarkManager.isAtPage(articleIndex, pageIndex, currentPageCaption,
				currentPageFormatedCaption);
		if (listener.bookmarkBar != null && !skipNextPageCheck) {
				navigating = false;
				// Removing the earlier callback first means rapid paging restarts the one-second
				// wait, so the bar appears only after the page stays put.
				cancelPendingCallbacks();
				// show the bookmark bar once the page has stayed for a second
				delayedCheck = new Runnable() {
					@Override
					public void run() {
						if(!suspended)
						{
							navigating = true;
							listener.showBookmarkBar();
						}
					}
				};
				handler.postDelayed(delayedCheck, 1000);
		}
		else
		{
			// Also reached when there is no bookmark bar, so the flag is cleared either way.
			skipNextPageCheck = false;
		}		
	}

	@Override
	public void onMenuAction(View senderView, int index, AveActionDescription action) {
		
	}
	
	@Override
	public String getPageLabelDisplay()
	{		
		return null;
	}
	
	@Override
	public View createView(int index) {
		Button view = null;
		// Without the bookmark module, every request shows an alert and returns null.
		if(ClassAvailability.isAvailable("bookmarkProject")) {
			if(index == MenuBarItemDescription.TYPE_BOOKMARK || index == MenuBarItemDescription.TYPE_NOTE || index == MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES) {
				// Listener registration and manager initialisation with the document path run only
				// on the first bookmark-type request.
				if (bookmarkManager == null)
				{
					if (this.globalListener != null){
						this.globalListener.addGoToPageListener(this);
						this.globalListener.addReadyListener(this);
					}				
		        	
					bookmarkManager = BookmarkManager.getInstance(readerView.getContext());
					bookmarkManager.initialize(this.documentPath);
					bookmarkManager.setBookmarkManagerListener(new BookmarkManager.BookmarkManagerListener() {
						@Override
						public void onBookmarkItemSelected(BookmarkItem bookmarkItem) {
							// Selecting a saved bookmark animates to its article and page.
							readerView.goToPageAnimated(bookmarkItem.getArticleId(), bookmarkItem.getPageId(), true);
						}
					});			
				}
				
				if(MenuBarItemDescription.TYPE_BOOKMARK == index) {
					view = bookmarkManager.getBookmarkButton();
				} else if(MenuBarItemDescription.TYPE_NOTE == index) {
					view = bookmarkManager.getBookmarkNoteButton();
				} else if(MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES == index) {
					view = bookmarkManager.getShowBookmarksButton();
				} 
				bookmarkButtons.add(view);
			} 
		} else {
			ReaderException exception = new ReaderException("Can't find bookmark module. Import AFDPBookmarkModule android library.");
        	if (Debug.LOGENABLED) exception.toString();
        	DialogUtils.showSimpleDialog(readerView.getContext(), android.R.drawable.ic_dialog_alert, readerView.getResources().getString(android.R.string.dialog_alert_title), 
				readerView.getResources().getString(ResourceIds.string.afdpreader_module_not_found_bookMark), null);
		}
		
		// Null for any index other than the three bookmark types, or when the module is missing.
		return view;
	}
	
	@Override
	public void onReady() {
		if(bookmarkManager != null) {
			// Closes any open bookmark popups once the document reports ready.
			bookmarkManager.dismissPopups();
		}
	}
	
	public static void release()
	{
		// Clears both singletons, so the next getInstance builds a new controller for the given
		// view and path.
		instance = null;		
		
		BookmarkManager.releaseInstance();
		
	}

	/**
	 * Makes the given controller and the bookmark manager its reader had the singletons again once a
	 * reader opened over its own has replaced them; false when they are already its own.
	 */
	static boolean restore(final BookmarkController controller, final BookmarkManager manager)
	{
		if (instance == controller)
			return false;
		// Otherwise the current pair is released before the saved pair is put back.
		release();
		instance = controller;
		BookmarkManager.setInstance(manager);
		return true;
	}
	
    public final void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }
    
    public final void cancelPendingCallbacks()
    {
        // Removes scheduled runs of both runnables without touching the navigating or skip flags.
        this.handler.removeCallbacks(pendingCheck);
        this.handler.removeCallbacks(delayedCheck);
    }
   

}
