/*
 * Maps one row of the Product table through ORMLite and also serves as a Serializable, sortable
 * value. getProductFromProductInfo builds an unsaved instance from a ProductInfo and a Title, and
 * swaps a missing id for a generated one. Some fields are stored in a different shape from how
 * they are used: kind as the int code of a ConnectionGlobals.ProductKind, and the filtered issue
 * types as one joined string that getTypeOfIssueFilteredList splits back. Products link to each
 * other: subscriptionFamily points at another Product, and subscriptions is the ORMLite collection
 * of rows that point back through that field. Equality goes by id alone, ordering by label alone.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Product object
 */
@DatabaseTable(tableName = Product.DB_TABLE_NAME)
public final class Product implements Serializable, Comparable<Product> {

	private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "Product";

    /**
     * These names are used by the annotations below and are public for building queries; changing
     * one renames the column, so rows already stored under the old name would no longer map.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String KIND_FIELD_NAME = "kind";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String SKU_FIELD_NAME = "sku";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String PRICE_FIELD_NAME = "price";
    public static final String SUBSCRIPTIONINTERVAL_FIELD_NAME = "subscriptionInterval";
    public static final String TYPEOFISSUE_FIELD_NAME = "typeOfIssue";
    public static final String TYPEOFISSUEFILTER_FIELD_NAME = "typeOfIssueFiltered";

    public static final String IS_SUBSCRIBED_FIELD_NAME = "isSubscribed";
    public static final String SUBSCRIPTIONS_FIELD_NAME = "subscriptions";
    public static final String SUBSCRIBEFAMILY_FIELD_NAME = "subscribe_family";

    /**
     * The primary key, required non-null. Imports without an id get a generated "auto" id from
     * getAutoId in getProductFromProductInfo.
     */
    @DatabaseField(
            columnName = ID_FIELD_NAME, id = true, canBeNull = false)
    private String id;

    /**
     * Holds the int code of a ConnectionGlobals.ProductKind, not the enum itself; setKind and
     * getKind do the conversion both ways.
     */
    @DatabaseField(
            columnName = KIND_FIELD_NAME)
    private int kind;

    /**
     * With foreignAutoRefresh, ORMLite loads the whole Title row each time a Product is read, not
     * just its id.
     */
    @DatabaseField(
    		foreign = true, foreignAutoRefresh = true)
    private Title title;

    @DatabaseField(
            columnName = SKU_FIELD_NAME)
    private String sku;

    @DatabaseField(
            columnName = LABEL_FIELD_NAME)
    private String label;

    /**
     * Stored as text, so any parsing or currency handling is up to the caller.
     */
    @DatabaseField(
            columnName = PRICE_FIELD_NAME)
    private String price;

    @DatabaseField(
            columnName = SUBSCRIPTIONINTERVAL_FIELD_NAME)
    private String subscriptionInterval;

    @DatabaseField(
            columnName = TYPE_FIELD_NAME)
    private String type;

    @DatabaseField(
            columnName = TYPEOFISSUE_FIELD_NAME)
    private String typeOfIssue;
    
    /**
     * Holds the filtered issue types as one string; the List overload of setTypeOfIssueFiltered
     * joins them with StringUtils, and getTypeOfIssueFilteredList splits them again.
     */
    @DatabaseField(
            columnName = TYPEOFISSUEFILTER_FIELD_NAME)
    private String typeOfIssueFiltered;

    /**
     * A primitive boolean can never be null in Java, so canBeNull has no effect on the object side
     * and the value defaults to false.
     */
    @DatabaseField(
            columnName = IS_SUBSCRIBED_FIELD_NAME,
            canBeNull = true)
    private boolean _subscribed;

    /**
     * ORMLite fills this collection on read with the Product rows whose foreign Product column
     * refers to this one; subscriptionFamily is the only such field in this class.
     */
    @ForeignCollectionField(
            columnName = SUBSCRIPTIONS_FIELD_NAME)
    private ForeignCollection<Product> subscriptions;

