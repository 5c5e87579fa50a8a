/*
 * A full-screen activity shows a progress view while a ZaveIssueController prepares an issue, then
 * starts the reader for the prepared folder and finishes. onCreate builds the view before creating
 * the controller that takes it; onStart applies background images and adds the controller as a
 * listener of its download manager, and onStop clears those backgrounds. When the controller
 * reports completion, a ReaderFactory is started with integrity data and reports back through
 * onDocTypeDetermined, which swaps the reader target for the private reader, or through an
 * exception callback that shows an error dialog.
 */
package com.ralvavan.dp.template.zavereader.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.template.zavereader.ZaveIssueController;
import com.ralvavan.dp.template.zavereader.widget.ProgressionTaskView;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.ViewUtils;
import com.crashlytics.android.Crashlytics;
import com.infostant.asanext.R;

@SuppressWarnings("deprecation")
public class ZaveReaderActivity extends Activity implements IReaderFactory.EventsListener<Intent>, ZaveIssueController.ControllerListener {

    private ZaveIssueController _zaveReaderController;
    private ProgressionTaskView _zaveReaderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Crashlytics.start(this);


        // Must run before the controller is created, since the controller receives
        // _zaveReaderLayout, which is null until buildUI sets it.
        buildUI();

        //Assign controller
        _zaveReaderController = new ZaveIssueController(_zaveReaderLayout, this);

    }

    protected void buildUI() {

        _zaveReaderLayout = new ProgressionTaskView(this);

        // FILL_PARENT in both directions makes the progress view cover the whole window.
        LinearLayout.LayoutParams resizedLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        _zaveReaderLayout.setLayoutParams(resizedLayout);

        this.setContentView(_zaveReaderLayout);
    }

    @Override
    protected void onStart() {
        ZaveIssueController controller = _zaveReaderController;
        ProgressionTaskView view = controller.progressView;
        // The backgrounds set here are removed again in onStop, so they are held only while the
        // activity is started.
        view.coverImage.setImageResource(R.drawable.afdptzr_app_background_final);
        view.setPadding(0, 0, 0, 0);
        view.downloadPanel.setBackgroundResource(R.drawable.afdptzr_app_popup_background);
        view.loadingPanel.setBackgroundResource(R.drawable.afdptzr_app_popup_background);
        controller.downloadManager.addListener(controller);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ProgressionTaskView view = _zaveReaderController.progressView;
        // Passing null drops the background of the view and both panels; onStart sets them again
        // if the activity comes back.
        ViewUtils.setBackgroundDrawable(view, null);
        ViewUtils.setBackgroundDrawable(view.downloadPanel, null);
        ViewUtils.setBackgroundDrawable(view.loadingPanel, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /* ZaveIssueController.ControllerListener */

    protected void startReaderActivity(String folderName, String signature, String key) {
        // Does nothing once the activity is finishing, so a completion that arrives late does not
        // start a reader.
        if (!isFinishing()) {
            IReaderFactory readerFactory = new ReaderFactory(this, folderName);
            // Key goes first and signature second, the reverse of this method's parameter order.
            readerFactory.putExtraIntegrityInfo(key, signature);
            readerFactory.start(this);
            // The fade applies to the transition just started; finish then closes this activity,
            // so Back does not return to the progress screen.
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onCompletedAVEData(String folderName, String signature, String key) {
        startReaderActivity(folderName, signature, key);
    }

    @Override
    public void onActivityFinish() {
        finish();
    }

    /* IReaderFactory.EventsListener */

    @Override
    public void onDocTypeDetermined(Intent docIntent) {
        // Only an intent aimed at the named reader class is retargeted to ReaderPrivateActivity;
        // any other target starts unchanged.
        if (docIntent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity")) {
            docIntent.setClass(this, ReaderPrivateActivity.class);
        }
        startActivity(docIntent);
    }

    @Override
    public void onDocTypeDeterminationException(Exception exception) {

        // The exception's message is substituted into the localized error text before it is shown
        // in a dialog.
        String errorMessage = String.format(getString(R.string.afdpreader_fatal_error_cant_find_reader), exception.getMessage());

        DialogUtils.showSimpleDialog(this,
                -1,
                getString(R.string.afdpreaderengine_dialog_title_error),
                errorMessage,
                null);
    }

}
