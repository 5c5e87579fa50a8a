package com.ralvavan.utils.widgets.viewpager;

/**
 * A page view of a {@link GenPagerAdapter}: it shows the model of its item.
 * 
 * @param <T>
 *            type of the model
 */
public interface PagerItemListener<T> {

    /**
     * Shows the model of the page.
     */
    void updateModel(T model);
}
