/*
 * A full-size view stacks a cover image under a ViewSwitcher with two panels: child 0 shows an
 * indeterminate spinner, and child 1 shows a status text, a 0 to 100 progress bar and a cancel
 * button. Progress arrives in two halves: setDownloadProgress maps its value onto 0 to 50 and
 * setUnzipProgress onto 50 to 100, and either call switches to the download panel. The first unzip
 * update removes the cancel button and the status switches to installing; setController makes the
 * controller the cancel button's click handler.
 */
package com.ralvavan.dp.template.zavereader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.template.zavereader.ZaveIssueController;
import com.ralvavan.utils.Pixels;
import com.infostant.asanext.R;

@SuppressLint("ViewConstructor")
public class ProgressionTaskView extends LinearLayout {

    public ImageView coverImage;
    public LinearLayout loadingPanel;
    public LinearLayout downloadPanel;

    private ProgressBar progressBar;
    private TextView statusText;
    private Button cancelButton;
    private ViewSwitcher switcher;

    /**
     * Set by the first unzip update, so the cancel button is removed only once.
     */
    private boolean unzipping;
    /**
     * Index of the switcher child being shown; starts at 0, the default for int fields.
     */
    private int state;

    public ProgressionTaskView(Context context) {
        super(context);

        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.BLACK);

        FrameLayout root = new FrameLayout(getContext());

        this.coverImage = new ImageView(getContext());
        this.coverImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // FIT_CENTER scales the cover to fit the view while keeping its aspect ratio.
        this.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        this.switcher = new ViewSwitcher(getContext());
        this.switcher.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        /*
         * Loading panel (0)
         */
        RelativeLayout loadingContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams loadingContainerLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        loadingContainerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.setLayoutParams(loadingContainerLayout);
        loadingContainer.setGravity(Gravity.CENTER);

        this.loadingPanel = new LinearLayout(getContext());
        LinearLayout.LayoutParams loadingPanelLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingPanelLayout.gravity = Gravity.CENTER;
        this.loadingPanel.setLayoutParams(loadingPanelLayout);
        // 12 dip converted to pixels for the screen's density.
        int padding = Pixels.convertDipsToPixels(getContext(), 12);
        this.loadingPanel.setPadding(padding, padding, padding, padding);
        this.loadingPanel.setOrientation(LinearLayout.VERTICAL);

        // Configured but never added to the loading panel
        TextView loadingLabel = new TextView(getContext());
        LinearLayout.LayoutParams loadingLabelLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLabel.setLayoutParams(loadingLabelLayout);
        loadingLabel.setText("");
        loadingLabel.setTextColor(Color.WHITE);
        loadingLabel.setTypeface(Typeface.DEFAULT_BOLD);

        ProgressBar loadingBar = new ProgressBar(getContext());
        LinearLayout.LayoutParams loadingBarLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingBar.setLayoutParams(loadingBarLayout);
        loadingBar.setIndeterminate(true);

        this.loadingPanel.addView(loadingBar);
        loadingContainer.addView(this.loadingPanel);
        // The loading panel sits at index 0, which is what state 0 refers to.
        this.switcher.addView(loadingContainer, 0);

        /*
         * Download panel (1)
         */
        RelativeLayout downloadContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams downloadContainerLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        downloadContainerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        downloadContainer.setLayoutParams(downloadContainerLayout);
        downloadContainer.setGravity(Gravity.CENTER);

        this.downloadPanel = new LinearLayout(getContext());
        LinearLayout.LayoutParams downloadPanelLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.downloadPanel.setLayoutParams(downloadPanelLayout);
        int vpadding = Pixels.convertDipsToPixels(getContext(), 12);
        int hpadding = Pixels.convertDipsToPixels(getContext(), 36);
        this.downloadPanel.setPadding(hpadding, vpadding, hpadding, vpadding);
        this.downloadPanel.setOrientation(LinearLayout.VERTICAL);
        this.downloadPanel.setGravity(Gravity.CENTER);

        statusText = new TextView(getContext());
        LinearLayout.LayoutParams statusLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.statusText.setLayoutParams(statusLayout);
        this.statusText.setText(R.string.afdptzr_action_downloading);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTypeface(Typeface.DEFAULT_BOLD);
        this.statusText.setTextSize(18);

        // The horizontal style gives a determinate bar; a ProgressBar made without it shows a
        // spinner.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // These sizes are converted from dips to pixels, like the paddings above.
        LinearLayout.LayoutParams progressBarLayout = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 200), LayoutParams.WRAP_CONTENT);
        progressBarLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 8);
        this.progressBar.setLayoutParams(progressBarLayout);
        this.progressBar.setIndeterminate(false);
        // Max 100 matches the combined scale: 0 to 50 for download, 50 to 100 for unzip.
        this.progressBar.setMax(100);

        cancelButton = new Button(getContext());
        LinearLayout.LayoutParams cancelButtonLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelButtonLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 18);
        this.cancelButton.setLayoutParams(cancelButtonLayout);
        // The text and tag are set here, but clicks do nothing until setController assigns a
        // listener.
        this.cancelButton.setTag("ActionDownloadCancel");
        this.cancelButton.setText(R.string.afdptzr_action_cancel);
        this.unzipping = false;

        this.downloadPanel.addView(statusText);
        this.downloadPanel.addView(progressBar);
        this.downloadPanel.addView(cancelButton);
        downloadContainer.addView(this.downloadPanel);
        // The download panel sits at index 1, which is what state 1 refers to.
        this.switcher.addView(downloadContainer, 1);

        this.switcher.setInAnimation(getContext(), android.R.anim.fade_in);
        this.switcher.setOutAnimation(getContext(), android.R.anim.fade_out);

        // Added first, so in the FrameLayout the cover sits behind the switcher.
        root.addView(this.coverImage);
        root.addView(this.switcher);

        this.addView(root);


        /*
         * State
         */
        if (this.state != 0) {
            this.state = 0;
            this.switcher.setDisplayedChild(0);
        }
    }

    private void showDownloading() {
        // Switches only when another panel is shown, so repeated progress updates do not replay
        // the fade or reset the text.
        if (this.state != 1) {
            this.statusText.setText(R.string.afdptzr_action_downloading);
            state = 1;
            this.switcher.setDisplayedChild(1);
        }
    }

    /**
     * Expects a value already on the bar's 0 to 100 scale.
     */
    public void setProgress(int progress)
    {
        showDownloading();
        this.progressBar.setProgress(progress);
    }

    public void setDownloadProgress(int progress) {
        showDownloading();
        // A download value of 60 becomes 30 on the bar; the cast truncates, so 61 also gives 30.
        setProgress((int) ((float) progress / 2));
    }

    public void setUnzipProgress(int progress) {
        // The cancel button is removed only on the first call, but the installing text is set on
        // every call.
        if (!unzipping) {
            this.downloadPanel.removeView(cancelButton);
            unzipping = true;
        }
        showDownloading();
        this.statusText.setText(R.string.afdptzr_action_installing);
        // An unzip value of 60 becomes 30 + 50 = 80, and 100 becomes 100.
        setProgress((int) ((float) progress / 2) + 50);
    }

    public void setController(ZaveIssueController controller) {
        // In this class, only this method gives the cancel button a click listener.
        this.cancelButton.setOnClickListener(controller);
    }

}
