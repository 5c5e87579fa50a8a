/*
 * Parses one title map into typed fields, and its products and issues lists into ProductInfo and
 * IssueInfo objects. It reads keys with direct gets and casts rather than CollectionsUtils
 * lookups, so absent strings become null and a value of another type throws ClassCastException.
 * Each products entry wraps the product map under "product", and each issues entry wraps its map
 * under "issue". The app id is passed on to every IssueInfo.
 */
package com.ralvavan.dp.connection.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TitleInfo {

	private String _id;
	private String _name;
	private String _description;
	private String _type;
	private String _periodicity;
	private String _languageCode;
	private Date _creationDate;
	private boolean _enable;
	private List<ProductInfo> _products;
	private List<IssueInfo> _issues;
    private Map<String, String> _metadata;
	
	@SuppressWarnings("unchecked")
    public TitleInfo(Map<String, Object> titleInfos, String appId) {

    	_id = (String) titleInfos.get("id");
    	_name = (String) titleInfos.get("name");
    	_description = (String) titleInfos.get("description");
    	_type = (String) titleInfos.get("type");
    	_periodicity = (String) titleInfos.get("periodicity");
    	_languageCode = (String) titleInfos.get("languageCode");
    	// creationDate must be present as a string of seconds; it is parsed and multiplied by
    	// 1000, so "1500000000" becomes 1500000000000 ms. A missing key makes Long.parseLong throw
    	// NumberFormatException.
    	_creationDate = new Date(Long.parseLong((String) titleInfos.get("creationDate")) * 1000);
    	// Set to true for every parsed title; nothing in this class changes it.
    	_enable = true;
    	
    	ArrayList<HashMap<String, Object>> productsMap = (ArrayList<HashMap<String, Object>>) titleInfos.get("products");
    	_products = new ArrayList<ProductInfo>();
    	
    	if (productsMap != null) {
    		for (HashMap<String, Object> product : productsMap) {
    			
    			HashMap<String, Object> productMap = (HashMap<String, Object>) product.get("product");
    			_products.add(new ProductInfo(productMap));
    		}
    	}
    	
    	ArrayList<HashMap<String, Object>> issuesMap = (ArrayList<HashMap<String, Object>>) titleInfos.get("issues");
    	_issues = new ArrayList<IssueInfo>();
    	
    	if(issuesMap != null){
    		for(HashMap<String, Object> issue : issuesMap){
    			HashMap<String, Object> issueMap = (HashMap<String, Object>) issue.get("issue");
    			_issues.add(new IssueInfo(issueMap, appId));
    		}
    	}

        _metadata = (HashMap<String, String>) titleInfos.get("metadata");
	}

	/*
	 * GETTERS
	 */
	
	public final String getId() {
		return _id;
	}

	public final String getName() {
		return _name;
	}

	public final String getDescription() {
		return _description;
	}
	
	public final String getLanguageCode() {
		return _languageCode;
	}

	public final String getType() {
		return _type;
	}
	
	public final String getPeriodicity() {
		return _periodicity;
	}

	public final Date getCreationDate() {
		return _creationDate;
	}

	public final boolean isEnable() {
		return _enable;
	}

	public final List<ProductInfo> getProducts() {
		return _products;
	}

	public final List<IssueInfo> getIssues() {
		return _issues;
	}
	
	public final Map<String, String> getMetadata(){
	    return _metadata;
	}
	
}
