/*
 * Feeds the results list from a ResultSortModel. It registers a ResultsDataObserver on the model;
 * on each change it queries a new ResultCursor and sort order, passes the cursor to CursorAdapter
 * and notifies the list. Row views are built and bound by ResultViewHolder, which reads this
 * adapter's package-private colours, formatters, column widths, speed unit, sort order and shared
 * cursorRow. setColumnWidths, loadSpeedUnit and loadDateFormatters must all run before any row is
 * created.
 */
package com.dranenor.speedtest.softfacade.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.fragments.ResultSortOrder;
import com.dranenor.speedtest.softfacade.fragments.ResultSortModel;
import com.dranenor.speedtest.ui.DateLabelFormatter;
import com.dranenor.speedtest.ui.PingFormatter;
import com.dranenor.speedtest.ui.SpeedFormatter;
import com.dranenor.speedtestengine.BandwidthUnit;
import com.dranenor.speedtestengine.ResultCursor;
import com.yuelong.wangsuceshi.R;

import java.text.DateFormat;

public class ResultsCursorAdapter extends android.support.v4.widget.CursorAdapter {

    private ResultSortModel dataSource;
    private DataSetObserver dataObserver = new ResultsDataObserver(this);

    /**
     * Wraps the cursor given to CursorAdapter. All rows share it, so it reflects whichever
     * position was moved to last.
     */
    ResultCursor cursorRow;
    ResultSortOrder sortOrder;

    DateFormat dateFormat;
    DateLabelFormatter dateLabelFormatter;
    final SpeedFormatter speedFormatter;
    BandwidthUnit speedUnit;

    final PingFormatter pingFormatter;
    int[] columnWidths;

    OnResultClickListener clickListener;

    /**
     * highlightColor marks the sort column and pressed rows. defaultBackground is black at alpha
     * 128, about half transparent, while pressedBackground is opaque black.
     */
    int highlightColor = Color.rgb(126, 255, 0);
    int textColor = Color.rgb(255, 255, 255);
    int pressedBackground = Color.rgb(0, 0, 0);
    int defaultBackground = Color.argb(128, 0, 0, 0);

    public ResultsCursorAdapter(Context context) {
        // Starts with no cursor and flags 0; rows appear only after refreshRows binds a cursor.
        super(context, null, 0);
        this.speedFormatter = new SpeedFormatter(context.getResources());
        this.pingFormatter = new PingFormatter();
    }

    public void setDataSource(ResultSortModel source) {
        // Unregisters from the old source first so it no longer triggers refreshRows. The new
        // source must be non-null, since registerObserver is called on it.
        if (dataSource != null) {
            dataSource.unregisterObserver(dataObserver);
        }
        dataSource = source;
        dataSource.registerObserver(dataObserver);
    }

    public void loadDateFormatters() {
        dateFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        dateLabelFormatter = new DateLabelFormatter(mContext);
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setColumnWidths(int[] widths) {
        columnWidths = widths;
    }

    public void loadSpeedUnit() {
        speedUnit = SpeedTestApplication.instance.getSpeedUnit();
    }

    @Override
    public Object getItem(int position) {
        // CursorAdapter.getItem moves the cursor to position and returns it, or null when there is
        // no valid data. After that move, toResult reads the requested row.
        return super.getItem(position) == null ? null : cursorRow.toResult();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.result_item, null);
        ResultViewHolder holder = new ResultViewHolder(this, v);
        // CursorAdapter.getView has already moved the cursor to this row, so cursorRow reads this
        // row's data.
        holder.bind(cursorRow);
        return holder.rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ResultViewHolder holder = (ResultViewHolder)view.getTag();
        holder.bind(cursorRow);
    }

    final void refreshRows() {
        ResultCursor cursorRow = null;
        // Without a data source the cursor is cleared, but sortOrder keeps its last value.
        if (dataSource != null) {
            cursorRow = dataSource.queryResults();
            sortOrder = dataSource.getSortOrder();
        }
        // CursorAdapter.changeCursor also closes the previously held cursor.
        bindCursor(cursorRow);
        notifyDataSetChanged();
    }

    final void invalidateRows() {
        bindCursor(null);
        notifyDataSetInvalidated();
    }

    private void bindCursor(ResultCursor cursorRow) {
        this.cursorRow = cursorRow;
        if (this.cursorRow == null) {
            changeCursor(null);
        } else {
            changeCursor(this.cursorRow.getCursor());
        }
    }

    final void setLeftMargin(View v, int margin) {
        // The view's params must be MarginLayoutParams or the cast throws. They are edited in
        // place rather than set again.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        params.leftMargin = margin;
    }

    public void setOnResultClickListener(OnResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
