/*
 * Records each HTTP request sent through the connection layer as a packet and renders the
 * collected packets as an HTML report. A singleton bound to a context reads one boolean
 * preference. When it is on, the singleton registers itself with ConnectionHelper as the
 * request-sent callback and forwards each callback to a replaceable delegate. The default delegate
 * flattens request, response and error details into a string map and hands it to the singleton's
 * monitor, which builds a numbered packet and appends it to an in-memory list.
 * setApplicationContext must run before applyPreferences, getReport or getMonitoringProfile,
 * because each of them dereferences contextRef.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionResponse;
import com.ralvavan.dp.connection.listener.OnRequestSentListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;
import com.ralvavan.utils.web.HTTPRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RequestMonitor
        extends ProfiledMonitor<MonitoredPacket>
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        OnRequestSentListener
{

    /**
     * Key of the boolean preference that turns capturing on; it is read with a default of false,
     * so capturing stays off until the value is set.
     */
    public final static String PREF_REQUEST_MONITOR = "pref_request_monitor";

    /**
     * Holder idiom: the instance is built when the holder class is first initialized, which
     * happens on the first getInstance call, and JVM class initialization runs only once.
     */
    private static class RequestMonitorLazyHolder
    {
        public static RequestMonitor _instance = new RequestMonitor();
    }

    private RequestMonitor()
    {
    }

    public static RequestMonitor getInstance()
    {
        return RequestMonitorLazyHolder._instance;
    }

    /**
     * Both bindings wait for the kiosk controller's callback and run whether or not its success
     * flag is true. Preference changes are observed first; then the context is stored and the
     * current value is applied.
     */
    public static void initWhenKioskControllerIsReady(final KioskKitController kioskKitController)
    {
        kioskKitController.isInitialized(new OnKioskKitInitializedListener()
        {
            @Override
            public void onKioskKitInitialized(boolean success)
            {
                RequestMonitor.bindToPreferences(kioskKitController.getContex());
                RequestMonitor.bindToDPConnection(kioskKitController.getContex());
            }
        });
    }

    public static void bindToDPConnection(Context context)
    {
        if (context != null && RequestMonitor.getInstance() != null)
        {
            // The context has to be stored before applyPreferences, which reads contextRef to
            // obtain the ConnectionHelper.
            RequestMonitor.getInstance().setApplicationContext(context);
            RequestMonitor.getInstance().applyPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        }
    }

    public static void bindToPreferences(Context context)
    {
        if (context != null)
        {
            // The singleton itself is the registered listener, so onSharedPreferenceChanged
            // receives changes from the default preferences of this context.
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(getInstance());
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private static final ProfiledAccess profiledAccess = new ProfiledAccess(MonitoredPacket.class, MonitoringProfile.RALVAVAN);

    /**
     * Held weakly so the monitor does not keep a Context reachable. It is null until
     * setApplicationContext runs, and get() can return null once the context has been collected.
     */
    private WeakReference<Context> contextRef = null;

    public void setApplicationContext(Context context)
    {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Every field defaults to "" when its key is absent. The id is pre-incremented from the static
     * counter, so the first packet gets 1 and the second gets 2.
     */
    public MonitoredPacket buildPacket(Map<String, String> options)
    {
        MonitoredPacket packet = new MonitoredPacket(profiledAccess);

        packet.setRequestId(++requestCounter);
        packet.setUrl(getInfo(options, "url", ""));
        packet.setData(getInfo(options, "data", ""));
        packet.setRawData(getInfo(options, "rawData", ""));
        packet.setMethod(getInfo(options, "method", ""));
        packet.setTarget(getInfo(options, "target", ""));
        packet.setCode(getInfo(options, "code", ""));
        packet.setSource(getInfo(options, "source", ""));
        packet.setResponse(getInfo(options, "responseData", ""));
        packet.setErrorMessage(getInfo(options, "errorMessage", ""));
        packet.setErrorCode(getInfo(options, "errorCode", ""));
        // Timestamp defaults to null rather than "", so that a missing key can be told apart and
        // the fallback below is used.
        String timestamp = getInfo(options, "timestamp", null);
        long timeInNi = System.nanoTime();
        // With "1500000000000" the parsed value is used. When the key is absent or the text is not
        // a long (for example "abc"), the System.nanoTime() value is kept, and the Date
        // constructor then reads that value as milliseconds.
        if (timestamp != null)
        {
            try
            {
                timeInNi = Long.parseLong(timestamp);
            }
            catch (Exception e)
            {
            }
        }
        packet.setTime(new Date(timeInNi));

        return packet;
    }

    /**
     * Static and shared by every packet, so ids keep rising for as long as the class stays loaded.
     */
    private static int requestCounter = 0;

    /**
     * getMonitored and getReport use this same list, not a copy.
     */
    private ArrayList<MonitoredPacket> packets = new ArrayList<>();

    @Override
    public MonitoredPacket monitor(Map<String, String> options, MonitoringProfile profile)
    {
        // The profile argument is not used here; a packet is always built and kept.
        MonitoredPacket event = buildPacket(options);

        packets.add(event);

        return event;
    }

    @Override
    public void clear(MonitoredPacket info, MonitoringProfile profile)
    {
        // Blanks fields in place, depending on the profile. FINAL_CLIENT clears all ten text
        // fields, TESTER clears only the raw data, and any other profile, such as RALVAVAN, leaves
        // the packet unchanged. The id and the time are never touched.
        if (profile == MonitoringProfile.FINAL_CLIENT)
        {
            info.setUrl("");
            info.setData("");
            info.setRawData("");
            info.setMethod("");
            info.setTarget("");
            info.setCode("");
            info.setSource("");
            info.setResponse("");
            info.setErrorMessage("");
            info.setErrorCode("");
        }
        else if (profile == MonitoringProfile.TESTER)
        {
            info.setRawData("");
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    protected String getInfo(Map<String, String> options, String name, String defaultValue)
    {
        String info = defaultValue;

        // The default is returned only when the key is absent; a present key supplies its value
        // even when that value is empty.
        if (options.containsKey(name))
        {
            info = options.get(name).toString();
        }

        return info;
    }

    ///////////////////////////////////////////////////////////////////////////

    private static class PacketHtmlHelper extends ReportEmailTemplatingHelper
    {
        /**
         * This is the monitor's live list, passed in without copying.
         */
        private ArrayList<MonitoredPacket> packets;

        /**
         * The titles serve both as column headings and as the keys looked up in each packet's
         * getInfos map, so a cell is produced only when the map has an entry under exactly this
         * title.
         */
        private LinkedList<String> headers;

        /**
         * Longer values show their first 100 characters followed by a "more" link; the full text
         * goes into the data-full-value attribute.
         */
        public static final int MAX_INFO_LENGTH = 100;

        PacketHtmlHelper(ArrayList<MonitoredPacket> packets)
        {
            this.packets = packets;

            this.headers = new LinkedList<>();
            headers.add("Id");
            headers.add("Date");
            headers.add("Url");
            headers.add("Method");
            headers.add("Source");
            headers.add("Target");
            headers.add("Raw data");
            headers.add("Data");
            headers.add("Request code");
            headers.add("Response");
            headers.add("Error code");
            headers.add("Error message");
            headers.add("Debug");
        }

        @Override
        public String renderHeaders()
        {
            StringBuilder result = new StringBuilder();

            result.append(open("tr"));
            for (String info : headers)
            {
                result.append(open("th")).append(info).append(close("th"));
            }
            result.append(close("tr"));

            return result.toString();
        }

        @Override
        public String renderRows()
        {
            StringBuilder result = new StringBuilder();

            for (MonitoredPacket packet : packets)
            {
                result.append(open("tr"));
                for (String infoName : headers)
                {
                    // When a packet has no entry for a header, no td is written, so that row has
                    // fewer cells than there are headers.
                    if (packet.getInfos().containsKey(infoName))
                    {
                        String info = packet.getInfos().get(infoName);
                        String infoCell;
                        if (info == null)
                        {
                            infoCell = open("td") + close("td");
                        }
                        else if (infoName.equals("Debug"))
                        {
                            // A Debug value becomes a link target with the text "view", and it is
                            // neither truncated nor encoded here.
                            infoCell = open("td") + getLink(info, "view") + close("td");
                        }
                        else if (info.length() > MAX_INFO_LENGTH)
                        {
                            StringBuilder infoCellStringBuilder = new StringBuilder();
                            // For example, header "Raw data" on request 7 gives
                            // "td-Raw_data-packets-7", and getMoreLink receives
                            // "#td-Raw_data-packets-7".
                            String id = ("td-" + infoName.replace(" ", "_") + "-packets-" + packet.getRequestId());
                            // The text is cut to 100 characters before htmlEncode runs, so
                            // truncation can never split an encoded entity.
                            infoCellStringBuilder
                                    .append(open("td", false, new AttributeCreator()
                                            .add("id", id)
                                            .add("data-full-value", info)
                                            .add("class", "big")
                                            .getAttributes()))
                                    .append(TextUtils.htmlEncode(info.substring(0, MAX_INFO_LENGTH)))
                                    .append(getMoreLink("#" + id)).append(close("td"));
                            infoCell = infoCellStringBuilder.toString();
                        }
                        else
                        {
                            infoCell = open("td") + TextUtils.htmlEncode(info) + close("td");
                        }
                        result.append(infoCell);
                    }
                }
                result.append(close("tr"));
            }
            return result.toString();
        }
    }

    @Override
    public File getReport()
    {
        // Renders with whatever context is still referenced.
        return new PacketHtmlHelper(this.packets).render(contextRef.get());
    }

    @Override
    public MonitoringProfile getMonitoringProfile()
    {
        // The resolved profile is also pushed into the static profiledAccess, which every packet
        // built by buildPacket shares. The Context overload ignores its argument and returns
        // RALVAVAN.
        MonitoringProfile profile = getMonitoringProfile(contextRef.get());
        profiledAccess.setProfile(profile);
        return profile;
    }

    public MonitoringProfile getMonitoringProfile(Context context)
    {
        return MonitoringProfile.RALVAVAN;
    }

    @Override
    public String toHTML(MonitoredPacket reportable)
    {
        StringBuilder result = new StringBuilder();

        // Each entry is written as the bold encoded key, " : ", two line breaks, the encoded value
        // and two more breaks. A null value is passed to append as a null String, so the text
        // "null" is written.
        for (Map.Entry<String, String> info : reportable.getInfos().entrySet())
        {
            result.append(ReportEmailTemplatingHelper.open("strong")).append(TextUtils.htmlEncode(info.getKey())).append(ReportEmailTemplatingHelper.close("strong"));
            result.append(" : ").append(ReportEmailTemplatingHelper.multiAppend(ReportEmailTemplatingHelper.open("br", true), 2));
            result.append(info.getValue() == null ? null : TextUtils.htmlEncode(info.getValue())).append(ReportEmailTemplatingHelper.multiAppend(ReportEmailTemplatingHelper.open("br", true), 2));
        }

        return ReportEmailTemplatingHelper.getSimpleDoc(result);
    }

    ///////////////////////////////////////////////////////////////////////////


    private OnRequestSentListener requestListener = new RequestSentListener();

    public OnRequestSentListener getRequestListener()
    {
        return requestListener;
    }

    /**
     * Passing null makes onRequestSent do nothing until applyPreferences finds the preference on
     * and recreates the default delegate.
     */
    public void setRequestListener(OnRequestSentListener requestListener)
    {
        this.requestListener = requestListener;
    }

    @Override
    public List<MonitoredPacket> getMonitored()
    {
        return packets;
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // A null key is treated the same as a change to this preference, so the value is read
        // again.
        if (key == null || PREF_REQUEST_MONITOR.equals(key))
        {
            applyPreferences(sharedPreferences);
        }
    }

    private void applyPreferences(SharedPreferences sharedPreferences)
    {
        // When the preference is on, this monitor (not the delegate) is registered with
        // ConnectionHelper, so every callback passes through onRequestSent and its null check.
        // When it is off, the helper's listener is set to null.
        final boolean useRequestMonitor = sharedPreferences.getBoolean(PREF_REQUEST_MONITOR, false);

        if (useRequestMonitor)
        {
            // Restores the default delegate if setRequestListener(null) was called earlier.
            if (requestListener == null)
            {
                requestListener = new RequestMonitor.RequestSentListener();
            }

            ConnectionHelper.getInstance(contextRef.get()).setOnRequestSentListener(this);
        }
        else
        {
            ConnectionHelper.getInstance(contextRef.get()).setOnRequestSentListener(null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRequestSent(HTTPRequest req, ConnectionResponse datas, Map<String, Object> options, String source, String defaultTarget)
    {
        if (requestListener != null)
        {
            requestListener.onRequestSent(req, datas, options, source, defaultTarget);
        }
    }

    /**
     * Default delegate. Any exception during extraction, such as a null response or connection, is
     * caught, and that request is then not recorded.
     */
    private static class RequestSentListener implements OnRequestSentListener
    {
        @Override
        public void onRequestSent(HTTPRequest req, ConnectionResponse datas, Map<String, Object> options, String source, String defaultTarget)
        {
            Map<String, String> infos = new HashMap<>();
            try
            {
                //
                // EXTRACTION
                //
                String target = defaultTarget;
                // With pattern "articles" and service "list", the target becomes "articles :
                // list". When either option is missing or null, defaultTarget is kept.
                if (options != null && options.containsKey("pattern") && options.containsKey("service")
                        && options.get("pattern") != null && options.get("service") != null)
                {
                    target = options.get("pattern").toString() + " : " + options.get("service").toString();
                }

                String url = req.getURL();
                String data = req.getRequestData();
                String method = req.getMethod();

                String responseData;
                // The request's error value is stored under "code", which buildPacket reads into
                // setCode.
                int code =  req.getError();

                // The response map and the options map are each flattened into "key:value" lines.
                responseData = getDataAsString(datas.getDataMap(), ":");
                String rawData = mapToFormatedString(options, ":");

                // If getConnectionError() returns null, the resulting NullPointerException is
                // caught below and nothing is recorded.
                String errorMessage = datas.getConnectionError().getMessage();
                String errorCode = "" + datas.getConnectionError().getType();

                // URLConnection.getDate() gives milliseconds since the epoch from the Date header,
                // or 0 when that header is unknown, so buildPacket then parses "0" as the epoch.
                String timestamp = req.getURLConnection().getDate() + "";

                //
                // REPORT
                //
                infos.put("url", url);
                infos.put("data", data);
                infos.put("method", method);
                infos.put("source", source);
                infos.put("target", target);
                infos.put("code", code + "");
                // The keys must match the names buildPacket reads; "responseData" feeds
                // setResponse.
                infos.put("responseData", responseData);
                infos.put("rawData", rawData);

                infos.put("errorMessage", errorMessage);
                infos.put("errorCode", errorCode);

                infos.put("timestamp", timestamp);

                //
                // USE
                //
                getInstance().monitor(infos);
            }
            catch (Exception e)
            {
            }
        }
    }

    ////////////////

    public static String getDataAsString(HashMap<String, Object> data, String separator)
    {
        // Writes one "key<sep>value\n" line for each non-null value, in HashMap iteration order. A
        // null or empty separator becomes ":", so {"a":1} gives "a:1\n". Keys must be Strings
        // because of the cast.
        String map = "";
        if (data != null)
        {
            if (separator == null || separator.equals(""))
            {
                separator = ":";
            }

            Iterator<?> iterator = data.entrySet().iterator();
            @SuppressWarnings("rawtypes")
            Map.Entry pairs;

            while (iterator.hasNext())
            {
                pairs = (Map.Entry<?, ?>)iterator.next();
                if (pairs.getValue() != null)
                {
                    map += ((String)pairs.getKey()) + separator + pairs.getValue().toString() + "\n";
                }
            }
        }

        return map;
    }

    public static String mapToFormatedString(Map<String, Object> map, String separator)
    {
        // Only a null separator falls back to ":"; an empty one is kept, so {"a":1} with "" gives
        // "a1\n". Entries whose key or value is null are skipped.
        if (separator == null)
        {
            separator = ":";
        }

        String infosStr = "";
        if (map != null)
        {
            Iterator<?> iterator = map.entrySet().iterator();
            @SuppressWarnings("rawtypes")
            Map.Entry pairs;

            while (iterator.hasNext())
            {
                pairs = (Map.Entry<?, ?>)iterator.next();
                if (pairs.getKey() != null && pairs.getValue() != null)
                {
                    infosStr += ((String)pairs.getKey()) + separator + pairs.getValue() + "\n";
                }
            }
        }

        return infosStr;
    }

}
