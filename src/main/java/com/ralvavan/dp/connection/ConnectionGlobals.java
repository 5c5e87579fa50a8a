package com.ralvavan.dp.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Global constants of the DpConnection SDK<br>
 * <br>
 * The class gather the enums of the {@link Issue} object<br>
 */
public class ConnectionGlobals {
    
    /**
     * DpConnection SDK version
     */
    protected static String DPCONNECTION_VERSION = "10";
    
    public static final String MARKET_TYPE_GOOGLE_PLAY = "2";

    public static final String MARKET_TYPE_AMAZON_APPSTORE = "4";
    
    /**
     * Mutable and public, so changing it affects all readers; it defaults to the Google Play code
     * "2".
     */
    public static String MARKET_TYPE_ID = MARKET_TYPE_GOOGLE_PLAY; //By default
    
    public static boolean MARKET_INN_APP_SANDBOX_MODE = false; //By default production mode activate

    /**
     * A shared, mutable list that starts empty.
     */
    public static List<String> APPLICATION_LICENCE_TYPE = new ArrayList<String>();
    
    // Constructor disabled
    private ConnectionGlobals() {
    }
    
    /**
     * Issue priduct type<br>
     * <br>
     * 
     */
    public static enum ProductKind {
        /**
         * Single Issue purchase
         */
        Issue(0),
        /**
         * Subscription Product
         */
        Subscription(1),
        /**
         * Unknown product type
         */
        Unknown(1000);

        private int _productKind;

        /**
         * The int code is the value that getProductKind(int) reads back: 0 maps to Issue, 1 to
         * Subscription, and anything else to Unknown.
         */
        private ProductKind(int productKind) {
            _productKind = productKind;
        }

        /**
         * Gest the int associated to the {@link ProductKind}<br>
         * <br>
         * @return Returns the int associated to the {@link ProductKind}
         */
        public final int getProductKind() {
            return _productKind;
        }

        /**
         * Get the int code of the {@link ProductKind}<br>
         * <br>
         * @param productKind Name of the {@link ProductKind}
         * @return Reurns the int associated to the {@link ProductKind}
         */
        public static ProductKind getProductKind(String productKind) {
            ProductKind productKindResult = ((productKind.contentEquals("ISSUE_PRODUCT")) ? ProductKind.Issue
                    : ProductKind.Subscription);

            return productKindResult;
        }

        /**
         * Get the {@link ProductKind} from an int code<br>
         * <br>
         * @param productKind Code of the {@link ProductKind}
         * @return Returns the {@link ProductKind}
         */
        public static ProductKind getProductKind(int productKind) {

            ProductKind result = ProductKind.Unknown;

            switch (productKind) {
                case 0:
                    result = ProductKind.Issue;
                    break;
                case 1:
                    result = ProductKind.Subscription;
                    break;
                default:
                    result = ProductKind.Unknown;
                    break;
            }
            return result;
        }
    }

    /**
     * Issue availibities type<br>
     * <br>
     * 
     */
    public static enum IssueAvailability {
        /**
         * Unknodwn availibilty
         */
        Unknown(0),
        /**
         * Sold out issue
         */
        SoldOut(1),
        /**
         * Removed from sale issue
         */
        RemoveFromSale(2),
        /**
         * Coming soon issue
         */
        ComingSoon(4),
        /**
         * Ready for sale issue
         */
        ReadyForSale(8),
        /**
         * Any availibilities issue
         */
        All(21);

        /**
         * Codes 1, 2, 4 and 8 are single bits, so getFilterCode can test each one with a mask.
         */
        private IssueAvailability(int issueAvailability) {
            _issueAvailability = issueAvailability;
        }

        private int _issueAvailability;

        /**
         * Gest the int associated to the {@link IssueAvailability}<br>
         * <br>
         * @return Returns the int associated to the {@link IssueAvailability}
         */
        public final int getIssueAvailability() {
            return _issueAvailability;
        }

        /**
         * Get the {@link IssueAvailability} from it's string name <br>
         * <br>
         * @param issueAvailability Name of the {@link IssueAvailability}
         * @return Returns the int associated to the {@link IssueAvailability}
         */
        public static IssueAvailability getIssueAvailability(String issueAvailability) {
            IssueAvailability result = IssueAvailability.Unknown;

            if (issueAvailability.equalsIgnoreCase("SoldOut")) {
                result = IssueAvailability.SoldOut;
            } else if (issueAvailability.equalsIgnoreCase("RemoveFromSale")) {
                result = IssueAvailability.RemoveFromSale;
            } else if (issueAvailability.equalsIgnoreCase("ComingSoon")) {
                result = IssueAvailability.ComingSoon;
            } else if (issueAvailability.equalsIgnoreCase("ReadyForSale")) {
                result = IssueAvailability.ReadyForSale;
            } else if (issueAvailability.equalsIgnoreCase("All")) {
                result = IssueAvailability.All;
            }
            return result;
        }

        /**
         * Get the {@link IssueAvailability} from it's int code<br>
         * <br>
         * @param issueAvailability Code of the {@link IssueAvailability}
         * @return Returns the {@link IssueAvailability}
         */
        public static IssueAvailability getIssueAvailability(int issueAvailability) {
            IssueAvailability result = IssueAvailability.Unknown;

            switch (issueAvailability) {
                case 1:
                    result = IssueAvailability.SoldOut;
                    break;
                case 2:
                    result = IssueAvailability.RemoveFromSale;
                    break;
                case 4:
                    result = IssueAvailability.ComingSoon;
                    break;
                case 8:
                    result = IssueAvailability.ReadyForSale;
                    break;
                case 21:
                    result = IssueAvailability.All;
                    break;
                default:
                    result = IssueAvailability.Unknown;
                    break;
            }
            return result;
        }

        /**
         * Gets the Filter code associated to the {@link IssueAvailability}<br>
         * <br>
         * @return Returns the Filter code associated to the {@link IssueAvailability}
         */
        public final String getFilterCode() {
            String filterCode = "";
            // Only the All code (21) takes this branch and gets "1111".
            if (_issueAvailability == IssueAvailability.All.getIssueAvailability()) {
                filterCode = "1111";
            } else {
                filterCode += ((_issueAvailability & IssueAvailability.ReadyForSale.getIssueAvailability()) == 0 ? "0" : "1");
                filterCode += ((_issueAvailability & IssueAvailability.ComingSoon.getIssueAvailability()) == 0 ? "0" : "1");
                filterCode += ((_issueAvailability & IssueAvailability.RemoveFromSale.getIssueAvailability()) == 0 ? "0" : "1");
                filterCode += ((_issueAvailability & IssueAvailability.SoldOut.getIssueAvailability()) == 0 ? "0" : "1");
            }
            return filterCode;
        }
    }

    /**
     * Issue Image type<br>
     * <br>
     * 
     */
    public static enum IssueImageType {
        AFDPConnectionIssueImageThumb,
        AFDPConnectionIssueImageMiniThumb,
        AFDPConnectionIssueImagePreview,
        AFDPConnectionIssueImageSummary,
    };

    /**
     * Application type<br>
     * <br>
     * 
     */
    protected static enum AFDPPortalType {
        /**
         * Indicates that the Application is Unknown
         */
        AFDPPortalTypeUnknown,
        /**
         * Indicates that the Application is an AVE.
         */
        AFDPPortalTypeAVE,
        /**
         * Indicates that the Application is a QuarkXPress Application.
         */
        AFDPPortalTypeQuark,
    };



}
