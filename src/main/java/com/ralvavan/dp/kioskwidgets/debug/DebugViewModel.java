/*
 * Holds the debug panel's monitoring flag and database availability. It notifies one optional
 * listener only when either boolean actually changes value. The database name is stored without
 * any notification.
 */
package com.ralvavan.dp.kioskwidgets.debug;

/**
 * State of our dialog
 */
public class DebugViewModel {
	
	private boolean activated = false;
	private boolean databaseAvailable = false;
	private String databaseName = null;
	private DebugViewModelListener listener;

	public DebugViewModel(boolean monitor){
		this.activated = monitor;
	}
	
	public boolean isActivated() {
		return activated;
	}

	public void setMonitor(boolean activate) {
		boolean wasActivated = this.activated; 
		this.activated = activate;
		// Comparing with the old value means calling setMonitor(true) twice notifies only on the
		// first call.
		if(listener!=null && wasActivated != this.activated)
			listener.onMonitoringChanged(this);
	}

	public boolean hasDatabase() {
		return databaseAvailable;
	}

	public void setHasDatabase(boolean hasDatabase) {
		Boolean wasDatbase = this.databaseAvailable;
		this.databaseAvailable = hasDatabase;
		if(listener!=null && wasDatbase.booleanValue() != databaseAvailable)
			listener.onHasDatabaseChanged(this);
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public DebugViewModelListener getModelListener() {
		return listener;
	}

	public void setModelListener(DebugViewModelListener modelListener) {
		this.listener = modelListener;
	}
	
}
