/*
 * Stores one fetched source for an issue in two phases that share the source field. doInBackground
 * builds the Source from sourceInfo against the issue reached through parent.outer and hands it to
 * the controller, then onPostExecute reports to that outer object's listener. Both phases test the
 * same error, so a failed connection skips the save, the refresh and the issue list notification
 * together.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.BaseAsyncTask;

import java.sql.SQLException;

/**
 * Saves the fetched source for an issue and refreshes the issue's cached source collection so it
 * includes the new source.
 */
class IssueSourceSaveTask extends BaseAsyncTask<Void, Void, Void>
{
  /**
   * Not final because doInBackground fills it; onPostExecute reads it afterwards, and it stays
   * null whenever the error type is not NoError.
   */
  Source source;
  final IssueSourceListener parent;
  final ConnectionError error;
  final SourceInfo sourceInfo;

  IssueSourceSaveTask(IssueSourceListener parent, ConnectionError error, SourceInfo sourceInfo)
  {
    this.parent = parent;
    this.error = error;
    this.sourceInfo = sourceInfo;
  }

  protected Void doInBackground(Void[] params)
  {
    // On error no source is built, so the listener gets a null source.
    if (this.error.getType() == ConnectionError.ConnectionErrorType.NoError)
    {
      this.source = new Source(this.parent.outer.issue, this.sourceInfo);
      this.parent.outer.controller.saveSource(this.source);
      try
      {
        // A failed refresh is ignored; the source stays saved but the cached collection may be
        // stale.
        this.parent.outer.issue.getForeignSources().refreshCollection();
        return null;
      }
      catch (SQLException e)
      {
      }
    }
    return null;
  }

  protected void onPostExecute(Void result)
  {
    super.onPostExecute(result);
    // The issue list is announced as updated only when a source was saved.
    if (this.error.getType() == ConnectionError.ConnectionErrorType.NoError)
      this.parent.outer.controller.notifyIssueListUpdated();
    // A missing listener skips only this callback; the issue list notification above has already
    // been sent by then.
    if (this.parent.outer.listener != null)
      this.parent.outer.listener.onSourceRetrieved(this.parent.outer.issue, this.source, this.error);
  }
}
