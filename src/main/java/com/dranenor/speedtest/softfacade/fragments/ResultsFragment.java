/*
 * Shows stored speed test results as a sortable list with a detail page and a count label.
 * onCreate builds a ResultSortModel from the saved order and makes it the ResultsCursorAdapter's
 * data source. A tab tap builds the next order, saves it and posts UpdateSortRunnable to apply it.
 * detailShown, which handleBack reads and onBackClicked clears, marks an open detail page, and
 * runnables posted to the main handler swap the list and the detail. updateEmptyState recounts
 * results and toggles the views after a resume or delete, and the screen binder is bound last on
 * resume and unbound first on pause.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.ActivityScreenBinder;
import com.dranenor.speedtest.app.BackHandler;
import com.dranenor.speedtest.dialogs.CsvExportDialog;
import com.dranenor.speedtest.dialogs.ExportDialogCallback;
import com.dranenor.speedtest.softfacade.MainActivity;
import com.dranenor.speedtest.softfacade.adapters.ResultsCursorAdapter;
import com.dranenor.speedtest.softfacade.style.BaseResultsFragment;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SettingsStore;
import com.dranenor.speedtestengine.SpeedTestResult;
import com.yuelong.wangsuceshi.R;

import java.text.NumberFormat;

public abstract class ResultsFragment extends BaseResultsFragment
    implements BackHandler, ExportDialogCallback
{

    /**
     * These defaults are set before any subclass constructor body runs, so a subclass may set
     * mapButtonVisible to true before onCreateView reads it.
     */
    public ResultsFragment()
    {
        mapButtonVisible = false;
        detailShown = false;
    }

    /**
     * Refreshes the result source and writes the count label with locale grouping, so 1234 shows
     * as "1,234" in English. Returns whether any results exist.
     */
    private boolean updateResultsCount()
    {
        // Notifies tabSelector's observers first, so a listening adapter can requery before
        // getCount is read.
        tabSelector.notifyChanged();
        int count = resultsAdapter.getCount();
        String countText = NumberFormat.getIntegerInstance().format(count);
        // The label is the formatted count, a space, then the results_uppercase string.
        resultsCountText.setText((new StringBuilder()).append(countText).append(" ").append(getString(R.string.results_uppercase)).toString());
        return count > 0;
    }

    /**
     * Reads the sort order stored under the same key that saveSortOrder writes.
     */
    private ResultSortOrder loadSortOrder()
    {
        // An empty string is passed to parse when no order has been saved yet.
        return ResultSortOrder.parse(SettingsStore.getStringPref(getActivity(), "historySortOrder:String", ""));
    }

    /**
     * Only persists the order. The list is re-sorted when UpdateSortRunnable applies it.
     */
    private void saveSortOrder(ResultSortOrder sortOrder)
    {
        String encoded = sortOrder.encode();
        SettingsStore.setStringPref(getActivity(), "historySortOrder:String", encoded);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setResultsInstance(this);
        ResultSortOrder sortOrder = loadSortOrder();
        tabSelector = new ResultSortModel();
        // The adapter takes its sort from tabSelector, so the saved order is set before the
        // adapter is attached.
        tabSelector.setSortOrder(sortOrder);
        resultsAdapter = new ResultsCursorAdapter(getActivity());
        resultsAdapter.setDataSource(tabSelector);
        // The cast requires the host activity to be a MainActivity; otherwise onCreate throws
        // ClassCastException.
        screenHelper = new ActivityScreenBinder((MainActivity) getActivity(), this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int mapButtonVisibility;
        // GONE means the map button takes no space unless mapButtonVisible is
        // set.
        if(mapButtonVisible)
        {
            mapButtonVisibility = View.VISIBLE;
        } else
        {
            mapButtonVisibility = View.GONE;
        }
        mapButton.setVisibility(mapButtonVisibility);
        // A newly created view starts on the list, so handleBack will not report an open detail
        // page.
        detailShown = false;
        return view;
    }

    protected abstract void onMapClicked();

    protected void onTabChanged(ResultColumn column)
    {
        // The current order is read first, to tell a repeated tap on the active column from a tap
        // on a new column.
        ResultSortOrder sortOrder = tabSelector.getSortOrder();
        // The analytics index is 1 to 4 for Time, Download, Upload and Ping, and any other column
        // sends 0.
        int analyticsIndex = 0;
        ResultSortOrder currentOrder = null;
        
        switch(column) {
        case Time:
        	analyticsIndex = 1;
        	break;
        	
        case Download:
        	analyticsIndex = 2;
        	break;
        	
        case Upload:
        	analyticsIndex = 3;     
        	break;
        	
        case Ping:
        	analyticsIndex = 4;
        	break;
        }
        
        // Tapping the active column flips its direction. A different column starts descending.
        if(sortOrder.getColumn() == column)
            currentOrder = new ResultSortOrder(column, !sortOrder.isDescending());
        else
            currentOrder = new ResultSortOrder(column, true);
        // Saved straight away. For example, under Download descending a Download tap saves
        // Download ascending, and a Ping tap saves Ping descending.
        saveSortOrder(currentOrder);
        // The last argument is the index from the switch, so an Upload tap sends 3.
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "sorthistory_change", "newIndex", analyticsIndex);
        // Posted to the main handler, so the list re-sorts after this call returns.
        SpeedTestApplication.getMainHandler().post(new UpdateSortRunnable(this, currentOrder));
        
    }

    /**
     * Shows the list controls when results exist, and otherwise only the empty message. resetTabs also
     * posts a tab margin reset.
     */
    void updateEmptyState(boolean resetTabs)
    {
        // updateResultsCount also rewrites the count label, so the label is current in both
        // branches.
        if (updateResultsCount())
        {
            resultsCountText.setVisibility(View.VISIBLE);
            toolsButton.setVisibility(View.VISIBLE);
            tabsLayout.setVisibility(View.VISIBLE);
            tabGlowView.setVisibleAnimated(true, false);
            resultsList.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the message's layout space.
            noResultsText.setVisibility(View.INVISIBLE);
            if (resetTabs)
            {
                // onResume passes true and onDeleteAll passes false, so only a resume posts
                // RefreshResultsRunnable.
                SpeedTestApplication.getMainHandler().post(new RefreshResultsRunnable(this));
            }
        } else
        {
            // With no results, every list control is hidden but keeps its space, leaving only the
            // empty message visible.
            resultsCountText.setVisibility(View.INVISIBLE);
            toolsButton.setVisibility(View.INVISIBLE);
            tabsLayout.setVisibility(View.INVISIBLE);
            tabGlowView.setVisibleAnimated(false, false);
            resultsList.setVisibility(View.INVISIBLE);
            noResultsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only while a result detail is open, and closes it in that case.
     */
    public boolean handleBack()
    {
        if (!detailShown)
        {
            return false;
        } else
        {
            // Closing goes through onBackClicked, which clears detailShown, so a second back press
            // returns false.
            onBackClicked();
            return true;
        }
    }

    public void onDeleteAll()
    {
        // After every row is deleted the recount is 0, so updateEmptyState takes its empty branch.
        ResultsDatabase.deleteAllResults();
        updateEmptyState(false);
        // -1 is passed as the event value here and for the other unlabelled events.
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "delete_all_results", null, -1);
    }

    protected void onDeleteClicked()
    {
        super.onDeleteClicked();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // Deletion happens only on the positive button.
        builder.setMessage(R.string.result_delete_message).setPositiveButton(R.string.yes, new DeleteResultClickListener(this)).setNegativeButton(R.string.cancel, null);
        // The dialog is only shown here; the listener receives this fragment to act on when the
        // positive button is pressed.
        builder.show();
    }

    public void onExit()
    {
        super.onExit();
        Log.d("SpeedTestDebug", "BaseResultsFragment:onStartDisappearAnimations");
        // Fades the content out over 200 ms only if it is showing.
        if (isStarted())
        {
            // Fades from opacity 1 to 0 over 200 ms; hideView receives the animation before
            // startNow sets its start time.
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(200L);
            TestFragment.hideView(animation, contentLayout);
            animation.startNow();
        }
    }

    public void onExport()
    {
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "make_csv_export", null, -1);
    }

    public void onResume()
    {
        super.onResume();
        // Recomputes count and visibility first, then reloads the adapter with the current unit
        // formatter.
        updateEmptyState(true);
        // Reloaded on every resume, so unit or date format changes made elsewhere show when the
        // screen returns.
        resultsAdapter.loadSpeedUnit();
        resultsAdapter.loadDateFormatters();
        SpeedTestApplication.getAnalytics().trackPageView("/results");
        // Posted, so contentLayout's width is read after the current main-thread work.
        SpeedTestApplication.getMainHandler().post(new ResultsGlowRunnable(this));
        // Mirrors onExit with a 200 ms fade from opacity 0 to 1.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(200L);
        TestFragment.showView(animation, contentLayout);
        // Bound last, after the content is set up; onPause unbinds it before anything else.
        screenHelper.bind();
    }

    public void onPause()
    {
        // Unbinds before the superclass call, the reverse of onResume(), which binds last.
        screenHelper.unbind();
        super.onPause();
    }

    protected void onShareClicked()
    {
        super.onShareClicked();
        // Does nothing when no result is selected.
        if (selectedResult != null)
        {
            // selectedResult is set by onResultClick, so this shares the last clicked result.
            SpeedTestApplication.instance.getResultSharer().shareResult(selectedResult, getActivity());
            SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "email_result", null, -1);
        }
    }

    public void onStop()
    {
        super.onStop();
        // Sends onInvalidated to tabSelector's observers; the sort order stays as it is.
        tabSelector.invalidate();
    }

    /**
     * Clears detailShown first so isEnabled will not close again. Slides back to the list now
     * and hides the dim and gradient views 500 ms later.
     */
    protected void onBackClicked()
    {
        detailShown = false;
        // For example, a back press at 0 ms slides to the list at once, and the detail views are
        // hidden at 500 ms.
        SpeedTestApplication.getMainHandler().post(new ShowListRunnable(this));
        SpeedTestApplication.getMainHandler().postDelayed(new HideDetailRunnable(this), 500L);
    }

    protected void onToolsClicked()
    {
        CsvExportDialog csvexportdialog = new CsvExportDialog();
        csvexportdialog.setCallback(this);
        // Shown under an empty tag; this fragment receives the dialog's callbacks, such as
        // onExport.
        csvexportdialog.show(getFragmentManager(), "");
    }

    /**
     * Slides to the detail page now and fades the dim and gradient views in 500 ms later.
     */
    public void onResultClick(SpeedTestResult result)
    {
        // Kept so that onShareClicked acts on the last clicked result.
        selectedResult = result;
        SpeedTestApplication.getAnalytics().trackPageView("/result_detail");
        // The reverse of onBackClicked: the slide is posted at once and the fade-in 500 ms later.
        SpeedTestApplication.getMainHandler().post(new ShowDetailRunnable(this, result));
        SpeedTestApplication.getMainHandler().postDelayed(new ShowDetailAnimRunnable(this), 500L);
    }

    /**
     * Read only in onCreateView; protected so subclasses can set it.
     */
    protected boolean mapButtonVisible;
    /**
     * onBackClicked and onCreateView clear it, and handleBack reads it.
     */
    boolean detailShown;
    /**
     * Null until a result is clicked, which is why onShareClicked checks it.
     */
    SpeedTestResult selectedResult;
    /**
     * Created in onCreate and bound in onResume, so it exists before the first resume.
     */
    private ActivityScreenBinder screenHelper;
}
