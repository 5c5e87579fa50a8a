/*
 * Drives selection updates: updateSelection asks the registered hit testers for an index at the
 * touch point, changes the given range by mode and side, runs every adjuster over it and refreshes
 * its text. The built-in pageAt tester is registered first, so finders added later are consulted
 * only when it returns a negative index.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class SelectionManager implements SelectionController {

	private SelectionEnvironment environment;
	private SelectionRange listener;
	private List<SelectionCallback2> adjusters;
	private List<HitTester> finders;

	public SelectionManager(SelectionEnvironment environment) {

		this.environment = environment;

		this.listener = null;
		this.adjusters = new ArrayList<SelectionCallback2>();
		this.finders = new ArrayList<HitTester>();

		// Keep the range ordered when the moved side passes the other one.
		this.adjusters.add(new SelectionCallback2() {

			@Override
			public final void select(int type, TextRange2 range, int side, SelectionEnvironment environment) {

				if (range == null)
					return;

				// Example: moving START leaves page 10 and length 7, so the end is set to 10 and
				// the range stays ordered.
				if (side == SelectionController.Side.START && range.getLength() < range.getPage())
					range.setEnd(range.getPage());

				if (side == SelectionController.Side.END && range.getPage() > range.getLength())
					range.setStart(range.getLength());
			}
		});

		this.finders.add(new HitTester() {
			@Override
			public final int hitTest(TextRange2 range, PointF point, int side, SelectionEnvironment environment) {
				return environment.pageAt(new PointF(point.x, point.y));
			}
		});
	}

	@Override
	public final void setListener(SelectionRange executor) {
		listener = executor;
	}

	@Override
	public final void addFinder(HitTester finder) {
		this.finders.add(finder);
	}

	@Override
	public final TextRange2 updateSelection(int type, PointF touchPoint, TextRange2 range, int side) {

		// A negative hit leaves the range untouched, so a null range comes back as null.
		int pageIndex = hitTest(range, touchPoint, side, environment);

		if (pageIndex >= 0) {

			// Use the whole range found at the hit position.
			if (type == SelectionController.Mode.ADJUST) {
				if (range == null) {
					range = environment.getRange(pageIndex);
				} else {
					TextRange2 pageRange = environment.getRange(pageIndex);
					// A START move sets the end from the hit range's getLength(); an END move sets
					// the start from its getPage().
					if (side == Side.START) {
						range.setEnd(pageRange.getLength());
					} else {
						range.setStart(pageRange.getPage());
					}
				}
			}
			// Use the single hit position.
			else {

				// New selection.
				if (range == null) {
					range = new TextRange(pageIndex, pageIndex, environment.getPageText(pageIndex, 1));
				}
				else if (side == Side.START) {
					range.setEnd(pageIndex);
				}
				else {
					range.setStart(pageIndex);
				}
			}

			// Beautify range.
			if (range != null) {

				select(type, range, side, environment);

				// Text is reread after the adjusters run so it matches the final bounds; the range
				// is changed in place and also returned.
				String text = environment.getPageText(range.getPage(), range.getOffset());
				range.setText(text);
			}
		}

		return range;
	}

	@Override
	public final void select(int type, TextRange2 range, int side, SelectionEnvironment environment) {
		for (SelectionCallback2 adjuster : adjusters) {
			adjuster.select(type, range, side, environment);
		}
	}

	@Override
	public final int hitTest(TextRange2 range, PointF point, int side, SelectionEnvironment env) {

		// Finders are tried in insertion order and the first non-negative index wins.
		for (HitTester finder : finders) {

			int page = finder.hitTest(range, point, side, env);

			if (page >= 0) {
				return page;
			}
		}

		return -1;
	}
}
