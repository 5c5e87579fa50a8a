/*
 * Checks the gallery end to end under Robolectric: a GalleryLayoutHelper built from an AVEGallery
 * orders its images by the selected category, GalleryActivity shows them in a GridView and starts
 * LEImageListFullScreenActivity with the tapped position, and the fullscreen list finishes when
 * there is nothing to show. The helper's fields are asserted after each activity acts, so the test
 * expects both activities to work on the state of the helper created first.
 */
package com.ralvavan.dp.reader.gallery;

import static com.ralvavan.dp.reader.ReaderActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGallerySort;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The gallery grid of a document, sorted by its first category, opening an image in the
 * fullscreen list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryActivityTest {

	/**
	 * Only the display name, which getPosition looks up, and the title, which the title sort is
	 * expected to order by, are set.
	 */
	private static LEImageDescription image(String name, String title) {
		LEImageDescription image = new LEImageDescription();
		image.setDisplayName(name);
		image.setDataTitle(title);
		return image;
	}

	@Test
	public void theGridFollowsTheCategoryAndOpensTheTappedImage() {
		// Images are added out of title order, so the sort has to move them: Arch comes before
		// Bridge, which puts b.jpg at position 1.
		AVEGallery gallery = new AVEGallery("/gallery");
		gallery.addImageDescription(image("b.jpg", "Bridge"));
		gallery.addImageDescription(image("a.jpg", "Arch"));
		AVEGallerySort byTitle = new AVEGallerySort();
		byTitle.setName("title");
		gallery.addSort(byTitle);

		GalleryLayoutHelper helper = GalleryLayoutHelper.create(RuntimeEnvironment.getApplication(), gallery);
		helper.selectCategory(helper.getCategories()[0]);
		assertEquals(1, helper.getPosition("b.jpg"));

		// a.jpg sits at position 0 after sorting, which is why selectedPosition reads 0 once the
		// activity is set up.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra(GalleryActivity.EXTRA_CURRENT_IMAGE, "a.jpg");
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
		GridView grid = find(activity.getWindow().getDecorView(), GridView.class);
		assertNotNull(grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(0, helper.selectedPosition);

		// Clicking position 1 (Bridge) should pass that position to the fullscreen activity and
		// move the helper's selection to it; the default of -1 makes a missing extra fail the
		// check.
		grid.performItemClick(null, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(LEImageListFullScreenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra(LEImageListFullScreenActivity.EXTRA_GALLERY_POSITION, -1));
		assertEquals(1, helper.selectedPosition);
		assertTrue(helper.initialized);
	}

	@Test
	public void theFullscreenListOfAnEmptyGalleryCloses() {
		GalleryLayoutHelper helper = GalleryLayoutHelper.create(RuntimeEnvironment.getApplication(), new AVEGallery("/gallery"));

		Intent start = new Intent(RuntimeEnvironment.getApplication(), LEImageListFullScreenActivity.class).putExtra(LEImageListFullScreenActivity.EXTRA_GALLERY_POSITION, 0);
		// The activity is expected to finish itself during create, since position 0 points at no
		// image, and to mark the helper as changed.
		LEImageListFullScreenActivity activity = Robolectric.buildActivity(LEImageListFullScreenActivity.class, start).create().destroy().get();
		assertTrue(activity.isFinishing());
		assertTrue(helper.changed);
	}
}
