package com.ralvavan.utils.widgets.galleryview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GalleryAbsSpinnerTest {

    private static final int ITEM_WIDTH = 100;

    private Activity activity;

    private GalleryAbsSpinner gallery;

    private final List<Integer> selectedChanges = new ArrayList<Integer>();

    private final List<Integer> validated = new ArrayList<Integer>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gallery = new GalleryAbsSpinner(activity);
        gallery.setAdapter(items(10, -1));
        gallery.addItemSelectedListener(new GalleryAbsSpinner.OnItemSelectedChangeListener() {
            @Override
            public void onItemSelectedChange(int position) {
                selectedChanges.add(position);
            }

            @Override
            public void onItemSelectedChangeInLayout(int position) {
            }

            @Override
            public void onItemValidated(int position) {
                validated.add(position);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(gallery, new FrameLayout.LayoutParams(3 * ITEM_WIDTH, ITEM_WIDTH));
        activity.setContentView(root);
        idle();
    }

    /**
     * Runs the main looper frame by frame for three seconds: a scroll posts itself again at each frame.
     */
    private void idle() {
        for (int frame = 0; frame < 3000 / 16; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int task = 0; task < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private int centerOfChildFor(int position) {
        View child = gallery.getChildAt(position - gallery.getmFirstPosition());
        return child.getLeft() + child.getWidth() / 2;
    }

    @Test
    public void selectionIsLaidOutAtTheCenterWithItsNeighbours() {
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(3 * ITEM_WIDTH / 2, centerOfChildFor(0));
        // nothing before the first item: only it and the next one fit
        assertEquals(2, gallery.getChildCount());

        gallery.setSelection(5);
        idle();

        assertEquals(5, gallery.getSelectedItemPosition());
        assertEquals(4, gallery.getmFirstPosition());
        assertEquals(3, gallery.getChildCount());
        assertEquals(3 * ITEM_WIDTH / 2, centerOfChildFor(5));
        assertTrue(gallery.getItemSelected().isSelected());
        assertTrue(selectedChanges.contains(5));
    }

    @Test
    public void keyScrollsToTheNextItemAndSelectsIt() {
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();

        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(3 * ITEM_WIDTH / 2, centerOfChildFor(1));
        // the scroll ends with the selected item validated
        assertTrue(validated.contains(1));
    }

    @Test
    public void lastItemClosesTheTrailingGapAndEndsTheScroll() {
        gallery.setSelection(9);
        idle();
        assertEquals(9, gallery.getSelectedItemPosition());
        // no gap is left after the last item: it goes to the right edge instead of the center
        assertEquals(7, gallery.getmFirstPosition());
        assertEquals(3 * ITEM_WIDTH, gallery.getChildAt(gallery.getChildCount() - 1).getRight());

        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();

        assertEquals(9, gallery.getSelectedItemPosition());
        assertEquals(5 * ITEM_WIDTH / 2, centerOfChildFor(9));
    }

    @Test
    public void anItemWithoutWidthIsLaidOutWithTheOthers() {
        // the middle item is an image not loaded yet: it wraps to no width
        gallery.setAdapter(items(3, 1));
        idle();

        assertEquals(3, gallery.getChildCount());
        assertEquals(0, gallery.getChildAt(1).getWidth());
        assertEquals(3 * ITEM_WIDTH / 2, centerOfChildFor(0));
    }

    /**
     * count square items of ITEM_WIDTH, but the one at position wrapped: an image not loaded yet,
     * wrapped to no width.
     */
    private static BaseAdapter items(final int count, final int wrapped) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = new ImageView(parent.getContext());
                view.setLayoutParams(new GalleryAbsSpinner.LayoutParams(position == wrapped ? ViewGroup.LayoutParams.WRAP_CONTENT : ITEM_WIDTH, ITEM_WIDTH));
                return view;
            }
        };
    }
}
