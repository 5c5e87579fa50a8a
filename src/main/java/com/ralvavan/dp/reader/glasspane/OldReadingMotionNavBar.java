/*
 * Builds one guided reading-motion navigation bar at the bottom of the glasspane, with the reader
 * activity's guided-navigation controller as its listener. The controller shows or hides the bar
 * through glasspane group 11 and switches its previous, next and zoom buttons on and off through
 * this host. initView creates the bar only once and returns the same instance afterwards. Every
 * method that touches _navBar needs initView to have run first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReadingMotionController;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.Pixels;

public class OldReadingMotionNavBar extends Glasspane.GlasspaneBar implements ReadingMotionController.NavBarHost {

	protected RMNavigationBar _navBar;

	protected ReadingMotionController _controller;
	protected ReaderView _reader;
	protected AVEDocument _document;
	
	protected BookmarkManager _bookmarkManager;
	protected boolean _RTL = false;

	public OldReadingMotionNavBar(Glasspane glasspane) {
		// showGuidedNavBar asks for group 11, the same number passed here.
		super(glasspane, 11, 11);
	}

	@Override
	public View initView(Context ctx, final String articleId,
			final AVEDocument doc, final ReaderView reader) {
		if(this._navBar == null) {
			this._RTL = doc.isRightToLeftMode();
			this._document = doc;
			// Works only when ctx is the ReaderActivity, because of this cast.
			this._controller = ((ReaderActivity) ctx).getReaderGuidedNavigation();
			this._navBar = new RMNavigationBar(ctx, doc.isRightToLeftMode()) {
				{
					// Runs inside the anonymous subclass's initializer, so the controller is the
					// listener before the constructor returns.
					this.setOnRMNavigationBarListener(OldReadingMotionNavBar.this._controller);
					
				}
				
				@Override
				protected void onAttachedToWindow() {
					// This override does not call RMNavigationBar's own onAttachedToWindow; it
					// delegates to superclassOnAttachedToWindow instead.
					super.superclassOnAttachedToWindow();
				}
			};
			// The menu bar height, or 44 when there is none, is converted from dips to pixels.
			int height = Pixels.convertDipsToPixels(ctx, doc.getMenuBar() != null ? doc.getMenuBar().getHeight() : 44);

			this._navBar.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, 
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
					GlasspaneLayout.LayoutParams.Position.BOTTOM));
		}
		
		return this._navBar;
	}

	public View getView() {
		return this._navBar;
	}

	public void onNewDocumentPosition(int articleId, int pageId) {}

	public void setNavigationBarListener(RMNavigationBar.RMNavigationBarListener listener) {
		_navBar.setOnRMNavigationBarListener(listener);
	}
	
	public View getRMNavigationBar() {
		return _navBar;
	}

	public void showGuidedNavBar(boolean show) {
		// -1 clears the desired group, which hides the bar; 11 shows it.
		getGlasspane().setDesiredGroup(show ? 11 : -1);
	}
	
	/**
	 * Each of the four enable methods passes its flag straight to the matching button; before
	 * initView they throw NullPointerException.
	 */
	public void setPreviousRMButtonEnabled(boolean state) {
		_navBar.enableGoToPreviousRMButton(state);
	}
	
	public void setNextRMButtonEnabled(boolean state) {
		_navBar.enableGoToNextRMButton(state);
	}
	
	public void setDecreaseZoomRMButtonEnabled(boolean state) {
		_navBar.enableDecreaseZoomRMButton(state);
	}
	
	public void setIncreaseZoomRMButtonEnabled(boolean state) {
		_navBar.enableIncreaseZoomRMButton(state);
	}
}
