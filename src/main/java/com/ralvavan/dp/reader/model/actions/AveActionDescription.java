package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;

import java.io.Serializable;

/**
 * Class AveActionDescription wraps every general information of an action to be performed by the reader. For example, such informations can be the type of the action, the content on which the action should be applied to.
 */
public class AveActionDescription implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int ACTION_TYPE_GENERIC = -1;
    public static final int ACTION_TYPE_GOTOWEB = 800;
    public static final int ACTION_TYPE_GOTOARTICLE = 801;

    /**
     * Alternate label mapped to {@link #ACTION_TYPE_GOTOARTICLE}.
     */
    public static final String ACTION_TYPE_GOTOARTICLEBIS = "801Bis";
    public static final int ACTION_TYPE_CHANGECONTENTINDEX = 802;
    public static final int ACTION_TYPE_COLLECTIONSHOWFULLSCREEN = 803;
    public static final int ACTION_TYPE_HIDEELEMENT = 804;
    public static final int ACTION_TYPE_SHOWPOPUP = 805;
    public static final int ACTION_TYPE_SHOWOVERLAYFULLSCREEN = 806;
    public static final int ACTION_TYPE_GOTOREFLOW = 807;
    public static final int ACTION_TYPE_SIMPLEDRAW = 809;
    public static final int ACTION_TYPE_READMODALAVE = 810;
    public static final int ACTION_TYPE_START = 812;
    public static final int ACTION_TYPE_RESET = 813;
    public static final int ACTION_TYPE_PAUSE = 814;
    public static final int ACTION_TYPE_TOGGLE = 815;
    public static final int ACTION_TYPE_QUIT = 816;
    public static final int ACTION_TYPE_SENDMAIL = 817;
    public static final int ACTION_TYPE_STARTANIMATION = 818;
    public static final int ACTION_TYPE_STOPANIMATION = 819;
    public static final int ACTION_TYPE_GOTOANCHOR = 820;
    public static final int ACTION_TYPE_BROADCAST_NOTIFICATION = 821;
    public static final int ACTION_TYPE_STARTRECORD = 822;
    public static final int ACTION_TYPE_STOPRECORD = 823;
    public static final int ACTION_TYPE_DELETERECORD = 824;
    public static final int ACTION_TYPE_SHOWGALLERY = 825;
    public static final int ACTION_TYPE_ZOOMINTEXT = 829;
    public static final int ACTION_TYPE_ZOOMOUTTEXT = 830;
    public static final int ACTION_TYPE_SCREENSHOT = 831;
    public static final int ACTION_TYPE_CAPTURE = 832;

    public static final int SPECIAL_ACTION_TYPE_MEDIA_GOTO = -20;
    public static final int SPECIAL_ACTION_TYPE_GOTO_MARKER = -21;
    public static final int SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION = -22;
    public static final int SPECIAL_ACTION_TYPE_GOTOSCENE = -23;
    public static final int SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY = -24;
    public static final int SPECIAL_ACTION_TYPE_GOTO_KIOSK = -25;
    public static final int SPECIAL_ACTION_SET_TAP_ACTIONS = -26;
    public static final int SPECIAL_ACTION_SET_IMAGE_FILESOURCE = -27;

    /**
     * Constant if we want to bind a sublayout into a container
     */
    public static final int SPECIAL_ACTION_BIND_SUBLAYOUT = -28;

    /**
     * Enum TriggerType represents the mode of activation of an action. For example an action can be activated on click.
     */
    public static enum TriggerType {
        /** Represents the default type of activation. */
        Default,
        FinishedMedia,
        Click,
        Scroll,
        FinishedGoToArticlePage
    }

    private int _type;
    private String _typeId;
    private TriggerType _triggerType;
    private String _contentID;
    private String _groupID;
    private String _statInfo;
    private int _channel;
    private String _actionKey;

    /**
     * Content, group and channel start unset; a channel of -1 means no channel is defined.
     */
    public AveActionDescription(int actionType) {
        _type = actionType;
        _triggerType = TriggerType.Default;
        _contentID = null;
        _groupID = null;
        _channel = -1;
    }

    /**
     * Instantiates a new AveActionDescription
     *
     * @param src
     *            the other AveActionDescription
     */
    public AveActionDescription(AveActionDescription src) {
        _type = src._type;
        _triggerType = src._triggerType;
        _contentID = src._contentID;
        _groupID = src._groupID;
        _channel = src._channel;
        _statInfo = src._statInfo;
        _actionKey = src._actionKey;
    }

    /**
     * Gets the type of the action.
     *
     * @return the type of the action
     */
    public int getType() {
        return _type;
    }

    /**
     * Allow to set the content id which the action is related to.
     *
     * @param contentID
     *            the content id
     */
    public void setContentId(String contentID) {
        _contentID = contentID;
    }

    /**
     * Gets the content id which the action is related to.
     *
     * @return the content id
     */
    public String getContentID() {
        return _contentID;
    }

    /**
     * Allow to set the group id which the action is related to.
     *
     * @param groupID
     */
    public void setGroupID(String groupID) {
        _groupID = groupID;
    }

    /**
     * Gets the group id which the action is related to.
     *
     * @return the group id
     */
    public String getGroupID() {
        return _groupID;
    }

    /**
     * Gets the trigger type. The trigger type represents the mode of activation of the action.
     *
     * @return the trigger type
     */
    public TriggerType getTriggerType() {
        return _triggerType;
    }

    /**
     * Allow to set the mode of activation.
     *
     * @param triggerType
     *            the new trigger type
     */
    public void setTriggerType(TriggerType triggerType) {
        _triggerType = triggerType;
    }

    /**
     * Allow to create a specific action from its string representation.
     *
     * @param type
     *            the string representation of the type
     * @return the AveActionDescription as specified in type
     */
    public static AveActionDescription createActionDescription(String type) {
        AveActionDescription action = null;
        int actionTypeInt;

        try {
            actionTypeInt = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            actionTypeInt = ACTION_TYPE_GENERIC;
        }

        // A string of "-1" also lands here and goes through name lookup, which ends as a generic
        // action.
        if (actionTypeInt == ACTION_TYPE_GENERIC) {
            actionTypeInt = nameToType(type);
        }
        switch (actionTypeInt) {
        case ACTION_TYPE_GENERIC:
            action = new AveGenAction(type);
            break;
        case ACTION_TYPE_CHANGECONTENTINDEX:
            action = new AveActionChangeContentIndex();
            break;
        case ACTION_TYPE_HIDEELEMENT:
            action = new AveActionHideElement();
            break;
        case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
            action = new AveActionShowOverlayFullScreen();
            break;
        case ACTION_TYPE_SHOWPOPUP:
            action = new AveActionShowPopup();
            break;
        case ACTION_TYPE_GOTOWEB:
            action = new AveActionGoToWeb();
            break;
        case ACTION_TYPE_GOTOARTICLE:
            action = new AveActionGoToArticle();
            break;
        case ACTION_TYPE_GOTOANCHOR:
            action = new AveActionGoToAnchor();
            break;
        case ACTION_TYPE_QUIT:
            action = new AveActionQuit();
            break;
        case ACTION_TYPE_SENDMAIL:
            action = new AveActionSendMail();
            break;
        case ACTION_TYPE_BROADCAST_NOTIFICATION:
            action = new AveActionBroadcastNotification();
            break;
        case ACTION_TYPE_GOTOREFLOW:
            action = new AveActionGoToReflow();
            break;
        case ACTION_TYPE_SIMPLEDRAW:
            action = new AveActionSimpleDraw();
            break;
        case ACTION_TYPE_READMODALAVE:
            action = new AveActionReadModalAVE();
            break;
        case ACTION_TYPE_STOPANIMATION:
            action = new AveActionStopAnimation();
            break;
        case ACTION_TYPE_STARTANIMATION:
            action = new AveActionStartAnimation();
            break;
        case ACTION_TYPE_START:
            action = new AveGenAction(type);
            break;
        case ACTION_TYPE_SHOWGALLERY:
            action = new AveActionStartGallery();
            break;
        case ACTION_TYPE_ZOOMINTEXT:
        case ACTION_TYPE_ZOOMOUTTEXT:
            action = new AveGenAction(type);
            break;
        case ACTION_TYPE_CAPTURE:
            action = new AveActionPhotoCapture();
            break;
        case SPECIAL_ACTION_TYPE_GOTOSCENE:
            action = new AveActionGoToScene();
            break;
        case SPECIAL_ACTION_SET_TAP_ACTIONS:
            action = new AveActionSetTapActions();
            break;
        case SPECIAL_ACTION_SET_IMAGE_FILESOURCE:
            action = new AveActionSetImageFileSource();
            break;
        default:
            action = new AveActionDescription(actionTypeInt);
            break;
        }
        return action;
    }

    /**
     * Matching is exact and case-sensitive. Several aliases map to go-to-article, and unknown
     * names return ACTION_TYPE_GENERIC. Throws on a null type.
     */
    private static int nameToType(String type) {
        if (type.equals("goToArticle") || type.equals("goToPage") || type.equals(ACTION_TYPE_GOTOARTICLEBIS)) {
            return ACTION_TYPE_GOTOARTICLE;
        } else if (type.equals("goToScene")) {
            return SPECIAL_ACTION_TYPE_GOTOSCENE;
        } else if (type.equals("goToWeb")) {
            return ACTION_TYPE_GOTOWEB;
        } else if (type.equals("changeContentIndex")) {
            return ACTION_TYPE_CHANGECONTENTINDEX;
        } else if (type.equals("collectionShowFullScreen")) {
            return ACTION_TYPE_COLLECTIONSHOWFULLSCREEN;
        } else if (type.equals("hideElement")) {
            return ACTION_TYPE_HIDEELEMENT;
        } else if (type.equals("showPopup")) {
            return ACTION_TYPE_SHOWPOPUP;
        } else if (type.equals("showOverlayFullScreen")) {
            return ACTION_TYPE_SHOWOVERLAYFULLSCREEN;
        } else if (type.equals("goToReflow")) {
            return ACTION_TYPE_GOTOREFLOW;
        } else if (type.equals("809")) {
            return ACTION_TYPE_READMODALAVE;
        } else if (type.equals("readModalAVE")) {
            return ACTION_TYPE_READMODALAVE;
        } else if (type.equals("quit")) {
            return ACTION_TYPE_QUIT;
        } else if (type.equals("showGallery")) {
            return ACTION_TYPE_SHOWGALLERY;
        } else if (type.equals("setTapActions")) {
            return SPECIAL_ACTION_SET_TAP_ACTIONS;
        } else if (type.equals("setImageFileSource")) {
            return SPECIAL_ACTION_SET_IMAGE_FILESOURCE;
        } else {
            return ACTION_TYPE_GENERIC;
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "(AveActionDescription contentID:" + getContentID() + " type:" + _type + ")";
    }

    /**
     * Gets the stat tag
     *
     * @return the stat tag
     */
    public String getStatTag() {
        return _statInfo;
    }

    /**
     * Sets the Stat tag
     *
     * @param statInfo
     *            the new stat info
     */
    public void setStatTag(String statInfo) {
        _statInfo = statInfo;
    }

    public String getTypeId() {
        return _typeId;
    }

    public void setTypeId(String action) {
        _typeId = action;

    }

    /**
     * Gets the channel on which the action should be executed.
     *
     * @return the channel id or -1 if no channel is defined
     */
    public int getChannel() {
        return _channel;
    }

    /**
     * Sets the channel on which the action should be executed
     *
     * @param channelId
     *            the channel id
     */
    public void setChannel(int channelId) {
        _channel = channelId;
    }

    public String getActionKey() {
        return _actionKey;
    }

    public void setActionKey(String actionKey) {
        _actionKey = actionKey;
    }

}
