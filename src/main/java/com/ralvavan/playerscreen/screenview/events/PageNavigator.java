/*
 * Tracks a reading position in a Comic. The current page comes from the comic's "Screen" device
 * layout, and the page data comes from the comic itself. navigateTo jumps to a page and scene,
 * falling back to the first page. goNext and goPrevious move by whole pages. stepForward and
 * stepBack move by shot while flipping, otherwise by scene and then by page. Moves that change the
 * position notify the PageListeners in listeners with page id, scene id and direction. A page
 * without scenes gets a synthetic scene covering the whole page, so currentSpread is non-null
 * after every move.
 */
package com.ralvavan.playerscreen.screenview.events;

import android.graphics.RectF;

import com.ralvavan.comics.model.Comic;
import com.ralvavan.comics.model.DeviceLayout;
import com.ralvavan.comics.model.Page2;
import com.ralvavan.comics.model.PageInfo;
import com.ralvavan.comics.model.Scene;
import com.ralvavan.comics.model.Shot;
import com.ralvavan.utils.EventListenerList;

public final class PageNavigator {
    public Page2 currentPage;
    public Scene currentSpread;
    /**
     * NavigationDirection of the latest move; it is sent as the event state and decides how
     * stepForward and stepBack resynchronise their cursors.
     */
    public int direction;
    /**
     * Scene from which the next scene step searches; when the direction reverses, the step first
     * moves it to currentSpread.
     */
    public Scene focusSpread;
    public EventListenerList listeners;
    /**
     * nextSpread and previousSpread are shot cursors inside currentSpread, used only while
     * flipping and cleared on every scene or page move.
     */
    public Shot nextSpread;
    public PageInfo pageData;
    private Comic pageSource;
    public Shot previousSpread;
    /**
     * Cleared at the start of every step or page move. It is set again only after a move lands on
     * a new page or after navigateTo, so a scene or shot step inside a page leaves it false.
     */
    public boolean ready = false;
    /**
     * Enables shot-by-shot stepping inside currentSpread; every page move, and every step that
     * leaves shot mode, clears it.
     */
    public boolean flipping = false;
    private boolean dirty = false;
    private DeviceLayout screens;

    public static final class NavigationDirection {
        public static final int FORWARD = 1;
        public static final int BACKWARD = 2;

        protected NavigationDirection() {
        }
    }

    public PageNavigator(Comic comic) {
        this.pageSource = comic;
        // The comic must provide a "Screen" layout, since the navigateTo(null, null) call below
        // calls firstPage on it at once.
        this.screens = this.pageSource.devicesByType.get("Screen");
        this.listeners = new EventListenerList();
        navigateTo(null, null);
    }

