package com.ralvavan.dp.connection;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * The caller fills this holder. Every field starts null and stays null until its setter runs, so
 * getDataMap and getConnectionError can both return null.
 */
public class ConnectionResponse {
	
	/** The request url. */
	private String _urlRequest;
	
	/** The data map. */
	private HashMap<String, Object> _dataMap;
	
	/** The _crypt data. */
	private HashMap<String, Object> _cryptData;
	
	/** The _connection error type. */
	private ConnectionError _connectionErrorType;
	
	/**
	 * Instantiates a new website connection server response.
	 */
	public ConnectionResponse() {
		this._urlRequest = null;
		this._dataMap = null;
		this._cryptData = null;
		this._connectionErrorType = null;
	}
	
	/**
	 * Gets the connection error type.
	 * @return the connectionErrorType
	 */
	public ConnectionError getConnectionError() {
		return this._connectionErrorType;
	}
	/**
	 * Sets the connection error type.
	 * @param connectionError the connection error to set
	 */
	public void setConnectionError(ConnectionError connectionError) {
		this._connectionErrorType = connectionError;
	}
	
	/**
	 * Gets the data map.
	 * @return the hashMap
	 */
	public HashMap<String, Object> getDataMap() {
		return this._dataMap;
	}
	/**
	 * Sets the decrypted data map.
	 * @param hashMap the hashMap to set
	 */
	public void setDecryptedDataMap(HashMap<String, Object> hashMap) {
		// getDataMap returns this map. The encrypted map is kept apart and never feeds it.
		this._dataMap = hashMap;
	}
	/**
	 * Sets the encrypted data map.
	 * @param cryptData the cryptData to set
	 */
	public void setEncryptedDataMap(HashMap<String, Object> cryptData) {
		this._cryptData = cryptData;
	}
	
	/**
	 * Gets the encrypted data.
	 * @return the cryptData
	 */
	public HashMap<String, Object> getEncryptedData() {
		return this._cryptData;
	}
	
	/**
	 * Sets the url request associated to this data map.
	 * @param urlRequest the urlRequest to set
	 */
	public void setURLRequest(String urlRequest) {
		this._urlRequest = urlRequest;
	}
	
	/**
	 * Gets the url request associated to this data map.
	 * @return the urlRequest
	 */
	public String getURLRequest() {
		return this._urlRequest;
	}
}
