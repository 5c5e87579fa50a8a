/*
 * Runnable that, when run, forwards a paged-item click to the StackBar's click listener with the
 * view, article page index and page index captured at construction, so the callback can run later;
 * clickListener must be set on the StackBar by then.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.view.View;

final class PagedItemClickTask implements Runnable {
    final StackBar stackBar;
    final View view;
    final int articlePageIndex;
    final int pageIndex;

    PagedItemClickTask(StackBar stackbardelegate, View view, int articlePageIndex, int pageIndex) {
	    super();
	    this.stackBar = stackbardelegate;
	    this.view = view;
	    this.articlePageIndex = articlePageIndex;
	    this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        stackBar.clickListener.onPagedItemClick(view, articlePageIndex, pageIndex);
    }
}
