/*
 * Base for kiosk controllers that load titles and push them to the layouts that show them.
 * Subclasses supply getTitles, which reads the titles, and updateTitles, which onResume calls.
 * retrieveTitles stores what getTitles returns and notifies every registered
 * TitlesControllerListener, directly on the main thread or through _handler from any other thread.
 * Both the kit's onTitlesUpdated callback and the adding of a listener lead into this path, and a
 * title picked in a layout comes back through onTitlesSelected to the SelectTitleActionListeners.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TitlesController extends KioskController implements
        KioskKitTitlesListener, TitlesActionListener {

    public interface SelectTitleActionListener {
        public void onTitleSelected(Title title);
    }

    /**
     * The last list returned by getTitles; it is replaced whole, never edited in place, and stays
     * empty until the first retrieve.
     */
    protected List<Title> _titles = new ArrayList<Title>();
    protected CopyOnWriteArrayList<TitlesControllerListener> _titlesControllerlisteners =
            new CopyOnWriteArrayList<TitlesControllerListener>();
    protected CopyOnWriteArrayList<SelectTitleActionListener> _selectTitleActionListeners =
            new CopyOnWriteArrayList<SelectTitleActionListener>();
    /**
     * Used by postPerformTitlesUpdated whenever retrieveTitles runs off the main thread.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();

    protected TitlesController(Context context) {
        super(context);
    }

    public Title getTitle(String titleId) {
        return _kkController.getTitleWithId(titleId);
    }

    /**
     * The retrieve runs in doInBackground, so the registered listeners are notified through
     * _handler, and the given listener receives the same _titles afterwards in onPostExecute; a
     * null listener only skips that last step.
     */
    public void getTitles(final OnTitlesUpdatedListener listener) {
        BaseAsyncTask<Void, Void, Void> titlesUpdatedTask = new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                retrieveTitles();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener != null) {
                    listener.onTitlesUpdated(_titles);
                }
            }
        };
        titlesUpdatedTask.submit();
    }

    public void retrieveTitles() {
        _titles = getTitles();
        // Comparing loopers tells whether this is the main thread: there listeners are called at
        // once, elsewhere the call is posted.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            performTitlesUpdated();
        } else {
            postPerformTitlesUpdated();
        }
    }

    protected abstract List<Title> getTitles();

    protected abstract void updateTitles();

    public void addTitlesControllerListener(TitlesControllerListener listener) {
        // The layout gets this controller as its action listener, so its user actions come back to
        // onTitlesSelected.
        listener.addTitlesActionListener(this);
        if (!_titlesControllerlisteners.contains(listener)) {
            _titlesControllerlisteners.add(listener);
        }

        // With no titles yet, they are read synchronously on the caller's thread; otherwise the
        // cached list is pushed again to every listener, not only the new one.
        if (_titles.isEmpty()) {
            retrieveTitles();
        } else {
            performTitlesUpdated();
        }
    }

    public void removeTitlesControllerListener(TitlesControllerListener listener) {
        listener.removeTitlesActionListener(this);
        if (_titlesControllerlisteners.contains(listener)) {
            _titlesControllerlisteners.remove(listener);
        }
    }

    public void removeAllTitlesControllerListener() {
        _titlesControllerlisteners.clear();
    }

    public void addSelectTitleActionListener(SelectTitleActionListener listener) {
        if (!_selectTitleActionListeners.contains(listener)) {
            _selectTitleActionListeners.add(listener);
        }
    }

    public void removeSelectTitleActionListener(SelectTitleActionListener listener) {
        _selectTitleActionListeners.remove(listener);
    }

    @Override
    public void onTitlesUpdated(KioskKitController kiosk) {
        // The kit reports changed titles: they are read again and the listeners notified.
        retrieveTitles();
    }

    protected void performTitlesUpdated() {
        for (TitlesControllerListener listener : _titlesControllerlisteners) {
            listener.onTitlesUpdated(_titles);
        }
    }

    protected void postPerformTitlesUpdated() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                performTitlesUpdated();
            }
        });
    }

    @Override
    public void onTitlesSelected(Title title) {
        for (SelectTitleActionListener listener : _selectTitleActionListeners) {
            listener.onTitleSelected(title);
        }
    }

    // //////////////
    // Activities //
    // //////////////

    @Override
    public void onResume() {
        // Registration lasts from onResume until onPause, so kit title changes reach this
        // controller only between those calls.
        _kkController.addKioskKitTitlesListener(this);
        updateTitles();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        _kkController.removeKioskKitTitlesListener(this);
    }

    @Override
    public void onStop() {

    }

    /**
     * Layout showing the titles: it hands the user actions to the controller and shows the titles
     * it gets back.
     */
    public interface TitlesControllerListener {
        void addTitlesActionListener(TitlesActionListener listener);

        void removeTitlesActionListener(TitlesActionListener listener);

        void onTitlesUpdated(List<Title> titles);

        void onTitleSelected(Title title);
    }

    /**
     * Informed when the titles have been read.
     */
    public interface OnTitlesUpdatedListener {
        void onTitlesUpdated(List<Title> titles);
    }
}
