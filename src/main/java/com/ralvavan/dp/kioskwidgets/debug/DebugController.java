/*
 * Connects the debug panel's buttons and monitoring checkbox to actions and keeps the DebugView
 * and DebugViewModel in step. The constructor registers this controller as the model's listener.
 * Model changes come back here: the monitoring flag is persisted to default shared preferences,
 * and database availability enables or disables the wipe button. onResume attaches the listeners
 * and then calls synchro to push model state into the view. The activity is held only weakly, and
 * actions that need it skip their work once it is gone.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.lang.ref.WeakReference;

/**
 * Controller to manipulate our viewModel
 */
public class DebugController implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,DebugViewModelListener{

	DebugViewModel viewModel;
	DebugView view;
	WeakReference<Activity> activityRef;
	DebugControllerHelper helper;

	public DebugController(DebugViewModel dvm, DebugView view,Activity activity, DebugControllerHelper helper){
		this.viewModel = dvm;
		this.view = view;
		this.activityRef = new WeakReference<Activity>(activity);
		this.viewModel.setModelListener(this);
		this.helper = helper;
	}
	
	public DebugView getView(){
		return view;
	}
	
	@Override
	public void onClick(View v) {		
		// Buttons are matched by view id, so each one in the layout needs a distinct id; a click
		// that matches none does nothing.
		if(v.getId() == view.getShowRepportButton().getId()) this.showReport();
		else {
			if(v.getId() == view.getSendDeviceIdButton().getId()) this.sendDeviceId();
			else if(v.getId() == view.getWipeDataBaseButton().getId()) this.wipeDataBase();
			else if(v.getId() == view.getCrashApplicationButton().getId()) {
				// Not caught here, so it leaves the click callback on the main thread and crashes
				// the app.
				throw new RuntimeException("Crash generated from debug activity");
			}
		}

	}	
	
	@Override
	public void onCheckedChanged(CompoundButton bt, boolean isChecked) {
		if(bt.getId() == view.getMonitoringCheckBox().getId()) {
			this.toggleMonitoring(isChecked);
		}
		
	}
	
	public void wipeDataBase() {
	}
	
	public void showReport(){
		Activity tmpContext = activityRef.get();
		if(tmpContext != null) {
			Intent reportIntent = new Intent(tmpContext,helper.getReportingActivityClass());	        
			// If the report activity is already in the task, the activities above it are finished
			// instead of another copy being stacked on top.
			reportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tmpContext.startActivity(reportIntent);
		}
	}
	
	public void toggleMonitoring(boolean isChecked){
		viewModel.setMonitor(isChecked);
	}
	
	public void sendDeviceId(){
		Activity tmpActivity = activityRef.get();
		if(tmpActivity != null){
			DefaultShare ds = new DefaultShare(tmpActivity);
			ds.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
			
			// Kept when the package lookup fails or when the label is a literal string rather than
			// a resource (labelRes is 0).
			String appName = "unknow";
			try {
				PackageManager pm = tmpActivity.getPackageManager();
				Resources resources = tmpActivity.getResources();
				ApplicationInfo info = pm.getApplicationInfo(tmpActivity.getPackageName(), 0);
				if (info.labelRes != 0)
				    appName = resources.getString(info.labelRes);
			} catch (PackageManager.NameNotFoundException e) {	}
	
			String content = "<strong>Device id</strong> : "+ DeviceUtils.getOpenUDID(tmpActivity);
			String subject = "Reporting  from "+appName;
			// The HTML body becomes styled text through Html.fromHtml and is posted through the
			// mail service registered above.
			ds.post(Html.fromHtml(content), subject, null, null, null);
		}
	}
		
	@Override
	public void onMonitoringChanged(DebugViewModel model) {		
		Activity tmpContext = activityRef.get();
		if(tmpContext != null) {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(tmpContext).edit();	 
			// Only reached when the flag really changed, because the model suppresses repeated
			// values.
			ed.putBoolean("pref_request_monitor",model.isActivated());
			ed.commit();
		}
	}

	@Override
	public void onHasDatabaseChanged(DebugViewModel model) {
		view.getWipeDataBaseButton().setEnabled(model.hasDatabase());
	}

	@Override
	public void onCanViewReportChanged(DebugViewModel model) {	
	}

	@Override
	public void onCanSendDeviceId(DebugViewModel model) {
	}

    public void onResume(){
    	view.getShowRepportButton().setOnClickListener(this);
        view.getSendDeviceIdButton().setOnClickListener(this);
        view.getMonitoringCheckBox().setOnCheckedChangeListener(this);
        view.getCrashApplicationButton().setOnClickListener(this);
        view.getWipeDataBaseButton().setOnClickListener(this);
        this.synchro();
    }
    
    public void synchro(){
    	// setChecked can fire onCheckedChanged, which sets the model to the state it already has.
    	view.getMonitoringCheckBox().setChecked(viewModel.isActivated());
    	view.getWipeDataBaseButton().setEnabled(viewModel.hasDatabase());
    }

}
