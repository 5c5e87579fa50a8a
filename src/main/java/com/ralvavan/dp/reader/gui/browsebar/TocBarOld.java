/*
 * Adapts the table-of-contents panel to the browse-bar setup. Taps on leaf entries become
 * goToLocation calls on a BrowseBarListener with the boolean set to true, and null locations are
 * dropped. The tree is filled from the top-level children of the document's table of contents, and
 * the panel's colors can be taken from a menu bar description.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.ColorUtils;

public class TocBarOld extends TocView {

    protected TocBar.TocContentAdapter contentAdapter;
    
    public TocBarOld(Context context, AVEDocument document, final BrowseBar.BrowseBarListener listener) {
        super(context, new TocBar.TocBarImplementation() {            
            @Override
            public void goToLocation(ReaderLocation location) {
                if (location != null) {
                    listener.goToLocation(location, true);
                }
            }
        });
        
        contentAdapter = new TocBar.TocContentAdapter(context, this, document.getTocContent().getChildren());
        _listView.setTreeAdapter(contentAdapter);
    }
    
    
    public void setBackgroundFromDescription(MenuBarDescription menuBarDescription) {
        // Keeps the menu color's RGB and forces alpha to 0xC0 when translucent or 0xFF otherwise,
        // so 0x123456 becomes 0xC0123456. The text colors come from the last TOC-type item; with
        // none, they stay as they were.
        _itemBackground = menuBarDescription.getColor() & 0x00FFFFFF | (menuBarDescription.isTranslucent() ? 0xC0000000 : 0xFF000000);
        _activeBackground = ColorUtils.scaleSaturation(_itemBackground, 0.75f);
        
        for (MenuBarItemDescription item : menuBarDescription.getItems()) {
            if (item.getType() == MenuBarItemDescription.TYPE_TOC) {
                _itemTextColor = item.getTextColor();
                _activeTextColor = ColorUtils.scaleSaturation(_itemTextColor, 0.75f);
            }
        }
        
        // Pushes the derived list background onto the list itself.
        initColors();
    }
}
