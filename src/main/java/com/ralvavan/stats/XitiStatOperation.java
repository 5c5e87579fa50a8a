/*
 * Produces the hit URL for one tracked event, either read back from a stored parameter map or
 * built from the event and settings through the process-wide XitiTagger singleton. Tagger
 * configuration is tracked in a static field shared by every instance and is redone only when
 * different settings arrive. The URL built on the event path is kept in lastUrl and written into
 * the parameter map by createParams under the same key that getUrl reads back when params is set.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.dp.reader.model.stats.XitiStatSettings;
import com.ralvavan.utils.web.HTTPRequest;
import com.backelite.xiti.XitiTagger;

import java.util.HashMap;

/**
 * Builds tracking hit URLs through the shared XitiTagger instance, configured from XitiStatSettings.
 */
public class XitiStatOperation extends WebStatOperation {
    private String lastUrl;
    /**
     * Static, so one configuration is shared across all instances; each operation's settings are
     * compared with it to skip reconfiguring the tagger.
     */
    private static XitiStatSettings xitiSettings;

    public XitiStatOperation(Context context, StatsType type, HashMap<String, Object> httpParams) {
        super(context, type, httpParams);
    }

    public XitiStatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
        super(context, event, type, settings);
    }

    @Override
    protected final String getUrl()
    {
        String url = "";
        if (params != null) {
            if (params.containsKey("xitiUrl")) {
                url = (String) params.get("xitiUrl");
            }
        }
        else {
            Context context = this.context;
            StatSettings statSettings = this.settings;
            // The tracker is only reconfigured when the settings change
            if (xitiSettings == null || !xitiSettings.equals(statSettings)) {
                xitiSettings = (XitiStatSettings) statSettings;
                if (xitiSettings != null) {
                    XitiTagger tagger = XitiTagger.getInstance();
                    String subDomain = xitiSettings.getSubDomain();
                    String siteId = xitiSettings.getSiteId();
                    String subSiteId = xitiSettings.getSubSiteId();
                    tagger.idClient = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // A missing or empty device ID is replaced by "0" so the tagger always has a
                    // client ID.
                    if (tagger.idClient == null || tagger.idClient.length() == 0) {
                        tagger.idClient = "0";
                    }

                    tagger.hitUrl = String.format("http://%s.xiti.com/hit.xiti", subDomain);
                    tagger.siteId = siteId;
                    tagger.subSiteId = subSiteId;
                    tagger.debug = false;
                }
            }

            // READ and SUBLAYOUT events become page hits; any other type becomes an action hit
            // only if it carries stats info, otherwise url stays empty and process sends nothing.
            if (event.getType() == StatEventType.READ || event.getType() == StatEventType.SUBLAYOUT) {
                url = XitiTagger.getInstance().getPageUrl(event.getPageName(settings.getPagePattern()));
            }
            else {
                if (!TextUtils.isEmpty(event.getStatsInfo())) {
                    String issueId = xitiSettings.getIssueId();
                    if (TextUtils.isEmpty(issueId))
                        issueId = event.getIssueId();
                    // Action name is issueId;type;statsInfo, e.g. issue "A1", a type printing as X
                    // and info "b" give "A1;X;b"; the settings' issue ID wins over the event's
                    // whenever it is non-empty.
                    String actionName = String.format("%s;%s;%s", issueId, event.getType().toString(), event.getStatsInfo());
                    url = XitiTagger.getInstance().getUrl(XitiTagger.HitType.ACTION, actionName);
                }
            }
            lastUrl = url;
        }
        return url;
    }

    @Override
    protected final HashMap<String, Object> createParams()
    {
        HashMap<String, Object> theParams = super.createParams();
        theParams.put("xitiUrl", lastUrl);
        return theParams;
    }

    @Override
    public boolean restoreIfNoService() {
        return true;
    }

    @Override
    protected final void handleRequest(HTTPRequest request) {

    }
}
