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
class KioskKitController$35$1$1 extends BaseAsyncTask<Void, Void, Void>
{
  ArrayList<Issue> issues;
  final KioskKitController$35$1 parent;
  final List issueInfos;
  final ConnectionError error;

  KioskKitController$35$1$1(KioskKitController$35$1 paramParent, List paramList, ConnectionError paramConnectionError)
  {
    this.parent = paramParent;
    this.issueInfos = paramList;
    this.error = paramConnectionError;
  }

  protected Void doInBackground(Void[] paramArrayOfVoid)
  {
    this.issues = new ArrayList();
    HashMap localHashMap = KioskKitController.titlesById(this.parent.outer.controller.getTitles());
    Gson localConverter = new Gson();
    HashSet localHashSet = new HashSet();
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator1 = this.issueInfos.iterator();
    while (localIterator1.hasNext())
    {
      IssueInfo localIssueInfo = (IssueInfo)localIterator1.next();
      // Results whose title bundle id matches no stored title are dropped, as are results the
      // converter cannot turn into an issue.
      Title localTitle = (Title)localHashMap.get(localIssueInfo.getTitleBundleId());
      if (localTitle == null)
        continue;
      Issue localIssue = Issue.getIssueFromIssueInfo(localIssueInfo, localTitle, localConverter);
      if (localIssue == null)
        continue;
      this.issues.add(localIssue);
      Iterator localIterator2 = localIssueInfo.getSourceInfos().iterator();
      while (localIterator2.hasNext())
        localArrayList.add(new Source(localIssue, (SourceInfo)localIterator2.next()));
      // SKUs go into a set, so issues sharing a SKU cause a single price lookup.
      if (!TextUtils.isEmpty(localIssue.getSku()))
        localHashSet.add(localIssue.getSku());
    }
    // Old sources are deleted for all results, even dropped ones, before the new sources are
    // saved, so stale sources do not remain.
    this.parent.outer.controller.deleteSourcesOf(this.issueInfos);
    this.parent.outer.controller.saveIssues(this.issues);
    this.parent.outer.controller.saveSources(localArrayList);
    // Runs even when the set is empty.
    KioskKitProductController.getInstance().updatePricesForIssues(this.parent.outer.controller.context, localHashSet);
    return null;
  }

  protected void onPostExecute(Void paramVoid)
  {
    super.onPostExecute(paramVoid);
    // Year and month requests are not reported to the search listeners
    switch (this.parent.outer.controller.issueRequestType)
    {
    case ControllerIssueRequestYear:
    case ControllerIssueRequestMonth:
      break;
    default:
      Iterator localIterator = this.parent.outer.controller.searchIssuesListeners.iterator();
      while (localIterator.hasNext())
        ((KioskKitSearchIssuesListener)localIterator.next()).onIssuesWithSearchTermRetrieved(this.issues, this.parent.outer.term, this.error);
      break;
    }
  }
}
