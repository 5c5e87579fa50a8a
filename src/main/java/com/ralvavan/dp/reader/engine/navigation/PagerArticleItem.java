/*
 * Contract for an item that a pager shows, extending PagerLayoutListener. The item keeps the index
 * it holds in its pager, hands out its LayoutContainer and Pager, and takes lifecycle calls
 * (reset, resume, pause, release) and appearance calls, of which willAppear and didDisappear carry
 * a Direction.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Item shown by a pager: a page, an article or an image of a collection.
 */
public interface PagerArticleItem extends PagerLayoutListener
{
	public int getPagerIndex();

	public void setPagerIndex(int index);

	public int getComponentStateType();

	public void reset();

	public void resume();

	public void pause();

	public LayoutContainer getLayoutContainer();

	public Pager getPager();

	public void willAppear(Direction direction);

	public void didAppear();

	public void willDisappear();

	public void didDisappear(Direction direction);

	public void release();

	public void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener);

	public void setVectorialMargin(Constants.Rect vectorialMarginCentiMillimeter);

	public void setFactorScale(double factorScale);
}
