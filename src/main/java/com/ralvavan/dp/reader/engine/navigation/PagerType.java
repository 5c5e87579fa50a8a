package com.ralvavan.dp.reader.engine.navigation;

/**
 * What the items of a pager are.
 */
public enum PagerType
{
	ARTICLE, PAGE, SUBLAYOUT
}
