package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.DataRestriction;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class that holds the monitored data of a request.
 */
public final class MonitoredPacket extends Monitored {

    /** Name of the debug key to use to know the url for a request. */
    public static final String DEBUG_INFOS_KEY = "Debug";

    /** Identifier of the request */
    private int requestId;
    /** URL of the monitored request*/
	@DataRestriction(key = "url", profile = ProfiledMonitor.MonitoringProfile.FINAL_CLIENT)
    private String url;
    /** Data of the request. */
    @DataRestriction(key = "data")
    private String data;
    /** Raw data of the request*/
    @DataRestriction(key = "raw_data", profile = ProfiledMonitor.MonitoringProfile.RALVAVAN)
    private String rawData;
    /** An optional error message of the request*/
    @DataRestriction(key = "error_message")
    private String errorMessage;
    /** An optional error code of the request*/
    @DataRestriction(key = "error_code")
    private String errorCode;
    /** Response fetched by the request */
    @DataRestriction(key = "response")
    private String response;
    /** Source that generated the request. */
    @DataRestriction(key = "source")
    private String source;
    /** HTTP method use for the request */
    @DataRestriction(key = "method")
    private String method;
    /** Target of the request. */
    @DataRestriction(key = "target")
    private String target;
    /** Request code describing final result of the request */
    @DataRestriction(key = "code")
    private String code;
	
    public MonitoredPacket(){
        super();
    }

    public MonitoredPacket(ProfiledAccess access) {
        super();
        _profiledAccess = access;
    }

	public final String getErrorCode() {
		return getProfiledValue("error_code", errorCode);
	}

	public final void setErrorCode(String aCode) {
		errorCode = aCode;
	}

	public final String getResponse() {
		return getProfiledValue("response", response);
	}

	public final void setResponse(String aResponse) {
		response = aResponse;
	}

    public final String getCode() {
        return getProfiledValue("code", code);
    }

    public final void setCode(String aCode) {
        code = aCode;
    }
	
	public final String getErrorMessage() {
		return getProfiledValue("error_message", errorMessage);
	}

	public final void setErrorMessage(String aErrorMessage) {
		errorMessage = aErrorMessage;
	}
	
	public final String getSource() {
		return getProfiledValue("source", source);
	}

	public final void setSource(String aSource) {
		source = aSource;
	}

	public final String getMethod() {
		return getProfiledValue("method", method);
	}

	public final void setMethod(String aMethod) {
		method = aMethod;
	}

	public final String getTarget() {
		return getProfiledValue("target", target);
	}

	public final void setTarget(String aTarget) {
		target = aTarget;
	}
    public final int getRequestId() {
        // The request id is not passed through getProfiledValue and is never filtered by profile.
        return requestId;
    }
    public final void setRequestId(int requestId) {
        this.requestId = requestId;
    }

	public final String getUrl() {
		return getProfiledValue("url", url);
	}

	public final void setUrl(String aUrl) {
		url = aUrl;
	}

    public final String getData() {
        return getProfiledValue("data", data);
    }

    public final void setData(String raw) {
        this.data = raw;
    }

	public final String getRawData() {
		return getProfiledValue("raw_data", rawData);
	}

	public final void setRawData(String raw) {
		this.rawData = raw;
	}
	
	@Override
	public final Map<String, String> getInfos() {
		// LinkedHashMap keeps insertion order, so the report shows fields in the order they are
		// put below.
		Map<String, String> eInfos = new LinkedHashMap<String, String>();

		// The id is always present. It is 0 if it was never set.
		eInfos.put("Id", ""+getRequestId());
        // The date is an empty string when no time has been set.
        eInfos.put("Date", getTimeAsString());
		eInfos.put("Url", getUrl());
		eInfos.put("Method", getMethod());
		eInfos.put("Source", getSource());
		eInfos.put("Target", getTarget());
		eInfos.put("Raw data", getRawData());
		eInfos.put("Data", getData());
        eInfos.put("Request code", getCode());
		eInfos.put("Response", getResponse());
		eInfos.put("Error code", getErrorCode());
		eInfos.put("Error message", getErrorMessage());
		eInfos.put(DEBUG_INFOS_KEY, getUrl() + "?" + getData() + "&debug");
		
		return eInfos;
	}
}
