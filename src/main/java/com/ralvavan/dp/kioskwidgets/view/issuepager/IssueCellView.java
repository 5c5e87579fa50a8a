package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.utils.widgets.AsyncAnimImageView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cell view used by the {@link IssuePagerView}. It contains a cover
 * (AsyncAnimImageView) and an issue date text view.
 * This view listen to a simple click and call
 * {@link IssuePagerListener#onIssuesSelected(IssueKiosk)} with the {@link IssueKiosk}
 * of this cell.
 */
public class IssueCellView extends LinearLayout implements View.OnClickListener {

    /**
     * Shared with the owning pager; read only while building the UI, so later changes do not reach
     * cells already built.
     */
    protected IssuePagerViewAttributesSet _attributes;
    protected AsyncAnimImageView _coverView;
    protected TextView _dateTextView;
    protected IssueKiosk _currentIssue;

    private CopyOnWriteArrayList<IssuePagerListener> rootActionListeners;

    /**
     * Constructor
     *
     * @param context the context of the application.
     */
    public IssueCellView(Context context) {
        this(context, new IssuePagerViewAttributesSet(context));
    }

    /**
     * Constructor
     *
     * @param context    the context of the application.
     * @param attributes attributes set for customization
     */
    public IssueCellView(Context context, IssuePagerViewAttributesSet attributes) {
        super(context);
        this._attributes = attributes;
        this.rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();
        buildUI();
    }

    /**
     * Inflates the cell layout into this view and applies date visibility, date color and the
     * placeholder cover from the attributes.
     */
    protected void buildUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.issue_cellview, this);

        setOnClickListener(this);

        _coverView = (AsyncAnimImageView) findViewById(R.id.issue_pager_cellview_cover_asyncanimimageview);
        _coverView.getAsyncImageView().setAdjustViewBounds(true);
        _coverView.getDefaultImageView().setAdjustViewBounds(true);
        _coverView.setDefaultImageDrawable(this._attributes.getDefaultCoverDrawable());

        _dateTextView = (TextView) findViewById(R.id.issue_pager_cellview_date_textview);
        // Starts blank so a cell with no issue shows no text before a model arrives.
        _dateTextView.setText("");
        _dateTextView.setVisibility(_attributes.isDateVisible() ? View.VISIBLE : View.GONE);
        _dateTextView.setTextColor(_attributes.getDateColor());
    }

    /**
     * Get the {@link IssueKiosk} of the current {@link IssueCellView}
     *
     * @return the {@link IssueKiosk}
     */
    public IssueKiosk getModel() {
        return _currentIssue;
    }

    @Override
    public void onClick(View v) {
        // An empty cell holds a null issue, so clicks on it notify no listener.
        if (_currentIssue != null) {
            for (IssuePagerListener issuePagerListener : rootActionListeners) {
                issuePagerListener.onIssuesSelected(_currentIssue);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void updateModel(final IssueKiosk kiosk) {
        _currentIssue = kiosk;
        // If the view size is unknown, we must wait !
        if (getHeight() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // Uses the issue captured at call time, so if updateModel runs again before
                    // layout, this pending request still loads the earlier issue.
                    setIssueCoverUrl(kiosk);
                    // The listener removes itself after one pass so later layouts do not reload
                    // the cover.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            setIssueCoverUrl(kiosk);
        }

        if (kiosk != null) {
            Date date = kiosk.getPublicationDate();
            // Formats in the device locale, e.g. a publication date shown as "05 March 2014" in
            // English.
            Format formatter = new SimpleDateFormat("dd MMMM yyyy", getResources().getConfiguration().locale);
            String dateString = formatter.format(date);
            _dateTextView.setText(dateString);
        }
        // INVISIBLE rather than GONE keeps cell heights equal across the row.
        _dateTextView.setVisibility(kiosk != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set the issue cover's URL by generatin the URL from the
     * {@link CoverManager} singleton.
     *
     * @param kiosk the {@link IssueKiosk} to get the infos from.
     */
    private void setIssueCoverUrl(IssueKiosk kiosk) {
        if (kiosk == null) {
            _coverView.setUrl("-"); // Placeholder URL for an empty cell.
        } else {
            // The current cover size is the target used to pick the cover ID and URL.
            Point target = new Point(_coverView.getWidth(), _coverView.getHeight());
            String id = CoverManager.getInstance(getContext()).getCoverID(kiosk, target);
            // An ID the CoverManager has no URL for is treated as a local cover.
            boolean isLocal = !CoverManager.getInstance(getContext()).containsCoverURL(id);
            String url = CoverManager.getInstance(getContext()).getCoverURL(kiosk, target, id);
            _coverView.setUrl(url, id, isLocal);
        }
    }

    /**
     * Replaces all current listeners rather than adding to them; the given list is copied.
     */
    public void addRootActionListener(List<IssuePagerListener> rootActionListeners) {
        this.rootActionListeners.clear();
        this.rootActionListeners.addAll(rootActionListeners);
    }
}
