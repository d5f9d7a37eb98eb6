/*
 * Holds one results-list row. The constructor finds the row's child views, sizes and positions
 * them from the adapter's column widths, and attaches itself as the row's tag and touch listener.
 * bind copies a cursor row into the texts using the adapter's formatters and remembers that row's
 * cursor position. Touch events drive the pressed look: ACTION_DOWN posts a HighlightRunnable,
 * while UP or CANCEL restores the normal look and, on UP, turns the remembered row into a
 * SpeedTestResult for the adapter's click listener.
 */
package com.dranenor.speedtest.softfacade.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.NetworkType;
import com.dranenor.speedtestengine.ResultCursor;
import com.dranenor.speedtestengine.SpeedTestResult;
import com.yuelong.wangsuceshi.R;

public class ResultViewHolder implements View.OnTouchListener {

    /**
     * Supplies every colour, formatter, column width, the sort order and the shared cursor, so it
     * must be configured before rows are built.
     */
    final ResultsCursorAdapter adapter;
    View rootView;
    View layout;
    private ImageView icon;
    private TextView downloadText;
    private TextView uploadText;
    private TextView pingText;
    private TextView dateText;
    private TextView timeText;
    /**
     * Set false on ACTION_DOWN and true on UP or CANCEL. HighlightRunnable checks it, so a tap
     * that ends within 50 ms never shows the pressed look.
     */
    boolean touchCancelled;

    /**
     * Chooses between the wifi and cell icons; any value other than Wifi shows the cell icon.
     */
    private NetworkType connectionType;
    /**
     * Captured at bind time, because the adapter's cursor is shared and will have moved to other
     * rows by the time this one is tapped.
     */
    private int position;

    ResultViewHolder(ResultsCursorAdapter adapter, View rootView) {
        this.adapter = adapter;
        this.rootView = rootView;
        // The tag is how bindView finds this holder again when the row view is reused.
        this.rootView.setTag(this);
        this.rootView.setOnTouchListener(this);
        this.layout = rootView.findViewById(R.id.layout);
        this.layout.setBackgroundColor(adapter.defaultBackground);
        this.icon = (ImageView)rootView.findViewById(R.id.icon);
        // Centres the icon in the first column using a 30 dp icon width. With columnWidths[0] =
        // 100 px and 30 dp = 60 px, the left margin is (100 - 60) / 2 = 20.
        adapter.setLeftMargin(icon, (adapter.columnWidths[0] - SpeedTestApplication.dpToPx(30.0F)) / 2);
        this.downloadText = (TextView)rootView.findViewById(R.id.downloadText);
        // Each text gets its own column's width and a left margin equal to the sum of the columns
        // before it. With widths {100, 20, 150, 150, 80}, downloadText starts at 120 with width
        // 150, uploadText at 270 and pingText at 420.
        ViewGroup.LayoutParams params = downloadText.getLayoutParams();
        params.width = adapter.columnWidths[2];
        adapter.setLeftMargin(downloadText, adapter.columnWidths[0] + adapter.columnWidths[1]);
        this.uploadText = (TextView)rootView.findViewById(R.id.uploadText);
        params = uploadText.getLayoutParams();
        params.width = adapter.columnWidths[3];
        adapter.setLeftMargin(uploadText, adapter.columnWidths[0] + adapter.columnWidths[1] + adapter.columnWidths[2]);
        this.pingText = (TextView)rootView.findViewById(R.id.pingText);
        params = pingText.getLayoutParams();
        params.width = adapter.columnWidths[4];
        adapter.setLeftMargin(pingText, adapter.columnWidths[0] + adapter.columnWidths[1] + adapter.columnWidths[2] + adapter.columnWidths[3]);
        this.dateText = (TextView)rootView.findViewById(R.id.dateText);
        this.timeText = (TextView)rootView.findViewById(R.id.timeText);
        LinearLayout dateLayout = (LinearLayout)rootView.findViewById(R.id.dateLayout);
        // With the widths above, the date block is 100 * 2 + 20 = 220 px wide.
        dateLayout.getLayoutParams().width = (adapter.columnWidths[0] * 2) + adapter.columnWidths[1];
    }

