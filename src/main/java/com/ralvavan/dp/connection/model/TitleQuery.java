package com.ralvavan.dp.connection.model;

import java.util.HashMap;

/**
 * Request parameters for listing a title's issues. toHashMap turns them into the keys the REST
 * call expects.
 */
public class TitleQuery {

	/** Title's identifier. */
	private String _titleId;

	/** Issue filter. */
	private TitleQueryIssueFilter _issueFilter;

	/** Query limit */
	private int _limit;

	/** Asc / Desc */
	private boolean _asc;

	/** Start index */
	private int _startIndex;

	/**
	 * Available flags.
	 * 
	 */
	public enum TitleQueryIssueFilter {
		TitleQueryIssueFilterNone,
		TitleQueryIssueFilterPurchased,
		TitleQueryIssueFilterNonPurchased,
		TitleQueryIssueFilterNotInLibrary,
		TitleQueryIssueFilterInLibrary
	}

	/**
	 * Return the corresponding REST id for the given filter
	 * 
	 * @param filter
	 *            : input filter
	 * @return : REST filter id
	 */
	private String filterIdForFilter(TitleQueryIssueFilter filter) {
		String filterId = "";
		switch (filter) {
		case TitleQueryIssueFilterNone:
			filterId = "ALL";
			break;
		case TitleQueryIssueFilterPurchased:
			filterId = "ACQ";
			break;
		case TitleQueryIssueFilterNonPurchased:
			filterId = "NACQ";
			break;
		case TitleQueryIssueFilterInLibrary:
			filterId = "INLIB";
			break;
		case TitleQueryIssueFilterNotInLibrary:
			filterId = "NOTINLIB";
			break;
		default:
			break;
		}
		return filterId;
	}

	/**
	 * Create a dictionary object with the needed keys and return it.
	 * 
	 * @return the dictionary containing the keys to build the request.
	 */
	public HashMap<String, Object> toHashMap() {
		HashMap<String, Object> requestParamHash = new HashMap<String, Object>();
		requestParamHash.put("titleIdentifier", _titleId);
		// Throws a NullPointerException if no filter was set, because the switch dereferences the
		// enum. Any value without a case maps to an empty string.
		requestParamHash.put("filter", filterIdForFilter(_issueFilter));
		requestParamHash.put("order", _asc ? "ASC" : "DESC");
		// Start and limit are stored as Integer objects, not strings. Unset fields default to 0
		// and a descending order.
		requestParamHash.put("start", _startIndex);
		requestParamHash.put("limit", _limit);
		return requestParamHash;
	}

	public void setTitleId(String titleId) {
		_titleId = titleId;
	}

	public String getTitleId() {
		return _titleId;
	}

	public void setIssueFilter(TitleQueryIssueFilter issueFilter) {
		_issueFilter = issueFilter;
	}

	public TitleQueryIssueFilter getIssueFilter() {
		return _issueFilter;
	}

	public void setLimit(int limit) {
		_limit = limit;
	}

	public int getLimit() {
		return _limit;
	}

	public void setAsc(boolean asc) {
		_asc = asc;
	}

	public void setStartIndex(int startIndex) {
		_startIndex = startIndex;
	}

	public int getStartIndex() {
		return _startIndex;
	}
}
