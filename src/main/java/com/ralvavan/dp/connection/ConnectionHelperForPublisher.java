/*
 * Wraps a publishing server's form-POST API. connectWithUser first fetches a salt, then logs in
 * with a salted hash and keeps the returned token in _token. The tester, purge and asset calls use
 * that token and refuse to send anything while it is null, so connect must succeed first. Every
 * call posts a form map to the single _avePublishingURL through an AsyncHTTPRequest and reports
 * only through its listener. parseResponse turns the reply's "status" into a ConnectionError and
 * its "data" into a map for callers to read. The constructor also writes the static
 * ConnectionGlobals.MARKET_TYPE_ID, which later requests send as the device id.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.publisher.OnAllPurchasesResetListener;
import com.ralvavan.dp.connection.listener.publisher.OnAssetsRetrievedListener;
import com.ralvavan.dp.connection.listener.publisher.OnTestDeviceAddedListener;
import com.ralvavan.dp.connection.listener.publisher.OnTestDeviceRemovedListener;
import com.ralvavan.dp.connection.model.AssetInfo;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.AsyncHTTPRequest.AsyncHTTPRequestListener;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection helper for a Publisher.
 * see ConnectionHelper for more informations.
 */
public class ConnectionHelperForPublisher {

	/** Context of the calling activity, mandatory for web call and localized error messages. */
	protected Context _context;

	/** Google Java Library json parser. */
	private Gson _jsonParser;

	/** User's token value, is only set on connect, null if no user connected */
	protected String _token;


	/** references to folio publishing URL */
	protected String _avePublishingURL;
	
