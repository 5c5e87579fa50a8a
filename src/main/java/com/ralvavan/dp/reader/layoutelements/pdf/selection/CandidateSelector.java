/*
 * Finds the index a selection side should move to by searching rects around the touch point.
 * hitTest fills a SearchContext, anchors it at the mapped corner of the page rect for the moving
 * side, then calls the subclass hooks in order: buildCandidateRects makes search rects around the
 * touch, orderCandidates ranks their ids, and resolveCandidate asks the environment for text
 * ranges in each rect and lets pickCandidate choose an index. The rects and the ranking are stored
 * on the instance between those steps, so one instance holds only one search at a time.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CandidateSelector implements HitTester {

	/**
	 * Position ids used both as keys of the candidate rect map and as entries of the ranked id
	 * list.
	 */
	protected final int upLeft = 0;
	protected final int upRight = 1;
	protected final int downLeft = 2;
	protected final int downRight = 3;
	private SparseArray<Rect> candidateRects;

	@Override
	public final int hitTest(TextRange2 range, PointF point, int side, SelectionEnvironment env) {

		// -1 is the no-hit result, returned for a null range, a null ranking or when no candidate
		// yields an index.
		int page = -1;
		if (range == null)
			return page;

		// Initialize search context.
		SearchContext ctx = new SearchContext();
		ctx.range = range;
		ctx.side = side;
		ctx.environment = env;

		// Compute diagonal.
		RectF rect;
		// START measures from the rect of range.getPage(), END from the rect of range.getLength();
		// the anchor below takes the matching corner.
		if (side == SelectionController.Side.START)
			rect = env.getPageRect(range.getPage());
		else
			rect = env.getPageRect(range.getLength());

		ctx.startCorner = new PointF(rect.left, rect.top);
		ctx.endCorner = new PointF(rect.right, rect.bottom);
		env.mapPoint(ctx.startCorner);
		env.mapPoint(ctx.endCorner);

		if (side == SelectionController.Side.START)
			ctx.anchorPoint = new Point((int) ctx.startCorner.x, (int) ctx.startCorner.y);
		else
			ctx.anchorPoint = new Point((int) ctx.endCorner.x, (int) ctx.endCorner.y);
		ctx.touchPoint = new Point((int) point.x, (int) point.y);

		candidateRects = buildCandidateRects(ctx);

		candidateIds = orderCandidates(ctx);

		// A selector may return no ranking; TwoWayCandidateSelector does so when the anchor lies
		// below the touch.
		if (candidateIds == null) {
			return page;
		}

		page = resolveCandidate(ctx);

		return page;
	}

	// Iterate over all positions.
	private int resolveCandidate(SearchContext ctx) {

		// Walks ids in ranked order and returns the first index pickCandidate accepts, so an
		// earlier position wins even if a later one is closer; ids without a rect or with null
		// ranges are skipped.
		for (int i = 0; i < candidateIds.size(); i++) {
			int posId = candidateIds.get(i);
			Rect r = candidateRects.get(posId, null);
			if (r == null)
				continue;
			Ranges.Range[] ranges = ctx.environment.getRanges(r);
			if (ranges == null)
				continue;

			int page = pickCandidate(ctx, posId, ranges);

			if (page != -1)
				return page;
		}

		return -1;
	}

	// Takes a list of ranges and returns the prefered page.
	protected abstract int pickCandidate(SearchContext ctx, int posId, Ranges.Range[] ranges);

	protected abstract SparseArray<Rect> buildCandidateRects(SearchContext ctx);

	// Orders the candidates in order of preference.
	protected abstract List<Integer> orderCandidates(SearchContext ctx);

	/**
	 * Per-call inputs shared with the subclass hooks; hitTest sets every field before any hook
	 * runs.
	 */
	public static final class SearchContext {
		public TextRange2 range;
		public int side;
		public SelectionEnvironment environment;
		public PointF startCorner;
		public PointF endCorner;
		public Point anchorPoint;
		public Point touchPoint;
	}

	private List<Integer> candidateIds;

	/**
	 * Four rects around the touch: up-left, up-right, down-left and down-right.
	 */
	public static final class FourWayCandidateSelector extends CandidateSelector {
		/**
		 * Rects are verticalMargin tall and horizontalMargin plus the horizontal gap between touch
		 * and end corner wide.
		 */
		protected final int verticalMargin = 20;
		protected final int horizontalMargin = 30;

		@Override
		protected final SparseArray<Rect> buildCandidateRects(SearchContext ctx) {

			// Create search rectangles.
			int margin = horizontalMargin + (int) Math.abs(ctx.touchPoint.x - ctx.endCorner.x);

			SparseArray<Rect> posA = new SparseArray<Rect>();

			posA.append(
					upLeft,
					new Rect(ctx.touchPoint.x - margin, ctx.touchPoint.y - verticalMargin, ctx.touchPoint.x,
							ctx.touchPoint.y));
			posA.append(
					upRight,
					new Rect(ctx.touchPoint.x, ctx.touchPoint.y - verticalMargin, ctx.touchPoint.x + margin,
							ctx.touchPoint.y));
			posA.append(
					downLeft,
					new Rect(ctx.touchPoint.x - margin, ctx.touchPoint.y, ctx.touchPoint.x, ctx.touchPoint.y
							+ verticalMargin));
			posA.append(
					downRight,
					new Rect(ctx.touchPoint.x, ctx.touchPoint.y, ctx.touchPoint.x + margin, ctx.touchPoint.y
							+ verticalMargin));

			return posA;
		}

		@Override
		protected final List<Integer> orderCandidates(SearchContext ctx) {

			List<Integer> candidates = null;

			// Each branch tries the two rects on the anchor's horizontal side first; the four
			// tests cover every anchor position, so this never returns null, and an anchor equal
			// to the touch takes the first branch.
			if (ctx.anchorPoint.x <= ctx.touchPoint.x && ctx.anchorPoint.y <= ctx.touchPoint.y) {
				candidates = new ArrayList<Integer>(Arrays.asList(upLeft, downLeft, upRight, downRight));
			} else if (ctx.anchorPoint.x >= ctx.touchPoint.x && ctx.anchorPoint.y <= ctx.touchPoint.y) {
				candidates = new ArrayList<Integer>(Arrays.asList(upRight, downRight, upLeft, downLeft));
			} else if (ctx.anchorPoint.x >= ctx.touchPoint.x && ctx.anchorPoint.y >= ctx.touchPoint.y) {
				candidates = new ArrayList<Integer>(Arrays.asList(downRight, upRight, downLeft, upLeft));
			} else if (ctx.anchorPoint.x <= ctx.touchPoint.x && ctx.anchorPoint.y >= ctx.touchPoint.y) {
				candidates = new ArrayList<Integer>(Arrays.asList(downLeft, upLeft, downRight, upRight));
			}

			return candidates;
		}

		@Override
		protected final int pickCandidate(SearchContext ctx, int posId, Ranges.Range[] ranges) {

			// We need to return the index of the last character. NOT the length
			// of the range.
			int candidatePage = -1;

			// We haven't found an appropriate page yet.
			for (Ranges.Range r : ranges) {

				// The range of text is from low to high if we're on left
				// positions.
				if (posId == upLeft || posId == downLeft) {
					// Left rects keep the highest last index; ranges (5, 3) and (12, 2) give
					// max(7, 13) = 13.
					int nearest = r.start + r.length - 1;
					if (nearest > candidatePage)
						candidatePage = nearest;
				}
				// The range of text is from high to low if we're on right
				// positions.
				else {
					// Right rects keep the lowest non-negative start, taking the first range
					// whatever its start; ranges (5, 3) and (12, 2) give 5.
					if ((r.start < candidatePage && r.start >= 0) || candidatePage < 0) {
						candidatePage = r.start;
					}
				}
			}

			if (candidatePage != -1) {

				// Left hits for START pass through pageOffset and right hits for END through
				// clampPage; other combinations return the index unchanged.
				if ((posId == upLeft || posId == downLeft) && ctx.side == SelectionController.Side.START)
					candidatePage = ctx.environment.pageOffset(candidatePage);

				if ((posId == upRight || posId == downRight) && ctx.side == SelectionController.Side.END)
					candidatePage = ctx.environment.clampPage(candidatePage);
			}

			return candidatePage;
		}
	}

	/**
	 * Two tall rects above the touch, upLeft to the left and upRight to the right.
	 */
	public static final class TwoWayCandidateSelector extends CandidateSelector {
		/**
		 * Both rects rise above the touch by verticalMargin plus the vertical gap to the end
		 * corner and are horizontalMargin wide.
		 */
		protected final int verticalMargin = 30;
		protected final int horizontalMargin = 20;

		@Override
		protected final SparseArray<Rect> buildCandidateRects(SearchContext ctx) {

			// Create search rectangles.
			int margin = verticalMargin + (int) Math.abs(ctx.touchPoint.y - ctx.endCorner.y);

			SparseArray<Rect> posA = new SparseArray<Rect>();

			posA.append(
					upLeft,
					new Rect(ctx.touchPoint.x - horizontalMargin, ctx.touchPoint.y - margin, ctx.touchPoint.x,
							ctx.touchPoint.y));
			posA.append(
					upRight,
					new Rect(ctx.touchPoint.x, ctx.touchPoint.y - margin, ctx.touchPoint.x + horizontalMargin,
							ctx.touchPoint.y));

			return posA;
		}

		@Override
		protected final List<Integer> orderCandidates(SearchContext ctx) {

			List<Integer> candidates = null;

			// Only anchors at or above the touch get a ranking, with the anchor's horizontal side
			// first; otherwise null makes hitTest return -1.
			if (ctx.anchorPoint.x <= ctx.touchPoint.x && ctx.anchorPoint.y <= ctx.touchPoint.y)
				candidates = new ArrayList<Integer>(Arrays.asList(upLeft, upRight));
			else if (ctx.anchorPoint.x >= ctx.touchPoint.x && ctx.anchorPoint.y <= ctx.touchPoint.y)
				candidates = new ArrayList<Integer>(Arrays.asList(upRight, upLeft));

			return candidates;
		}

		@Override
		protected final int pickCandidate(SearchContext ctx, int posId, Ranges.Range[] ranges) {

			List<Integer> positions = new ArrayList<Integer>();

			// Chain ranges.
			for (Ranges.Range r : ranges) {
				for (int i = 0; i < r.length; i++) {
					positions.add(r.start + i);
				}
			}

			// Find most suited page.
			double nearestDistance = 0;
			int nearest = -1;

			for (int i : positions) {
				if (!isValidCandidate(ctx, i))
					continue;
				RectF rect = ctx.environment.getPageRect(i);
				RectF r = ctx.environment.mapRect(rect);
				// Distance runs from the touch to the bottom-center of each index's mapped rect;
				// the strict comparison below keeps the earliest index on ties.
				PointF center = new PointF(r.left + (r.right - r.left) / 2, r.bottom);
				double distance = Math.sqrt((ctx.touchPoint.x - center.x) * (ctx.touchPoint.x - center.x)
						+ (ctx.touchPoint.y - center.y) * (ctx.touchPoint.y - center.y));

				if (nearest == -1 || nearestDistance > distance) {
					nearest = i;
					nearestDistance = distance;
				}
			}

			if (!isValidCandidate(ctx, nearest))
				nearest = -1;

			return nearest;
		}

		private static boolean isValidCandidate(SearchContext ctx, int nearest) {
			// START accepts indices at or before getLength(); END accepts indices at or after
			// getPage().
			return nearest != -1
					&& ((ctx.side == SelectionController.Side.START && nearest <= ctx.range.getLength()) || (ctx.side == SelectionController.Side.END && nearest >= ctx.range.getPage()));
		}
	}
}
