/*
 * Popup that edits a ReaderSettings object in place. Five image buttons choose the page display
 * mode, one toggle sets snapping, another sets the read menu detector, and a seek bar sets the
 * maximum zoom. Each button's tag holds its PageDisplay value, so both the initial selection and
 * clicks compare tags. A setting is written back as soon as its control changes; snapping is
 * offered only for smart modes, and updateSnapControls enables, greys or restores the snap
 * controls to match.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.utils.widgets.ArrowPopup;

public final class PageSettingsPopup extends ArrowPopup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private ImageView defaultModeButton = null;
    private ImageView fillButton = null;
    private ImageView fitButton = null;
    private ImageView smartFitCenterButton = null;
    private ImageView smartFitButton = null;

    private TextView snapTextView = null;
    private ToggleButton snapToggle = null;
    private SeekBar zoomSeekBar = null;
    private ToggleButton readMenuToggle = null;
    private ReaderSettings settings = null;

    public PageSettingsPopup(Context context, ReaderSettings settings) {
        super(context, 500);

        FrameLayout containerLayout = this._containerLayout;
        // The inflated layout must be a ScrollView containing every id looked up below, or the
        // casts and listener setup fail.
        ScrollView settingsPopup = (ScrollView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.LayoutIds.afdpreader_settings_layout, null);
        defaultModeButton = (ImageView) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderContentModeDefaultButton);
        defaultModeButton.setOnClickListener(this);
        defaultModeButton.setTag(Constants.PageDisplay.PageDisplayDefault);

        fillButton = (ImageView) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderFillButton);
        fillButton.setOnClickListener(this);
        fillButton.setTag(Constants.PageDisplay.PageDisplayFill);

        fitButton = (ImageView) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderFitButton);
        fitButton.setOnClickListener(this);
        fitButton.setTag(Constants.PageDisplay.PageDisplayFit);

        smartFitCenterButton = (ImageView) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderSmartFitCenterButton);
        smartFitCenterButton.setOnClickListener(this);
        smartFitCenterButton.setTag(Constants.PageDisplay.PageDisplaySmartFitCenter);

        smartFitButton = (ImageView) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderSmartFitButton);
        smartFitButton.setOnClickListener(this);
        smartFitButton.setTag(Constants.PageDisplay.PageDisplaySmartFit);

        snapTextView = (TextView) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderSnapTextView);
        snapToggle = (ToggleButton) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderSnapOnOff);
        snapToggle.setOnCheckedChangeListener(this);

        zoomSeekBar = (SeekBar) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderZoomMaxSeek);
        // Progress is the zoom maximum times 100, so the bar spans 0.00 to 8.00 in steps of 0.01.
        zoomSeekBar.setMax(800);
        zoomSeekBar.setOnSeekBarChangeListener(this);

        readMenuToggle = (ToggleButton) settingsPopup.findViewById(ResourceIds.ViewIds.afdpreaderShowReadMenuOnOff);
        readMenuToggle.setOnCheckedChangeListener(this);
        containerLayout.addView(settingsPopup);

        // Settings are assigned after the listeners are attached but before any control state is
        // set, so the callbacks fired by the setChecked and setProgress calls below write into it.
        this.settings = settings;

        Constants.PageDisplay pageDisplay = this.settings.getPageDisplay();
        // Each tag is compared by identity with the stored mode, so only a button whose tag is
        // that same object is selected.
        this.defaultModeButton.setSelected(pageDisplay == this.defaultModeButton.getTag());
        this.fillButton.setSelected(pageDisplay == this.fillButton.getTag());
        this.fitButton.setSelected(pageDisplay == this.fitButton.getTag());
        this.smartFitCenterButton.setSelected(pageDisplay == this.smartFitCenterButton.getTag());
        this.smartFitButton.setSelected(pageDisplay == this.smartFitButton.getTag());

        updateSnapControls(Constants.PageDisplay.isSmart(pageDisplay));

        this.snapToggle.setChecked(this.settings.isSnapActivated());
        // Adding 0.5 rounds to the nearest step: a zoom max of 1.236 gives 123.6 + 0.5 = 124.1,
        // cast to 124; if this changes the progress, onProgressChanged stores 1.24 back.
        this.zoomSeekBar.setProgress((int) (0.5F + 100.0F * this.settings.getZoomMax()));
        this.readMenuToggle.setChecked(this.settings.isRMDetectorActivated());


    }

    public final void onClick(View view) {
        // Clicks from views without a PageDisplay tag are ignored.
        if (((view instanceof ImageView)) && ((view.getTag() instanceof Constants.PageDisplay))) {
            ImageView imageButton = (ImageView) view;
            defaultModeButton.setSelected(imageButton == defaultModeButton);
            fillButton.setSelected(imageButton == fillButton);
            fitButton.setSelected(imageButton == fitButton);
            smartFitCenterButton.setSelected(imageButton == smartFitCenterButton);
            smartFitButton.setSelected(imageButton == smartFitButton);
            // Snap availability follows the new mode before the mode is saved.
            updateSnapControls(Constants.PageDisplay.isSmart((Constants.PageDisplay) imageButton.getTag()));
            this.settings.setPageDisplay((Constants.PageDisplay) view.getTag());
        }
    }

    private void updateSnapControls(boolean b) {
        // Disabling comes before unchecking, so onCheckedChanged sees a disabled toggle and leaves
        // the stored snap setting untouched; re-enabling restores the stored value.
        snapToggle.setEnabled(b);
        if (!b) {
            snapToggle.setChecked(false);
        } else {
            snapToggle.setChecked(this.settings.isSnapActivated());
        }
        // As an ARGB int, -1 is opaque white for an enabled label; disabled labels turn dark grey
        // rgb(55, 55, 55).
        int i = -1;
        if (!b) {
            i = Color.rgb(55, 55, 55);
        }
        this.snapTextView.setTextColor(i);
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Snap changes are saved only while the toggle is enabled, which filters out the
        // unchecking done for non-smart modes.
        if ((compoundButton == snapToggle) && (snapToggle.isEnabled())) {
            this.settings.setSnapActivated(b);
        } else if (compoundButton == readMenuToggle) {
            this.settings.setRMDetectorActivated(b);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Dividing by 100 undoes the scaling, so progress 150 stores a zoom max of 1.5; this runs
        // for user drags and programmatic setProgress alike.
        this.settings.setZoomMax(1.0F * i / 100.0F);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void show(View anchor) {
        super.show(anchor);
    }

    public void dismiss() {
        super.dismiss();
    }
}
