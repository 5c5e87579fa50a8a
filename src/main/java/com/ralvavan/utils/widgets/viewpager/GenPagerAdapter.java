package com.ralvavan.utils.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Using this class you can implement a ViewPager without implements a real PagerAdapater for the ViewPager.<br>
 * GenPagerAdapter is a generic class which instantiate a new instance with the constructor Class(Context) of the passed View class each time when a new
 * item is requested by the ViewPager.<br>
 * <p/>
 * <b>ONE image of a view which need to be the same size as the ViewPager itself,</b> is the structure of a view which can be added in a ViewPager.
 * <p/>
 * The view added in a ViewPager through your GenPagerAdapter need to implements PagerItemListener which can store the no-UI model.
 * <i>Be aware that implementing this interface means having a constructor with unique parameter a Context.</i>
 */
public class GenPagerAdapter<T> extends PagerAdapter
{
    protected Context _context;
    protected List<T> _dataItems;
    protected Class<?> _classItem;

    /**
     * This constructor allow you to initialize the GenPagerAdapter with a Context, a List<Object> and a Class.
     *
     * @param context  The Context base
     * @param items    The items which have to be the model to update on the view of the ViewPager
     * @param classItem The View class instantiated for each item
     */
    public GenPagerAdapter(final Context context, final List<T> items, Class<?> classItem)
    {
        _context = context;
        _dataItems = items;
        _classItem = classItem;
    }

    @Override
    public int getItemPosition(Object object)
    {
        ///Return POSITION_NONE so the pager recreates its views when the data set changes.
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        // Each list element gives one page, so an empty list gives an empty pager.
        return _dataItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The view itself is the key object returned by instantiateItem, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(View collection, int position)
    {
        T model = null;
        View view = null;
        ///Retrieve the current element.
        model = _dataItems.get(position);
        try
        {
            Constructor<?> constructor;
            constructor = _classItem.getConstructor(Context.class);
            // The class must be a View with a public constructor taking only a Context;
            // getConstructor finds no other form, and any failure here returns null to the pager.
            view = (View) constructor.newInstance(_context);
        } catch (Exception e)
        {
            // The view stays null and no item is added.
        }

        if (view != null)
        {
            // The tag records the position the view was created for.
            view.setTag(Integer.valueOf(position));
            ((ViewPager) collection).addView(view);
            // The view is added before its model is set, so the pager holds it even if updateModel
            // throws.
            updateModel(view, model);
        }

        return (view);
    }

    /**
     * Passes the model to the view, which must implement PagerItemListener.
     *
     * @param view  The view created for the item
     * @param model The model of the item
     */
    private void updateModel(View view, T model)
    {
        if (view instanceof PagerItemListener<?>)
        {
            PagerItemListener<T> listener = (PagerItemListener<T>) view;
            listener.updateModel(model);
        } else
        {
            // A view that does not implement PagerItemListener fails loudly instead of showing an
            // empty page.
            throw new ClassFormatError(view.getClass().getName() + " is not supported in GenPagerAdapter.");
        }
    }

    @Override
    public void destroyItem(View collection, int position, Object view)
    {
        ((ViewPager) collection).removeView((View) view);
    }
}
