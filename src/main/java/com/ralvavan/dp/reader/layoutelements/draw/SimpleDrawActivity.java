/*
 * Runs a drawing screen for an AveActionSimpleDraw passed in the intent, with an LEDraw area
 * inside an event well beside a vertical column of color swatches. onCreate builds the color list,
 * the LEDraw description and the views in that order, then selects the first swatch and, if the
 * action has one, loads a model image shown in a popup. Tapping a swatch marks it selected and
 * sends its color to the LEDraw on INTERNAL_CHANNEL. The LEDraw is started on its first layout and
 * released in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity dealing with the drawing.
 *
 */
public class SimpleDrawActivity extends ReportableActivity implements BitmapWrapper.BitmapWrapperListener {
    /** The extra string to identify the averead action. */
    public final static String EXTRA_ACTION = "leDescription";

    /** The size (in dip) of the picker. */
    public static int PICKER_SIZE = 80;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Special case for the phones.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE) {
            // PICKER_SIZE is static, so the smaller phone width stays in effect for every later
            // instance in the same process.
            PICKER_SIZE = 60;
        }

        // Get the parent's info regarding the shared drawing.
        _action = (AveActionSimpleDraw) this.getIntent().getExtras().getSerializable(EXTRA_ACTION);

        // Order matters: buildDescription reads the first color, which buildColors guarantees
        // exists, and selectColorPickerCell needs the adapter made in buildUI.
        buildColors();
        buildDescription();
        buildUI();

        // MAGIC VALUE: select the first color of the list.
        selectColorPickerCell(0);

        // The show-model button only gets a click listener once this bitmap decodes, in
        // onValidBitmap.
        if (_action.getModel() != null) {
            _modelWrapper = new BitmapWrapper(this, _action.getModel().getAbsoluteFilePath(), this);
            _modelWrapper.load();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        _leDraw.onRelease();
        _leDraw.onReset();

        if (_modelWrapper != null) {
            _modelWrapper.destroy();
        }

        super.onDestroy();
    }

    /**
     * Used both as the description's channel and as the channel passed with swatch colors to
     * LEDraw.onScrollChanged.
     */
    public final static int INTERNAL_CHANNEL = -1337;

    private AveActionSimpleDraw _action;

    private LinearLayout _contents;

    private LEDrawDescription _leDescription;
    private LEDraw _leDraw;
    private EventWellLayout _eventWell;
    private ListView _colorPicker;
    private AFGenAdapter<ColorSwatch> _colorAdapter;
    private List<ColorSwatch> _colors;

    /**
     * Set once the LEDraw lifecycle has been started from the first global layout.
     */
    private boolean _leStarted = false;
    // Current selected color.
    private int _curColor = 0;

    private BitmapWrapper _modelWrapper = null;
    private ImageView _model;
    private ArrowPopup _modelPopup;

    private ImageView _showModel;

    /**
     * Builds the list of colors.
     */
    private void buildColors() {

        // The defaults go into the action's own list, so both the swatches and the item click's
        // getColors lookup see them with matching indexes.
        if (_action.getColors().isEmpty()) {
            // MAGIC VALUE: the default colors.
            _action.getColors().add(0xffffffff); // white
            _action.getColors().add(0xff000000); // black
            _action.getColors().add(0xffff0000); // red
            _action.getColors().add(0xff0000ff); // blue
            _action.getColors().add(0xff00ff00); // green
            _action.getColors().add(0xffffff00); // yellow
            _action.getColors().add(Color.rgb(255, 127, 0)); // orange
        }

        // There is one swatch per color in the same order, so a list position is also an index
        // into the action's colors.
        _colors = new ArrayList<ColorSwatch>();

        for (Integer color : _action.getColors()) {
            _colors.add(new ColorSwatch(color));
        }
    }

    /**
     * Creates the GUI of this activity.
     */
    private void buildUI() {

        {
            _contents = new LinearLayout(this);
            _contents.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            _contents.setBackgroundColor(0xffffffff);
        }

        {
            _eventWell = new EventWellLayout(this);
            LinearLayout.LayoutParams eventWellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // Weight 1 lets the drawing area take the width left over beside the fixed-width
            // picker column.
            eventWellParams.weight = 1;
            _eventWell.setLayoutParams(eventWellParams);

            _leDraw = new LEDraw(this);
            _leDraw.setLayoutElementDescription(_leDescription);
            _leDraw.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

            _leDraw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Runs after every layout, copying the element's position and size relative to
                    // its parent into its bounds each time, while the start sequence below runs
                    // once.
                    Constants.Rect bounds = _leDraw.getBounds();
                    bounds.origin.x = _leDraw.getLeft();
                    bounds.origin.y = _leDraw.getTop();
                    bounds.size.width = _leDraw.getWidth();
                    bounds.size.height = _leDraw.getHeight();

                    if (!_leStarted) {
                        _leDraw.setBrushResource(EngineResources.DrawableIds.afdpreaderengine_simpledraw_brush);

                        // The LEDraw lifecycle starts only after a layout, so its bounds are
                        // already filled in before onLoad.
                        _leDraw.onLoad();
                        _leDraw.prepareContent();
                        _leDraw.onStartContent();
                        _leStarted = true;
                    }
                }

            });

            // Make our event well send events directly to the LE.
            _eventWell.addEventReceiver(_leDraw.getEventWellListener());
        }

        {
            LinearLayout pickerLayout = new LinearLayout(this);
            // The column is PICKER_SIZE dips wide, 80 or 60 on phones, and as tall as its parent.
            pickerLayout.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this, PICKER_SIZE), LinearLayout.LayoutParams.FILL_PARENT));
            pickerLayout.setOrientation(LinearLayout.VERTICAL);

            _showModel = new ImageView(this);
            FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(this, 60));
            buttonLayout.gravity = Gravity.TOP | Gravity.RIGHT;
            buttonLayout.rightMargin = Pixels.convertDipsToPixels(this, 20);
            buttonLayout.topMargin = Pixels.convertDipsToPixels(this, 20);
            _showModel.setLayoutParams(buttonLayout);
            _showModel.setImageResource(EngineResources.DrawableIds.afdpreaderengine_simpledraw_showmodel);

            _model = new ImageView(this);
            _modelPopup = new ArrowPopup(this);
            _modelPopup.setContentView(_model);

            _colorPicker = new ListView(this);
            _colorPicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            _colorAdapter = new AFGenAdapter<ColorSwatch>(this, _colors, ColorPickerCellItem.class);
            _colorPicker.setAdapter(_colorAdapter);
            // A transparent selector and no dividers leave the ring drawn by ColorPickerCellItem
            // as the only highlight.
            _colorPicker.setSelector(android.R.color.transparent);
            _colorPicker.setDivider(null);
            _colorPicker.setDividerHeight(0);
            _colorPicker.setFadingEdgeLength(25); // MAGIC VALUE
            _colorPicker.setVerticalFadingEdgeEnabled(true);
            _colorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressWarnings("unused")
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int selectedCell, final long id) {
                    // The click position indexes both the adapter and the action's colors, which
                    // buildColors kept aligned.
                    selectColorPickerCell(selectedCell);
                    _leDraw.onScrollChanged(INTERNAL_CHANNEL, _action.getColors().get(selectedCell));
                }
            });

            _eventWell.addView(_leDraw);
            _eventWell.addView(_showModel);
            pickerLayout.addView(_colorPicker);
            _contents.addView(_eventWell);
            _contents.addView(pickerLayout);
            setContentView(_contents);
        }
    }

    private void buildDescription() {
        // Uses INTERNAL_CHANNEL as the element's channel and starts on the brush tool.
        _leDescription = new LEDrawDescription(INTERNAL_CHANNEL, true, false, LEDrawDescription.Tool.BRUSH.getRawValue());
        // Set the first color of the action as default.
        _leDescription.setDefaultColor(_action.getColors().get(0));
        _leDescription.setPersistent(false);
        _leDescription.setUserInteractionEnable(true);

        if (_action.getOverlay() != null) {
            // A single overlay is added only when the action provides an overlay image.
            LEDrawDescription.Overlay overlay = _leDescription.new Overlay("__HI__", 50);
            overlay.setImage(_action.getOverlay());
            _leDescription.addOverlay(overlay);
        }

        // A fixed brush with no scatter: constant angle that does not track, full opacity, size
        // 32, step 5 and no assist.
        LEDrawDescription.Brush brush = _leDescription.new Brush();
        brush.setAngle(0);
        brush.setAngleScatter(0);
        brush.setAngleTracked(false);
        brush.setAssisted(false);
        brush.setOpacity(1);
        brush.setOpacityScatter(0);
        brush.setScatteringRadius(0);
        brush.setSize(32); // MAGIC VALUE
        brush.setSizeScatter(0);
        brush.setStep(5); // MAGIC VALUE
        _leDescription.setBrush(brush);
    }

    /**
     * Selects the wanted color cell in the picker.
     * 
     * @param cell
     */
    private void selectColorPickerCell(int cell) {
        ((ColorSwatch) _colorAdapter.getItem(_curColor)).selected = false;
        ((ColorSwatch) _colorAdapter.getItem(cell)).selected = true;
        // The previous cell was cleared just before, so only one swatch stays selected; on the
        // first call both indexes are 0 and cell 0 ends up selected.
        _curColor = cell;
        // Rebinding the list lets ColorPickerCellItem.updateModel repaint each ring.
        _colorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        // A decoded model lets the button open the popup anchored on itself.
        _model.setImageBitmap(bitmap);
        _showModel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _modelPopup.show(_showModel);
            }
        });
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable e) {
        _model.setImageResource(android.R.color.transparent);
        // Without a model the button stays visible, but clicking it does nothing.
        _showModel.setOnClickListener(null);
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays no enter animation and a fade-out as this activity closes.
        this.overridePendingTransition(0, android.R.anim.fade_out);
    }
}