    public final void navigateTo(String pageid, String sceneid) {
        if (this.pageSource != null) {
            // With both ids null, the navigator starts at the first page's first scene with
            // direction BACKWARD. The constructor takes this branch, so currentPage is set before
            // any later call uses it.
            if (pageid == null && sceneid == null) {
                this.currentPage = this.screens.firstPage();
                this.pageData = this.pageSource.findPage(this.currentPage.pageId);
                this.currentSpread = this.currentPage.firstScene();
                if (this.currentSpread == null) {
                    this.currentSpread = createFallbackSpread(this.currentPage);
                }
                this.focusSpread = this.currentSpread;
                this.direction = NavigationDirection.BACKWARD;
            } else {
                Page2 oldPage = this.currentPage;
                Scene oldSpread = this.currentSpread;
                boolean validPage = true;
                // Any NullPointerException raised while resolving the ids sends the navigator back
                // to the first page below.
                try {
                    this.pageData = this.pageSource.findPage(pageid);
                    this.currentPage = this.screens.findPage(pageid);
                    // An unknown scene id falls back to the page's first scene, and then to the
                    // synthetic whole-page scene.
                    this.currentSpread = this.currentPage.findScene(sceneid);
                    if (this.currentSpread == null) {
                        this.currentSpread = this.currentPage.firstScene();
                        if (this.currentSpread == null) {
                            this.currentSpread = createFallbackSpread(this.currentPage);
                        }
                    }
                    this.focusSpread = this.currentSpread;
                } catch (NullPointerException npe) {
                    npe.toString();
                    validPage = false;
                }
                if (!validPage) {
                    this.currentPage = this.screens.firstPage();
                    this.pageData = this.pageSource.findPage(this.currentPage.pageId);
                    this.currentSpread = this.currentPage.firstScene();
                    if (this.currentSpread == null) {
                        this.currentSpread = createFallbackSpread(this.currentPage);
                    }
                    this.focusSpread = this.currentSpread;
                }
                // Direction is taken from the page index, then the scene index; if both are equal,
                // the previous direction is kept. Example: page 3 to page 3 with scene 2 to scene
                // 1 gives BACKWARD.
                if (oldPage.index < this.currentPage.index) {
                    this.direction = NavigationDirection.FORWARD;
                } else if (oldPage.index > this.currentPage.index) {
                    this.direction = NavigationDirection.BACKWARD;
                } else if (oldSpread.index < this.currentSpread.index) {
                    this.direction = NavigationDirection.FORWARD;
                } else if (oldSpread.index > this.currentSpread.index) {
                    this.direction = NavigationDirection.BACKWARD;
                }
            }
            // Shot cursors reset and listeners are notified even when the target equals the
            // current position.
            this.nextSpread = null;
            this.previousSpread = null;
            this.ready = true;
            this.dirty = true;
            notifyListeners();
        }
    }

    /**
     * Builds scene 0 of the page with normalized bounds 0..1, that is, the whole page.
     */
    private static Scene createFallbackSpread(Page2 page) {
        Scene result = new Scene();
        result.index = 0;
        result.pageId = page.pageId;
        result.bounds = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        return result;
    }

    /**
     * At the last page nothing moves and no event is sent, but the shot cursors are still cleared,
     * flipping stops, ready becomes false and direction becomes FORWARD.
     */
    public final void goNext() {
        Page2 nextPage;
        boolean moved = true;
        this.ready = false;
        this.flipping = false;
        this.nextSpread = null;
        this.previousSpread = null;
        this.direction = NavigationDirection.FORWARD;
        if ((nextPage = this.screens.nextPage(this.currentPage.pageId)) != null) {
            this.currentPage = nextPage;
            this.currentSpread = this.currentPage.firstScene();
            if (this.currentSpread == null) {
                this.currentSpread = createFallbackSpread(this.currentPage);
            }
            this.focusSpread = this.currentSpread;
            this.pageData = this.pageSource.findPage(this.currentPage.pageId);
            this.ready = true;
        } else {
            moved = false;
        }
        if (moved) {
            notifyListeners();
        }
    }

    public final void goPrevious() {
        Page2 previousPage;
        boolean moved = true;
        this.ready = false;
        this.flipping = false;
        this.nextSpread = null;
        this.previousSpread = null;
        this.direction = NavigationDirection.BACKWARD;
        if ((previousPage = this.screens.previousPage(this.currentPage.pageId)) != null) {
            this.currentPage = previousPage;
            // Going back a page lands on its last scene, so backward reading continues from the
            // end of that page.
            this.currentSpread = this.currentPage.lastScene();
            if (this.currentSpread == null) {
                this.currentSpread = createFallbackSpread(this.currentPage);
            }
            this.focusSpread = this.currentSpread;
            this.pageData = this.pageSource.findPage(this.currentPage.pageId);
            this.ready = true;
        } else {
            moved = false;
        }
        if (moved) {
            notifyListeners();
        }
    }

