/*
 * Final stage of the title lookup chain started by TitleIssueAndSourceRequest. doInBackground
 * resolves the stored title, turns the IssueInfo into an Issue, replaces that issue's stored
 * sources with the ones listed in the lookup, and asks the product controller to refresh the price
 * for its SKU. The issue field carries the result to onPostExecute, which passes it with the
 * original SourceInfo and error to the request's listener.
 */
package com.ralvavan.dp.kioskkit;

import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Builds and saves one issue and its sources from a title-level lookup off the calling thread,
 * then reports back to the caller's listener.
 */
class TitleIssueAndSourceSaveTask extends BaseAsyncTask<Void, Void, Void>
{
  Issue issue;
  final TitleIssueAndSourceListener parent;
  final IssueInfo issueInfo;
  final SourceInfo sourceInfo;
  final ConnectionError error;

  TitleIssueAndSourceSaveTask(TitleIssueAndSourceListener parent, IssueInfo issueInfo, SourceInfo sourceInfo, ConnectionError error)
  {
    this.parent = parent;
    this.issueInfo = issueInfo;
    this.sourceInfo = sourceInfo;
    this.error = error;
  }

  protected Void doInBackground(Void[] params)
  {
    // May return null if the title is not stored; the issue is then built with a null title.
    Title title = this.parent.outer.controller.getTitleWithId(this.parent.outer.titleId);
    // A null issue info leaves issue null, so the listener still fires but with no issue.
    if (this.issueInfo != null)
    {
      this.issue = Issue.getIssueFromIssueInfo(this.issueInfo, title, new Gson());
      if (this.issue != null)
      {
        // Runs before the issue and its sources are saved.
        this.parent.outer.controller.deleteSourcesOf(Collections.singletonList(this.issueInfo));
        // The issue is saved before the Source objects that refer to it are saved.
        this.parent.outer.controller.saveIssue(this.issue);
        ArrayList sources = new ArrayList();
        // One Source per SourceInfo listed in the IssueInfo; the SourceInfo given to the task
        // separately is not stored here, only passed on to the listener.
        Iterator iterator = this.issueInfo.getSourceInfos().iterator();
        while (iterator.hasNext())
          sources.add(new Source(this.issue, (SourceInfo)iterator.next()));
        // Saved as one batch after every Source has been built.
        this.parent.outer.controller.saveSources(sources);
        // Only a non-empty SKU triggers a price refresh, and only for this single issue.
        if ((this.issue != null) && (!TextUtils.isEmpty(this.issue.getSku())))
        {
          // A one-element set, because updatePricesForIssues takes a set of SKUs.
          HashSet issuesSkus = new HashSet();
          issuesSkus.add(this.issue.getSku());
          // Uses the singleton product controller with the controller's context, inside
          // doInBackground with the rest of the save.
          KioskKitProductController.getInstance().updatePricesForIssues(this.parent.outer.controller.context, issuesSkus);
        }
      }
    }
    return null;
  }

  /**
   * Runs after the background save, so the listener sees the persisted issue, or null if building
   * failed.
   */
  protected void onPostExecute(Void result)
  {
    super.onPostExecute(result);
    if (this.parent.outer.listener != null)
      this.parent.outer.listener.onIssueAndSourceRetrieved(this.issue, this.sourceInfo, this.error);
  }
}
