/*
 * Stand-in for the Google Analytics v1 e-commerce item (Item and its Builder).
 */
package com.google.android.apps.analytics;

public class Item {

    private final String _orderId;
    private final String _itemSKU;
    private final double _itemPrice;
    private final long _itemCount;
    private final String _itemName;

    /**
     * Price, count and name are stored but have no getters here, unlike the library's Item.
     */
    private Item(Builder builder) {
        _orderId = builder._orderId;
        _itemSKU = builder._itemSKU;
        _itemPrice = builder._itemPrice;
        _itemCount = builder._itemCount;
        _itemName = builder._itemName;
    }

    public String getOrderId() {
        return _orderId;
    }

    public String getItemSKU() {
        return _itemSKU;
    }

    public static class Builder {
        private final String _orderId;
        private final String _itemSKU;
        private final double _itemPrice;
        private final long _itemCount;
        private String _itemName;

        public Builder(String orderId, String itemSKU, double itemPrice, long itemCount) {
            _orderId = orderId;
            _itemSKU = itemSKU;
            _itemPrice = itemPrice;
            _itemCount = itemCount;
        }

        public Builder setItemName(String itemName) {
            _itemName = itemName;
            return this;
        }

        public Item build() {
            return new Item(this);
        }
    }
}