    public void bind(ResultCursor row) {
        this.position = row.getCursor().getPosition();
        // loadSpeedUnit and loadDateFormatters must have run first, since the unit and formatters are
        // used directly.
        downloadText.setText(adapter.speedFormatter.formatSpeed(row.getDownload(), adapter.speedUnit));
        uploadText.setText(adapter.speedFormatter.formatSpeed(row.getUpload(), adapter.speedUnit));
        pingText.setText(adapter.pingFormatter.format(row.getLatency()));
        dateText.setText(adapter.dateLabelFormatter.format(row.getDate()));
        timeText.setText(adapter.dateFormat.format(row.getDate()));
        connectionType = row.getConnectionType();
        // Ending with highlight(false) clears any pressed colours left on a reused row and shows
        // only the sort-column highlight.
        highlight(false);
    }

    // When not pressed, only the column the list is sorted by is highlighted
    void highlight(boolean pressed) {
        // The pressed look colours every text and the icon, whatever the sort column.
        if (pressed) {
            dateText.setTextColor(adapter.highlightColor);
            timeText.setTextColor(adapter.highlightColor);
            downloadText.setTextColor(adapter.highlightColor);
            uploadText.setTextColor(adapter.highlightColor);
            pingText.setTextColor(adapter.highlightColor);
            switch (connectionType) {
                case Wifi:
                    icon.setImageResource(R.drawable.result_ic_wifi_highlighted);
                    break;
                default:
                    icon.setImageResource(R.drawable.result_ic_cell_highlighted);
                    break;
            }
        } else {
            downloadText.setTextColor(adapter.textColor);
            uploadText.setTextColor(adapter.textColor);
            pingText.setTextColor(adapter.textColor);
            dateText.setTextColor(adapter.textColor);
            timeText.setTextColor(adapter.textColor);
            switch (connectionType) {
                case Wifi:
                    icon.setImageResource(R.drawable.result_ic_wifi);
                    break;
                default:
                    icon.setImageResource(R.drawable.result_ic_cell);
                    break;
            }
            // sortOrder must already have been set by refreshRows before any unpressed
            // highlight.
            switch (adapter.sortOrder.getColumn()) {
                case Time:
                    dateText.setTextColor(adapter.highlightColor);
                    timeText.setTextColor(adapter.highlightColor);
                    break;
                case Download:
                    downloadText.setTextColor(adapter.highlightColor);
                    break;
                case Upload:
                    uploadText.setTextColor(adapter.highlightColor);
                    break;
                case Ping:
                    pingText.setTextColor(adapter.highlightColor);
                    break;
                // Sorting by Type highlights the icon instead of any text.
                case Type:
                    switch (connectionType) {
                        case Wifi:
                            icon.setImageResource(R.drawable.result_ic_wifi_highlighted);
                            break;
                        default:
                            icon.setImageResource(R.drawable.result_ic_cell_highlighted);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true for every action, so this listener consumes the whole touch stream and the
        // view's own touch handling never runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchCancelled = false;
                SpeedTestApplication.getMainHandler().postDelayed(new HighlightRunnable(this), 50L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchCancelled = true;
                layout.setBackgroundColor(adapter.defaultBackground);
                highlight(false);
                // CANCEL only resets the look. A click is reported only for UP, and only when a
                // listener is set.
                if (adapter.clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Moves the shared cursor back to this row before toResult reads it.
                    adapter.cursorRow.getCursor().moveToPosition(position);
                    SpeedTestResult result = adapter.cursorRow.toResult();
                    adapter.clickListener.onResultClick(result);
                }
                break;
            default:
                break;
        }
        // Runs for every action, including those that fall through to default.
        layout.requestLayout();
        return true;
    }

}
