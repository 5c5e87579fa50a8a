package com.ralvavan.playerscreen.pagesview;

/**
 * This final class is a model for storing the various properties of a page, to
 * be displayed within the app.
 */
public final class PageModel
{
    /**
     * The page id that onItemClick reports to the selection listener.
     */
    String pageId;
    /**
     * The label of the page
     */
    String label;
    /**
     * The image path
     */
    String imagePath;

    /**
     * Constructor
     * @param id
     * @param url
     * @param label
     */
    public PageModel(String id, String url, String label)
    {
        this.pageId = id;
        this.imagePath = url;
        this.label = label;
    }

}
