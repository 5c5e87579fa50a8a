package com.ralvavan.playerscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.comics.model.Comic;
import com.ralvavan.playerscreen.pagesview.AFViewerPages;
import com.ralvavan.playerscreen.screenview.AFPlayerView;
import com.ralvavan.playerscreen.screenview.information.AFPlayerInformation;
import com.ralvavan.utils.players.PlayerSettings;

public class AFPlayerMainFrame extends FrameLayout implements View.OnClickListener, AFViewerPages.OnPageSelectionListener, AFPlayerView.ViewerPageListener, PlayerSettings.OnPlayerSettingsListener {

    Comic comicInfo;
    AFViewerPages pagesView;
    AFPlayerView playerView;
    private AFPlayerInformation infoView;
    private Context context;

    boolean pagesMode;
    //Current comic ID
    String comicId;

    /**
     * Build the player main frame
     *
     * @param context
     */
    public AFPlayerMainFrame(Context context) {
        super(context);
        this.context = context;
        // By default, we are not in the pages mode
        pagesMode = false;
        // The player view is added first and the info view second, so the info view is drawn on
        // top.
        playerView = new AFPlayerView(this.context);
        playerView.setOnViewerPageListener(this);

        pagesView = new AFViewerPages(this.context);
        pagesView.setOnPageSelectionListener(this);

        infoView = new AFPlayerInformation(this.context);
        infoView.setOnClickListener(this);

        // We show the player view as default
        this.addView(playerView);
        this.addView(infoView);
    }

    /**
     * Return the current image X offset in free navigation
     *
     * @return the current X offset in free navigation
     */
    public float getXInFreeNavigation() {
        return playerView.getXInFreeNavigation();
    }

    /**
     * Return the current image Y offset in free navigation
     *
     * @return the current Y offset in free navigation
     */
    public float getYInFreeNavigation() {
        return playerView.getYInFreeNavigation();
    }

    /**
     * Return the current image zoom in free navigation
     *
     * @return the current zoom in free navigation
     */
    public float getZoomInFreeNavigation() {
        return playerView.getZoomInFreeNavigation();
    }

    /**
     * Return the current page's ID
     *
     * @return the current page ID
     */
    public String getCurrentPageID() {
        return playerView.getCurrentPageID();
    }

    /**
     * Return the current scene's ID
     *
     * @return the current scene ID
     */
    public String getCurrentSceneID() {
        return playerView.getCurrentSceneID();
    }

    public String getCurrentComicTitle() {
        return comicInfo != null ? comicInfo.title : null;
    }

    /**
     * Return the current state (guided navigation, free navigation or pages) of the player
     *
     * @return the current state
     */
    public PlayerNavigation.NavigationMode getPlayerState() {
        // Free navigation wins over pages mode, and both win over the guided default.
        PlayerNavigation.NavigationMode mode = PlayerNavigation.NavigationMode.GuidedNavigation;
        if (pagesMode)
            mode = PlayerNavigation.NavigationMode.Pages;
        if (playerView.freeNavigation)
            mode = PlayerNavigation.NavigationMode.FreeNavigation;
        return mode;
    }

    // *****************************************************
    // * Methods Related to the Saving of the Player's Position *
    // *****************************************************

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle positionInfo = new Bundle();
        positionInfo.putString("pageID", playerView.getCurrentPageID());
        positionInfo.putString("sceneID", playerView.getCurrentSceneID());
        positionInfo.putParcelable("viewState", superState);
        // The Bundle replaces the super state, so onRestoreInstanceState must unwrap "viewState"
        // before calling super.
        return positionInfo;// return superState+position informations
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restore position informations
        Bundle positionInfo = ((Bundle) state);
        String pageID = positionInfo.getString("pageID");
        String sceneID = positionInfo.getString("sceneID");
        // Position is restored before the superclass state.
        playerView.setPositionInComic(pageID, sceneID);
        // Restore the state of the View
        super.onRestoreInstanceState(positionInfo.getParcelable("viewState"));
    }

    // **********************************************************
    // * Page Selection Animation and Page View *
    // **********************************************************

    public final void showPages(String expectedSceneID) {
        // Repeated calls while pages are shown do nothing.
        if (!pagesMode) {
            AFPlayerView player = playerView;
            if (player.ambientLoader != null) {
                player.ambientLoader.stop();
            }
            // remember the ambient state and stop it
            if (!player.freeNavigation) {
                player.ambientWasPlaying = player.ambientPlaying;
                player.ambientPlaying = false;
            }
            System.gc();
            // Repopulates the pages if a load is still running, before the new position is set.
            cancelPendingAnimation();

            pagesView.setPosition(expectedSceneID);

		/* Remove the other Views */

            this.removeView(infoView);
            this.removeView(playerView);

            // We add the pages' view
            this.addView(pagesView);
            pagesMode = true;
        }
    }

    public final void hidePages() {
        if (pagesMode) {
            System.gc();

		/* Get back the other Views */
            this.addView(playerView);
            this.addView(infoView);

            // We play the closing animation
            pagesView.bringToFront();
            pagesView.startAnimation(pagesView.hideAnimation);
            pagesMode = false;
        }
    }

    // **********************************************************
    // * Page Change Animation *
    // **********************************************************

    public final void animatePageChange() {
        AFPlayerView player = playerView;
        boolean bitmapAlive = player.ambientLoader != null && player.ambientLoader.bitmap != null && !player.ambientLoader.bitmap.isRecycled();
        // Resets only when the comic changed and no live ambient bitmap is still held.
        if (player.comicChanged && !bitmapAlive) {
            player.resetPage(true);
            if (player.freeNavigation) {
                player.pendingTransform = player.new Transform(player.getXInFreeNavigation(), player.getYInFreeNavigation(), player.getZoomInFreeNavigation());
                player.animationTag = "Animation Loading In Free Navigation Mode";
                player.runAnimation();
            } else {
                player.ambientPlaying = false;
                player.animationTag = "Animation Page Changing With Fade Out";
                player.invalidate();
            }
        }
    }

    public final void cancelPendingAnimation() {
        if (pagesView.loading) {
            pagesView.populatePages();
        }
    }

    // ******************************************
    // * Methods relative to the page listeners *
    // ******************************************

    @Override
    public final void onPageSelected(String pageID, String sceneID) {
        playerView.setPositionInComic(pageID, sceneID);
        hidePages();
    }

    @Override
    public final void onPageSelected(String pageID) {
        // This single-argument listener opens the pages view at the given ID instead of selecting
        // a page.
        showPages(pageID);
    }

    // ******************************************
    // * Methods Related To the PlayerSettingsListener *
    // ******************************************

    @Override
    public void onPlayerSettingsChanged(PlayerSettings playerSettings) {
        playerView.setDisplayMask(playerSettings.isDisplayMask());
        playerView.setTrackballActivate(playerSettings.isKeypadActivated());
        playerView.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v == infoView) {
            infoView.bringToFront();
            AFPlayerInformation info = infoView;
            // The show animation starts only on the first click; nothing here sets shown back to
            // false.
            if (!info.shown) {
                info.shown = true;
                info.startAnimation(info.showAnimation);
            }
        }
    }
}
