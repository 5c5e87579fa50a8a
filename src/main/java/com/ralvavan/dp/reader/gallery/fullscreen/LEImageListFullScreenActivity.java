/*
 * Shows a gallery's images full screen, one per page, in a scrolling pager with pan and zoom on
 * each image. The image list comes from the shared GalleryLayoutHelper instance when one exists,
 * or otherwise from a serialized AVEGallery in the intent extras. A transparent event well laid
 * over the pager forwards touches to the pager and to the current item's pan-zoom view, and the
 * registration moves whenever the page changes. A single tap toggles a navigation bar. A double
 * tap runs the same path as its gallery button. Each way out sets or clears the helper's changed
 * flag.
 */
package com.ralvavan.dp.reader.gallery.fullscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryButtonListener;
import com.ralvavan.dp.reader.gallery.GalleryLayoutHelper;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.navigation.DelegatingGestureHandler;
import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pager page listener, navigation bar listener and listener for image load-status
 * changes.
 */
public class LEImageListFullScreenActivity extends ReportableActivity implements PageIndexListener, GalleryButtonListener, PropertyChangeListener {


    /**
     * Item position extra.
     */
    public static final String EXTRA_CURRENT_IMAGE = "ExtraDiaporamaIndex";

    /**
     * Optional int extra. The value -1, or a missing extra, makes onCreate fall back to the
     * helper's selectedPosition.
     */
    public static final String EXTRA_GALLERY_POSITION = "ExtraGalleryPosition";

    /**
     * Serialized AVEGallery read only when no GalleryLayoutHelper instance exists.
     */
    public static final String EXTRA_GALLERY = "ExtraGalleryDescription";

    /**
     * Image identifier taken from EXTRA_CURRENT_IMAGE and turned into a list position through the
     * helper's getPosition.
     */
    private String _imageDisplay;
    /**
     * Page shown first, and the item whose load status is observed; it must be a valid index into
     * _layoutElementImageDesc.
     */
    private int _extraImagesCollectionIndex;
    private int _actionPosition;
    private List<LEImageDescription> _layoutElementImageDesc;

    private Pager _pager;
    private ImagesCollectionAdapter _pagerAdapter;
    private GalleryNavigationBar _navigationBar;

    /**
     * The first Loaded event only bumps this counter, and each later one reapplies the pager
     * background color.
     */
    private int _countLayoutElementLoaded = 0;
    /**
     * Item whose pan-zoom event well is currently registered with _eventWell, so that isAtIndex
     * can unregister it on the next page change.
     */
    private ImagesCollectionItem _currentImagesColItem;

    private Handler _handler;

    private AVEGallery _aveGallery;

    private EventWellLayout _eventWell;

    /**
     * Runs on a pager double tap.
     */
    private Runnable _finishActivityRunnable = new Runnable() {
        @Override
        public void run() {
            onGalleryButtonPressed();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _layoutElementImageDesc = new ArrayList<LEImageDescription>();
        _handler = SafeHandler.getInstance().createHandler();

        Intent intent = getIntent();

        if (GalleryLayoutHelper.getInstance() != null) {

            _aveGallery = GalleryLayoutHelper.getInstance().gallery;

            // For example, with the extra absent, getIntExtra yields -1, so a selectedPosition of
            // 3 opens the fourth image.
            _extraImagesCollectionIndex = intent.getIntExtra(EXTRA_GALLERY_POSITION, -1) == -1 ? GalleryLayoutHelper.getInstance().selectedPosition : intent.getIntExtra(EXTRA_GALLERY_POSITION, -1);

            _layoutElementImageDesc.addAll(_aveGallery.getImageCollection());

        }
        // else, retrieve from extra
        else if (intent != null && intent.getExtras() != null) {

            _aveGallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);

            if (_aveGallery != null) {
                _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);

                // Builds a helper for the received gallery and maps the requested image identifier
                // to its index.
                _actionPosition = GalleryLayoutHelper.create(this, _aveGallery).getPosition(_imageDisplay);

                _extraImagesCollectionIndex = _actionPosition;
                _layoutElementImageDesc.addAll(_aveGallery.getImageCollection());
                // Applies the first available sort order to the helper built from the received
                // gallery.
                GalleryLayoutHelper.create(this, _aveGallery).sortBy(GalleryLayoutHelper.create(this, _aveGallery).getSortNames()[0]);
            }
        }

