/*
 * Runs on a worker thread, counting progress from 0 to 99 about 20 ms apart and posting each step
 * to the popup's handler so the bar is updated on the handler's thread.
 */
package com.ralvavan.dp.reader.reflow;

final class ProgressRunnable implements Runnable
{
	final ReflowPopup popup;
	
	ProgressRunnable(ReflowPopup popup)
	{
		this.popup = popup;
	}
	
	public final void run()
	{
        for (int i = 0; i < 100; i++)
        {
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
            	// ignore
            }
            popup.progress = i;
            popup.handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Reads the shared field when the post runs rather than capturing i, so it may
                    // show a later value.
                    popup.progressView.setProgress(popup.progress);
                }
            });
        }
	}
}
