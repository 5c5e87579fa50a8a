/*
 * Builds a sliding panel holding an animated tree list of table-of-contents entries, and the row
 * view that draws one entry. A tap on a row fetches its TocContent from the list's adapter and,
 * for leaf entries, hands the entry's location to the TocBarImplementation given at construction.
 * The four public color fields are shared state: rows read them when built and each time reuse
 * rebinds them, and initColors derives the list background from them. Callers therefore set the
 * fields first and then call initColors.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.SlidingView;
import com.ralvavan.utils.widgets.treelistview.AnimatedTreeListView;
import com.ralvavan.utils.widgets.treelistview.TreeGlueAdapter;
import com.ralvavan.utils.widgets.treelistview.TreeListView;

public class TocView extends SlidingView {

    protected TocBar.TocBarImplementation _impl;
    
    /**
     * Exposed so owners can attach the tree adapter. Clicks and TocEntryView.reuse both read the
     * adapter, and reuse casts it to TreeGlueAdapter, so one must be set before rows are bound or
     * clicked.
     */
    public TreeListView _listView;
    public int _itemTextColor = 0xFFCCCCCC;
    /**
     * Field initializers run in textual order, so this derives from the 0xFFCCCCCC default above.
     * Later changes to _itemTextColor do not update it, so owners set both together.
     */
    public int _activeTextColor = ColorUtils.scaleSaturation(_itemTextColor, 0.8f);
    public int _itemBackground = 0x80000000;
    public int _activeBackground = ColorUtils.scaleSaturation(_itemBackground, 0.8f);
    
    public TocView(Context context, TocBar.TocBarImplementation impl) {
        super(context);
        
        _impl = impl;
        buildUI();
    }
    
    private void buildUI() {
        setContentView(_listView = new AnimatedTreeListView(getContext()) {{            
            // Only the left edge gets 15dp of padding. The list has no dividers, 16dp fades at the
            // top and bottom, and a transparent selector, so the rows' own backgrounds show the
            // pressed state.
            setPadding(Pixels.convertDipsToPixels(getContext(), 15), 0, 0, 0);
            setDividerHeight(0);            
            setFadingEdgeLength(Pixels.convertDipsToPixels(getContext(), 16));
            setVerticalFadingEdgeEnabled(true);
            setSelector(android.R.color.transparent);
            
            setOnItemClickListener(new OnItemClickListener() {                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is cast directly, so the adapter must hand out TocContent items; a
                    // null item does nothing.
                    TocContent content = (TocContent) _listView.getAdapter().getItem(position);
                    // only leaf entries navigate; entries with children expand instead
                    if (content != null && content.getChildren().size() == 0) {
                        _impl.goToLocation(content.getLocation());
                    }
                }
            }); 
        }});       
    }

    public void initColors() {
        // The list background is the item background with its saturation scaled by 0.8 (a grey
        // stays as it is); call again after changing _itemBackground.
        _listView.setBackgroundColor(ColorUtils.scaleSaturation(_itemBackground, 0.8f));
    }
    
    /**
     * One row: a horizontal strip with an expand handle, an optional square preview, and a title
     * and subtitle column. Both images load asynchronously through BitmapWrappers that call back
     * into this view, and reuse rebinds the row to another entry.
     */
    public class TocEntryView extends LinearLayout implements BitmapWrapper.BitmapWrapperListener {

        protected BitmapWrapper _previewWrapper, _handleWrapper;
        protected TextView _title, _subtitle;
        protected LinearLayout _contents;
        protected ImageView _preview, _handle;
        protected Drawable _backgroundDrawable;
        
        public TocEntryView(final Context context) {
            super(context);
                        
            final int padding = Pixels.convertDipsToPixels(context, 8);
            // The preview side is 48dp on phones and 64dp elsewhere; width equals height, so
            // previews are square.
            int previewHeight = Pixels.convertDipsToPixels(context, DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE ? 48 : 64);
            final int previewWidth = previewHeight;
            // Pressed rows show _activeBackground and all other states show _itemBackground. The
            // colors are read once here, so later changes to the fields do not reach this
            // drawable.
            _backgroundDrawable = new StateListDrawable() {{
                addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(_activeBackground));
                addState(StateSet.WILD_CARD, new ColorDrawable(_itemBackground));
            }};
            
            addView(_contents = new LinearLayout(context) {{
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setPadding(0, padding/2, 0, padding/2);
                // The row is at least the preview side tall, whether or not a preview is shown.
                setMinimumHeight(previewWidth);
                
                addView(_handle = new ImageView(context) {{
                    _handleWrapper = new BitmapWrapper(context, ResourceIds.DrawableIds.afau_popup_arrow_right, TocEntryView.this);
                    // The handle is four paddings wide (32dp), and -1 is MATCH_PARENT, so the
                    // centred arrow sits midway down the row.
                    setLayoutParams(new LinearLayout.LayoutParams(padding * 4, -1));
                    setScaleType(ScaleType.CENTER);
                    setPadding(padding, 0, padding, 0);
                    setColorFilter(_itemTextColor);
                }});
                
                addView(_preview = new ImageView(context) {{
                    _previewWrapper = new BitmapWrapper(context, TocEntryView.this);
                    setAdjustViewBounds(true);
                    setMaxWidth(previewWidth);
                    setLayoutParams(new LinearLayout.LayoutParams(previewWidth, -1));
                }});
                
                addView(new LinearLayout(getContext()) {{
                    setOrientation(VERTICAL);
                    setGravity(Gravity.CENTER_VERTICAL);
                    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    setPadding(padding, 0, padding, 0);
                    
                    addView(_title = new TextView(context) {{
                        setSingleLine();
                        setEllipsize(TextUtils.TruncateAt.END);
                    }});
                    
                    addView(_subtitle = new TextView(context) {{
                        setSingleLine();
                        setEllipsize(TextUtils.TruncateAt.END);
                        setPadding(padding, padding, 0, 0);
                    }});
                }});
            }});
        }
        
        /**
         * Binds the row to an entry. Each branch sets visibility, colors and background, so a
         * recycled row keeps nothing from the entry it showed before. position is the adapter
         * position, used to ask the TreeGlueAdapter whether the entry is expanded.
         */
        @SuppressWarnings({ "deprecation" })
        public void reuse(TocContent content, int position) {
            if (content.getChildren().size() > 0) {
                _handle.setVisibility(View.VISIBLE);
                
                // Expanded parents get the down arrow and a flat active background with no pressed
                // state. Collapsed parents get the right arrow and the shared state list drawable.
                if (((TreeGlueAdapter)_listView.getAdapter()).isExpanded(position)) {
                    _handleWrapper.reuse(ResourceIds.DrawableIds.afau_popup_arrow_down);
                    _contents.setBackgroundColor(_activeBackground);
                    _title.setTextColor(_activeTextColor);
                    _subtitle.setTextColor(_activeTextColor);
                    _handle.setColorFilter(_activeTextColor);
                } else {
                    _handleWrapper.reuse(ResourceIds.DrawableIds.afau_popup_arrow_right);
                    ViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
                    _title.setTextColor(_itemTextColor);
                    _subtitle.setTextColor(_itemTextColor);
                    _handle.setColorFilter(_itemTextColor);
                }
                
                _handleWrapper.load();
            } else {
                // INVISIBLE rather than GONE keeps the handle's width, so leaf titles line up with
                // those of parent rows; no arrow is loaded.
                _handle.setVisibility(View.INVISIBLE);
                ViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
                _title.setTextColor(_itemTextColor);
                _subtitle.setTextColor(_itemTextColor);
                _handle.setColorFilter(_itemTextColor);
            }
            
            // A null or empty preview is set to GONE, and the text column takes its width.
            if (!TextUtils.isEmpty(content.getPreview())) {
                _preview.setVisibility(View.VISIBLE);
                _previewWrapper.reuse(content.getPreview());
                _previewWrapper.load();
            } else {
                _preview.setVisibility(View.GONE);
            }
            
            _title.setText(content.getTitle());
            
            // With the subtitle GONE, the title alone centres vertically in the column.
            if (TextUtils.isEmpty(content.getSubTitle())) {
                _subtitle.setVisibility(View.GONE);
            } else {
                _subtitle.setVisibility(View.VISIBLE);
                _subtitle.setText(content.getSubTitle());
            }
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            if (wrapper == _previewWrapper) {
                _preview.setImageBitmap(bitmap);
                _preview.setColorFilter(null);
            } else if (wrapper == _handleWrapper) {
                _handle.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
            // A failed preview keeps whatever image it already shows and dims it with a
            // half-transparent black filter; handle failures change nothing.
            if (wrapper == _previewWrapper) {
                _preview.setColorFilter(0x80000000);
            }
        }
        
        @Override
        public String toString() {
            return _title.getText().toString();
        }
    }
}
