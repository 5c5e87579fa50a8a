/*
 * Shows the document's spread browse bar at the bottom of the glasspane, with the reader activity
 * receiving its browse events. The bar is built once, from the browse-bar description of the
 * document's best layout. Each document position change is passed to it as an article index. The
 * first fade-in forces one re-layout.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.Pixels;

public class OldSpreadBar extends Glasspane.GlasspaneBar {

	protected SpreadBar _spreadBar;
	protected boolean _firstBoot;
	
	public OldSpreadBar(Glasspane glasspane) {
		super(glasspane, 2, 0);
	}

	@Override
	public View initView(Context ctx, final String articleId, final AVEDocument doc, final ReaderView reader) {
		if(this._spreadBar == null) {
			// The best layout's browse bar must be a SpreadBarDescription or this cast fails; a
			// null description is allowed because the height falls back to 44.
			SpreadBarDescription description = (SpreadBarDescription) doc.getBestLayout(ctx).getBrowseBar();
			this._spreadBar = new SpreadBar(ctx, description, doc.isRightToLeftMode()) {
				@Override
				protected void onAttachedToWindow() {
					super.superclassOnAttachedToWindow();
				}
			};

			int height = Pixels.convertDipsToPixels(ctx, description != null ? description.getHeight() : 44);

			_spreadBar.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, 
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
					GlasspaneLayout.LayoutParams.Position.BOTTOM));
			// The activity becomes the browse listener, so ctx must be the ReaderActivity.
			_spreadBar.setBrowseBarListener((ReaderActivity) ctx);
		}
		return _spreadBar;
	}

	@Override
	public View getView() {
		return _spreadBar;
	}

	@Override
	public void onNewDocumentPosition(int articleId, int pageId) {
		// Only the article index is passed on; pageId is not used.
		_spreadBar.isAtArticle(articleId);
	}

	@Override
	public void onFadeIn(boolean fadingIn) { 
		super.onFadeIn(fadingIn); 
		// _firstBoot starts false, so only the first fade-in requests a layout; every later
		// fade-in skips it.
		if(!_firstBoot) {
			_spreadBar.requestLayout();
			_firstBoot = true;
		}
	}
}
