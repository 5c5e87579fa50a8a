/*
 * Adds a glasspane bar that shows a tree of debug actions in a sliding panel. The item tree, its
 * adapter and the factory list are static, so every bar shares them. The static initializer adds
 * the fixed entries. Registered factories run each time a bar instance first builds its view, and
 * they can add entries that need the context, document or reader view. Tapping a row runs the
 * row's action when it has one, while group rows carry none.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.widgets.SlidingView;
import com.ralvavan.utils.widgets.treelistview.AnimatedTreeListView;
import com.ralvavan.utils.widgets.treelistview.BaseTreeAdapter;
import com.ralvavan.utils.widgets.treelistview.ITreeAdapter;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapPool;
import com.github.garlatro.dwiinaar.bitmapmanager.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DebugBar extends Glasspane.GlasspaneBar {

    /**
     * Called from initView before the shared adapter is created, so it can add entries through
     * addDebugItem.
     */
    public static interface DebugMenuFactory {
        public void buildDebugItem(Context context, String mode, AVEDocument document, ReaderView view);
    }

    /**
     * One tree node. A null _action marks a group that only holds _children.
     */
    public static class DebugItem {
        protected String _text;
        protected Runnable _action;

        protected List<DebugItem> _children = new ArrayList<DebugBar.DebugItem>();
    }

    protected DebugView _view;

    /**
     * Created once by the first bar that builds its view, then reused by every later bar.
     */
    protected static ITreeAdapter _adapter;

    /**
     * Top-level entries of the tree.
     */
    protected static List<DebugItem> _items = new ArrayList<DebugItem>();

    protected static List<DebugMenuFactory> _factories = new ArrayList<DebugMenuFactory>();

    public DebugBar(Glasspane glasspane) {
        super(glasspane, 5, 0);
    }

    @Override
    public View initView(Context context, String modeName, AVEDocument document, ReaderView view) {
        // The factories run once per bar instance, on its first initView call, and later calls
        // return the cached view.
        if (_view == null) {
            for (DebugMenuFactory factory : _factories) {
                factory.buildDebugItem(context, modeName, document, view);
            }
            if (_adapter == null) {
                _adapter = new DebugTreeAdapter(context, _items, 0);
            }
            _view = new DebugView(context);
            _view.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    GlasspaneLayout.LayoutParams.Position.CONTENT));
        }
        return _view;
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void onFadeOut(boolean animation) {
        // Fading out the glasspane closes the panel.
        _view.setState(false);
    }

    @Override
    public void setFeatureState(boolean state, boolean animation, Object data) {
        super.setFeatureState(state, animation, data);

        // The panel follows the feature state after the base class has handled it.
        _view.setState(state, animation);
    }

    @Override
    public void toggleBarState() {
        _view.toggle();
    }

    @Override
    public boolean getBarState() {
        return _view.isShown();
    }

    class DebugTreeAdapter extends com.ralvavan.utils.widgets.treelistview.BaseTreeAdapter<DebugItem> {

        /**
         * The level argument is handed to the base adapter as given.
         */
        public DebugTreeAdapter(Context context, List<DebugItem> items, int level) {
            super(context, items, level);
        }

        @Override
        public com.ralvavan.utils.widgets.treelistview.BaseTreeAdapter<DebugItem> abstractGetChildAdapter(int groupPosition, int childPosition) {
            // A child adapter covers the children of the item at groupPosition, with childPosition
            // passed as its level.
            return new DebugTreeAdapter(_context, _boundItems.get(groupPosition)._children, childPosition);
        }

        @Override
        public View abstractGetView(int groupPosition, int childPosition, View view, ViewGroup parent) {
            // A TextView is created only when there is no recycled view, and its text is reset on
            // every call.
            if (view == null) {
                view = new TextView(_context);
                ((TextView) view).setTextSize(25f);
            }

            ((TextView) view).setText(_boundItems.get(childPosition)._text);

            return view;
        }

    }

    class DebugView extends SlidingView {

        protected AnimatedTreeListView _listView;

        public DebugView(Context context) {
            super(context);

            setContentView(_listView = new AnimatedTreeListView(getContext()) {
                {
                    setBackgroundColor(0x99ff0000);

                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A null item, or an item without an action such as a group header, is
                            // ignored.
                            DebugItem item = (DebugItem) _listView.getAdapter().getItem(position);

                            Runnable act = item != null ? item._action : null;
                            if (act != null)
                                act.run();
                        }
                    });
                    setTreeAdapter(_adapter);
                }
            });
        }
    }

    /**
     * Appends a new item and returns it so that callers can nest entries beneath it.
     */
    private static DebugItem addChild(List<DebugItem> list, String text, Runnable action) {
        DebugItem di = new DebugItem();
        di._text = text;
        di._action = action;
        list.add(di);
        return di;
    }

    public static DebugItem addDebugItem(DebugItem item, String text, Runnable action) {
        // A null parent adds the entry at the top level of the tree.
        List<DebugItem> list = item == null ? _items : item._children;
        return addChild(list, text, action);
    }

    /**
     * A factory registered after a bar has built its view only affects bars built later.
     */
    public static void registerFactory(DebugMenuFactory factory) {
        _factories.add(factory);
    }

    static {
        // Throws on the thread that handles the click.
        addDebugItem(null, "Crash", new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("Simulaterd crash, ignore it.");
            }
        });

        // Group entry with no action of its own.
        DebugItem bitmapManager = addDebugItem(null, "BitmapManager", null);
        addDebugItem(bitmapManager, "Clear bin", new Runnable() {
            @Override
            public void run() {
                BitmapPool.getInstance().clear();
            }
        });
        addDebugItem(bitmapManager, "Evict all cache", new Runnable() {
            @Override
            public void run() {
                ImageLoader2.evictAll();
            }
        });
        addDebugItem(bitmapManager, "Log stats", new Runnable() {
            @Override
            public void run() {
                ImageLoader2.logStats();
            }
        });

        DebugItem fooBar = addDebugItem(null, "FooBar", null);
        addDebugItem(fooBar, "Show google.com FooBar", new Runnable() {
            @Override
            public void run() {
                // Sends a request to show the bar for a fixed page, with both flags set, through
                // the OnFooRequest listeners.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnFooRequest>(OnFooRequest.class) {
                    @Override
                    public void dispatch(OnFooRequest listener) {
                        listener.setFooVisibility(Uri.parse("http://google.com"), true, true);
                    }
                });
            }
        });
        addDebugItem(fooBar, "Toggle FooBar", new Runnable() {
            @Override
            public void run() {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnFooRequest>(OnFooRequest.class) {
                    @Override
                    public void dispatch(OnFooRequest listener) {
                        listener.toggleFoo();
                    }
                });
            }
        });

        // Written as a factory because the cache lookup needs a Context, which only exists when a
        // view is built.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(final Context context, String mode, AVEDocument document, ReaderView view) {
                DebugItem oldBitmapCache = addDebugItem(null, "OldBitmapCache", null);
                addDebugItem(oldBitmapCache, "Clear cache", new Runnable() {
                    @Override
                    public void run() {
                        com.ralvavan.utils.cache.BitmapCache.getInstance(context).clear();
                    }
                });
            }
        });

        // Final so that the factory below can add entries under this group.
        final DebugItem mem = addDebugItem(null, "Memory", null);
        addDebugItem(mem, "Log usage", new Runnable() {

            @Override
            public void run() {

                // Heap figures in bytes from the JVM Runtime: current heap size, allowed maximum,
                // and free space within the current heap.
                long heapSize = Runtime.getRuntime().totalMemory();
                long heapMaxSize = Runtime.getRuntime().maxMemory();
                long heapFreeSize = Runtime.getRuntime().freeMemory();

                new StringBuilder().append("heapSize = ").append(heapSize);
                new StringBuilder().append("heapMaxSize = ").append(heapMaxSize);
                new StringBuilder().append("heapFreeSize = ").append(heapFreeSize);
            }
        });
        registerFactory(new DebugMenuFactory() {

            @Override
            public void buildDebugItem(final Context context, String mode, AVEDocument document, final ReaderView readerView) {

                // This replaces the entry under "Memory" each time a bar view is built, and the
                // entry keeps a weak reference to the reader view it was built with.
                final WeakReference<ReaderView> viewRef = new WeakReference<ReaderView>(readerView);
                // Iterating backwards keeps removals from shifting entries that have not been
                // checked yet.
                for (int i = mem._children.size() - 1; i >= 0; i--) {
                    if ("LE Usage (lol)".equals(mem._children.get(i)._text)) {
                        mem._children.remove(i);
                    }
                }
                addDebugItem(mem, "LE Usage (lol)", new Runnable() {

                    @Override
                    public void run() {

                        // Does nothing if the reader view has been collected since this entry was
                        // built.
                        ReaderView current = viewRef.get();
                        if (current == null)
                            return;
                        for (LayoutElement e : current.getCurrentLayoutContainer().getLayoutElements()) {
                            // A memory size of zero from an element's status is handled as its own
                            // case.
                            long memorySize = e.getLayoutElementDescription().getStatus().getMemorySize();
                            if (memorySize == 0) {
                                new StringBuilder().append(e).append("\t\t\treported as 0 size, you liar.");
                            }
                            else {
                                new StringBuilder().append(e).append("\t\t\t").append(memorySize);
                            }
                        }
                    }
                });
            }
        });
    }

}