    /**
     * Nullable link to a parent product; it is auto-refreshed like title, so reading one product
     * also loads its parent.
     */
    @DatabaseField(
            columnName = SUBSCRIBEFAMILY_FIELD_NAME,
            foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private Product subscriptionFamily;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeOfIssue() {
		return typeOfIssue;
	}

	public void setTypeOfIssue(String typeOfIssue) {
		this.typeOfIssue = typeOfIssue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSubscriptionInterval() {
		return subscriptionInterval;
	}

	public void setSubscriptionInterval(String subscriptionInterval) {
		this.subscriptionInterval = subscriptionInterval;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public void setTypeOfIssueFiltered(String typeOfIssueFiltered) {
		this.typeOfIssueFiltered = typeOfIssueFiltered;
	}
	
	/**
	 * Both overloads write the same column: this one joins the list through StringUtils, while the
	 * String overload stores its argument as given.
	 */
	public void setTypeOfIssueFiltered(List<String> typeOfIssueFiltered) {
		this.typeOfIssueFiltered = StringUtils.arrayToCommaSeparatedString(typeOfIssueFiltered);
	}

	public String getTypeOfIssueFiltered() {
		return typeOfIssueFiltered;
	}
	
	/**
	 * Splits the stored string on ';' or ',', so "a;b" or "a,b" gives [a, b]. The field must be non-null here or
	 * split throws.
	 */
	public List<String> getTypeOfIssueFilteredList() {
		
		// Tab format managing for Filter
		String[] parts = typeOfIssueFiltered.split("\\s*[;,]\\s*");
		// The regex drops whitespace around separators but not at the ends, and String.split drops
		// trailing empty pieces: " a ; b,c," gives [" a", "b", "c"], and "" gives one empty
		// element.
		List<String> typeOfIssueFilteredList = new ArrayList<String>();
		for (String string : parts) {
			typeOfIssueFilteredList.add(string);
		}
		
		return typeOfIssueFilteredList;
	}

	/**
	 * kind must be non-null, or the call to getProductKind throws a NullPointerException.
	 */
	public void setKind(ConnectionGlobals.ProductKind kind) {
		this.kind = kind.getProductKind();
	}

	public ConnectionGlobals.ProductKind getKind() {
		return ConnectionGlobals.ProductKind.getProductKind(kind);
	}

	public void setSubscriptionFamily(Product subscription) {
		this.subscriptionFamily = subscription;
	}

	public Product getSubscriptionFamily() {
		return subscriptionFamily;
	}

	public void setSubscriptions(ForeignCollection<Product> subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * Converts the ORMLite collection through CollectionsUtils; on a Product built by
	 * getProductFromProductInfo this field is still null, because nothing there sets it.
	 */
	public List<Product> getSubscriptions() {
		return CollectionsUtils.collectionToList(subscriptions);
	}

    /**
     * Copies the ProductInfo fields onto a new, unsaved Product. price, _subscribed and
     * subscriptionFamily are not copied and stay null, false and null.
     */
    public static Product getProductFromProductInfo(ProductInfo info, Title title) {
        Product product = new Product();
        product.setId(info.getProductId());

        // An empty or null id, or the literal text "null", is replaced, so the non-null primary
        // key always gets a value.
        if (TextUtils.isEmpty(product.getId()) || product.getId().equals("null")) {
            product.setId(getAutoId());
        }
        product.setLabel(info.getLabel());
        product.setSku(info.getSku());
        product.setSubscriptionInterval(info.getSubscriptionInterval());
        product.setTitle(title);
        product.setType(info.getType());
        product.setTypeOfIssue(info.getTypeOfIssue());
        
        // Which setTypeOfIssueFiltered overload runs depends on the declared return type of
        // ProductInfo.getTypeOfIssueFiltered.
        product.setTypeOfIssueFiltered(info.getTypeOfIssueFiltered());
        product.setKind(info.getProductKind());

        return product;
    }

    /**
     * Returns "auto" followed by a random UUID, so an id generated in one run does not repeat one
     * stored by an earlier run.
     */
    public static String getAutoId() {
        return "auto"+UUID.randomUUID();
    }

	public void setSubscribed(boolean isSubscribed) {
		this._subscribed = isSubscribed;
	}

	public boolean isSubscribed() {
		return _subscribed;
	}

	/**
	 * Uses String's natural order, which is case-sensitive: "Zeta" sorts before "alpha". label
	 * must be non-null on this object.
	 */
	@Override
	public int compareTo(Product that) {
		return this.label.compareTo(that.getLabel());
	}

	/**
	 * Two products are equal when both ids are null or both ids have the same characters; a null
	 * id never equals a non-null one. Labels and other fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {

		boolean areEquals = false;

		if (o != null) {

			String otherId = ((Product) o).getId();

			if (this.id == null && otherId == null) {
				areEquals = true;
			} else if (this.id != null && otherId != null) {
				areEquals = this.id.contentEquals(otherId);
			}
		}
		return areEquals;
	}

	@Override
	public String toString() {
		return "[Product id=" + this.id + " label=" + this.label + " kind=" + this.kind + " sku=" + this.sku + " isSubscribed=" + this._subscribed + " sub=" + CollectionsUtils.collectionToList(subscriptions) + "]";
	}
	

}
