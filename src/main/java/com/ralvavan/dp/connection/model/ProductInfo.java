/*
 * Parses one product map into typed fields, each string defaulting to "" when its key is missing;
 * the sku comes from the "object" key. The kind string is mapped through
 * ProductKind.getProductKind. Only a Subscription product makes the constructor recurse: each
 * entry of the "subscriptions" list has its "product" sub-map turned into a child ProductInfo. For
 * other kinds the child list stays null unless setSubscriptionProducts fills it later.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProductInfo {

	private String _productId;
	private String _typeOfIssue;
	private String _type;
	private String _sku;
	private String _label;
	private ConnectionGlobals.ProductKind _productKind;
	private List<String> _typeOfIssueFiltered;
	private String _subscriptionInterval;

	/**
	 * Null for non-subscription products; for a Subscription without a subscriptions key it is an
	 * empty list.
	 */
	private List<ProductInfo> subscriptionProducts;

	@SuppressWarnings("unchecked")
	public ProductInfo(HashMap<String, Object> productMap) {
		
		_productId = CollectionsUtils.optStringFromMap(productMap, "id", "");
		_typeOfIssue = CollectionsUtils.optStringFromMap(productMap, "typeOfIssue", "");
		_type = CollectionsUtils.optStringFromMap(productMap, "type", "");
		_sku = CollectionsUtils.optStringFromMap(productMap, "object", "");
		_label = CollectionsUtils.optStringFromMap(productMap, "label", "");
		_typeOfIssueFiltered = CollectionsUtils.optStringListFromMap(productMap, "typeOfIssueFiltered",
				new ArrayList<String>());
		_subscriptionInterval = CollectionsUtils.optStringFromMap(productMap, "interval", "");

		String productKindStr = CollectionsUtils.optStringFromMap(productMap, "kind", "");
		_productKind = ConnectionGlobals.ProductKind.getProductKind(productKindStr);

		if (_productKind == ConnectionGlobals.ProductKind.Subscription) {
			subscriptionProducts = new ArrayList<ProductInfo>();
			List<HashMap<String, Object>> subscriptionsMap = CollectionsUtils.optHashMapListFromMap(productMap,
					"subscriptions", new ArrayList<HashMap<String, Object>>());

			for (int i = 0; i < subscriptionsMap.size(); i++) {
				HashMap<String, Object> map = subscriptionsMap.get(i);
				// An entry lacking "product" still adds a child, built from an empty map, so every
				// entry yields one child: three entries give three children.
				HashMap<String, Object> productMapHash = CollectionsUtils.optHashMapFromMap(map, "product",
						new HashMap<String, Object>());
				subscriptionProducts.add(new ProductInfo(productMapHash));
			}
		}

	}

	public final ConnectionGlobals.ProductKind getProductKind() {
		return _productKind;
	}

	public final String getProductId() {
		return _productId;
	}

	public final String getTypeOfIssue() {
		return _typeOfIssue;
	}

	public final String getType() {
		return _type;
	}

	public final String getSku() {
		return _sku;
	}

	public final String getLabel() {
		return _label;
	}

	public final List<String> getTypeOfIssueFiltered() {
		return _typeOfIssueFiltered;
	}

	public final String getSubscriptionInterval() {
		return _subscriptionInterval;
	}

	public final void setSubscriptionProducts(List<ProductInfo> subscriptionProducts) {
		this.subscriptionProducts = subscriptionProducts;
	}

	public final List<ProductInfo> getSubscriptionProducts() {
		return subscriptionProducts;
	}

}
