/*
 * StatEvent is a mutable holder for one statistics event, filled through setters and then read
 * back in two derived forms. getPageName turns the dash-separated page id and the title into a
 * readable name by filling placeholders in a format, which statsInfo overrides when set.
 * toDictionnary flattens the event into a map with short keys, writing "" for unset values so
 * every key except tz is always present. The type must be set before toDictionnary is called.
 */
package com.ralvavan.stats;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class StatEvent {
    private String appId;
    private String applicationName;
    private String currency;
    private Date date;
    /**
     * Passed as-is, not copied, under the "dt" key by toDictionnary.
     */
    private HashMap<String, Object> extraInfos;
    private StatEventType eventType;
    private String issueId;
    private String issueName;
    private String itemName;
    private String pageId;
    private String price;
    private String sku;
    /**
     * Read by getPageName as the replacement format and by toDictionnary under "o".
     */
    private String statsInfo;
    private String storeName;
    private String taxe;
    private String title;
    private String transactionId;
    private String userId;

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApplicationName() {
        return this.applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getIssueId() {
        return this.issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueName() {
        return this.issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Sets the title that getPageName puts in place of %t.
     */
    public void setTtitle(String title) {
        this.title = title;
    }

    public StatEventType getType() {
        return this.eventType;
    }

    public void setType(StatEventType type) {
        this.eventType = type;
    }

    public String getStatsInfo() {
        return this.statsInfo;
    }

    public void setStatsInfo(String statsInfo) {
        // Null is stored as "", so after this setter the getter never returns null. Both count as
        // empty for TextUtils.isEmpty in the other methods.
        if (statsInfo == null) {
            statsInfo = "";
        }
        this.statsInfo = statsInfo;
    }

    public Date getDate() {
        return this.date;
    }

    public void setTaxe(String taxe) {
        this.taxe = taxe;
    }

    public String getTaxe() {
        return this.taxe;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public HashMap<String, Object> getExtraInfos() {
        return this.extraInfos;
    }

    public void setExtraInfos(HashMap<String, Object> extraInfos) {
        this.extraInfos = extraInfos;
    }

    // Fills the %a, %p, %o and %t placeholders from the dash-separated page id and the title;
    // the stats info, when set, takes the place of the given format.
    public String getPageName(String format) {
        String page = "";
        String name = this.statsInfo;
        if (!TextUtils.isEmpty(name)) {
            format = name;
        }
        if (!TextUtils.isEmpty(format) && !TextUtils.isEmpty(this.pageId)) {
            String app = "";
            String order = "";
            // Example: pageId "12-cover-3" with format "%a/%p/%o" gives "12/cover/3". A two-part
            // "12-cover" gives "12/cover/". A pageId with no dash, such as "cover", fills only %p
            // and gives "/cover/".
            String[] pageIdsplit = this.pageId.split("-");
            if (pageIdsplit.length > 1) {
                app = pageIdsplit[0];
                page = pageIdsplit[1];
                order = pageIdsplit.length > 2 ? pageIdsplit[2] : "";
            } else {
                page = this.pageId;
            }
            // The title is treated as "" when unset, so %t is always removed.
            return format.replaceAll("%a", app).replaceAll("%p", page).replaceAll("%o", order).replaceAll("%t", this.title == null ? "" : this.title);
        }
        // Reached when the format or pageId is empty. The format comes back unfilled: statsInfo if
        // set, otherwise the argument as given, which may be null.
        return format;
    }

    public HashMap<String, Object> toDictionnary() {
        HashMap<String, Object> dic = new HashMap<>();
        // The event type must already be set, since toString is called on it with no null check.
        dic.put("t", this.eventType.toString());
        // Null and "" are treated alike here and in the next branches, so "i", "p" and "o" are
        // always present as strings.
        if (TextUtils.isEmpty(this.issueId)) {
            dic.put("i", "");
        } else {
            dic.put("i", this.issueId);
        }
        if (TextUtils.isEmpty(this.pageId)) {
            dic.put("p", "");
        } else {
            dic.put("p", this.pageId);
        }
        if (TextUtils.isEmpty(this.statsInfo)) {
            dic.put("o", "");
        } else {
            dic.put("o", this.statsInfo);
        }
        // An unset extras map becomes "", so "dt" holds either a map or an empty string.
        if (this.extraInfos == null) {
            dic.put("dt", "");
        } else {
            dic.put("dt", this.extraInfos);
        }
        if (this.date == null) {
            dic.put("d", "");
        } else {
            // The date is stored as whole seconds since the epoch in a decimal string. For
            // example, 1500 ms gives "1". The tz entry below is added only when a date is set. It
            // comes from the default time zone at call time, not at the event's date. ZONE_OFFSET
            // leaves out daylight saving, so UTC+1 gives 3600 even in summer.
            dic.put("d", Long.valueOf(this.date.getTime() / 1000).toString());
            // raw time zone offset in seconds
            dic.put("tz", Long.valueOf((long) (Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000)));
        }
        return dic;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
