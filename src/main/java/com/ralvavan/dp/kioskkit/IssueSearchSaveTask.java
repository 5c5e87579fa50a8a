/*
 * Runs after a successful search. doInBackground turns each result into an Issue, using the
 * controller's titles looked up by bundle id, collects its sources and distinct SKUs, then deletes
 * old sources, saves issues and sources, and asks the product controller to update prices.
 * onPostExecute then gives the saved issues to the search listeners unless the controller is in
 * year or month request mode. The issue list is built on the worker thread and read on the UI
 * thread only after that.
 */
package com.ralvavan.dp.kioskkit;

import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchIssuesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Turns search results into issues and sources, replaces the stored sources of those results,
 * saves everything and refreshes prices for the SKUs found.
 */
class IssueSearchSaveTask extends BaseAsyncTask<Void, Void, Void>
{
  /**
   * Filled in doInBackground and read in onPostExecute; holds only results that matched a title
   * and converted.
   */
  ArrayList<Issue> issues;
  final IssueSearchListener parent;
  final List issueInfos;
  /**
   * Always of type NoError, since IssueSearchListener starts this task only for that case; passed
   * on to listeners unchanged.
   */
  final ConnectionError error;

  IssueSearchSaveTask(IssueSearchListener parent, List issueInfos, ConnectionError error)
  {
    this.parent = parent;
    this.issueInfos = issueInfos;
    this.error = error;
  }

  protected Void doInBackground(Void[] params)
  {
    this.issues = new ArrayList();
    // Title lookup by id, built once per task from the controller's current titles.
    HashMap titlesMap = KioskKitController.titlesById(this.parent.outer.controller.getTitles());
    Gson gson = new Gson();
    HashSet issuesSkus = new HashSet();
    ArrayList sources = new ArrayList();
    Iterator issueInfoIterator = this.issueInfos.iterator();
    while (issueInfoIterator.hasNext())
    {
      IssueInfo issueInfo = (IssueInfo)issueInfoIterator.next();
      // Results whose title bundle id matches no stored title are dropped, as are results the
      // converter cannot turn into an issue.
      Title title = (Title)titlesMap.get(issueInfo.getTitleBundleId());
      if (title == null)
        continue;
      Issue issue = Issue.getIssueFromIssueInfo(issueInfo, title, gson);
      if (issue == null)
        continue;
      this.issues.add(issue);
      Iterator sourceInfoIterator = issueInfo.getSourceInfos().iterator();
      while (sourceInfoIterator.hasNext())
        sources.add(new Source(issue, (SourceInfo)sourceInfoIterator.next()));
      // SKUs go into a set, so issues sharing a SKU cause a single price lookup.
      if (!TextUtils.isEmpty(issue.getSku()))
        issuesSkus.add(issue.getSku());
    }
    // Old sources are deleted for all results, even dropped ones, before the new sources are
    // saved, so stale sources do not remain.
    this.parent.outer.controller.deleteSourcesOf(this.issueInfos);
    this.parent.outer.controller.saveIssues(this.issues);
    this.parent.outer.controller.saveSources(sources);
    // Runs even when the set is empty.
    KioskKitProductController.getInstance().updatePricesForIssues(this.parent.outer.controller.context, issuesSkus);
    return null;
  }

  protected void onPostExecute(Void result)
  {
    super.onPostExecute(result);
    // Year and month requests are not reported to the search listeners
    switch (this.parent.outer.controller.issueRequestType)
    {
    case ControllerIssueRequestYear:
    case ControllerIssueRequestMonth:
      break;
    default:
      Iterator iterator = this.parent.outer.controller.searchIssuesListeners.iterator();
      while (iterator.hasNext())
        ((KioskKitSearchIssuesListener)iterator.next()).onIssuesWithSearchTermRetrieved(this.issues, this.parent.outer.term, this.error);
      break;
    }
  }
}
