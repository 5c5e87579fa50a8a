/*
 * Shows one featured item: a cover image loaded asynchronously, and for video items a black video
 * layer and a loading spinner stacked above it. updateModel binds an item and registers the cell
 * as its listener. When the item reports it is visible, startVideo plays a cached file, or streams
 * the URL while it downloads, or gives up when offline; stopVideo tears the player down and brings
 * the cover back. onPrepared fades the video in over the cover, and completion informs the video
 * listener before stopping; item listener registration follows window attach and detach.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.utils.DocumentFileManager;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeaturedItemsCarouselCellView extends FrameLayout implements MediaPlayer.OnPreparedListener, View.OnClickListener, FeaturedItem.FeaturedItemListener, PagerItemListener<FeaturedItem> {
    protected AsyncImageView _coverView;
    protected ImageView _imageView;
    protected LinearLayout _videoLayout;
    protected LinearLayout _spinnerContainer;
    protected InterfaceVideo _videoView;
    protected FeaturedItem _featuredItem;
    /**
     * Stays 0 by 0 until the first onMeasure, and updateModel treats a zero side as a size not yet
     * known.
     */
    protected Point _viewSize = new Point(0, 0);
    protected Drawable _defaultImageDrawable = null;
    protected FeaturedItemsCarouselVideoListener _carouselVideoListener;
    protected CopyOnWriteArrayList<FeaturedItemsCarouselListener> _carouselListeners = new CopyOnWriteArrayList<FeaturedItemsCarouselListener>();
    /**
     * Set when an image URL needed the view size before it was measured; onMeasure clears it and
     * rebinds the item.
     */
    private boolean pendingSizeUpdate = false;

    public FeaturedItemsCarouselCellView(Context context) {
        super(context);
        buildUI();
    }

    /**
     * Kept in a field as well, so updateModel can apply it again whenever the cell is rebound.
     */
    public void setDefaultImageResource(Drawable d) {
        _defaultImageDrawable = d;
        _coverView.setDefaultImageDrawable(_defaultImageDrawable);
    }

    /**
     * Only the image and cover views are attached here; the video layer and spinner are built now
     * but added later by updateModel and startVideo, and since later children draw on top, video
     * covers the cover image and the spinner covers both.
     */
    protected void buildUI() {
        _imageView = new ImageView(getContext());
        _imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _coverView = new AsyncImageView(getContext());
        _coverView.setEnableFitBottom(false);
        _coverView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _coverView.setOnClickListener(this);

        _videoLayout = new LinearLayout(getContext());
        _videoLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _videoLayout.setGravity(Gravity.CENTER);
        _videoLayout.setBackgroundColor(Color.BLACK);


        // Alpha needs API 11 or later; the video layer starts transparent so the cover stays
        // visible until playback is prepared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            _videoLayout.setAlpha(0);
        }

        _spinnerContainer = new LinearLayout(getContext());
        _spinnerContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _spinnerContainer.setGravity(Gravity.CENTER);

        LinearLayout spinnerLayout = new LinearLayout(getContext());
        spinnerLayout.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), Pixels.convertDipsToPixels(getContext(), 60)));

        spinnerLayout.setGravity(Gravity.CENTER);
        spinnerLayout.setBackgroundResource(R.drawable.afdpkw_spinner_video);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            spinnerLayout.setAlpha(0.85f);
        }

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        spinnerLayout.addView(progressBar);

        _spinnerContainer.addView(spinnerLayout);

        addView(_imageView);
        addView(_coverView);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach keeps the item from calling into a cell that is off screen;
        // onAttachedToWindow registers it again.
        if (_featuredItem != null) {
            _featuredItem.setFeaturedItemListener(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_featuredItem != null) {
            _featuredItem.setFeaturedItemListener(this);
        }
    }

    /**
     * Copies into the cell's own copy-on-write list, so onClick can iterate safely while the list
     * is being replaced.
     */
    public void setCarouselListener(List<FeaturedItemsCarouselListener> carouselCellViewListeners) {
        _carouselListeners.clear();
        _carouselListeners.addAll(carouselCellViewListeners);
    }

    public void setVideoListener(FeaturedItemsCarouselVideoListener videoListener) {
        _carouselVideoListener = videoListener;
    }

    public FeaturedItem getFeaturedItem() {
        return _featuredItem;
    }

    /**
     * The listener is called before stopVideo so that it still receives the live _videoView rather
     * than null.
     */
    private void onVideoEnded() {
        if (_carouselVideoListener != null) {
            _carouselVideoListener.videoEndPlaying(this, _videoView);
        }

        stopVideo();
    }

    private void onVideoStarted() {
        if (_carouselVideoListener != null) {
            _carouselVideoListener.videoStartPlaying(this, _videoView);
        }
    }

    public void stopVideo() {
        // For video items the cover is made visible and opaque again 150 ms later, posted to the
        // calling thread's looper, while the player below is suspended and removed at once.
        if (_featuredItem.getMediaType() == FeaturedItem.FeaturedItemMediaType.video) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    _coverView.setVisibility(View.VISIBLE);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        _coverView.setAlpha(1.0f);
                        _videoLayout.setAlpha(0f);
                    }

                }
            }, 150);
        }

        if (_spinnerContainer.getParent() != null) {
            removeView(_spinnerContainer);
        }
        // Nulling _videoView lets the next startVideo build a fresh player, since its guard
        // requires null.
        if (_videoView != null) {
            _videoView.suspend();
            _videoLayout.removeAllViews();
            _videoView = null;
        }
    }

    public void startVideo() {

        //si featured item non vide, son video non vide, et son type est bien video
        if (_featuredItem != null && _featuredItem.getMediaType() == FeaturedItem.FeaturedItemMediaType.video && !TextUtils.isEmpty(_featuredItem.getMediaSrc()) && _videoView == null) {
            _videoView = VideoFactory.getInterfaceVideo(getContext());
            _videoView.getView().setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            _videoView.getView().setBackgroundColor(0x00000000);

            boolean canPlay = true;
            if (_videoView.getView().getParent() == null) {
                _videoLayout.addView(_videoView.getView());
            }
            _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoEnded();
                }
            });
            _videoView.setOnPreparedListener(this);
            // The cache name is the last path segment plus ".mp4", so a source ending in
            // "/media/abc123" is looked up as "abc123.mp4".
            String[] splitedMediaSrc = _featuredItem.getMediaSrc().split("/");
            String segmentedUrl = splitedMediaSrc[splitedMediaSrc.length - 1];
            if (!TextUtils.isEmpty(segmentedUrl)) {
                String videoTitle = segmentedUrl + ".mp4";
                // Three cases: a cached file plays locally; with no connection nothing plays;
                // otherwise the URL is streamed and also downloaded for later.
                if (DocumentFileManager.getInstance(getContext()).documentFileExist(videoTitle)) //si url => regarde si vid deja télécharger => oui => get Video (setVideo)
                {
                    setVideoPath(DocumentFileManager.getInstance(getContext()).documentFilePath(videoTitle));
                } else if (!Internet.checkInternetConnection(getContext())) //pas internet => pas video
                {
                    canPlay = false;
                } else //oui => download video (doc manager) + show spinner
                {
                    // The spinner stays up until onPrepared or stopVideo removes it.
                    if (_spinnerContainer.getParent() == null) {
                        addView(_spinnerContainer);
                    }
                    setVideoURL(_featuredItem.getMediaSrc());
                    downloadVideo(_featuredItem.getMediaSrc());
                }
            } else if (!Internet.checkInternetConnection(getContext())) //pas internet => pas video
            {
                canPlay = false;
            } else //oui => download video (doc manager) + show spinner
            {
                if (_spinnerContainer.getParent() == null) {
                    addView(_spinnerContainer);
                }
                setVideoURL(_featuredItem.getMediaSrc());
                downloadVideo(_featuredItem.getMediaSrc());
            }

            // Giving up reports the video as ended, which lets the carousel advance past this page
            // when auto scroll is on.
            if (!canPlay) {
                onVideoEnded();
            }
        }
    }

    /**
     * onVideoStarted fires as soon as the source is set, before the player is prepared.
     */
    private void setVideoPath(String path) {
        _videoView.setVideoPath(path);
        _videoView.getView().requestFocus();
        onVideoStarted();
    }

    private void setVideoURL(String url) {
        Uri uri = Uri.parse(url);
        _videoView.setVideoURI(uri);
        _videoView.getView().requestFocus();
        onVideoStarted();
    }

    /**
     * Uses the same last segment as the download key and segment plus ".mp4" as the file name,
     * matching the lookup in startVideo; the pending check avoids starting a second download when
     * the item is shown again.
     */
    private void downloadVideo(String url) {
        String[] splitedUrl = url.split("/");
        String segmentedUrl = splitedUrl[splitedUrl.length - 1];
        String videoTitle = segmentedUrl + ".mp4";

        if (!DocumentFileManager.getInstance(getContext()).isPendingDownload(segmentedUrl)) {
            DocumentFileManager.getInstance(getContext()).downloadFile(segmentedUrl, videoTitle, url);
        }
    }

    /**
     * Detaches the previous item first, so an old item whose visibility changes can no longer
     * start or stop video in this reused cell.
     */
    @Override
    public void updateModel(FeaturedItem featuredItem) {
        if (_featuredItem != null) {
            _featuredItem.setFeaturedItemListener(null);
        }

        _featuredItem = featuredItem;

        // Resets the cover to visible and opaque, since a previous video may have hidden or faded
        // it.
        _coverView.setVisibility(VISIBLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            _coverView.setAlpha(1.0f);
        }

        if (_defaultImageDrawable != null) {
            _coverView.setDefaultImageDrawable(_defaultImageDrawable);
        }

        // The video layer is removed only when no player is active; for video items it is added
        // again below.
        if (_videoView == null) {
            if (_videoLayout != null) {
                if (_videoLayout.getParent() != null) {
                    removeView(_videoLayout);
                }
            }
        }

        if (featuredItem != null) {
            if (!TextUtils.isEmpty(featuredItem.getImageSource())) {
                String url = featuredItem.getImageSource();
                Point viewSize = this._viewSize;
                // Ajout taille image specifique kyashu
                StringBuilder sb = new StringBuilder("");
                sb.append(url);
                // URLs containing this marker get PNG format and the measured size as query
                // parameters, for example a cell measured at 800 by 450 appends
                // "&format=png&width=800&height=450".
                if (url.contains("kyashu")) {
                    sb.append("&format=png");
                    if (viewSize.x > 0 && viewSize.y > 0) {
                        sb.append("&width=").append(viewSize.x);
                        sb.append("&height=").append(viewSize.y);
                    } else {
                        // Before the first measure the image loads without size parameters, and
                        // the flag makes onMeasure rebind once the size is known.
                        pendingSizeUpdate = true;
                    }
                }
                url = sb.toString();

                // The last path segment of the final URL, including any appended parameters, is
                // passed to setUrl along with the URL, so sized and unsized requests differ there.
                String[] splitedUrl = url.split("/");
                String segmentedUrl = splitedUrl[splitedUrl.length - 1];

                _coverView.setUrl(url, segmentedUrl);
            }
            _featuredItem.setFeaturedItemListener(this);
            // For the custom link type only the cell's own click listener is cleared; the cover's
            // listener from buildUI still reports taps.
            if (featuredItem.getLinkType() == FeaturedItem.FeaturedItemLinkType.custom) {
                setOnClickListener(null);
            }

            // The video layer is added transparent above the cover, and both get click listeners
            // so a tap on either reports the selection.
            if (featuredItem.getMediaType() == FeaturedItem.FeaturedItemMediaType.video && featuredItem.getMediaSrc() != null) {
                if (_videoLayout.getParent() == null && _videoView == null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        _videoLayout.setAlpha(0f);
                    }
                    addView(_videoLayout);
                }

                _coverView.setOnClickListener(this);
                _videoLayout.setOnClickListener(this);

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken from the measure specs rather than from the measured dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Relance updateModel si la taille de l'image n'était pas encore connue
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this._viewSize = new Point(width, height);

        if (pendingSizeUpdate) {
            // The flag is cleared before rebinding so this runs once per pending update rather
            // than on every measure.
            pendingSizeUpdate = false;
            updateModel(_featuredItem);
        }
    }

    @Override
    public void onClick(View v) {

        if (_featuredItem != null) {
            for (FeaturedItemsCarouselListener carouselCellViewListener : _carouselListeners) {
                carouselCellViewListener.onFeaturedItemsSelected(FeaturedItemsCarouselCellView.this, _featuredItem, false);
            }
        }

    }

    @Override
    public void onFeaturedItemVisible(boolean isVisible) {
        if (isVisible) {
            startVideo();
        } else {
            stopVideo();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPrepared(MediaPlayer mp) {
        //cache spinner et affiche video si vidéo
        if (_videoView != null) {
            if (_spinnerContainer.getParent() != null) {
                removeView(_spinnerContainer);
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                _videoLayout.setAlpha(0f);

                _videoLayout.animate()
                        .alpha(1)
                        .setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                _coverView.setAlpha(0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                _coverView.setAlpha(0f);
                                _videoLayout.setAlpha(1f);
                            }
                        });
            }

            _videoView.start();
        }
    }

}
