/*
 * Holds the settings of a StackBar browse bar: item image size, gap between items, gap between
 * pages, bar position and scroll deceleration. The positions and decelerations are plain int codes
 * taken from the constants below. Each setter stores its value as given, with no range check, and
 * each getter returns it unchanged.
 */
package com.ralvavan.dp.reader.model.gui;

/**
 * Definition of a StackBar browse bar.
 *
 */
public class StackBarDescription extends BrowseBarDescription
    {
    /**
     * Codes for _barPosition, passed to setBarPosition and read back by getBarPosition; any other
     * int is stored as well.
     */
    public static final int BAR_POSITION_BOTTOM = 0;
    public static final int BAR_POSITION_TOP = 1;

    /**
     * Codes for _scrollDeceleration, matching the "fast (0) or slow (1)" note on that field.
     */
    public static final int SCROL_DECELERATION_FAST = 0;
    public static final int SCROL_DECELERATION_SLOW = 1;

    /** width of item image*/
    private int _articleWidth;

    /** height of item image*/
    private int _articleHeight;

    /**Spacing between items*/
    private int _articleGap;

    /**Page spacing*/
    private int _pageGap;

    /** Indicate where the view should be placed (BAR_POSITION_BOTTOM or BAR_POSITION_TOP)*/
    private int _barPosition;

    /**Scroll deceleration: fast (0) or slow (1).*/
    private int _scrollDeceleration;

    public int getArticleWidth()
        {
        return _articleWidth;
        }
    public void setArticleWidth(int width)
        {
        _articleWidth = width;
        }
    public int getArticleHeight()
        {
        return _articleHeight;
        }
    public void setArticleHeight(int height)
        {
        _articleHeight = height;
        }

    public int getArticleGap()
        {
        return _articleGap;
        }
    public void setArticleGap(int articleGap)
        {
        this._articleGap = articleGap;
        }

    public int getPageGap()
        {
        return _pageGap;
        }
    public void setPageGap(int pageGap)
        {
        this._pageGap = pageGap;
        }

    public int getBarPosition()
        {
        return _barPosition;
        }
    public void setBarPosition(int barPosition)
        {
        _barPosition = barPosition;
        }

    public int getScrollDeceleration()
        {
        return _scrollDeceleration;
        }
    public void setScrollDeceleration(int scrollDeceleration)
        {
        this._scrollDeceleration = scrollDeceleration;
        }
    }