    /**
     * The order of attempts is: next shot while flipping, then next scene in the page, then first
     * scene of the next page; if all fail, the position stays and no event is sent.
     */
    public final void stepForward() {
        Page2 nextPage;
        boolean moved = true;
        this.ready = false;
        // Flipping continues while no shot has been taken yet or currentSpread has a shot after
        // previousSpread; once the shots run out, the step falls through to the next scene.
        if (this.flipping && (this.previousSpread == null || this.currentSpread.nextShot(this.previousSpread.shotId) != null)) {
            // After a backward step, the shot last shown becomes the reference, so the forward
            // step resumes from it.
            if (this.direction == NavigationDirection.BACKWARD) {
                this.previousSpread = this.nextSpread;
            }
            if (this.previousSpread == null) {
                this.nextSpread = this.currentSpread.firstShot();
            } else {
                this.nextSpread = this.currentSpread.nextShot(this.previousSpread.shotId);
            }
        } else {
            this.flipping = false;
            this.nextSpread = null;
            this.previousSpread = null;
            // After backward steps, focusSpread is brought up to currentSpread before searching
            // for the next scene.
            if (this.direction == NavigationDirection.BACKWARD) {
                this.focusSpread = this.currentSpread;
            }
            Scene nextScene = this.currentPage.nextScene(this.focusSpread.sceneId);
            if (nextScene != null) {
                this.currentSpread = nextScene;
            } else if ((nextPage = this.screens.nextPage(this.currentPage.pageId)) != null) {
                this.currentPage = nextPage;
                this.currentSpread = this.currentPage.firstScene();
                if (this.currentSpread == null) {
                    this.currentSpread = createFallbackSpread(this.currentPage);
                }
                this.focusSpread = this.currentSpread;
                this.pageData = this.pageSource.findPage(this.currentPage.pageId);
                this.ready = true;
            } else {
                moved = false;
            }
        }
        // Direction becomes FORWARD even when nothing moved.
        this.direction = NavigationDirection.FORWARD;
        if (moved) {
            notifyListeners();
        }
        new StringBuilder("pageid:").append(this.currentPage.pageId);
        new StringBuilder("sceneid:").append(this.currentSpread.sceneId);
    }

    public final void stepBack() {
        Page2 previousPage;
        boolean moved = true;
        this.ready = false;
        // Unlike stepForward, backward shot stepping also requires previousSpread to be set.
        if (this.flipping && (this.previousSpread == null || this.currentSpread.previousShot(this.previousSpread.shotId) != null) && this.previousSpread != null) {
            if (this.direction == NavigationDirection.FORWARD) {
                this.previousSpread = this.nextSpread;
            }
            if (this.previousSpread == null) {
                this.nextSpread = this.currentSpread.firstShot();
            } else {
                this.nextSpread = this.currentSpread.previousShot(this.previousSpread.shotId);
            }
        } else {
            this.flipping = false;
            this.nextSpread = null;
            this.previousSpread = null;
            // After forward steps, focusSpread is brought up to currentSpread before searching for
            // the previous scene.
            if (this.direction == NavigationDirection.FORWARD) {
                this.focusSpread = this.currentSpread;
            }
            Scene previousScene = this.currentPage.previousScene(this.focusSpread.sceneId);
            if (previousScene != null) {
                this.currentSpread = previousScene;
            } else if ((previousPage = this.screens.previousPage(this.currentPage.pageId)) != null) {
                this.currentPage = previousPage;
                this.currentSpread = this.currentPage.lastScene();
                if (this.currentSpread == null) {
                    this.currentSpread = createFallbackSpread(this.currentPage);
                }
                this.focusSpread = this.currentSpread;
                this.pageData = this.pageSource.findPage(this.currentPage.pageId);
                this.ready = true;
            } else {
                moved = false;
            }
        }
        // Direction becomes BACKWARD even at the first scene of the first page, where no event is
        // sent.
        this.direction = NavigationDirection.BACKWARD;
        if (moved) {
            notifyListeners();
        }
        new StringBuilder("pageid:").append(this.currentPage.pageId);
        new StringBuilder("sceneid:").append(this.currentSpread.sceneId);
    }

    private void notifyListeners() {
        // Each listener gets its own new event built from the current page, scene and direction.
        PageListener[] lstnrArray = this.listeners.getListeners(PageListener.class);
        for (PageListener l : lstnrArray) {
            l.onPageChanged(new PageChangeEvent(this, this.currentPage.pageId, this.currentSpread.sceneId, this.direction));
        }
    }
}
