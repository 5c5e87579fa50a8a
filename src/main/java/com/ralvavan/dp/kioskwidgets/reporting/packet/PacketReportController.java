/*
 * Connects the packet report view model to its views. It builds the list adapter and routes button
 * clicks, spinner choices and row taps into the view model. It answers the view model's change
 * callbacks by updating the list, the header and the detail pane. Filtering of RequestMonitor's
 * packets runs on a background thread, and setPackets is posted back through SafeHandler. It can
 * also mail one packet or the full report file through a share service.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceDialog;
import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceProvider;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.AnnotationState;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.FilterUtils;
import com.ralvavan.utils.FilterUtils.Filter;
import com.ralvavan.utils.FilterUtils.FilterStrategy;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PacketReportController implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, ColumnChoiceProvider<PacketHeader>, PacketReportViewModelListener {

    PacketReportViewModel viewModel;
    Context context;
    PacketReportView view;

    /**
     * Held weakly so the controller does not keep the activity alive; each use checks for null and
     * skips the dialog or share when it is gone.
     */
    WeakReference<Activity> activityRef;

    public PacketReportController(PacketReportViewModel viewModel, PacketReportView view, Context context, Activity activity) {
        this.viewModel = viewModel;
        this.context = context;
        this.view = view;
        activityRef = new WeakReference<Activity>(activity);
        this.viewModel.setPacketReportViewModelListener(this);
        init();
    }

    protected void init() {

        // Rows are built as MonitoredPacketRowView instances from the view model's row models, and
        // the header is refreshed once with the current headers.
        AFGenAdapter<MonitoredPacketRowModel> adapter = new AFGenHardTypedAdapter<MonitoredPacketRowModel>(context, viewModel.getPacketsRowModels(), MonitoredPacketRowView.class);
        view.getMainView().setAdapter(adapter);
        view.getMainView().refreshHeader(viewModel.getHeaders());
        view.getMainView().getMonitoredPacketsListView().setOnItemClickListener(this);
        view.getFilterView().getColumnButton().setOnClickListener(this);
        view.getFilterView().getAnnotatedSpinner().setOnItemSelectedListener(this);
        view.getDetailView().getCloseButton().setOnClickListener(this);
        view.getDetailView().getAnnotateButton().setOnClickListener(this);
        view.getDetailView().getEmailButton().setOnClickListener(this);

    }


    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        // The spinner choice arrives as id, which for an ArrayAdapter equals the position, so 0, 1
        // and 2 pass through convertToAnnotationState.
        if (adapter.getId() == R.id.monitoring_report_filter_annoted)
            viewModel.setAnnoted(convertToAnnotationState((int) id));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }


    @Override
    public void onClick(View v) {
        // Every button shares this listener, so the clicked view is told apart by comparing its id
        // with each known button.
        if (v.getId() == view.getFilterView().getColumnButton().getId()) {
            Activity activity = activityRef.get();
            if (activity != null)
                new ColumnChoiceDialog<PacketHeader>(activity, view.getHeaderTolabel()).showDialog(PacketReportController.this, null);
        }else if (v.getId() == view.getDetailView().getCloseButton().getId()) {
            viewModel.setDetail(null);
        }else if (v.getId() == view.getDetailView().getAnnotateButton().getId()) {
            if (viewModel.getDetail() != null) {
                // The annotation flag is flipped on the packet itself and the button text follows.
                // refresh reruns the filter so an annotation filter drops or keeps the packet.
                viewModel.getDetail().setAnnotated(!viewModel.getDetail().isAnnotated());
                view.getDetailView().toggleAnnotationText(viewModel.getDetail().isAnnotated());
                refresh();
            }
        }else if (v.getId() == view.getDetailView().getEmailButton().getId()) {
            if (viewModel.getDetail() != null) {
                MonitoredPacket detail = viewModel.getDetail();
                Activity activity = activityRef.get();
                if (activity != null) {
                    String subject = buildReportSubject();
                    DefaultShare shareServiceManager = new DefaultShare(activity);
                    shareServiceManager.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
                    // The mail body is the packet rendered as HTML by RequestMonitor and converted
                    // to styled text.
                    shareServiceManager.post(Html.fromHtml(RequestMonitor.getInstance().toHTML(detail)), subject, null, null, null);
                }
            }
        }
    }


    @Override
    public void onMultipleChoiceResult(LinkedList<PacketHeader> enumValuesShown) {
        viewModel.setHeaders(enumValuesShown);
    }

    @Override
    public List<PacketHeader> provideShownColumn() {

        return viewModel.getHeaders();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View parentItem, int index, long id) {
        // Any failure reading the tapped item closes the detail, including a tap on the header
        // row, which carries no row model.
        try {
            MonitoredPacketRowModel item = (MonitoredPacketRowModel) parent.getItemAtPosition(index);
            viewModel.setDetail(item.getMonitoredPacket());
        } catch (Exception e) {
            viewModel.setDetail(null);
        }
    }

    @Override
    public void onPacketReportViewModelListChanged(PacketReportViewModel viewModel) {
        // Rows are redrawn and any checked row is cleared, so a check left from the old list order
        // does not stay on the wrong row.
        view.getMainView().getAdapter().notifyDataSetChanged();

        clearListSelection();
        //See if the detail object is inside the filtered packets list. If so, keep it open and select it.
        if (this.viewModel.getDetail() != null) {
            // Collects row models whose packet has the detail's request id. A row is checked only
            // when exactly one matches; otherwise the detail stays open with nothing checked.
            List<MonitoredPacketRowModel> result = new ArrayList<MonitoredPacketRowModel>(CollectionsUtils.filter(this.viewModel.getPacketsRowModels(), new FilterUtils.Filter<MonitoredPacketRowModel>() {

                @Override
                public boolean apply(MonitoredPacketRowModel arg0) {
                    return arg0.getMonitoredPacket().getRequestId() == (PacketReportController.this.viewModel.getDetail().getRequestId());
                }
            }));
            int index = -1;
            if (result.size() == 1) {
                if (this.viewModel.getPacketsRowModels().contains(result.get(0))) {
                    // A row model at index 2 sits at ListView position 3 because the header takes
                    // position 0.
                    index = this.viewModel.getPacketsRowModels().indexOf(result.get(0)) + 1;//Plus one because we have to count header
                }

            }
            if (index != -1) {
                view.getMainView().getMonitoredPacketsListView().setItemChecked(index, true);
            }
        }
    }

    @Override
    public void onPacketReportViewModelMonitoredDetailChanged(PacketReportViewModel viewModel) {
        view.showDetail(viewModel.getDetail());
        // Closing the detail also unchecks its row.
        if (viewModel.getDetail() == null) {
            clearListSelection();
        }
    }

    @Override
    public void onPacketReportViewModelHeaderChanged(PacketReportViewModel viewModel) {
        view.getMainView().refreshHeader(viewModel.getHeaders());
    }

    @Override
    public void onPacketReportViewModelFilterChanged(PacketReportViewModel viewModel) {
        retrievePackets();
    }


    public void refresh() {

        retrievePackets();
    }

    public void retrievePackets() {
        // The filter runs off the UI thread; only setPackets is posted back through SafeHandler.
        // The view model's annotation state is read from this thread for each packet.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                final Filter<MonitoredPacket> annoted = new Filter<MonitoredPacket>().addFilter(new Filter<MonitoredPacket>() {

                    @Override
                    public boolean apply(MonitoredPacket arg0) {
                        // ANY keeps every packet, ANNOTATED keeps annotated ones, and UNANNOTATED
                        // keeps the rest.
                        return viewModel.getAnnoted() == AnnotationState.ANY || (viewModel.getAnnoted() == AnnotationState.ANNOTATED && arg0.isAnnotated()) || (viewModel.getAnnoted() == AnnotationState.UNANNOTATED && !arg0.isAnnotated());
                    }
                });

                Filter<MonitoredPacket> combined = new Filter<MonitoredPacket>().addFilter(annoted).strategy(FilterStrategy.ALL);
                // Copied into a new ArrayList, so the view model receives its own list and not
                // whatever CollectionsUtils.filter returns.
                final ArrayList<MonitoredPacket> filtered = new ArrayList<MonitoredPacket>(CollectionsUtils.filter(RequestMonitor.getInstance().getMonitored(), combined));
                SafeHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        viewModel.setPackets(filtered);
                    }
                });

            }
        });
        // One below Thread.NORM_PRIORITY (5), so filtering yields to normal-priority threads.
        t.setPriority(4);
        t.start();
    }

    private void clearListSelection() {
        int currentSelected = view.getMainView().getMonitoredPacketsListView().getCheckedItemPosition();
        // getCheckedItemPosition gives -1 when nothing is checked and 0 for the header. The test
        // skips both and unchecks only a data row.
        if (currentSelected > 0)
            view.getMainView().getMonitoredPacketsListView().setItemChecked(currentSelected, false);
    }

    public void sendWholeReport() {
        Activity activity = activityRef.get();
        if (activity != null) {
            String title = buildReportSubject();
            DefaultShare shareServiceManager = new DefaultShare(activity);
            shareServiceManager.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
            File f = RequestMonitor.getInstance().getReport();
            String text = "Report is in the attachments";
            // When the report file is null the mail is sent with no attachment.
            shareServiceManager.post(text, title, null, f != null ? Uri.fromFile(f) : null, null);
        }
    }

    private String buildReportSubject() {
        // Stays empty when the app label is not a resource (labelRes 0) or the package lookup
        // fails; the subject then ends after the colon.
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            Resources resources = context.getResources();
            ApplicationInfo aInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            if (aInfo.labelRes != 0) {
                appName = resources.getString(aInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        String title = "Reporting for : " + appName;
        return title;
    }

    /**
     * Maps spinner positions: 1 to ANNOTATED, 2 to UNANNOTATED, and 0 or any other value to ANY.
     */
    public AnnotationState convertToAnnotationState(int id) {
        return id == 1 ? AnnotationState.ANNOTATED : id == 2 ? AnnotationState.UNANNOTATED : AnnotationState.ANY;
    }

}
