/*
 * Collects reading and kiosk statistics. Public calls build StatEvent objects, and dispatchEvent
 * turns each into one StatOperation per registered StatsType, posted to a TasksManager. Page views
 * are held in currentPageEvent and dispatched only when sealed, with the time spent added as
 * "dur". Operations that fail and ask to be restored are turned back into parameter maps and
 * queued in pendingEvents; storeStats writes that queue to a private file, restoreStats reloads it
 * at construction, and a later successful send replays it. Listeners hear about page, sub-page,
 * media, link and action calls whether or not stats are registered.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.TasksManager;
import com.ralvavan.utils.crypto.MD5;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsController {

	static {
		// Registration at class load means StatOperationFactory.create finds a factory for each of
		// these six types before any event is dispatched; for a type not registered here create
		// returns null.
		StatOperationFactory.registerFactory(StatsType.RALVAVAN, new RalvavanStatOperationFactory());
		StatOperationFactory.registerFactory(StatsType.URL, new URLBasedStatOperationFactory());
		StatOperationFactory.registerFactory(StatsType.XITI, new XitiStatOperationFactory());
		StatOperationFactory.registerFactory(StatsType.GOOGLE, new GoogleAnalyticsStatOperationFactory());
        StatOperationFactory.registerFactory(StatsType.ATXITI, new ATXitiStatOperationFactory());
        StatOperationFactory.registerFactory(StatsType.FLURRY, new FlurryAnalyticsStatOperationFactory());
        
	}

	/**
	 * Settings per stats type for the current issue; each dispatched event yields one operation
	 * per key, and an empty map means stats are off.
	 */
	private HashMap<StatsType, StatSettings> settingsByType;
	/**
	 * Issue the registered settings belong to; register discards all settings when this changes.
	 */
	private String issueId;

	private String applicationName;
	
	private static StatsController _instance = null;
	/**
	 * Static, so the logged-in identifier is shared by every controller and set through loginUser,
	 * logoutUser or setUserIdentifier.
	 */
	private static String _userIdentifier = null;
	private TasksManager tasksManager;
	/**
	 * The current page's event; its date marks when the page was entered, and it is dispatched
	 * only when sealed.
	 */
	private StatEvent currentPageEvent;
	private Context context;

	// fail safe events
	private ConcurrentLinkedQueue<HashMap<String, Object>> pendingEvents;

    /**
     * Copy-on-write, so notification loops iterate a snapshot and a listener may add or remove
     * listeners during a callback.
     */
    private CopyOnWriteArrayList<StatOperationListener> statOperationListeners;
	
	/**
	 * Runs when an operation finishes: a true result replays the queue, while a false result
	 * re-queues the operation's params if it asks to be restored.
	 */
	GenericEvent<Boolean> completeListener = new GenericEvent<Boolean>() {

		@Override
		public void performed(Object origin, EventArgs<Boolean> statsArgs) {
			StatOperation statOperation = (StatOperation) origin;
			if (statsArgs.getValue1()) {
				sendPendingEvents();
			} else {
				if (statOperation.restoreIfNoService()) {
					HashMap<String, Object> params = statOperation.createParams();
					// Only an existing "cn" entry is overwritten with "offline"; maps without that
					// key are queued unchanged.
					if (params.get("cn") != null) {
						params.put("cn", "offline");
					}
					pendingEvents.add(params);
				}
			}
		}
	};

	/**
	 * An exception re-queues restorable operations as well, but without the "cn" rewrite done on a
	 * false result.
	 */
	GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {

		@Override
		public void performed(Object origin, EventArgs<Exception> args) {
			StatOperation statOperation = (StatOperation) origin;
			if (statOperation.restoreIfNoService()) {
				pendingEvents.add(statOperation.createParams());
			}
		}
	};

	/**
	 * restoreStats must run first because pendingEvents is only created there; events saved
	 * earlier are replayed at once, though settingsByType is still empty, so nothing new is
	 * dispatched until register is called.
	 */
	public StatsController(Context context) {
		settingsByType = new HashMap<StatsType, StatSettings>();
		this.context = context;
		tasksManager = new TasksManager();
		applicationName = "";
		restoreStats();
		if (pendingEvents.size() > 0) {
			sendPendingEvents();
		}
		statOperationListeners = new CopyOnWriteArrayList<StatOperationListener>();
	}
	
	public StatEvent getCurrentPageEvent() {
		return currentPageEvent;
	}

	public void setCurrentPageEvent(StatEvent currentPageEvent) {
		this.currentPageEvent = currentPageEvent;
	}

	/**
	 * The first context passed creates the shared controller; later calls ignore their argument
	 * until releaseInstance clears it.
	 */
	public static StatsController getInstance(Context context) {
		if (_instance == null) {
			_instance = new StatsController(context);
		}
		return _instance;
	}
	
	/**
	 * A listener already present is not added again, so it is notified once per call.
	 */
	public void addStatOperationListener(StatOperationListener listener){
	    if (!statOperationListeners.contains(listener)){
	        statOperationListeners.add(listener);
	    }
	}
	
	public void removeStatOperationListener(StatOperationListener listener){
	    if (statOperationListeners.contains(listener)){
	        statOperationListeners.remove(listener);
	    }
	}

	//
	// Stat persistence
	//

	public void restoreStats() {
		// If the file exists but cannot be read and pendingEvents is unset, it becomes a new empty queue.
		if (context.getFileStreamPath("statistics.stat").exists()) {

			FileInputStream fis = null;
			ObjectInputStream in = null;
			try {
				fis = context.openFileInput("statistics.stat");
				in = new ObjectInputStream(fis);
				// Reads back the queue written by storeStats; any read or class error is swallowed
				// and leaves pendingEvents unchanged.
				pendingEvents = (ConcurrentLinkedQueue<HashMap<String, Object>>) in.readObject();
			} catch (ClassNotFoundException e) {
			} catch (FileNotFoundException e) {
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException ignore) {
				}
			}
			if (pendingEvents == null) {
				pendingEvents = new ConcurrentLinkedQueue<HashMap<String, Object>>();
			}
		} else {
			pendingEvents = new ConcurrentLinkedQueue<HashMap<String, Object>>();
		}
	}

	/**
	 * Saves the queue of failed sends to the app-private file so it survives a restart; an empty
	 * queue instead deletes the file through cleanStats, so no stale file is reloaded.
	 */
	public void storeStats() {
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		if (pendingEvents.size() > 0) {
			try {
				fos = context.openFileOutput("statistics.stat", Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fos);
				out.writeObject(pendingEvents);
			} catch (IOException e) {
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException ignore) {
				}
			}
		} else {
			cleanStats();
		}
	}

	/**
	 * Swaps in a new empty queue rather than clearing the old one; sendPendingEvents relies on the
	 * old object staying intact while it iterates.
	 */
	public void cleanStats() {
		context.deleteFile("statistics.stat");
		pendingEvents = new ConcurrentLinkedQueue<HashMap<String, Object>>();
	}

	/**
	 * Sends one event to every registered type: with GOOGLE and URL registered, two operations are
	 * created and posted separately. All of them share the same event object, so the "%u"
	 * substitution done in the StatOperation constructor applies on the first operation and later
	 * ones see the replaced text. The two listeners feed each result or exception into the retry
	 * queue.
	 */
	private void dispatchEvent(StatEvent event) {

			Set<StatsType> keys = settingsByType.keySet();
			for (StatsType key : keys) {
				StatOperation statOperation = StatOperationFactory.create(context, key, event, settingsByType.get(key));
				statOperation.addWeakCompleteListener(completeListener);
				statOperation.addWeakExceptionListener(exceptionListener);
				tasksManager.post(statOperation);
			}
		
	}

	/**
	 * Duration, rate and media name go into extraInfos under "dur", "rat" and "media"; the page id
	 * comes from the current page when there is one, and no user id or application name is set
	 * here.
	 */
	public void watchMedia(String media, StatEventType type, long duration, double rate, String statsInfo) {
		if (isRegisteredForStats()) {
			StatEvent event = new StatEvent();
			event.setIssueId(this.issueId);
			event.setPageId(currentPageEvent != null ? currentPageEvent.getPageId() : null);
			event.setStatsInfo(statsInfo);
			event.setDate(new Date());
			event.setType(type);
			HashMap<String, Object> extraInfos = new HashMap<String, Object>();
			extraInfos.put("dur", duration);
			extraInfos.put("rat", rate);
			extraInfos.put("media", media);
			event.setExtraInfos(extraInfos);
			dispatchEvent(event);
		}
	}
	
	/**
	 * The argument is stored as the app id and shadows the issueId field.
	 */
	public void launchApp(String issueId){
		if (isRegisteredForStats()){
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(applicationName);
			event.setAppId(issueId);
			event.setStatsInfo("");
			event.setDate(new Date());
			event.setType(StatEventType.KIOSKLAUNCHAPP);
			dispatchEvent(event);
		}
	}
	
	/**
	 * Kiosk events use the issue id given here rather than the registered one; their empty
	 * statsInfo gives URL-based operations no URL.
	 */
	public void readIssue(String issueId, String issueName){
		if (isRegisteredForStats()){
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(applicationName);
			event.setIssueId(issueId);
			event.setIssueName(issueName);
			event.setStatsInfo("");
			event.setDate(new Date());
			event.setType(StatEventType.KIOSKREADISSUE);
			dispatchEvent(event);
		}
	}

	public void downloadIssue(String issueId, String issueName){
		if (isRegisteredForStats()){
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(applicationName);
			event.setIssueId(issueId);
			event.setIssueName(issueName);
			event.setStatsInfo("");
			event.setDate(new Date());
			event.setType(StatEventType.KIOSKDOWNLOADISSUE);
			dispatchEvent(event);
		}
	}

	public void removeIssue(String issueId, String issueName){
		if (isRegisteredForStats()){
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(applicationName);
			event.setIssueId(issueId);
			event.setIssueName(issueName);
			event.setStatsInfo("");
			event.setDate(new Date());
			event.setType(StatEventType.KIOSKREMOVEISSUE);
			dispatchEvent(event);
		}
	}

	/**
	 * All purchase details are copied onto the event as the strings received; the price is not
	 * parsed.
	 */
	public void validateBuyOrder(String issueId, String transactionId, String sku, String storeName, String itemName, String price){
		if (isRegisteredForStats()){
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(applicationName);
			event.setIssueId(issueId);
			event.setStatsInfo("");
			event.setDate(new Date());
			event.setType(StatEventType.KIOSKBUYCOMPLETED);
			event.setTransactionId(transactionId);
			event.setSku(sku);
			event.setStoreName(storeName);
			event.setItemName(itemName);
			event.setPrice(price);			
			dispatchEvent(event);
		}
	}
	
	public void cancelBuyOrder(String issueId, String transactionId){
		if (isRegisteredForStats()){
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(applicationName);
			event.setIssueId(issueId);
			event.setStatsInfo("");
			event.setDate(new Date());
			event.setType(StatEventType.KIOSKBUYCANCELED);
			event.setTransactionId(transactionId);
			dispatchEvent(event);
		}
	}
	

	/**
	 * Listeners are notified even when nothing is registered, because watchMedia only skips the
	 * dispatch.
	 */
	public void watchVideo(String media, long duration, double rate, String statsInfo) {
		this.watchMedia(media, StatEventType.VIDEO, duration, rate, statsInfo);
		for (StatOperationListener listener : statOperationListeners) {
			listener.watchVideo(this, media, duration, rate, statsInfo);
		}
	}

	public void listenPodcast(String media, long duration, double rate, String statsInfo) {
		this.watchMedia(media, StatEventType.PODCAST, duration, rate, statsInfo);
		for (StatOperationListener listener : statOperationListeners) {
			listener.listenPodcast(this, media, duration, rate, statsInfo);
		}
	}

	/**
	 * The link type goes into statsInfo and the link itself into extraInfos under "link";
	 * listeners are notified whether or not the event is sent.
	 */
	public void selectLink(String link, String type) {
		if (isRegisteredForStats()) {
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(this.applicationName);
			event.setIssueId(this.issueId);
			event.setPageId(currentPageEvent != null ? currentPageEvent.getPageId() : null);
			event.setStatsInfo(type);
			event.setDate(new Date());
			event.setType(StatEventType.LINK);
			HashMap<String, Object> extraInfos = new HashMap<String, Object>();
			extraInfos.put("link", link);
			event.setExtraInfos(extraInfos);
			dispatchEvent(event);
		}
		notifySelectLink(link, type);
	}

	public void triggerAction(StatEventType type, String actionInfo) {
		if (isRegisteredForStats()) {
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(this.applicationName);
			event.setIssueId(this.issueId);
			event.setPageId(currentPageEvent != null ? currentPageEvent.getPageId() : null);
			event.setStatsInfo(actionInfo);
			event.setDate(new Date());
			event.setType(type);
			dispatchEvent(event);
		}
		notifyTriggerAction(type, actionInfo);
	}

	/**
	 * True once at least one stats type has been registered for the current issue.
	 */
	public boolean isRegisteredForStats() {
		return settingsByType != null && settingsByType.size() > 0;
	}
	
	/**
	 * Wraps a bare type in an anonymous StatSettings whose only override is getType, so a type can
	 * be registered without a settings object of its own.
	 */
	public void register(String issueId, final StatsType type) {
		StatSettings statSettings = new StatSettings() {		
			@Override
			public StatsType getType() {
				return type;
			}
		};
		register(issueId, statSettings);
	}

	/**
	 * The current page is sealed first so its view is reported under the settings active while it
	 * was shown. A new issue id clears every type before adding; the same id adds or replaces one
	 * entry, so GOOGLE then URL for issue "A" keeps both, while URL for issue "B" afterwards keeps
	 * only URL. DISABLED unregisters everything.
	 */
	public void register(String issueId, StatSettings statSettings) {
		if (statSettings.getType() != StatsType.DISABLED) {
			sealCurrentPage();
			
			if(this.issueId == null || !this.issueId.equals(issueId))
			{
				this.settingsByType.clear();
				this.issueId = issueId;
			}
			
			this.settingsByType.put(statSettings.getType(), statSettings);
		} else
			unregister();
	}

	/**
	 * Sealing must come before clearing, since sealCurrentPage does nothing once no type is
	 * registered.
	 */
	public void unregister() {
		sealCurrentPage();
		this.settingsByType.clear();
		this.issueId = null;
	}

	/**
	 * Duration is always measured from the current page event's date, whatever event is passed: a
	 * page entered at 10000 ms and sealed at 13500 ms gets "dur" 3500. Existing extraInfos such as
	 * "out" are kept and "dur" is added beside them.
	 */
	public void sealEvent(StatEvent event) {
		if (this.currentPageEvent != null && event != null && isRegisteredForStats()) {
			Date now = new Date();
			long duration = now.getTime() - currentPageEvent.getDate().getTime();
			HashMap<String, Object> extraInfos = event.getExtraInfos();
			if (extraInfos == null) {
				extraInfos = new HashMap<String, Object>();
				event.setExtraInfos(extraInfos);
			}
			extraInfos.put("dur", duration);
			dispatchEvent(event);
		}
	}

	/**
	 * currentPageEvent is cleared after the dispatch so the page is not sent twice; with nothing
	 * registered it is kept.
	 */
	public void sealCurrentPage() {
		if (isRegisteredForStats()) {
			sealEvent(currentPageEvent);
			this.currentPageEvent = null;
		}
	}

	/**
	 * The iterator is taken before cleanStats swaps in a new queue. The loop therefore walks the
	 * old queue while operations that fail again land in the new one, so a replay never revisits
	 * its own re-queued entries. Each map is rebuilt into an operation by the factory named under
	 * "statsType".
	 */
	public void sendPendingEvents() {
		if (pendingEvents.size() > 0) {
			Iterator<HashMap<String, Object>> it = pendingEvents.iterator();
			cleanStats();
			while (it.hasNext()) {
				HashMap<String, Object> params = it.next();
				StatOperation statOperation = StatOperationFactory.create(context, params);
				statOperation.addWeakCompleteListener(completeListener);
				statOperation.addWeakExceptionListener(exceptionListener);
				tasksManager.post(statOperation);
			}
		}
	}

	/**
	 * A null title becomes empty. Repeating the same page id changes nothing. A new page seals the
	 * previous one and records its id under "out", and the new READ event is held, not dispatched,
	 * until it is sealed.
	 */
	public void isAtPage(String pageId, String templateId, String title) {
	    if (title == null){
	        title = "";
	    }
		if (isRegisteredForStats()) {
			if (this.currentPageEvent == null || !TextUtils.equals(this.currentPageEvent.getPageId(), pageId)) {
				String oldPageId = null;
				if (this.currentPageEvent != null) {
					oldPageId = this.currentPageEvent.getPageId();
				}
				sealCurrentPage();
				StatEvent event = new StatEvent();
				event.setUserId(_userIdentifier);
				event.setApplicationName(this.applicationName);
				event.setIssueId(this.issueId);
				event.setPageId(pageId);
				event.setTtitle(title);
				event.setStatsInfo(templateId);
				event.setDate(new Date());
				event.setType(StatEventType.READ);
				if (!TextUtils.isEmpty(oldPageId)) {
					HashMap<String, Object> extraInfos = new HashMap<String, Object>();
					extraInfos.put("out", oldPageId);
					event.setExtraInfos(extraInfos);
				}
				this.currentPageEvent = event;
			}
		}
		notifyIsAtPage(pageId, templateId, title);
	}

	/**
	 * Empty ids are ignored. The SUBLAYOUT event keeps the current page id and replaces
	 * currentPageEvent without sealing it, so the next seal dispatches this event with the time
	 * since it was created.
	 */
	public void isAtSubPage(String statInfoId) {
		if (isRegisteredForStats() && !TextUtils.isEmpty(statInfoId)) {
			StatEvent event = new StatEvent();
			event.setUserId(_userIdentifier);
			event.setApplicationName(this.applicationName);
			event.setIssueId(this.issueId);
			event.setPageId(this.currentPageEvent != null ? this.currentPageEvent.getPageId() : null);
			event.setStatsInfo(statInfoId);
			event.setDate(new Date());
			event.setType(StatEventType.SUBLAYOUT);
			this.currentPageEvent = event;
		}
		notifyIsAtSubPage(statInfoId);
	}
	
	/**
	 * The event carries the given id; the shared id is then set to an empty string, which the
	 * StatOperation constructor treats like null when it replaces "%u".
	 */
	public void logoutUser(String userIdentifier){
	    if (isRegisteredForStats()) {
	        StatEvent event = new StatEvent();
	        event.setUserId(userIdentifier);
	        event.setApplicationName(this.applicationName);
	        event.setStatsInfo("");
	        event.setDate(new Date());
	        event.setType(StatEventType.KIOSKUSERLOGOUT);
	        dispatchEvent(event);
	    }
	    setUserIdentifier("");
	}
	
	/**
	 * The identifier is stored before the dispatch so this event and later ones carry it.
	 */
	public void loginUser(String userIdentifier){
	    setUserIdentifier(userIdentifier);
        if (isRegisteredForStats()) {
            StatEvent event = new StatEvent();
            event.setUserId(userIdentifier);
            event.setApplicationName(this.applicationName);
            event.setStatsInfo("");
            event.setDate(new Date());
            event.setType(StatEventType.KIOSKUSERLOGIN);
            dispatchEvent(event);
        }
	}
	
	public static String getUserIdentifier() {
		return _userIdentifier;
	}

	public static void setUserIdentifier(String userIdentifier) {
		_userIdentifier = userIdentifier;
	}

	public String getApplicationName() {
		return this.applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	
	/**
	 * Builds one operation per registered type with a null event only to call release on it, then
	 * drops the context and the singleton so the next getInstance creates a new controller.
	 */
	public static void releaseInstance()
	{
	    if (_instance != null)
	    {
    	    Set<StatsType> types = _instance.settingsByType.keySet();
            for (StatsType statsType : types) {
                StatOperation operation = StatOperationFactory.create(_instance.context, statsType, null, _instance.settingsByType.get(statsType));
                operation.release();
            }
            _instance.context = null;
	    }
		_instance = null;
	}
	
	/**
	 * These helpers iterate the copy-on-write list, so a listener that removes itself during its
	 * callback does not disturb the loop.
	 */
	private void notifyIsAtPage(String pageId, String templateId, String title){
	    for (StatOperationListener listener : statOperationListeners) {
            listener.isAtPage(this,pageId,templateId,title);
        }
	}
	
	private void notifyIsAtSubPage(String subPageId){
	    for (StatOperationListener listener : statOperationListeners) {
            listener.isAtSubPage(this,subPageId);
        }
	}
	
	private void notifySelectLink(String item, String type){
	    for (StatOperationListener listener : statOperationListeners) {
            listener.selectLink(this,item,type);
        }
	}
	
	private void notifyTriggerAction(StatEventType type, String info){
	    for (StatOperationListener listener : statOperationListeners) {
            listener.triggerAction(this, type, info);
        }
	}
	
	/**
	 * Null or empty input gives an empty string; otherwise the input is wrapped between a fixed
	 * prefix and suffix and hashed with MD5, so equal inputs always give equal outputs.
	 */
	public static String getAnonymisedUserLogin(String md5){
	    if (TextUtils.isEmpty(md5))
	        return "";
	    
	    StringBuilder sb = new StringBuilder();
	    sb.append("SALT_PREFIX_PLACEHOLDER");
	    sb.append(md5);
	    sb.append("SALT_SUFFIX_PLACEHOLDER");
	    return MD5.getHashString(sb.toString());
	}

}
