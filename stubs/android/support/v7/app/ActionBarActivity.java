/*
 * Stand-in for android.support.v7.app.ActionBarActivity (appcompat-v7): an Activity whose
 * startSupportActionMode drives the support ActionMode (android.support.v7.view.ActionMode)
 * through the platform's own action mode.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Extends the plain Activity in this stub, unlike appcompat's ActionBarActivity, which extends
 * FragmentActivity.
 */
public class ActionBarActivity extends Activity {

	public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
		final SupportActionMode supportMode = new SupportActionMode();
		android.view.ActionMode mode = startActionMode(new android.view.ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				supportMode.frameworkMode = mode;
				return callback.onCreateActionMode(supportMode, menu);
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				return callback.onPrepareActionMode(supportMode, menu);
			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
				return callback.onActionItemClicked(supportMode, item);
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {
				callback.onDestroyActionMode(supportMode);
			}
		});
		if (mode == null) {
			return null;
		}
		supportMode.frameworkMode = mode;
		return supportMode;
	}

	private static class SupportActionMode extends ActionMode {
		android.view.ActionMode frameworkMode;

		@Override
		public Menu getMenu() {
			return frameworkMode.getMenu();
		}

		@Override
		public MenuInflater getMenuInflater() {
			return frameworkMode.getMenuInflater();
		}

		@Override
		public void invalidate() {
			frameworkMode.invalidate();
		}

		@Override
		public void finish() {
			frameworkMode.finish();
		}
	}
}
