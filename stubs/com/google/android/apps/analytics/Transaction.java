/*
 * Stand-in for the Google Analytics v1 e-commerce transaction (Transaction and its Builder).
 */
package com.google.android.apps.analytics;

public class Transaction {

    private final String _orderId;
    private final double _totalCost;
    private final String _storeName;

    private Transaction(Builder builder) {
        _orderId = builder._orderId;
        _totalCost = builder._totalCost;
        _storeName = builder._storeName;
    }

    public String getOrderId() {
        return _orderId;
    }

    public double getTotalCost() {
        return _totalCost;
    }

    public String getStoreName() {
        return _storeName;
    }

    /**
     * Only the store name can be set here; the library's builder also sets total tax and shipping
     * cost.
     */
    public static class Builder {
        private final String _orderId;
        private final double _totalCost;
        private String _storeName;

        public Builder(String orderId, double totalCost) {
            _orderId = orderId;
            _totalCost = totalCost;
        }

        public Builder setStoreName(String storeName) {
            _storeName = storeName;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
