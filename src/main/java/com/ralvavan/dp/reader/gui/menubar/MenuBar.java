/*
 * Builds a horizontal menu bar from a MenuBarDescription and turns taps on its items into
 * MenuBarListener.onMenuAction calls. The constructor stores the description and listeners, then
 * calls buildUI. buildUI creates one view per item through createButtonForItem, createLabelForItem
 * or the CreateMenuItemListener, and stacks a touch-forwarding overlay on top of the row. In
 * dropdown layout only close, label, page label and spacer items stay on the bar; the others go
 * into a PopupMenu whose item ids are the item types, and onMenuItemClick maps those ids back to
 * descriptions. Page labels are kept in a list so refreshDisplayedPage can update their text, and
 * the host places the bar with createLayoutParams.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.ReaderFlags;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.widgets.RemoveableFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MenuBar extends RemoveableFrameLayout implements OnClickListener, OnMenuItemClickListener {

    /**
     * Source of the bar type, items, colour, height and position; read by buildUI,
     * buildDropDownList, onMenuItemClick and createLayoutParams.
     */
    private MenuBarDescription _menuBarDescription;

    /**
     * Receives item actions and supplies page label text. When it is null, taps do nothing, the
     * custom background image is skipped and image buttons show no bitmap.
     */
    private MenuBarListener _menuBarListener;

    /**
     * Supplies the views for bookmark, note and bookmark/notes list items, and the hidden print
     * and email views in dropdown layout; it is asked for a view by item type.
     */
    private CreateMenuItemListener _createMenuItemListener;

    /**
     * Popup holding the items moved off the bar in dropdown layout; created by buildDropDownList
     * and left null in other layouts.
     */
    private PopupMenu _menu;

    /**
     * Image that opens _menu when tapped; also passed as the selected view for actions chosen from
     * the popup.
     */
    private ImageView _anchorPopupMenu;

    /**
     * One of the LayoutType values; it decides which items stay on the bar and whether a button
     * may use an image.
     */
    private int _currentLayoutType = LayoutType.LAYOUT_DEFAULT;

    /**
     * Last colour applied by setBackgroundMenuColor, alpha included; returned by getBgColorTrans.
     */
    private int _bgColorTrans;

    /**
     * Every page label TextView created by buildUI, so their text can be refreshed without
     * searching the view tree.
     */
    private ArrayList<TextView> _pagelabels;

    /**
     * Horizontal padding of 8 dp, converted to pixels, applied to each button and to the popup
     * anchor.
     */
    private int _paddingItem;

    /**
     * Listener notified of touch events on the menu bar overlay.
     */
    private View.OnTouchListener _activityListener;

    /**
     * Values for the layoutType constructor argument. Only LAYOUT_DEFAULT and LAYOUT_DROPDOWN are
     * tested in this class, so any other value acts as a layout that is neither default nor
     * dropdown.
     */
    public static final class LayoutType {
        public final static int LAYOUT_DEFAULT = 1;
        public final static int LAYOUT_ALTERNATE = 2;
        public final static int LAYOUT_DROPDOWN = 3;
    }

    /**
     * Callback the bar reports to. onMenuAction gets the tapped view, the item type and its
     * action; getPageLabelDisplay returns the text for page labels, and a null return leaves them
     * unchanged.
     */
    public interface MenuBarListener extends EventListener {
        void onMenuAction(View selectedView, int menuBarItemType, AveActionDescription aveAction);

        String getPageLabelDisplay();
    }

    /**
     * Factory for views the bar does not build itself. createView receives an item type and may
     * return null, in which case nothing is added for that item.
     */
    public interface CreateMenuItemListener extends EventListener {
        View createView(int id);
    }

    /**
     * Every field the UI depends on is set before buildUI runs, because buildUI reads the
     * description, listeners, layout type and padding straight away.
     */
    public MenuBar(Context context, int layoutType, MenuBarDescription menuBarDescription, MenuBarListener menuBarListener, CreateMenuItemListener createMenuItemListener, boolean isRTL) {
        super(context);
        _currentLayoutType = layoutType;
        _paddingItem = Pixels.convertDipsToPixels(getContext(), 8);
        _menuBarDescription = menuBarDescription;
        _menuBarListener = menuBarListener;
        _createMenuItemListener = createMenuItemListener;
        _pagelabels = new ArrayList<TextView>();

        buildUI(isRTL);
    }

    /**
     * Affects only later builds and popup clicks; views already on the bar are not replaced.
     */
    public void setCreateMenuItemListener(CreateMenuItemListener createMenuItemListener) {
        _createMenuItemListener = createMenuItemListener;
    }

    /**
     * Build the user interface of the menuBar.
     */
    @SuppressWarnings("deprecation")
    protected void buildUI(boolean isRTL) {
        // Clearing first lets buildUI run again without stacking a second row and a second
        // overlay.
        removeAllViews();

        // Bar type 2 gets only a transparent background and no children; every other type builds
        // the item row.
        if (_menuBarDescription.getBarType() == 2) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            LinearLayout linearMenuBarItem = null;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            // The overlay sits above the item row. It reports each touch to _activityListener and
            // returns false, so the touch still reaches the buttons underneath and, if none of
            // them takes it, MenuBar.onTouchEvent.
            frameLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (_activityListener != null) {
                        _activityListener.onTouch(v, event);
                    }
                    /** Send event to the reader */
                    return false;
                }
            });

            linearMenuBarItem = new LinearLayout(getContext());
            linearMenuBarItem.setLayoutParams(layoutParams);
            linearMenuBarItem.setOrientation(LinearLayout.HORIZONTAL);

            // A custom background image is decoded only when both a path and a listener are
            // present. Otherwise bar types other than 0 fall back to the default bar drawable, and
            // type 0 gets no row background.
            if (!TextUtils.isEmpty(_menuBarDescription.getBackgroundImageFilePath()) && _menuBarListener != null) {
                String imagePath = _menuBarDescription.getBackgroundImageFilePath();
                linearMenuBarItem.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), imagePath)));
            } else {
                if (_menuBarDescription.getBarType() != 0)
                    linearMenuBarItem.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_bg_menu_bar_v2);
            }

            List<MenuBarItemDescription> items = _menuBarDescription.getItems();
            // With debug on, an extra item of type -1337 is appended to the list from getItems,
            // and the switch below builds it like the items from the description.
            if (ReaderFlags.debugEnabled) {
                MenuBarItemDescription test = new MenuBarItemDescription();
                test.setType(-1337);
                items.add(test);
            }
            // Reversing the item order lets a left-to-right LinearLayout show the items right to
            // left, with the first described item at the right edge.
            if (isRTL)
                Collections.reverse(items);
            for (MenuBarItemDescription menuBarItemDescription : items) {
                // In dropdown layout only close, flexible space, label and page label items are
                // built on the bar; buildDropDownList puts the rest into the popup.
                if (_currentLayoutType == LayoutType.LAYOUT_DROPDOWN && menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_CLOSE
                        && menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_FLEXIBLE_SPACE && menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_LABEL
                        && menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_PAGE_LABEL) {
                    continue;
                }

                View menuItem = null;

                // Most types become image or text buttons and the two label types become
                // TextViews. Bookmark, note and bookmark/notes list views come from the
                // CreateMenuItemListener. Unknown types are logged and skipped, because menuItem
                // stays null.
                switch (menuBarItemDescription.getType()) {
                    case MenuBarItemDescription.SPECIAL_TYPE_DEBUG:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_CLOSE:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_SETTINGS:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_HELP:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_BROWSER:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_ABIG:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_ASMALL:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_SUMMARY:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_LABEL:
                        menuItem = createLabelForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_PAGE_LABEL:
                        menuItem = createLabelForItem(menuBarItemDescription);
                        _pagelabels.add((TextView) menuItem);
                        break;
                    case MenuBarItemDescription.TYPE_ACTION:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_BOOKMARK:
                        // A null listener or a null returned view leaves menuItem null, so the
                        // item does not appear on the bar.
                        if (_createMenuItemListener != null) {
                            menuItem = _createMenuItemListener.createView(menuBarItemDescription.getType());
                            if (menuItem != null) {
                                setParamsForMenuBarItem(menuItem);
                            }
                        }
                        break;
                    case MenuBarItemDescription.TYPE_NOTE:
                        if (_createMenuItemListener != null) {
                            menuItem = _createMenuItemListener.createView(menuBarItemDescription.getType());
                            if (menuItem != null) {
                                setParamsForMenuBarItem(menuItem);
                            }
                        }
                        break;
                    case MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES:
                        if (_createMenuItemListener != null) {
                            menuItem = _createMenuItemListener.createView(menuBarItemDescription.getType());
                            if (menuItem != null) {
                                setParamsForMenuBarItem(menuItem);
                            }
                        }
                        break;
                    case MenuBarItemDescription.TYPE_SHOW_ALL_PAGES:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_SEARCH:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_GALLERY:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_TOC:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_ZOOM_OUT_TEXT:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_ZOOM_IN_TEXT:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_SCREENSHOT:
                        menuItem = createButtonForItem(menuBarItemDescription);
                        break;
                    case MenuBarItemDescription.TYPE_FLEXIBLE_SPACE:
                        // flexible spacer taking the remaining width
                        menuItem = new View(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        menuItem.setLayoutParams(params);
                        break;
                    default:
                        Log.w("MenuBar", "Unknown menu item type : " + menuBarItemDescription.getType());
                        break;
                }

                // Android refuses to add a view that already has a parent, so a view the listener
                // returns while it is still attached elsewhere is skipped instead of added.
                if (menuItem != null && menuItem.getParent() == null) {
                    linearMenuBarItem.addView(menuItem);
                }
            }

            // In the dropdown layout, types 11 to 13 never reach the bar (see the filter above),
            // yet onMenuItemClick calls performClick on views created for them. The print (12) and
            // email (13) views are added here, invisible and right-aligned, so they exist in the
            // hierarchy. Each view is added only when _createMenuItemListener is set and returns
            // it.
            if (_currentLayoutType == LayoutType.LAYOUT_DROPDOWN) {
                // The popup anchor is added last, so it sits at the far end of the row after every
                // kept item and spacer.
                linearMenuBarItem.addView(buildDropDownList());
                View printView = _createMenuItemListener != null ? _createMenuItemListener.createView(12) : null;
                if (printView != null) {
                    printView.setVisibility(INVISIBLE);
                    FrameLayout.LayoutParams printParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    printParams.gravity = Gravity.RIGHT;
                    printView.setLayoutParams(printParams);
                    if (printView.getParent() == null) {
                        addView(printView);
                    }
                }
                View emailView = _createMenuItemListener != null ? _createMenuItemListener.createView(13) : null;
                if (emailView != null) {
                    emailView.setVisibility(INVISIBLE);
                    FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    messageParams.gravity = Gravity.RIGHT;
                    emailView.setLayoutParams(messageParams);
                    if (emailView.getParent() == null) {
                        addView(emailView);
                    }
                }
            }
            // The overlay is added after the row, so it is drawn above it and is offered touches
            // first.
            addView(linearMenuBarItem);
            addView(frameLayout);

            // Only the RGB parts of the description colour are used; setBackgroundMenuColor
            // supplies its own alpha.
            int colorR = Color.red(_menuBarDescription.getColor());
            int colorG = Color.green(_menuBarDescription.getColor());
            int colorB = Color.blue(_menuBarDescription.getColor());

            setBackgroundMenuColor(colorR, colorG, colorB);
        }

    }

    /**
     * Creates the anchor image that opens the popup, fills the popup with every item not kept on
     * the bar, and returns the anchor for buildUI to place. Each call replaces _menu and
     * _anchorPopupMenu.
     */
    protected View buildDropDownList() {
        _anchorPopupMenu = new ImageView(getContext());
        _anchorPopupMenu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _anchorPopupMenu.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _anchorPopupMenu.setImageResource(ResourceIds.DrawableIds.afdpreader_menubar_spinner_menu_v2);
        _anchorPopupMenu.setScaleType(ScaleType.FIT_CENTER);
        _anchorPopupMenu.setPadding(_paddingItem, 0, _paddingItem, 0);
        // The anchor gets the same layout parameters as the other bar items, so it lines up with
        // them.
        setParamsForMenuBarItem(_anchorPopupMenu);

        // Anchoring the popup to the image makes it open next to that image.
        _menu = new PopupMenu(getContext(), _anchorPopupMenu);

        for (MenuBarItemDescription menuBarItemDescription : _menuBarDescription.getItems()) {
            if (menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_FLEXIBLE_SPACE
                    && menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_CLOSE
                    && menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_LABEL
                    && menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_PAGE_LABEL) {
                String title = "";
                // The item's own title is used first, then the default title for its type; an item
                // with neither is left out of the popup.
                if (!TextUtils.isEmpty(menuBarItemDescription.getTitle())) {
                    title = menuBarItemDescription.getTitle();
                } else {
                    title = menuBarItemDescription.getDefaultTitle(getContext());
                }
                if (!TextUtils.isEmpty(title)) {
                    // The item type is used as the menu item id so onMenuItemClick can find the
                    // description again. All entries share order 0, so they keep insertion order.
                    _menu.getMenu().add(Menu.NONE, menuBarItemDescription.getType(), 0, title);
                }
            }
        }

        _menu.setOnMenuItemClickListener(this);

        _anchorPopupMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _menu.show();
            }
        });
        return _anchorPopupMenu;
    }

    /**
     * Calling super keeps normal view handling, while returning true always consumes the touch, so
     * touches on empty parts of the bar are not passed to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        return true;
    }

    /**
     * Refreshes the page labels of the menuBar.
     */
    public void isAtArticle(int countArticle) {
        refreshDisplayedPage();
    }

    private void refreshDisplayedPage() {
        // Each page label gets the same text. When the listener is null or returns null, labels
        // keep their current text; getPageLabelDisplay is called twice per label, once to test and
        // once to set.
        for (int i = 0; i < _pagelabels.size(); i++) {
            TextView currentLabel = _pagelabels.get(i);
            if (_menuBarListener != null && _menuBarListener.getPageLabelDisplay() != null) {
                currentLabel.setText(_menuBarListener.getPageLabelDisplay());
            }
        }
    }

    /**
     * Shared layout for bar children: wrap-content width, full bar height, vertical centring and 3
     * dp margins on all sides, so buttons, listener views and the anchor line up.
     */
    private void setParamsForMenuBarItem(View child) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        int marginMenuDisplayTop = Pixels.convertDipsToPixels(getContext(), 3);
        linearParams.setMargins(marginMenuDisplayTop, marginMenuDisplayTop, marginMenuDisplayTop, marginMenuDisplayTop);
        child.setLayoutParams(linearParams);
    }

    /**
     * Generate a textview showing the title of the given item.
     */
    private TextView createLabelForItem(MenuBarItemDescription menuBarItemDescription) {
        TextView textView = new TextView(getContext());

        LinearLayout.LayoutParams linearParamsForText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int marginMenuDisplayTop = Pixels.convertDipsToPixels(getContext(), 3);
        linearParamsForText.setMargins(marginMenuDisplayTop, marginMenuDisplayTop, marginMenuDisplayTop, marginMenuDisplayTop);

        textView.setLayoutParams(linearParamsForText);

        // align the text label at center
        textView.setGravity(Gravity.CENTER);

        // bold effect for the text label
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        // Text colour comes from the item. Size 16 uses the TextView default unit, scaled pixels,
        // and a long title is cut with an ellipsis on a single line.
        textView.setTextColor(menuBarItemDescription.getTextColor());
        textView.setTextSize(16);
        textView.setSingleLine(true);
        textView.setEllipsize(TruncateAt.END);
        int pixelPadding = Pixels.convertDipsToPixels(getContext(), 3);
        textView.setPadding(pixelPadding, 0, pixelPadding, 0);

        String text = "";
        // Both label types show the description title unchanged; any other type gets empty text.
        switch (menuBarItemDescription.getType()) {
            case MenuBarItemDescription.TYPE_LABEL:
                text = menuBarItemDescription.getTitle();
                break;
            case MenuBarItemDescription.TYPE_PAGE_LABEL:
                text = menuBarItemDescription.getTitle();
                break;
            default:
                break;
        }
        textView.setText(text);
        return textView;
    }

    /**
     * Generate an image button, or a text button when no image is available, for the given item.
     */
    private View createButtonForItem(MenuBarItemDescription menuBarItemDescription) {
        // Chooses between an ImageView and a text Button. An image is used only when one can be
        // decoded, and isSetBackground turns false when the packaged fallback image is used, so
        // that image keeps no button background.
        Bitmap defaultImage = null;
        View item = null;
        boolean isSetBackground = true;

        // True when the layout is LAYOUT_DEFAULT, or when the item has a default image resource.
        // For example, in dropdown layout an item whose resource id is -1 never tries for an image
        // and becomes a text button.
        if (menuBarItemDescription.getDefautImageResourceId() != -1 && _currentLayoutType != LayoutType.LAYOUT_DEFAULT || _currentLayoutType == LayoutType.LAYOUT_DEFAULT) {
            String imagePath = menuBarItemDescription.getImageFilePath();

            // The packaged image is tried only after a non-empty path fails to decode. With an
            // empty path no image is tried at all, and the item becomes a text button.
            if (!TextUtils.isEmpty(imagePath)) {
                defaultImage = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), imagePath);
                if (defaultImage == null && menuBarItemDescription.getDefautImageResourceId() != -1) {
                    defaultImage = BitmapFactory.decodeResource(getContext().getResources(), menuBarItemDescription.getDefautImageResourceId());
                    isSetBackground = false;
                }
            }
        }

        if (defaultImage != null) {
            item = new ImageView(getContext());
            // Keeps image buttons at least 50 dp wide, even for narrow bitmaps.
            item.setMinimumWidth(Pixels.convertDipsToPixels(getContext(), 50));
            ((ImageView) item).setScaleType(ScaleType.CENTER_INSIDE);
            // Without a listener the ImageView is still created, sized and clickable, but it shows
            // no bitmap.
            if (_menuBarListener != null) {
                ((ImageView) item).setImageBitmap(defaultImage);
            }
        } else {
            item = new Button(getContext());
            ((Button) item).setGravity(Gravity.CENTER);
            ((Button) item).setSingleLine(true);
            ((Button) item).setEllipsize(TruncateAt.END);
            ((Button) item).setTextColor(menuBarItemDescription.getTextColor());

            // Same title rule as the popup: the item's own title first, the default title for its
            // type otherwise.
            if (!TextUtils.isEmpty(menuBarItemDescription.getTitle())) {
                ((Button) item).setText(menuBarItemDescription.getTitle());
            } else {
                ((Button) item).setText(menuBarItemDescription.getDefaultTitle(getContext()));
            }
        }

        // Image and text buttons both send taps to onClick, which reads the description from the
        // tag set below.
        item.setOnClickListener(this);
        item.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        setParamsForMenuBarItem(item);
        item.setPadding(_paddingItem, 0, _paddingItem, 0);

        // Background order: a decodable custom background file is used; if that file fails to
        // decode the item gets no new background; with no path at all, the default button drawable
        // is used.
        if (isSetBackground) {
            if (menuBarItemDescription.getBackgroundFilePath() != null) {
                Bitmap background = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), menuBarItemDescription.getBackgroundFilePath());
                if (background != null) {
                    Drawable backgroundDrawable = null;
                    // A path containing ".9." marks a nine-patch, but its stretch data is used
                    // only when the decoded bitmap carries a valid chunk; otherwise the bitmap is
                    // drawn plainly. The empty Rect gives zero padding.
                    if (menuBarItemDescription.getBackgroundFilePath().contains(".9.")) {
                        byte[] chunk = background.getNinePatchChunk();
                        if (NinePatch.isNinePatchChunk(chunk)) {
                            backgroundDrawable = new NinePatchDrawable(getResources(), background, chunk, new Rect(), null);
                        } else {
                            backgroundDrawable = new BitmapDrawable(getResources(), background);
                        }
                    } else {
                        backgroundDrawable = new BitmapDrawable(getResources(), background);
                    }
                    ViewUtils.setBackgroundDrawable(item, backgroundDrawable);
                }
            } else {
                item.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_menu_bar_button);
            }
        }
        // onClick relies on this tag to know which item was tapped; views without it are ignored.
        item.setTag(menuBarItemDescription);
        return item;
    }

    /**
     * Create a set of LayoutParams for the current menuBar, with logically height and position.
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        // Full width; the height comes from the description, converted from dp to pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(getContext(), _menuBarDescription.getHeight()));

        // Position 0 docks the bar at the bottom and 1 at the top; any other value leaves the
        // gravity unset.
        if (_menuBarDescription.getPosition() == 0) {
            params.gravity = Gravity.BOTTOM;
        } else if (_menuBarDescription.getPosition() == 1) {
            params.gravity = Gravity.TOP;
        }
        return params;
    }

    public void setBackgroundMenuColor(int colorR, int colorG, int colorB) {
        // Translucent bars use alpha 192 of 255, about 75 percent opacity. For example, RGB 0x33,
        // 0x66, 0x99 becomes 0xC0336699 when translucent and 0xFF336699 when opaque.
        int translucentValue;
        if (_menuBarDescription.isTranslucent())
            translucentValue = 192;
        else
            translucentValue = 255;
        // The colour is stored before it is applied, so getBgColorTrans returns exactly what is
        // shown.
        _bgColorTrans = Color.argb(translucentValue, colorR, colorG, colorB);
        setBackgroundColor(_bgColorTrans);
    }

    @Override
    public void onClick(View v) {
        // Only views built by createButtonForItem carry a MenuBarItemDescription tag; taps on any
        // other view registered here are ignored.
        if (v.getTag() instanceof MenuBarItemDescription) {
            MenuBarItemDescription currentMenuBarItem = (MenuBarItemDescription) v.getTag();
            performOnAction(currentMenuBarItem, v);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Finds the first description whose type equals the popup item id, so if two items share a
        // type, the first one handles the tap.
        for (MenuBarItemDescription menuBarItemDescription : _menuBarDescription.getItems()) {
            if (menuBarItemDescription.getType() == item.getItemId()) {
                // These three types are handled by asking the CreateMenuItemListener for their
                // view and clicking it, so they act as if their own bar view were tapped. Other
                // types go to performOnAction with the anchor as the selected view.
                if (menuBarItemDescription.getType() == MenuBarItemDescription.TYPE_NOTE
                        || menuBarItemDescription.getType() == MenuBarItemDescription.TYPE_BOOKMARK
                        || menuBarItemDescription.getType() == MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES) {
                    if (_createMenuItemListener != null) {
                        _createMenuItemListener.createView(menuBarItemDescription.getType()).performClick();
                    }
                } else
                    performOnAction(menuBarItemDescription, _anchorPopupMenu);

                // Returning true marks the popup click as handled; false is returned only when no
                // item matches the id.
                return true;
            }
        }
        return false;
    }

    public void setMenuBarListener(MenuBarListener listener) {
        _menuBarListener = listener;
    }

    /**
     * Forwards the item's type and action to the listener together with the view it came from;
     * does nothing when there is no listener.
     */
    public void performOnAction(MenuBarItemDescription menuBarItem, View view) {
        if (_menuBarListener != null) {
            _menuBarListener.onMenuAction(view, menuBarItem.getType(), menuBarItem.getAveAction());
        }
    }

    /**
     * Set a listener notified of touch events on the menubar. Null if we want to remove such a listener.
     */
    public void setOnActivityListener(View.OnTouchListener activityListener) {
        // Read on every overlay touch, so a change takes effect immediately without rebuilding the
        // bar.
        this._activityListener = activityListener;
    }

    /**
     * Zero until setBackgroundMenuColor runs; buildUI calls it for every bar type except 2.
     */
    public int getBgColorTrans() {
        return _bgColorTrans;
    }

    /**
     * Returns the height value from the description as is, not the pixel height that
     * createLayoutParams computes.
     */
    public int getMenuBarHeight() {
        return _menuBarDescription.getHeight();
    }

}
