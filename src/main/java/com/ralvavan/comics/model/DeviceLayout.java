/*
 * Lists the pages laid out for one device type in document order and navigates them by page id.
 * nextPage and previousPage find the page with findPage, then step one place in the vector,
 * returning null past either end or for an unknown id.
 */
package com.ralvavan.comics.model;

import java.util.Vector;

public final class DeviceLayout {

    Vector<Page2> pages = new Vector<Page2>();

    // Returns the last page whose id matches
    public final Page2 findPage(String pageId) {
        Page2 found = null;
        for (Page2 p : pages) {
            if (p.pageId.equalsIgnoreCase(pageId)) {
                found = p;
            }
        }
        return found;
    }

    /**
     * Returns null for an empty layout, where firstElement would throw.
     */
    public final Page2 firstPage() {
        return pages.size() > 0 ? pages.firstElement() : null;
    }

    public final Page2 nextPage(String pageId) {
        Page2 p = findPage(pageId);
        if (p != null) {
            // With three pages, the last one gives i = 3, which is not below size 3, so the result
            // is null.
            int i = pages.indexOf(p) + 1;
            return i < pages.size() ? pages.elementAt(i) : null;
        }
        return null;
    }

    public final Page2 previousPage(String pageId) {
        Page2 p = findPage(pageId);
        if (p != null) {
            int i = pages.indexOf(p) - 1;
            return i >= 0 ? pages.elementAt(i) : null;
        }
        return null;
    }

}
