/*
 * Holds the catalog details of one purchasable item keyed by its SKU, with title, description,
 * price, icon URL and type kept as plain strings. The one-argument constructor leaves every other
 * field null. toString reports which of those fields are set, so a partly filled item can be
 * spotted in logs.
 */
package com.ralvavan.store.inapp.model;

public class ItemData {
	private String _title;
	private String _description;
	private String _price;
	private String _sku;
	private String _iconUrl;
	private String _type;

	/**
	 * Only the SKU is set here; the remaining fields stay null until their setters are called, and
	 * toString lists them as missing.
	 */
	public ItemData(String sku) {
		_sku = sku;
	}

	public ItemData(String sku, String title, String description, String price, String iconUrl, String type) {
        _sku = sku;
        _title = title;
        _description = description;
        _price = price;
        _iconUrl = iconUrl;
        _type = type;
    }
	
	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getPrice() {
		return _price;
	}

	public void setPrice(String price) {
		_price = price;
	}

	public String getSku() {
		return _sku;
	}

	public void setSku(String sku) {
		_sku = sku;
	}

	public String getIconUrl() {
		return _iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this._iconUrl = iconUrl;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();

		// valid fields
		String flags = "";
		// separatorAdded puts a dash only between flags that are present. Example: title and price
		// set, type "inapp", SKU "sku1" gives "[ItemData (inapp) sku1 (titleOK-priceOK)]". With
		// none of the four fields set, the flags part reads "none".
		boolean separatorAdded = false;
		if (_title != null) {
			flags += "titleOK";
			separatorAdded = true;
		}
		if (_description != null)
		{
			if (separatorAdded)
				flags += "-";
			flags += "descriptionOK";
			separatorAdded = true;
		}
		if (_price != null)
		{
			if (separatorAdded)
				flags += "-";
			flags += "priceOK";
			separatorAdded = true;
		}
		if (_iconUrl != null)
		{
			if (separatorAdded)
				flags += "-";
			flags += "iconUrlOK";
			separatorAdded = true;
		}
		
		String typeStr = (_type != null) ? "(" + _type + ") " : "";
		s.append("[ItemData " + typeStr + _sku + " (" + (flags.contentEquals("") ? "none" : flags) + ")]");
		return s.toString();
	}
}
