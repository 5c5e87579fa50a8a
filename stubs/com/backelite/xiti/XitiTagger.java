/*
 * Stand-in for the Backelite Xiti tagger: a shared configuration (hit URL, site, sub site, client
 * id) that builds the hit.xiti URLs of page views and clicks.
 */
package com.backelite.xiti;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XitiTagger {

    public enum HitType {
        PAGE, ACTION
    }

    private static XitiTagger sInstance;

    public String idClient;
    public String hitUrl;
    public String siteId;
    public String subSiteId;
    public boolean debug;

    public static synchronized XitiTagger getInstance() {
        if (sInstance == null)
            sInstance = new XitiTagger();
        return sInstance;
    }

    public String getPageUrl(String page) {
        return getUrl(HitType.PAGE, page);
    }

    public String getUrl(HitType type, String name) {
        if (hitUrl == null || name == null)
            return null;
        StringBuilder url = new StringBuilder(hitUrl);
        url.append("?s=").append(encode(siteId)).append("&s2=").append(encode(subSiteId));
        url.append("&p=").append(encode(name));
        if (type == HitType.ACTION)
            url.append("&clic=A&type=click");
        url.append("&idclient=").append(encode(idClient));
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
