/*
 * Kinds of statistics event handled by the stats code, each given a fixed camel-case name by
 * toString that differs from the constant's own name.
 */
package com.ralvavan.stats;

public enum StatEventType {
    KIOSKBUYCOMPLETED,
    KIOSKBUYCANCELED,
	KIOSKREADISSUE,
    KIOSKLAUNCHAPP,
	KIOSKDOWNLOADISSUE, 
	KIOSKREMOVEISSUE,
    KIOSKUSERLOGIN,
    KIOSKUSERLOGOUT,
	READ,
	VIDEO,
	LINK,
	PODCAST,
	STARTSESSION,
	STOPSESSION,
	ACTION,
	IMAGEFULLSCREEN,
	SLIDESHOWFULLSCREEN,
	SLIDESHOWSCROLL,
	KARAOKE,
	COMIC,
	GUIDEDREADING,
	SUBLAYOUT,
	DRAGACTION,
	ADDNOTE,
	REMOVENOTE,
	ADDBOOKMARK,
	REMOVEBOOKMARK,
	SHOWNOTESANDBOOKMARKS,
	SHOWHELP,
	SHOWSETTIGNS,
	SEARCHINCONTENT,
	GOTOSUMMARY,
	SHOWALLPAGES,
	SHOWTOC;
	
	
	/**
	 * Being final, this override cannot be replaced per constant; name() and valueOf still use the
	 * constant names, so valueOf(type.toString()) throws IllegalArgumentException, for example for
	 * "readPage".
	 */
	@Override
	public final String toString() {
		// Fallback returned for any constant that has no case below; every constant declared above
		// currently has one.
		String result = "unknownEvent";

		switch (this) {
		case READ:
			result = "readPage";
			break;
		case VIDEO:
			result = "watchVideo";
			break;
		case LINK:
			result = "openLink";
			break;
		case PODCAST:
			result = "listenAudio";
			break;
		case STARTSESSION:
			result = "startReading";
			break;
		case STOPSESSION:
			result = "stopReading";
			break;
		case ACTION:
			result = "action";
			break;
		case IMAGEFULLSCREEN:
			result = "imageFullscreen";
			break;
		case SLIDESHOWFULLSCREEN:
			result = "slideshowFullscreen";
			break;
		case SLIDESHOWSCROLL:
			result = "slideshowScroll";
			break;
		case KARAOKE:
			result = "playReadAloud";
			break;
		case COMIC:
			result = "readComic";
			break;
		case GUIDEDREADING:
			result = "launchGuidedReading";
			break;
		case SUBLAYOUT:
			result = "displaySubLayout";
			break;
		case DRAGACTION:
			result = "dragObject";
			break;
		case ADDNOTE:
			result = "addNote";
			break;
		case REMOVENOTE:
			result = "removeNote";
			break;
		case ADDBOOKMARK:
			result = "addBookmark";
			break;
		case REMOVEBOOKMARK:
			result = "removeBookmark";
			break;
		case SHOWHELP:
			result = "showHelp";
			break;
		// The output is spelled out independently of the constant, so SHOWSETTIGNS yields
		// "showSettings".
		case SHOWSETTIGNS:
			result = "showSettings";
			break;
		case SHOWNOTESANDBOOKMARKS:
			result = "showNotesAndBookmarks";
			break;
		case SEARCHINCONTENT:
			result = "searchInContent";
			break;
		case GOTOSUMMARY:
			result = "goToSummary";
			break;
		case SHOWALLPAGES:
			result = "showAllPages";
			break;
		case SHOWTOC:
			result = "showTOC";
			break;
        case KIOSKUSERLOGIN:
            result = "login";
            break;
        case KIOSKUSERLOGOUT:
            result = "logout";
            break;
        case KIOSKBUYCOMPLETED:
            result = "buy";
            break;
        case KIOSKBUYCANCELED:
            result = "cancelBuy";
            break;
        // KIOSKREADISSUE yields "read" while READ yields "readPage", so the two reading events
        // produce different names.
        case KIOSKREADISSUE:
            result = "read";
            break;
        case KIOSKDOWNLOADISSUE:
            result = "download";
            break;
        case KIOSKREMOVEISSUE:
            result = "remove";
            break;
        case KIOSKLAUNCHAPP:
            result = "launchApp";
            break;
		}
		

		return result;
	}
}
