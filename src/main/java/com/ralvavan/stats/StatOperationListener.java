/*
 * Callbacks that StatsController invokes after page, sub-page, media, link and action calls; each
 * receives the controller, and calls arrive even when no stats type is registered.
 */
package com.ralvavan.stats;

public interface StatOperationListener {
	public void isAtPage(StatsController controller, String pageId, String templateId, String title);
	public void isAtSubPage(StatsController controller, String subPageId);
	public void watchVideo(StatsController controller, String media, long duration, double rate, String statsInfo);
	public void listenPodcast(StatsController controller, String media, long duration, double rate, String statsInfo); 
	public void selectLink(StatsController controller, String item, String type);
	public void triggerAction(StatsController controller, StatEventType type, String info);
}