	/**
	 * Create your Store Helper Object here. 
	 * You must provide folio publishing URL.
	 * @param context current application context
	 * @param avePublishingURL URL of folio publishing
	 */
	public ConnectionHelperForPublisher(Context context , String avePublishingURL) {
		// Only the URL is checked here; the context is stored as given and used later for error
		// messages and the device UDID.
		if(avePublishingURL == null) {
			throw new IllegalArgumentException("Null publishing URL, ffs.");
		}
		
		this._context = context;
		// This Gson instance is used only to serialize the nested device list in the tester calls;
		// responses are parsed with JsonParser instead.
		this._jsonParser = new Gson();
		// Starting with a null token keeps isUserConnected false, so every session call answers
		// NoSessionError until a login succeeds.
		this._token = null;
	
		this._avePublishingURL = avePublishingURL;
		
		// default is android market
		ConnectionGlobals.MARKET_TYPE_ID = "2";
		
		// MARKET_TYPE_ID is a static global, so each construction overwrites it for all instances.
		// The manufacturer test is a case-sensitive substring match.
		if(Build.MANUFACTURER.contains("Amazon")) {
			// this is amazon !
			ConnectionGlobals.MARKET_TYPE_ID = "4";
		}
		
	}
	
	
	/**
	 * This method logs a user on folio publishing. You must call it, in order to reconize the use of your account.
	 * @param username username of the user
	 * @param password proposed password by the user
	 * @param onConnectionEstablishedListener listener to know when the server responded the request
	 */
	public void connectWithUser(final String username, 
								final String password,
								final OnConnectionEstablishedListener onConnectionEstablishedListener)
	{
		
		// Null or empty credentials fail at once with ConnectionCouldNotBeEstablishedError and
		// never reach the network. The method returns nothing, so the listener is the only channel
		// for any outcome.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			if(onConnectionEstablishedListener != null) {
				onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
			}
			return;
		}
		
		// Step one of the login: ask the server for a salt with pattern getSalt, sending no token.
		HashMap<String, String> postSaltData = new HashMap<String, String>();
		postSaltData.put("pattern", "getSalt");
		
		// This salt request passes false as the last constructor argument; every other request in
		// this class passes true.
		AsyncHTTPRequest connectionRequest = new AsyncHTTPRequest(this._avePublishingURL,
															AsyncHTTPRequest.HTTPRequestMethodType.POST, 
															postSaltData, 
															null, 
															false);
		
		connectionRequest.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
			@Override
			public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
				
				// we parse the result in order to return it
				ConnectionResponse response = parseResponse(httpRequest);
				HashMap<String, Object> dataMap = response.getDataMap();
				
				// The error type comes from the parsed "status". Any non-NoError type is rebuilt
				// from the factory in the else branch, so the server's additional message is not
				// forwarded there, unlike the login callback.
				ConnectionErrorType responseErrorType = response.getConnectionError().getType();
				
				if(responseErrorType == ConnectionErrorType.NoError) {
					// we have correctly fetched the salt !
					String saltValue = (String) dataMap.get("salt");
					// The password is hashed twice. First md5 of the raw password, with the digest
					// bytes turned into a String using the platform default charset. Then md5 of
					// that string concatenated with the salt, converted the same way. The server
					// must derive the same value, so changing either step or the byte-to-String
					// conversion changes what is sent.
					byte[] userDigest = CryptoUtils.md5(password);
					String hashedPassword = new String(userDigest);
					userDigest = CryptoUtils.md5(hashedPassword+saltValue);
					hashedPassword = new String(userDigest);
					
					// The salt is echoed back with the login so the server can check the hash
					// against the salt it issued.
					HashMap<String, String> postLogin = new HashMap<String, String>();
					postLogin.put("pattern", "connect");
					postLogin.put("login", username);
					postLogin.put("password", hashedPassword);
					postLogin.put("salt", saltValue);
					postLogin.put("servicetype", "1");
							
					// The login request is built inside the salt callback, so it only runs after a
					// salt has been received.
					AsyncHTTPRequest loginRequest = new AsyncHTTPRequest(ConnectionHelperForPublisher.this._avePublishingURL,
																			AsyncHTTPRequest.HTTPRequestMethodType.POST, 
																			postLogin, 
																			null, 
																			true);
					
					loginRequest.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
						@Override
						public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
										// we parse the result in order to return it
							ConnectionResponse response = parseResponse(httpRequest);
							HashMap<String, Object> dataMap = response.getDataMap();
							
							// now we can store the current token if everything went alright
							if(response.getConnectionError().getType() == ConnectionError.ConnectionErrorType.NoError) {
								
								// let's get the user map
								HashMap<String, Object> userMap = (HashMap<String, Object>) dataMap.get("user");
								
								// let's get the token
								ConnectionHelperForPublisher.this._token = (String) userMap.get("token");
								
							}
							// we send back to the user the data map
							if(onConnectionEstablishedListener != null) {
								// The listener gets the parsed error object itself, including any
								// server message set by parseResponse.
								onConnectionEstablishedListener.onConnectionEtablished(response.getConnectionError());
							}
						}
						
						@Override
						public void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest) {
							if(onConnectionEstablishedListener != null) {
								// A transport failure of the login request is reported the same
								// way as empty credentials.
								onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
							}
						}
					});

					// Starts the login request; this callback returns before the login result
					// arrives.
					loginRequest.execute();
					
				}
				else {
					// we return what the server sent !
					if(onConnectionEstablishedListener != null) {
						onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(responseErrorType));
					}
				}
				
			}
			@Override
			public void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest) {
				if(onConnectionEstablishedListener != null) {
					// A transport failure of the salt request ends the flow, so no login request
					// is sent.
					onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
				}				
			}
		});
		
		// Starts step one; connectWithUser returns before either request completes.
		connectionRequest.execute();
	}
	
	/**
	 * Add as test device.
	 * @param onTestDeviceAddedListener the {@link OnTestDeviceAddedListener}
	 */
	public void addAsTestDevice(final OnTestDeviceAddedListener onTestDeviceAddedListener) {
		
		// A session simply means a non-null token; no request is made without one.
		if(isUserConnected()){
			String devices;
			
			// Builds {"devices":[{"device":{"udid":<OpenUDID>,"id":MARKET_TYPE_ID}}]}. Gson
			// serializes it into one string that is sent as the "devices" form field.
			ArrayList<HashMap<String, HashMap<String, String>>> array = new ArrayList<HashMap<String, HashMap<String,String>>>();
			
			HashMap<String, HashMap<String, String>> object = new HashMap<String, HashMap<String,String>>();
			object.put("device", new HashMap<String, String>());
			
			object.get("device").put("udid", DeviceUtils.getOpenUDID(this._context));
			object.get("device").put("id", ConnectionGlobals.MARKET_TYPE_ID);
			
			array.add(object);
			
			HashMap<String, ArrayList<HashMap<String, HashMap<String, String>>>> mapToSend = 
				new HashMap<String, ArrayList<HashMap<String, HashMap<String, String>>>>();
			
			mapToSend.put("devices", array);
			devices = this._jsonParser.toJson(mapToSend);
			
			
			// Fields sent to the server: pattern publisher, service addTester, the session token
			// and the JSON device list.
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("pattern", "publisher");
			postData.put("service", "addTester");
			postData.put("servicetype", "1");
			postData.put("token", this._token);
			postData.put("devices", devices);
			
			// The request goes to the same publishing URL; the server tells operations apart by
			// the pattern and service fields.
			AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, postData, null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

				@Override
				public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
					// we parse the result in order to return it
					ConnectionResponse response = parseResponse(httpRequest);
					// Only the ConnectionError is passed on; any data in the reply is ignored.
					if(onTestDeviceAddedListener != null) {
						onTestDeviceAddedListener.onTestDeviceAdded(response.getConnectionError());
					}
				}

				@Override
				public void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest) {
					if(onTestDeviceAddedListener != null) {
						onTestDeviceAddedListener.onTestDeviceAdded(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});
			
			request.execute();
		}
		else {
			// no session error
			if(onTestDeviceAddedListener != null) {
				onTestDeviceAddedListener.onTestDeviceAdded(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.NoSessionError));
			}
		}
	}
	
	/**
	 * Remove as test device.
	 * @param onTestDeviceRemovedListener the {@link OnTestDeviceRemovedListener}
	 */
	public void removeAsTestDevice(final OnTestDeviceRemovedListener onTestDeviceRemovedListener) {
		
		// Mirrors addAsTestDevice exactly. The device list is built the same way and only the
		// service name differs.
		if(isUserConnected()){
			String devices;
			
			ArrayList<HashMap<String, HashMap<String, String>>> array = new ArrayList<HashMap<String, HashMap<String,String>>>();
			
			HashMap<String, HashMap<String, String>> object = new HashMap<String, HashMap<String,String>>();
			object.put("device", new HashMap<String, String>());
			
			object.get("device").put("udid", DeviceUtils.getOpenUDID(this._context));
			object.get("device").put("id", ConnectionGlobals.MARKET_TYPE_ID);
			
			array.add(object);
			
			HashMap<String, ArrayList<HashMap<String, HashMap<String, String>>>> mapToSend = 
				new HashMap<String, ArrayList<HashMap<String, HashMap<String, String>>>>();
			
			mapToSend.put("devices", array);
			devices = this._jsonParser.toJson(mapToSend);
			
			
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("pattern", "publisher");
			// removeTester is the only field that differs from the add request.
			postData.put("service", "removeTester");
			postData.put("servicetype", "1");
			postData.put("token", this._token);
			postData.put("devices", devices);
			
			AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, postData, null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

				@Override
				public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
					// we parse the result in order to return it
					ConnectionResponse response = parseResponse(httpRequest);
					if(onTestDeviceRemovedListener != null) {
						// As with adding, the listener learns only whether the call succeeded, not
						// any returned data.
						onTestDeviceRemovedListener.onTestDeviceRemoved(response.getConnectionError());
					}
				}

				@Override
				public void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest) {
					if(onTestDeviceRemovedListener != null) {
						onTestDeviceRemovedListener.onTestDeviceRemoved(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});
			
			request.execute();
		}
		else {
			// no session error
			if(onTestDeviceRemovedListener != null) {
				onTestDeviceRemovedListener.onTestDeviceRemoved(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.NoSessionError));
			}
		}
	}
	
	/**
	 * Remove all previous purchases
	 * @param onAllPurchasesResetListener the {@link OnAllPurchasesResetListener}
	 */
	public void resetAllPuchases(final OnAllPurchasesResetListener onAllPurchasesResetListener) {
		// The purge request identifies the device with flat uid and deviceId fields rather than
		// the JSON devices list used by the tester calls.
		if(isUserConnected()) {
			
			
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("pattern", "publisher");
			postData.put("service", "purgeLibrary");
			postData.put("servicetype", "1");
			postData.put("token", this._token);
			// The same OpenUDID and MARKET_TYPE_ID pair as the tester calls, sent as separate form
			// fields.
			postData.put("uid", DeviceUtils.getOpenUDID(this._context));
			postData.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
			
			AsyncHTTPRequest request = new AsyncHTTPRequest(this._avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, postData, null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

				@Override
				public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
					// we parse the result in order to return it
					ConnectionResponse response = parseResponse(httpRequest);
					if(onAllPurchasesResetListener != null) {
						onAllPurchasesResetListener.onAllPurchasesReset(response.getConnectionError());
					}
				}

				@Override
				public void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest) {
					if(onAllPurchasesResetListener != null) {
						onAllPurchasesResetListener.onAllPurchasesReset(ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});
			
			request.execute();
		}
		else {
			if(onAllPurchasesResetListener != null)
				onAllPurchasesResetListener.onAllPurchasesReset(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.NoSessionError));
		}
	}
	
	/**
	 * Get all assets created.
	 * @param onAssetsRetrievedListener the {@link OnAssetsRetrievedListener}
	 */
	public void getAssets(final OnAssetsRetrievedListener onAssetsRetrievedListener) {
		// Asset listing is session-bound like the other publisher calls and sends the same
		// uid/deviceId pair.
		if (isUserConnected()) {

			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("pattern", "asset");
			postData.put("service", "getAll");
			postData.put("servicetype",
					"1");
			postData.put("token", this._token);
			postData.put("uid", DeviceUtils.getOpenUDID(this._context));
			postData.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);

			AsyncHTTPRequest request = new AsyncHTTPRequest(
					this._avePublishingURL,
					AsyncHTTPRequest.HTTPRequestMethodType.POST, postData,
					null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {

				@Override
				public void onHTTPRequestSucceed(Object tag,
						HTTPRequest httpRequest) {
					// we parse the result in order to return it
					ConnectionResponse response = parseResponse(httpRequest);
					// The result map starts empty and stays empty on a server error status. The
					// callback then gets an empty map, while a transport failure or a missing
					// session gives null.
					Map<String, List<AssetInfo>> retrieved = new HashMap<String, List<AssetInfo>>();
					if (response.getConnectionError().getType() == ConnectionError.ConnectionErrorType.NoError) {
						// we have successfully retrieved library content ->
						// parse it !
						HashMap<String, Object> dataMap = response.getDataMap();
						if (dataMap != null) {
							// Expected shape: data is a list of entries, each with a "type" string
							// and an "assets" list whose items wrap an asset map under the key
							// "asset".
							if (dataMap.containsKey("data")) {
								ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) dataMap
										.get("data");
								for (HashMap<String, Object> elem : datas) {
									// Entries missing either key are skipped rather than failing
									// the whole listing.
									if (!(elem.containsKey("assets") && elem
											.containsKey("type"))) {
										continue;
									}

									String typeLibrary = (String) elem
											.get("type");

									ArrayList<HashMap<String, HashMap<String, Object>>> assetsWrapper = (ArrayList<HashMap<String, HashMap<String, Object>>>) elem
											.get("assets");
									if (assetsWrapper != null) {
										List<AssetInfo> parsedAssetsList = new ArrayList<AssetInfo>();
										// Each wrapper's "asset" map goes through
										// AssetInfo.parseJSON; assets it rejects by returning null
										// are dropped.
										for (HashMap<String, HashMap<String, Object>> libInfoWrapper : assetsWrapper) {
											Map<String, Object> assetMap = libInfoWrapper
													.get("asset");
											AssetInfo parsed = AssetInfo
													.parseJSON(assetMap);
											if (parsed != null) {
												parsedAssetsList.add(parsed);
											}
										}
										// Types whose assets all failed to parse are left out. If
										// two entries share a type, the later list replaces the
										// earlier one.
										if (!parsedAssetsList.isEmpty()) {
											retrieved.put(typeLibrary,
													parsedAssetsList);
										}
									}
								}
							}
						}
					}

					// callback success at the end
					if (onAssetsRetrievedListener != null) {
						// Called on every successful transport, even when the error type is not
						// NoError, so callers must check the error before trusting the map.
						onAssetsRetrievedListener.onAssetsRetrieved(retrieved, response.getConnectionError());
					}
				}

				@Override
				public void onHTTPRequestFailed(Object tag,
						HTTPRequest httpRequest) {
					if (onAssetsRetrievedListener != null) {
						// A transport failure gives a null map, unlike a server error, which gives
						// an empty one.
						onAssetsRetrievedListener.onAssetsRetrieved(null,
								ConnectionErrorFactory.getInstance(ConnectionHelperForPublisher.this._context)
										.getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});

			request.execute();
		} else {
			// not connected
			if (onAssetsRetrievedListener != null)
				onAssetsRetrievedListener.onAssetsRetrieved(
						null,
						ConnectionErrorFactory.getInstance(this._context).getError(
								ConnectionErrorType.NoSessionError));
		}
	}
	
	
	/**
	 * No expiry or server check is made. The token is never cleared in this class, so the state
	 * only changes from null to set, or from one token to another.
	 */
	private boolean isUserConnected() {
		return this._token != null;
	}

	/**
	 * Parses the data received from a HTTPRequest into a ConnectionResponse object
	 * @param httpRequest request in which the response must be parsed
	 * @return a ConnectionResponse object which correspond to the response in the current HTTPRequest
	 */
	private ConnectionResponse parseResponse(HTTPRequest httpRequest) {

		// A response object is always returned, so callers can read getConnectionError without a
		// null check on the response.
		ConnectionResponse response = new ConnectionResponse();
		
		String responseContent = httpRequest.getResponseResult();
		
		// now we parse the response from string to hashmap
		HashMap<String, Object> parsedJsonData = null;
		// Without response content no data map is decoded and the error is always ServerError.
		if(responseContent != null) {
			
			// The raw reply is decoded by ConnectionHelper into a map holding at least "status",
			// "message" and "data".
			parsedJsonData = ConnectionHelper.parseJsonServerResponse(responseContent);
			
			// we can now return the HashMap containing the useful data
			ConnectionError error = null;
			// status stays -1 when parsing fails, so the data block below is skipped. For example,
			// a status of "abc" throws NumberFormatException, the error becomes ServerError, and
			// the data is not decoded.
			int status = -1;
			try {
				// The cast requires "status" to be a String in the parsed map. Any other type, or
				// a status code that getConnectionErrorType rejects, is caught below as
				// ServerError.
				status = Integer.parseInt((String) parsedJsonData.get("status"));
				error = ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.getConnectionErrorType(status));
			}
			// many exceptions can be thrown (illegal argument / class cast)
			// catch them all, meaning that an error was returned by the server
			catch(Exception e){
				error = ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.ServerError);
			}
			
			// sets the message returned if any as additional message
			error.setAditionalMessage((String) parsedJsonData.get("message"));
			
			// stores the connection error
			response.setConnectionError(error);
			
			// validate the request in case of no server error
			if (status == ConnectionErrorType.NoError.getConnectionError()) {
				// The data value is turned back into text with toString and reparsed, so the data
				// map is set only when the status equals NoError's code and "data" is present.
				Object dataObject = parsedJsonData.get("data");
				if (dataObject != null)
					response.setDecryptedDataMap(dictionaryWithJSONString(dataObject.toString()));
			}
		}
		// null is returned
		else {
			// only happens in case of server error
			response.setConnectionError(ConnectionErrorFactory.getInstance(this._context).getError(ConnectionErrorType.ServerError));
		}
		
		// The caller reads getConnectionError for the outcome and getDataMap for any decoded data.
		return response;
	}

	/**
	 * Parse a json string and transform it into a HashMap<String, Object>. <br/>
	 * The Object value can be a String, a HashMap<String, Object> or an ArrayList<Object> depending of the JSON data
	 * @param json the json string to parse
	 * @return parsed object in an HashMap object
	 */
	private HashMap<String, Object> dictionaryWithJSONString(String json) {
		
			HashMap<String, Object> dictionary = null;
			
			// JsonParser.parseString accepts any JSON value, so the branches below handle objects,
			// arrays and bare values.
			JsonElement element = JsonParser.parseString(json);
			// An object becomes a map of its members. An array is wrapped under "data". Anything
			// else keeps the raw text under "data", so "\"ok\"" yields {"data": "\"ok\""} with the
			// quotes kept.
			if (element instanceof JsonObject) {
				dictionary = createMapFromJsonObject(element.getAsJsonObject());
			} 
			else if (element instanceof JsonArray) {
				dictionary = createMapFromJsonArray(element.getAsJsonArray());
			} 
			else {
				// backup in case of String return by the json
				dictionary = createMapFromNotJsonObject(json);
			}

			// Every branch builds a new map, so this method always returns a non-null map for
			// input that parses.
			return dictionary;
		
	}

	/**
	 * Each top-level member is converted with JSONUtils.getValueFromJsonElement, so nested objects
	 * and arrays come back as Java maps and lists.
	 */
	private static HashMap<String, Object> createMapFromJsonObject(JsonObject jsonObject) {
		HashMap<String, Object> resultat = new HashMap<String, Object>();

		for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
			Object value = JSONUtils.getValueFromJsonElement(entry
					.getValue());
			resultat.put(entry.getKey(), value);
		}

		return resultat;
	}

	/**
	 * A top-level array has no keys, so the converted list is stored under "data", matching how
	 * getAssets reads its entries.
	 */
	private static HashMap<String, Object> createMapFromJsonArray(JsonArray jsonArray) {
		HashMap<String, Object> result = new HashMap<String, Object>();

		Object tempObject = JSONUtils.getValueFromJsonElement(jsonArray);

		result.put("data", tempObject);

		return result;
	}

	/**
	 * Fallback for primitives and null: the unparsed JSON text is stored as-is under the "data"
	 * key.
	 */
	private static HashMap<String, Object> createMapFromNotJsonObject(
			String json) {
		HashMap<String, Object> resultat = new HashMap<String, Object>();

		resultat.put("data", json);

		return resultat;
	}
}
