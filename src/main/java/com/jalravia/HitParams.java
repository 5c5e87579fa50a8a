/*
 * Ordered map of tracking parameters for one hit, plus a list of HitPart entries. The setters
 * store values under the short names in Keys. toString renders non-empty entries in insertion
 * order as "&key=value" with URL-encoded values, then each part encoded with its 1-based position.
 * Tracker.buildUrl places this after the site parameters. A caller fills one instance and passes
 * it to Tracker.sendHit, which may still overwrite the channel before the URL is rendered.
 */
package com.jalravia;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

/**
 * LinkedHashMap keeps parameters in the order they were first put. Putting an existing key again
 * changes its value but keeps its original position in the URL.
 */
public final class HitParams extends LinkedHashMap<String, String> {
    private Timer timer = null;
    /**
     * Parts are rendered after all map entries, and a part's list position plus one is the index
     * passed to its encode.
     */
    public ArrayList<HitPart> parts = new ArrayList();
    
    /**
     * Parameter names used in hit URLs, together with some fixed values for them. Examples are the
     * click type letters chosen by setClick and the names DeviceInfo stores under.
     */
    public static final class Keys
    {
        public static String language = "lng";
        public static String model = "mdl";
        public static String operatingSystem = "os";
        public static String channel = "cn";
        public static String appVersion = "apvr";
        public static String clientId = "idclient";
        public static String secondarySiteId = "s2";
        public static String siteId = "s";
        public static String page = "p";
        public static String pageId = "pid";
        public static String pageChapter = "pchap";
        public static String pageIdType = "pidt";
        public static String timestamp = "na";
        public static String localTime = "hl";
        public static String exitTo = "xto";
        public static String positionX = "x";
        public static String frame = "f";
        public static String mediaContent = "mc";
        public static String nextPage = "np";
        public static String click = "clic";
        public static String type = "type";
        public static String adTimeIn = "ati";
        public static String adTimeCount = "atc";
        public static String publisher = "pub";
        public static String player = "plyr";
        public static String action = "a";
        public static String refresh = "rfsh";
        public static String meta1 = "m1";
        public static String meta3 = "m3";
        public static String meta4 = "m4";
        public static String meta5 = "m5";
        public static String meta6 = "m6";
        public static String meta7 = "m7";
        public static String meta8 = "m8";
        public static String cartId = "idcart";
        public static String command = "cmd";
        public static String roiAmount = "roimt";
        public static String amountHt = "mtht";
        public static String amountTtc = "mtttc";
        public static String fixedPrice = "fp";
        public static String fixedPriceHt = "fpht";
        public static String tax = "tax";
        public static String mainPrice = "mp";
        public static String download = "dl";
        public static String status = "st";
        public static String newCustomer = "newcus";
        public static String productCode = "pcd";
        public static String productDate = "pdt";
        public static String quantityStr = "qte";
        public static String amount = "mt";
        public static String discount = "dsc";
        public static String discountHt = "dscht";
        public static String promoCode = "pcode";
        /**
         * These are values rather than parameter names. setClick uses typeNavigation,
         * typeDownload, typeExit and typeAction.
         */
        public static String typeInternal = "INT";
        public static String typeNavigation = "N";
        public static String typeDownload = "T";
        public static String typeExit = "S";
        public static String typeAction = "A";
        public static String audio = "audio";
        public static String video = "video";
        public static String animation = "animation";
        public static String internal = "int";
        public static String external = "ext";
        public static String commandId = "ID_COMMANDC";
        public static String productName = "PRODUCT_NAME";
        public static String quantity = "QUANTITY";
        public static String price = "PRICE";
        public static String priceTaxes = "PRICE_TAXES";
        public static String taxes = "TAXES";
        public static String discountSum = "DS";
        public static String discountCount = "DSCC";
        public static String discountCode = "DISCOUNT_CODE";
        public static String gestureY = "gy";
        public static String gestureX = "gx";
        public static String mediaMetadata = "mfmd";
    }
    
    /**
     * Each code matches a case in setClick's switch; for example, download has code 1 and maps to
     * typeDownload.
     */
    public static enum ActionType
    {
        navigation(0), download(1), exitPage(2), action(3);

        int code;

        private ActionType(int code) {
            this.code = code;
        }
    }
    
    /**
     * Tracker may replace this value with "offline", "wifi" or "gsm", depending on the offline
     * mode and the network, before building the URL.
     */
    public final void setChannel(String value) {
        put(Keys.channel, value);
    }

    public final void setSecondarySiteId(String value) {
        put(Keys.secondarySiteId, value);
    }
    
    public final void setCartId(String value) {
        put(Keys.cartId, value);
    }

    public final void setCommand(String value) {
        put(Keys.command, value);
    }

    public final void setPage(String value) {
        put(Keys.page, value);
    }

    public final void setStatus(String value) {
        put(Keys.status, value);
    }
    
    /**
     * The category becomes the secondary site id, the value becomes the page, and the action type
     * becomes a letter under the click key. For example, setClick("menu", "home",
     * ActionType.exitPage) stores s2=menu, p=home and clic=S. Because s2 is then present,
     * Tracker.buildUrl does not add its configured secondary site id.
     */
    public final void setClick(String category, String value, ActionType type) {
        String clickType;
        setSecondarySiteId(category);
        put(Keys.page, value);

        String key = Keys.click;

        switch (type.code) {
        	case 0:
        		clickType = Keys.typeNavigation;
        		break;
	        case 1:
	        	clickType = Keys.typeDownload;
	        	break;
	        case 2:
	        	clickType = Keys.typeExit;
	        	break;
	        case 3:
	        	clickType = Keys.typeAction;
	        	break;
	        // None of the four current codes reach this case. The empty value it stores would be
	        // left out by toString.
	        default:
	        	clickType = "";
	        	break;
        }
        
        put(key, clickType);

    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        for( Map.Entry<String, String> en : entrySet() ) {
            String key = en.getKey();
            String val = en.getValue();
            // Null or empty values are omitted, so putting "" hides a parameter from the URL while
            // the key stays in the map.
            if( val != null && val.length() > 0 )
                sb.append( "&" ).append( key ).append( "=" )
                        .append( URLEncoder.encode( val ) );
        }

        if( parts != null ){
            int len = parts.size();
            for( int i = 0; i < len; i++ ) {
                HitPart part = parts.get( i );
                // Positions start at 1, so the first part receives 1 and the third receives 3.
                sb.append(part.encode( i + 1 ));
            }
        }

        return sb.toString();
    }
}