        // When EXTRA_CURRENT_IMAGE is present and differs from _imageDisplay, this overwrites the
        // start index with the helper instance's position for that image.
        testIntentAction();

        // An empty collection closes the activity and flags the helper as changed. The statements
        // below are skipped in that case.
        if (_layoutElementImageDesc.size() == 0) {
            GalleryLayoutHelper.getInstance().changed = true;
            finish();
            return;
        }
        else {
            buildUI();
        }

        // Only the starting image's status is observed.
        _layoutElementImageDesc.get(_extraImagesCollectionIndex).getStatus().addPropertyChangeListener(this);

        // Posted so the scroll runs after onCreate returns and the content view set by buildUI
        // exists.
        _handler.post(new Runnable() {

            @Override
            public void run() {

                _pager.scrollToPage(_extraImagesCollectionIndex, false);
            }
        });

     }

    /**
     * Stacks the pager, the event well above it and the navigation bar on top in a full-screen
     * FrameLayout, where later children draw over earlier ones.
     */
    protected void buildUI() {

        FrameLayout main = new FrameLayout(this);
        ColorDrawable col = new ColorDrawable(Color.TRANSPARENT);
        // A transparent window lets the fade transitions show what lies beneath.
        getWindow().setBackgroundDrawable(col);
        main.setBackgroundColor(Color.TRANSPARENT);
        main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _eventWell = new EventWellLayout(this);
        _eventWell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        _pager.setGestureState(DelegatingGestureHandler.GestureState.ACTIVE);
        _pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _pager.addPageIndexListener(LEImageListFullScreenActivity.this);
        _pager.setActionOnDoubleClick(_finishActivityRunnable);
        _pager.setActionOnClick(changeNavigationBarVisibility);
        _pager.setBackgroundColor(_aveGallery.getGalleryDescription().getFullScreenBackgroundColor());

        _pagerAdapter = new ImagesCollectionAdapter(this, _layoutElementImageDesc, LEImage.DisplayMode.PAN_ZOOM, true);
        _pagerAdapter.captionOffset = -1;
        _pagerAdapter.scrollToPosition(_extraImagesCollectionIndex);

        _pager.setAdapter(_pagerAdapter, false);
        // Without this receiver the overlaying event well would not pass touches to the pager.
        _eventWell.addEventReceiver(_pager.getPagerLayoutEventWell());

        // Starts hidden to match _isVisible being false.
        _navigationBar = new GalleryNavigationBar(this, _aveGallery, 1);
        _navigationBar.setVisibility(View.INVISIBLE);
        _navigationBar.setListener(this);

        main.addView(_pager);
        main.addView(_eventWell);
        main.addView(_navigationBar);

        setContentView(main);

    }

    @Override
    public void onBackPressed() {
        // Marks the helper changed and leaves with a fade-out.
        GalleryLayoutHelper.getInstance().changed = true;
        super.overridePendingTransition(0, android.R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void isAtIndex(final Pager pager, int index, GestureListener listener) {
        // The old receiver is removed only when the old item holds an image, and the new one is
        // added only when the pager reports a current item.
        if (_currentImagesColItem != null && _currentImagesColItem.getLEImage() != null) {
            _eventWell.removeEventReceiver(_currentImagesColItem.getPanZoomImageViewEventWell());

        }
        _currentImagesColItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();

        // The new item is only used once it is known to be non-null.
        if (_currentImagesColItem != null) {
            _eventWell.addEventReceiver(_currentImagesColItem.getPanZoomImageViewEventWell());
            // Keeps the helper's selection in step with the visible page so other gallery screens
            // can read it.
            GalleryLayoutHelper.getInstance().selectedPosition = _currentImagesColItem.getPagerIndex();
        }
    }

    @Override
    public void onDestroy() {

        // The _pager null check covers onCreate finishing on an empty list before buildUI has run.
        for (int i = 0; _pager != null && i < _pager.getChildCount(); i++) {
            View view = _pager.getChildAt(i);

            if (view instanceof ImagesCollectionItem) {
                ImagesCollectionItem item = (ImagesCollectionItem) view;
                item.release();
            }
        }

        super.onDestroy();
    }

    /**
     * Returns true when the intent names an image to open, after updating the start index and the
     * helper's selection to that image.
     */
    private boolean testIntentAction() {
        boolean openAuto = false;
        Intent intent = getIntent();

        if (intent.getStringExtra(LEImageListFullScreenActivity.EXTRA_CURRENT_IMAGE) != null
                && _imageDisplay != intent.getStringExtra(LEImageListFullScreenActivity.EXTRA_CURRENT_IMAGE)) {
            openAuto = true;

            _imageDisplay = intent.getStringExtra(LEImageListFullScreenActivity.EXTRA_CURRENT_IMAGE);
            _extraImagesCollectionIndex = GalleryLayoutHelper.getInstance().getPosition(_imageDisplay);
            GalleryLayoutHelper.getInstance().selectedPosition = _extraImagesCollectionIndex;
        }

        return openAuto;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The navigation bar is hidden again whenever the activity comes back to the front.
        _navigationBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
        // Every activity started from here fades in.
        super.overridePendingTransition(android.R.anim.fade_in, 0);

    }

    @Override
    public void finish() {

        super.finish();
        super.overridePendingTransition(0, android.R.anim.fade_out);
    }

    private boolean _isVisible = false;
    /**
     * Single-tap action that flips the navigation bar between visible and invisible, with
     * _isVisible tracking the current state.
     */
    private Runnable changeNavigationBarVisibility = new Runnable() {
        @Override
        public void run() {
            if (_isVisible) {
                _navigationBar.setVisibility(View.INVISIBLE);
                _isVisible = false;
            }
            else {
                _navigationBar.setVisibility(View.VISIBLE);
                _isVisible = true;
            }

        }
    };

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The new value is compared by identity with the enum constant; other load states are
        // ignored.
        if (event.getNewValue() == Status.LoadState.Loaded) {

            if (_countLayoutElementLoaded > 0) {
                _pager.setBackgroundColor(_aveGallery.getGalleryDescription().getFullScreenBackgroundColor());
            }
            else {
                _countLayoutElementLoaded++;
            }
        }

    }

    @Override
    public void onQuitButtonPressed() {
        // Quitting marks the helper changed before closing.
        GalleryLayoutHelper.getInstance().changed = true;

        finish();

    }

    @Override
    public void onFullscreenButtonPressed() {

    }

    @Override
    public void onGalleryButtonPressed() {

        // On first use this opens GalleryActivity in resume mode and stays alive, and later calls
        // just close this screen with the changed flag cleared.
        if (!GalleryLayoutHelper.getInstance().initialized) {
            GalleryActivity._sResumeFromActivity = true;
            startActivity(new Intent(this, GalleryActivity.class));
            GalleryLayoutHelper.getInstance().initialized = true;
        }
        else {
            GalleryLayoutHelper.getInstance().changed = false;
            super.overridePendingTransition(android.R.anim.fade_in, 0);
            finish();
        }

    }

    @Override
    public void onDetailButtonPressed() {
        // Opens the detail screen with request code 1 and clears the changed flag.
        startActivityForResult(new Intent(this, GalleryDetailActivity.class), 1);
        super.overridePendingTransition(android.R.anim.fade_in, 0);
        GalleryLayoutHelper.getInstance().changed = false;

    }

}
