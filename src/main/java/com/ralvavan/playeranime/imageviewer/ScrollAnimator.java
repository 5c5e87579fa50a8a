package com.ralvavan.playeranime.imageviewer;

/**
 * Scroll animator which runs a scroll thread. The position follows an
 * ease-in/ease-out curve and is updated every 25 ms; each update is posted to
 * the viewer's handler.
 */
public final class ScrollAnimator {

	/** Viewer and stored position */
	AFAveImageViewer viewer = null;
	int position = 0;

	/** Start and end reference positions, animation speed */
	private int startPosition, endPosition;
	private float step = 0;

	/** Test if adjuster is running */
	boolean running;

	/**
	 * Called when the scrolling is finished
	 */
	Runnable onFinish = null;

	/**
	 * Create new scroller, set start and end values and initial speed.
	 */
	public ScrollAnimator(AFAveImageViewer v, int initialPosition, int finalPosition, float speed) {
		this.viewer = v;
		this.startPosition = initialPosition;
		this.position = startPosition;
		this.endPosition = finalPosition;
		this.step = speed;
		running = false;
	}

	/**
	 * Start scroll thread
	 */
	public final void start() {
		// Starting an already running animator does nothing; each start uses a new background
		// thread.
		if (!running) {
			running = true;

			Thread thread = new Thread(new Runnable() {
				public final void run() {
					animate();
				}
			});

			thread.start();
		
		}
	}


	/**
	 * Moves the position from start to end
	 */
    final synchronized void animate()
	{
		/** Animation progress from 0 to 1 */
		float progress = 0;
		// The 1.001 bound lets the last frame reach progress 1 despite float rounding, provided
		// the step divides evenly; the loop also ends as soon as running is cleared.
		while (progress < 1.001f && running) 
		{

			try {
				/** Wait 25 ms between frames */
				wait(25);
			} catch (InterruptedException e) {
			}

			/** Calculate next position */
			float b = (float) startPosition;
			float c = (float) (endPosition - startPosition);

			// Quadratic ease-in-out: the first half accelerates to the midpoint, the second
			// decelerates to the end. Example: 0 to -310 is at -77 when progress is 0.25.
			float t = progress / 0.5f;
			float x = 0;
			if (t < 1) {
				x = c / 2 * t * t + b;
			} else {
				t--;
				x = -c / 2 * (t * (t - 2) - 1) + b;
			}
			
			// Position is shared with the posted runnables, which read its value at run time, not
			// at post time.
			position = (int) x;
			progress = step + progress;

			/** Move images */
			viewer.handler.post(new Runnable() 
			{
				public final void run() 
				{
					viewer.scrollOffset = position;
					viewer.layoutNeighbours();
				}
			});

		}
		
		/** Stop scrolling */
		running = false;
		
		/** Call scroller onFinish to any additional post-scrolling operations. */
		if (onFinish != null)
			viewer.handler.post(onFinish);
	}
	
}
