/*
 * When run, marks the controller as navigating and asks its listener to show the bookmark bar,
 * only if the flag was not already set.
 */
package com.ralvavan.dp.reader;

final class BookmarkCheckRunnable implements Runnable
{
    final BookmarkController controller;


    BookmarkCheckRunnable(BookmarkController controller)
    {
        this.controller = controller;
    }


    @Override
	public void run()
    {
        if(!controller.navigating)
        {
            controller.navigating = true;
            controller.listener.showBookmarkBar();
        }
    }

}
