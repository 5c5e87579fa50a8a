/*
 * Asks the user to confirm cancelling a task in a yes/no dialog. On yes, it reads the task id from
 * the intent's TASK_ID extra, looks the task up through TasksManagerProxy and cancels its head.
 * The activity finishes after either answer or when the dialog is cancelled.
 */
package com.ralvavan.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.R;

public class CancelTaskActivity extends Activity {

    LinearLayout _root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The empty layout is the only content; all interaction happens in the dialog.
        _root = new LinearLayout(this);
        setContentView(_root);
        DialogUtils.SimpleQuestionListener simpleQuestionListener = new DialogUtils.SimpleQuestionListener() {
            @Override
            public void dialogResponse(boolean confirmed, Object data) {
                if (confirmed) {
                    Bundle extras = getIntent().getExtras();
                    // Stays null when the intent has no TASK_ID extra, and find then receives
                    // null.
                    Long taskID = null;
                    if (extras.containsKey("TASK_ID")) {
                        taskID = extras.getLong("TASK_ID");
                    }
                    TasksManagerProxy.getInstance(CancelTaskActivity.this).find(taskID, new TasksManagerProxy.SearchTaskRequestListener() {

                        @Override
                        public void onTaskRequestReturned(Task<?, ?, ?> task) {
                            // The lookup can report null, and then nothing is cancelled.
                            if (task != null)
                                task.head().cancel(false);
                        }

                    });
                }
                // Finishes after either answer, so declining also closes the activity.
                CancelTaskActivity.this.finish();
            }

            @Override
            public void dialogCancelled(Object data) {
                CancelTaskActivity.this.finish();
            }
        };
        DialogUtils.showSimpleQuestionDial(this, android.R.drawable.ic_dialog_alert, getResources().getString(android.R.string.dialog_alert_title),
                getResources().getString(R.string.confirm_cancel), getResources().getString(R.string.yes), getResources().getString(R.string.no), simpleQuestionListener, "CANCEL_TASK");
        super.onCreate(savedInstanceState);
    }
}
