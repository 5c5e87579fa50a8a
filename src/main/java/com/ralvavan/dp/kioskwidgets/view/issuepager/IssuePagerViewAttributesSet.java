/*
 * Holds the look settings shared by the pager, its pages and its cells: colours and visibility
 * flags for the issue name, date and title, plus the default cover and page-indicator drawables.
 * The constructor loads both drawables from the library resources, uses black for every colour and
 * hides every text. IssuePagerView overwrites these values from its XML attributes, when an
 * AttributeSet is given, before it creates its adapter.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.ralvavan.dp.kioskwidgets.R;

public class IssuePagerViewAttributesSet {

	private int nameColor;
	private boolean nameVisible;
	private int dateColor;
	private boolean dateVisible;
	private int titleColor;
	private boolean titleVisible;
	/**
	 * IssueCellView reads this only while building its UI, so a later change affects only cells
	 * created afterwards; it becomes null when IssuePagerView gets XML attributes that do not
	 * define a default image.
	 */
	private Drawable defaultCoverDrawable;
	private Drawable pagerIndicatorDrawable;

	public IssuePagerViewAttributesSet(Context context) {
		pagerIndicatorDrawable = context.getResources().getDrawable(R.drawable.issue_pager_indicator);
		defaultCoverDrawable = context.getResources().getDrawable(R.drawable.issue_pager_default_cover);
		nameColor = Color.BLACK;
		dateColor = Color.BLACK;
		titleColor = Color.BLACK;
		dateVisible = false;
		nameVisible = false;
		titleVisible = false;
	}

	public int getNameColor() {
		return nameColor;
	}

	public void setNameColor(int nameColor) {
		this.nameColor = nameColor;
	}

	public int getDateColor() {
		return dateColor;
	}

	public void setDateColor(int dateColor) {
		this.dateColor = dateColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public boolean isNameVisible() {
		return nameVisible;
	}

	public void setIsTitleVisible(boolean isVisible) {
		this.titleVisible = isVisible;
	}

	public boolean isDateVisible() {
		return dateVisible;
	}

	public void setIsDateVisible(boolean isVisible) {
		this.dateVisible = isVisible;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	public void setIsNameVisible(boolean isVisible) {
		this.nameVisible = isVisible;
	}

	public Drawable getPagerIndicatorDrawable() {
		return pagerIndicatorDrawable;
	}

	public void setPagerIndicatorDrawable(Drawable pagerIndicatorDrawable) {
		this.pagerIndicatorDrawable = pagerIndicatorDrawable;
	}

	public Drawable getDefaultCoverDrawable() {
		return defaultCoverDrawable;
	}

	public void setDefaultCoverDrawable(Drawable defaultCoverDrawable) {
		this.defaultCoverDrawable = defaultCoverDrawable;
	}

}
