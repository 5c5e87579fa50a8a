/*
 * Builds one reading-motion detector bar, pinned to the bottom of the glasspane and wired to the
 * reader activity's guided-navigation controller. The controller can then swap the bar's listener
 * or show and hide it by selecting glasspane group 10. initView creates the view only on its first
 * call and returns that same instance on every later call. getView and getRMDetectorBar return
 * null until initView has run.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReadingMotionController;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.Pixels;

public class OldReadingMotionDetectorBar extends Glasspane.GlasspaneBar implements ReadingMotionController.DetectorBarHost {

	protected RMDetectorBar _detectorBar;
	
	protected ReadingMotionController _controller;
	protected ReaderView _reader;
	protected AVEDocument _document;
	
	protected BookmarkManager _bookmarkManager;
	protected boolean _RTL = false;

	public OldReadingMotionDetectorBar(Glasspane glasspane) {
		// showDetectorGuidedNavBar asks for group 10, the same number passed here.
		super(glasspane, 10, 10);
	}

	@Override
	public View initView(Context ctx, final String articleId,
			final AVEDocument doc, final ReaderView reader) {
		if(this._detectorBar == null) {
			this._RTL = doc.isRightToLeftMode();
			this._document = doc;
			// ctx must be the ReaderActivity; any other Context makes this cast throw
			// ClassCastException.
			this._controller = ((ReaderActivity) ctx).getReaderGuidedNavigation();
			this._detectorBar = new RMDetectorBar(ctx, doc.isRightToLeftMode()) {
				{
					// The instance initializer runs right after the RMDetectorBar constructor, so
					// the controller receives the bar's events from the moment the bar exists.
					this.setOnRMDetectorBarListener(OldReadingMotionDetectorBar.this._controller);
				}
				
				@Override
				protected void onAttachedToWindow() {
					// This override does not call RMDetectorBar's own onAttachedToWindow; it hands
					// the attach step to superclassOnAttachedToWindow instead.
					super.superclassOnAttachedToWindow();
				}
			};
			// The height is the menu bar height, or 44 when the document has no menu bar,
			// converted from dips to pixels.
			int height = Pixels.convertDipsToPixels(ctx, doc.getMenuBar() != null ? doc.getMenuBar().getHeight() : 44);

			// The height goes in as an EXACTLY MeasureSpec, not a raw pixel count, and the width
			// fills the parent.
			this._detectorBar.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, 
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
					GlasspaneLayout.LayoutParams.Position.BOTTOM));
		}
		
		return this._detectorBar;
	}

	public View getView() {
		return this._detectorBar;
	}

	public void onNewDocumentPosition(int articleId, int pageId) {}
	
	public void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener listener){
		_detectorBar.setOnRMDetectorBarListener(listener);
	}

	public View getRMDetectorBar() {
		return _detectorBar;
	}
	
	public void showDetectorGuidedNavBar(boolean show) {
		// -1 clears the desired group, which hides the bar; 10 shows it again.
		getGlasspane().setDesiredGroup(show ? 10 : -1);
	}

}
