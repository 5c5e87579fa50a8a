package com.ralvavan.dp.reader.layoutelements.sublayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LESubLayoutTest {

	@Test
	public void theSubPagesAreShownAndReachedThroughAnchors() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LESubLayoutDescription description = new LESubLayoutDescription();
		description.setScrollDirection(LESubLayoutDescription.SCROLL_DIRECTION_HORIZONTAL);
		LESubLayoutPageDescription first = new LESubLayoutPageDescription();
		LESubLayoutPageDescription second = new LESubLayoutPageDescription();
		description.addPage(first);
		description.addPage(second);

		LESubLayout subLayout = (LESubLayout) LayoutElementFactoryRegistry.createElement(description, activity);
		final List<LESubLayout> shown = new ArrayList<LESubLayout>();
		subLayout.listenerList.add(LESubLayout.SubLayoutElementListener.class, new LESubLayout.SubLayoutElementListener() {
			public void trackSubPage(LESubLayout le) {
				shown.add(le);
			}
		});
		activity.setContentView(subLayout);
		subLayout.startLoading();
		layout(subLayout);

		assertSame(first, subLayout.getCurrentLayoutContainer().getPageModel());
		assertEquals(1, shown.size());

		Anchor anchor = new Anchor("second");
		anchor.setIndexInLayoutElement(1);
		subLayout.goToAnchor(anchor);
		layout(subLayout);

		assertSame(second, subLayout.getCurrentLayoutContainer().getPageModel());
		assertEquals(2, shown.size());
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 200);
	}
}
