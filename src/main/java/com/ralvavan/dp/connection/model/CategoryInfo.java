/*
 * Holds a category's id, name, description and issue count, filled once from a parsed map and
 * adjustable afterwards through setters.
 */
package com.ralvavan.dp.connection.model;

import java.util.Map;

public class CategoryInfo {
    
    private String _categoryId;
    public String getCategoryId() {
        return _categoryId;
    }
    public void setCategoryId(String categoryId) {
        _categoryId = categoryId;
    }
    
    private String _name;
    public String getName() {
        return _name;
    }
    public void setName(String name) {
        _name = name;
    }
    
    private String _desc;
    public String getDescription() {
        return _desc;
    }
    public void setDescricption(String desc) {
        _desc = desc;
    }
    
    private int _issueCount;
    public int getIssueCount() {
        return _issueCount;
    }
    public void setIssueCount(int issueCount) {
        _issueCount = issueCount;
    }
    
    
    /**
     * A null map leaves every field at its Java default; each string key is read only when
     * present, and its value must be a String or null for the cast to succeed.
     */
    public CategoryInfo(Map<String, Object> categoryInfosHashMap) {
        
        if (categoryInfosHashMap != null) {
            
            if (categoryInfosHashMap.containsKey("id")) {
                _categoryId = (String) categoryInfosHashMap.get("id");
            }
            
            if (categoryInfosHashMap.containsKey("name")) {
                _name = (String) categoryInfosHashMap.get("name");
            }
            
            if (categoryInfosHashMap.containsKey("description")) {
                _desc = (String) categoryInfosHashMap.get("description");
            }
            
            // The issue count may arrive either as a Double or as an Integer
            _issueCount = 0;
            // A missing key, a null value or any other numeric type such as Long leaves the count
            // at 0.
            if (categoryInfosHashMap.containsKey("issueCount")) {
                Object categoryCount = categoryInfosHashMap.get("issueCount");
                if (categoryCount != null) {
                    if (categoryCount instanceof Double) {
                        // intValue truncates toward zero, so 12.0 gives 12 and 3.7 gives 3.
                        _issueCount = ((Double)categoryCount).intValue();
                        
                    } else if (categoryCount instanceof Integer) {
                        _issueCount = (Integer)categoryCount;
                        
                    }
                }
            }
        }
        
    }
}
