/*
 * Shows the document's table of contents as a tree list in a full-screen glasspane view. Picking
 * an entry restores its location and toggles the glasspane. initView builds the view once, and
 * only when the document has TOC content. The list's glue adapter is kept in _adapter so fade-out
 * can detach it and fade-in can put it back. Child adapters are created per entry, one level
 * deeper each time.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.widgets.treelistview.BaseTreeAdapter;
import com.ralvavan.utils.widgets.treelistview.TreeGlueAdapter;

import java.util.List;

public class TocBar extends Glasspane.GlasspaneBar {

	protected TocView _view;
	/**
	 * Holds the adapter the list view wraps the tree adapter in, kept so onFadeIn can restore it
	 * after onFadeOut clears it.
	 */
	protected TreeGlueAdapter _adapter;

	public TocBar(Glasspane glasspane) {
		super(glasspane, 3, 0);
	}

	private TocBarImplementation buildImpl(Context ctx, final String articleId,
			final AVEDocument doc, final ReaderView readerView) {
		return new TocBarImplementation() {
			public void goToLocation(ReaderLocation loc) {
				// A null location does nothing, and the glasspane stays visible.
				if(loc != null) {
					readerView.restoreLocation(loc, true);
					// Hide the view.
					TocBar.this._associatedGlasspane.toggleVisibility();
				}
			}
		};
	}


	public View initView(final Context ctx, final String articleId,
			final AVEDocument doc, final ReaderView readerView) {
		// Without TOC content the view is never built, and initView and getView return null.
		if(this._view == null && doc.getTocContent() != null) {
			this._view = new TocView(ctx, this.buildImpl(ctx, articleId, doc, readerView));
			this._view._listView.setTreeAdapter(
					new TocContentAdapter(ctx, this._view,
							doc.getTocContent().getChildren()));
			// The cast relies on setTreeAdapter leaving a TreeGlueAdapter on the list.
			this._adapter = (TreeGlueAdapter) this._view._listView.getAdapter();
			this._view.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT,
					GlasspaneLayout.LayoutParams.Position.CONTENT));
			this._view.initColors();
		}
		return this._view;
	}

	public View getView() {
		return this._view;
	}

	public void onFadeOut(boolean fadingOut) {
		if(this._view != null) {
			// The view collapses and its adapter is detached; onFadeIn reattaches the saved
			// _adapter.
			this._view.setState(false);
			this._view._listView.setAdapter(null);
		}
	}

	public void onFadeIn(boolean fadingIn) {
		if(this._view != null) {
			this._view._listView.setAdapter(this._adapter);
		}
	}

	@Override
	public void setFeatureState(boolean isOn, boolean animated, Object extra) {
		super.setFeatureState(isOn, animated, extra);

		// These state methods need the view, so they work only for documents with TOC content.
		this._view.setState(isOn, animated);
	}

	@Override
	public void toggleBarState() {
		this._view.toggle();
	}

	@Override
	public boolean getBarState() {
		return this._view.isShown();
	}

	public static class TocContentAdapter extends BaseTreeAdapter<TocContent> {
		protected Context _ctx;
		protected TocView _parent;

		/**
		 * Level is the rows' left indent in pixels: 0 for the top-level entries, DEPTH_OFFSET_DIPS
		 * dips (in pixels) more for each level below.
		 */
		TocContentAdapter(Context ctx, TocView parent, List<TocContent> items, int level) {
			super(ctx, items, level);
			this._ctx = ctx;
			this._parent = parent;
		}

		public TocContentAdapter(Context ctx, TocView parent, List<TocContent> items) {
			// Top-level entries start at level 0.
			this(ctx, parent, items, 0);
		}

		public BaseTreeAdapter<TocContent> abstractGetChildAdapter(int position,
				int level) {
			// Each child adapter covers the children of the entry at position, at the level it is
			// given.
			return new TocContentAdapter(this._ctx, this._parent, 
					this._boundItems.get(position).getChildren(), level);
		}

		public View abstractGetView(int level, int position, View convertView,
				ViewGroup parent) {
			View ret = convertView;
			if(ret == null) {
				// TocEntryView is an inner class of TocView, so each new row is bound to this
				// adapter's parent view.
				ret = this._parent.new TocEntryView(this._ctx);
			}
			((TocView.TocEntryView) ret).reuse(this._boundItems.get(position), level);
			// Recycled rows are rebound through reuse with the current item and level, not
			// rebuilt.
			return ret;
		}
	}

	public static interface TocBarImplementation {
		public void goToLocation(ReaderLocation location);
	}
}
