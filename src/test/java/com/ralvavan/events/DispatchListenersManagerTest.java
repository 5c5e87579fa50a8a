/*
 * Checks two event mechanisms under a bare Application: the DispatchListenersManager singleton,
 * which keeps listeners under an interface class and calls them through DispatchEvent objects, and
 * WeakEventUtils, which wraps GenericEvent handlers in an EventListenerList and fires them. Each
 * test records every call as a string in calls and compares the whole sequence at the end.
 * tearDown releases the singleton so the next test starts from an empty manager.
 */
package com.ralvavan.events;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvavan.utils.EventListenerList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatchListenersManagerTest {

	interface TocListener {
		void setTocVisibility(Boolean show, Boolean animated);
	}

	interface OtherListener {
		void other();
	}

	private final List<String> calls = new ArrayList<String>();

	@After
	public void tearDown() {
		DispatchListenersManager.releaseInstance();
	}

	@Test
	public void performReachesEachListenerOfTheEventClassOnce() {
		TocListener toc = new TocListener() {
			@Override
			public void setTocVisibility(Boolean show, Boolean animated) {
				calls.add("toc " + show + " " + animated);
			}
		};
		OtherListener other = new OtherListener() {
			@Override
			public void other() {
				calls.add("other");
			}
		};
		DispatchListenersManager manager = DispatchListenersManager.getInstance();
		manager.addListener(TocListener.class, toc);
		// The same listener added twice must still be called only once per perform.
		manager.addListener(TocListener.class, toc);
		manager.addListener(OtherListener.class, other);

		// DispatchEvent2 receives perform's two extra arguments, true and false; the OtherListener
		// registered under another class must not be called.
		manager.perform(new DispatchEvent2<TocListener, Boolean, Boolean>(TocListener.class) {
			@Override
			public void dispatch(TocListener listener, Boolean show, Boolean animated) {
				listener.setTocVisibility(show, animated);
			}
		}, true, false);
		assertEquals("[toc true false]", calls.toString());

		manager.removeListener(TocListener.class, toc);
		manager.perform(new DispatchEvent<TocListener>(TocListener.class) {
			@Override
			public void dispatch(TocListener listener) {
				listener.setTocVisibility(false, false);
			}
		});
		// With the only TocListener removed, the second perform adds nothing, leaving the one
		// entry.
		assertEquals(1, calls.size());
	}

	@Test
	public void weakEventsFireUntilRemoved() {
		EventListenerList list = new EventListenerList();
		GenericEvent<String> first = new GenericEvent<String>() {
			@Override
			public void performed(Object sender, EventArgs<String> arg) {
				calls.add("first " + sender + " " + arg.getValue1());
			}
		};
		GenericEvent<String> second = new GenericEvent<String>() {
			@Override
			public void performed(Object sender, EventArgs<String> arg) {
				calls.add("second " + arg.getValue1());
			}
		};
		// Both handlers are stored under WeakEvent.class; the local variables keep them reachable
		// for the whole test.
		list.add(WeakEvent.class, WeakEventUtils.create(first));
		list.add(WeakEvent.class, WeakEventUtils.create(second));
		FireListener<GenericEvent<String>, String> fire = new FireListener<GenericEvent<String>, String>() {
			@Override
			public void process(Object sender, GenericEvent<String> event, String arg) {
				event.performed(sender, new EventArgs<String>(arg));
			}
		};

		WeakEventUtils.fireWeakEvent("task", list, fire, "a");
		WeakEventUtils.removeWeakEvent(list, first);
		// After first is removed, only second fires for b.
		WeakEventUtils.fireWeakEvent("task", list, fire, "b");
		WeakEventUtils.clearWeakEvents(list);
		WeakEventUtils.fireWeakEvent("task", list, fire, "c");

		assertEquals("[first task a, second a, second b]", calls.toString());
		// clearWeakEvents empties the list, so c reaches no handler.
		assertEquals(0, list.getListenerCount());
	}
}
