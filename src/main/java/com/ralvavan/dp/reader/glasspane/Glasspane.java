/*
 * An overlay layer that hosts the reader's bars and switches between groups of them with fades.
 * The constructor loads each bar class by name, keeps bars whose view is not null and adds their
 * views. It then registers for contents, search, debug and foo requests. Feature requests are
 * broadcast to every bar, and each bar checks its own feature code; toggles close every feature
 * first and then open or close the target. Only one group of bars is visible at a time. A group
 * change fades the pane out, swaps bar visibility in onAnimationEnd and fades back in, tracked by
 * the current, desired and pending group IDs.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class Glasspane extends GlasspaneEffects implements OnTocRequest, OnDebugRequest, OnSearchRequest, OnFooRequest, ReflowButtonMenuBar.ReaderBarManager {

    //---------------------------------------------------------------------------------------------
    public static final int FEATURE_NONE = 0;
    public static final int FEATURE_MENU = 1;
    public static final int FEATURE_BROWSE = 2;
    public static final int FEATURE_TOC = 3;
    public static final int FEATURE_SEARCH = 4;
    public static final int FEATURE_DEBUG = 5;
    public static final int FEATURE_FOO = 99;
    public static final int FEATURE_RM_DETECTOR = 10;
    public static final int FEATURE_RM_NAVIGATION = 11;
    /**
     * Matches every bar with a feature code in onFeatureRequest; it is used to close all features
     * at once.
     */
    public static final int FEATURE_ALL = -1;

    /**
     * Marks "no group"; setCurrentGroup treats it as GROUP_READERUI.
     */
    public static final int GROUP_NONE = -1;
    public static final int GROUP_READERUI = 0;
    public static final int GROUP_RM_DETECTOR = 10;
    public static final int GROUP_RM_NAVIGATION = 11;

    /**
     * Each name must denote a GlasspaneBar with a public constructor taking only a Glasspane;
     * names that fail to load or construct are skipped.
     */
    public static String[] defaultBars = new String[]{
            "com.ralvavan.dp.reader.glasspane.OldMenuBar",
            "com.ralvavan.dp.reader.glasspane.OldReadingMotionDetectorBar",
            "com.ralvavan.dp.reader.glasspane.OldReadingMotionNavBar",
            "com.ralvavan.dp.reader.glasspane.FooBar"
    };

    //---------------------------------------------------------------------------------------------

    public static abstract class GlasspaneBar {

        protected Glasspane _associatedGlasspane;

        protected int _featureCode;
        protected int _groupCode;

        public GlasspaneBar(Glasspane associatedGlasspane, int featureCode, int groupCode) {
            _associatedGlasspane = associatedGlasspane;
            _featureCode = featureCode;
            _groupCode = groupCode;
        }

        public GlasspaneBar(Glasspane associatedGlasspane) {
            // FEATURE_NONE bars ignore every feature request, even FEATURE_ALL.
            this(associatedGlasspane, FEATURE_NONE, GROUP_READERUI);
        }

        public Glasspane getGlasspane() {
            return _associatedGlasspane;
        }

        public void onFadeIn(boolean fadingIn) {
        }

        public void onFadeOut(boolean fadingOut) {
        }

        public void onNewDocumentPosition(int articleIndex, int pageIndex) {
        }

        public void onFeatureRequest(int featureCode, boolean shown, boolean animate, Object extra) {
            // Example: a TOC bar reacts to FEATURE_TOC and to FEATURE_ALL but not to
            // FEATURE_SEARCH.
            if (_featureCode != FEATURE_NONE && (_featureCode == featureCode || featureCode == FEATURE_ALL)) {
                setFeatureState(shown, animate, extra);
            }
        }

        public abstract View initView(Context context, String tourPath, AVEDocument currentDocument, ReaderView readerView);

        public abstract View getView();

        public void setFeatureState(boolean shown, boolean animate, Object extra) {

        }

        public void toggleBarState() {
            // Always animates. With the default getBarState of true, the default toggle always
            // asks to hide.
            setFeatureState(!getBarState(), true, null);
        }

        public boolean getBarState() {
            // Bars that do not override this count as shown, both for group visibility and for
            // feature toggles.
            return true;
        }


    }

    //---------------------------------------------------------------------------------------------

    public BrowseBarDescription _browseBarDescription;

    /**
     * Holds only bars whose initView gave a view, in the order of the class list; all dispatches
     * run in that order.
     */
    protected List<GlasspaneBar> _currentBars;

    protected int _currentGroupID = GROUP_NONE;
    /**
     * GROUP_NONE here means the reader UI is wanted; any other value is a group that toggles
     * alternate with the reader UI.
     */
    protected int _desiredGroupID = GROUP_NONE;
    /**
     * The group to switch to once the running fade-out ends; GROUP_NONE when no switch is pending.
     */
    protected int _tempGroupID = GROUP_NONE;

    public void dispatchNewDocumentPosition(int articleIndex, int pageIndex) {
        for (GlasspaneBar bar : _currentBars) bar.onNewDocumentPosition(articleIndex, pageIndex);
    }

    public void dispatchFeatureRequest(int featureCode, boolean shown, boolean animate, Object extra) {
        for (GlasspaneBar bar : _currentBars)
            bar.onFeatureRequest(featureCode, shown, animate, extra);
    }

    public void setTocVisibility(boolean shown, boolean animate) {
        dispatchFeatureRequest(FEATURE_TOC, shown, animate, null);
    }

    public void toggleToc() {
        // State is read before the close-all request, because that request would otherwise reset
        // it. Example: a shown TOC ends up closed, and a hidden one opens after the other features
        // close.
        boolean wasShown = getFeatureBarState(FEATURE_TOC);
        dispatchFeatureRequest(FEATURE_ALL, false, true, null);
        dispatchFeatureRequest(FEATURE_TOC, !wasShown, true, null);
    }

    public void setSearchVisibility(boolean shown, boolean animate) {
        dispatchFeatureRequest(FEATURE_SEARCH, shown, animate, null);
    }

    public void toggleSearch() {
        boolean wasShown = getFeatureBarState(FEATURE_SEARCH);
        dispatchFeatureRequest(FEATURE_ALL, false, true, null);
        dispatchFeatureRequest(FEATURE_SEARCH, !wasShown, true, null);
    }

    public void setDebugVisibility(boolean shown, boolean animate) {
        dispatchFeatureRequest(FEATURE_DEBUG, shown, animate, null);
    }

    public void toggleDebug() {
        boolean wasShown = getFeatureBarState(FEATURE_DEBUG);
        dispatchFeatureRequest(FEATURE_ALL, false, true, null);
        dispatchFeatureRequest(FEATURE_DEBUG, !wasShown, true, null);
    }

    public void setFooVisibility(Uri uri, boolean shown, boolean animate) {
        dispatchFeatureRequest(FEATURE_FOO, shown, animate, uri);
    }

    public void toggleFoo() {
        boolean wasShown = getFeatureBarState(FEATURE_FOO);
        dispatchFeatureRequest(FEATURE_ALL, false, true, null);
        dispatchFeatureRequest(FEATURE_FOO, !wasShown, true, null);
    }

    private boolean getFeatureBarState(int featureCode) {
        // Returns the first matching bar's state. With no matching bar it gives true, so a toggle
        // on an absent feature sends a hide request.
        for (GlasspaneBar curBar : _currentBars) {
            if (curBar._featureCode == featureCode) {
                return curBar.getBarState();
            }
        }
        return true;
    }

    //---------------------------------------------------------------------------------------------


    public Glasspane(Context context, String tourPath, AVEDocument currentDocument, ReaderView readerView, String[] barClassList) {
        super(context);

        _currentBars = new ArrayList<>();
        _browseBarDescription = currentDocument.getBestLayout(context).getBrowseBar();
        for (String barClassName : barClassList) {
            try {
                // The cast is unchecked, and any exception here or in initView skips this bar
                // without adding it.
                Class barClass = Class.forName(barClassName);
                Constructor<GlasspaneBar> constructor = (Constructor<GlasspaneBar>) barClass.getConstructor(Glasspane.class);
                GlasspaneBar newBar = constructor.newInstance(this);
                View barView = newBar.initView(context, tourPath, currentDocument, readerView);
                // A bar with a null view is not kept, so it gets no dispatches and takes no part
                // in group switching.
                if (barView != null) {
                    _currentBars.add(newBar);
                    addConfiguredView(barView);
                }
            } catch (Exception ignore) {
            }
        }

        DispatchListenersManager.getInstance().addListener(OnTocRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnSearchRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnDebugRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnFooRequest.class, this);

        // _currentGroupID starts as GROUP_NONE, so this call always applies reader-UI visibility
        // to every bar. The pane itself stays GONE from the GlasspaneEffects constructor.
        setCurrentGroup(GROUP_READERUI);
    }

    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    public void setBrowseBarDescription(BrowseBarDescription browseBarDescription) {
        this._browseBarDescription = browseBarDescription;
    }

    @Override
    public void dispatchFadeIn(boolean fadingIn) {
        // The base hook runs first, then every bar in list order.
        super.dispatchFadeIn(fadingIn);
        for (GlasspaneBar bar : _currentBars) bar.onFadeIn(fadingIn);
    }

    @Override
    public void dispatchFadeOut(boolean fadingOut) {
        super.dispatchFadeOut(fadingOut);
        for (GlasspaneBar bar : _currentBars) bar.onFadeOut(fadingOut);
    }

    public boolean shouldFadeOut() {
        // True only while the reader-UI group is shown and the pane is visible.
        return _currentGroupID == GROUP_READERUI && getVisibility() == View.VISIBLE;
    }

    @Override
    public void toggleVisibility() {
        if (_desiredGroupID == GROUP_NONE) {
            super.toggleVisibility();
        } else {
            // With a desired group set, each toggle alternates between that group and the reader
            // UI through a fade.
            startGroupAnimation(_currentGroupID == _desiredGroupID ? GROUP_READERUI : _desiredGroupID);
        }
    }

    public void setDesiredGroup(int groupID) {
        if (_desiredGroupID != groupID) {
            // Asking for the reader UI stores GROUP_NONE, so later toggles fall back to plain
            // fading.
            _desiredGroupID = groupID == GROUP_READERUI ? GROUP_NONE : groupID;
            startGroupAnimation(_desiredGroupID);
        }
    }

    private void startGroupAnimation(int groupID) {
        // A visible pane first fades out; the group is swapped in onAnimationEnd. A hidden pane
        // swaps now and fades in.
        if (getVisibility() == VISIBLE) {
            _tempGroupID = groupID;
            startFadeAnimation(false);
        } else {
            setCurrentGroup(groupID);
            startFadeAnimation(true);
        }
    }

    private void setCurrentGroup(int groupID) {
        // GROUP_NONE maps to the reader UI; only bars of the chosen group stay visible, the rest
        // are GONE. A closed panel of the group (search, contents) stays GONE until it is opened.
        if (groupID == GROUP_NONE) groupID = GROUP_READERUI;
        // A request for the group already current does nothing, so bar visibility is not
        // refreshed.
        if (_currentGroupID != groupID) {
            _currentGroupID = groupID;
            for (GlasspaneBar curBar : _currentBars) {
                // A bar is shown only if it belongs to the group and reports itself shown. A
                // closed panel of the group stays GONE.
                curBar.getView().setVisibility(curBar._groupCode == groupID && curBar.getBarState() ? VISIBLE : GONE);
            }
            requestLayout();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // By this point the base class has set the pane GONE after the fade-out.
        if (animation == _fadeOut) {
            // A pending switch, or a plain fade-out from the reader UI, applies the pending group.
            // A pending GROUP_NONE resolves to the reader UI.
            if (_tempGroupID != GROUP_NONE || _currentGroupID == GROUP_READERUI) {
                setCurrentGroup(_tempGroupID);
                if (_tempGroupID != GROUP_NONE && getVisibility() != VISIBLE) {
                    // Only a real pending group fades back in. Example: the reader UI is visible
                    // and group 10 is desired, so the fade-out ends, group 10 is applied and the
                    // pane fades in again.
                    startFadeAnimation(true);
                }
                _tempGroupID = GROUP_NONE;
            } else {
                // Hiding a non-reader group with nothing pending resets to the reader UI and
                // leaves the pane hidden.
                setCurrentGroup(GROUP_READERUI);
            }
        }
    }

    public GlasspaneBar getBarByFeatureID(int featureID) {
        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureCode == featureID) {
                return bar;
            }
        }
        // Returns null when no kept bar has this feature code.
        return null;

    }

    @Override
    public int getMenuBarHeight() {
        // Requires a FEATURE_MENU bar among the kept bars; otherwise getBarByFeatureID gives null
        // and this throws.
        return getBarByFeatureID(FEATURE_MENU).getView().getHeight();
    }

    @Override
    public void setReaderUIVisibility(boolean visible) {
        if (_desiredGroupID == GROUP_NONE) {
            // Fades only when the requested visibility differs from the current one.
            if (visible != (getVisibility() == View.VISIBLE)) {
                startFadeAnimation(visible);
            }
        } else {
            // With a desired group set, the argument is not consulted and the call alternates
            // groups like toggleVisibility.
            startGroupAnimation(_currentGroupID == _desiredGroupID ? GROUP_READERUI : _desiredGroupID);
        }
    }

    public void hideAllFeatures() {
        dispatchFeatureRequest(FEATURE_ALL, false, true, null);
    }
}
