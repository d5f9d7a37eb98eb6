/*
 * Tests the Results tab against three rows written straight into ResultsDatabase before each test,
 * just after AppRun's constructor has emptied it. Each test launches the app and switches to the
 * Results tab. It then reads the fragment's list rows, detail page and dialogs, and the chooser
 * intents the activity started. Helpers tap with raw touch events, and they draw the screen until
 * the page container has scrolled. Each ping value is unique, so the order of the ping column
 * shows the sort order.
 */
package com.dranenor.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranenor.speedtest.ui.fragments.ResultsTabFragment;
import com.dranenor.speedtestengine.BandwidthUnit;
import com.dranenor.speedtestengine.NetworkType;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.SettingsStore;
import com.yuelong.wangsuceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** The Results tab as MainActivity shows it, on results stored in the engine's database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ResultsTabTest {
    private final AppRun run = new AppRun();
    private Activity activity;

    @Before
    public void storeResults() {
        // pings 30, 10, 20 name the rows: by date A < B < C, by download B < C < A, by upload A < C < B
        insert(11, NetworkType.Wifi, 1, 3_000_000, 1_000_000, 30, "Town A");
        insert(12, NetworkType.Cell, 2, 1_000_000, 3_000_000, 10, "Town B");
        insert(13, NetworkType.Lte, 3, 2_000_000, 2_000_000, 20, "Town C");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theListShowsEveryStoredResultInTheChosenUnit() throws Exception {
        // The unit is set before the tab opens, so the list uses it from the start; 2,000,000
        // stored is shown as 2000.0 kB/s, one thousandth of the stored value.
        run.app.setSpeedUnit(BandwidthUnit.kBps);
        openResults();

        assertEquals("3 RESULTS", text(view(), R.id.resultsCoutText));
        assertEquals("kB/s", text(view(), R.id.downloadUnitText));
        // The default order is newest first, so the March row (Town C) leads.
        assertEquals(Arrays.asList("3/1/23", "2/1/23", "1/1/23"), column(R.id.dateText));
        assertEquals(Arrays.asList("8:15 PM", "8:15 PM", "8:15 PM"), column(R.id.timeText));
        assertEquals(Arrays.asList("2000.0", "1000.0", "3000.0"), column(R.id.downloadText));
        assertEquals(Arrays.asList("2000.0", "3000.0", "1000.0"), column(R.id.uploadText));
        assertEquals(Arrays.asList("20", "10", "30"), column(R.id.pingText));
        // Both Lte and Cell rows use the cell icon; only the Wifi row uses the wifi icon.
        assertEquals(Arrays.asList(R.drawable.result_ic_cell, R.drawable.result_ic_cell, R.drawable.result_ic_wifi),
                column(R.id.icon));
        assertEquals(View.INVISIBLE, view().findViewById(R.id.noResultsText).getVisibility());
    }

    @Test
    public void aColumnTabSortsASecondTapFlipsAndTheOrderIsKept() throws Exception {
        openResults();
        // A first tap on the download column sorts highest first (A 3M, C 2M, B 1M, so pings 30,
        // 20, 10); a second tap reverses it.
        tap(view().findViewById(R.id.downloadLayout));
        assertEquals(Arrays.asList("30", "20", "10"), column(R.id.pingText));
        tap(view().findViewById(R.id.downloadLayout));
        assertEquals(Arrays.asList("10", "20", "30"), column(R.id.pingText));

        // Destroying and relaunching the activity shows that the chosen order is stored and read
        // back, not held in the fragment.
        run.controller.pause().stop().destroy();
        openResults();
        assertEquals(Arrays.asList("10", "20", "30"), column(R.id.pingText));
        TextView downloadTab = view().findViewById(R.id.tabsLayout).findViewById(R.id.downloadText);
        // The selected column's tab text is drawn in the fully opaque color 0xFF7EFF00.
        assertEquals(0xFF7EFF00, downloadTab.getCurrentTextColor());
    }

    @Test
    public void aRowTapSlidesInItsDetailAndBackReturnsToTheList() throws Exception {
        openResults();
        // In the default newest-first order, row 2 is Town A (January), and its detail slides in
        // at a scroll of one screen width.
        tapRow(2);
        View detail = page(screenWidth());
        // 3,000,000 stored works out to 3,000,000 × 8 / 1,000,000 = 24.00 Mbps, and 1,000,000
        // works out to 8.00.
        assertEquals("24.00", text(detail, R.id.downloadValueText));
        assertEquals("8.00", text(detail, R.id.uploadValueText));
        assertEquals("Mbps", text(detail, R.id.downloadSpeedUnit));
        assertEquals("30", text(detail, R.id.pingValueText));
        assertEquals("Jan 1, 2023 - 8:15 PM", text(detail, R.id.dateText));
        assertEquals("Town A", text(detail, R.id.serverLocationValueText));
        // For id 11, the latitude is 11 and the longitude is 11 × 2.5 − 5 = 22.5, shown with three
        // decimals.
        assertEquals("Lat: 11.000 - Lon: 22.500", text(detail, R.id.clientLocationValueText));
        assertEquals("10.0.0.11", text(detail, R.id.internalIpValueText));
        assertEquals("203.0.113.11", text(detail, R.id.externalIpValueText));
        assertEquals(R.drawable.result_ic_wifi, drawableOf(detail.findViewById(R.id.resultDetailTypeIcon)));

        detail.findViewById(R.id.backButton).performClick();
        page(0);
        tapRow(0);
        page(screenWidth());
        // A back press on the detail page returns to the list without finishing; only the next
        // back press finishes the activity.
        activity.onBackPressed();
        page(0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareFromTheDetailSendsTheResult() throws Exception {
        openResults();
        tapRow(1);
        page(screenWidth()).findViewById(R.id.shareButton).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Row 1 in the default order is Town B, so the share text carries its id, 12.
        assertEquals("See my speed test result number 12.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("My speed test result", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deleteFromTheDetailRemovesTheResultAfterItsConfirmation() throws Exception {
        openResults();
        tapRow(0);
        View detail = page(screenWidth());
        detail.findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this result?", shadowOf(confirm).getMessage().toString());
        // The negative button leaves all three rows stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, AppRun.storedResults());

        detail.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the newest row, Town C (ping 20), and the slide back to the list
        // leaves 10 and 30.
        page(0);
        assertEquals(2, AppRun.storedResults());
        assertEquals("2 RESULTS", text(view(), R.id.resultsCoutText));
        assertEquals(Arrays.asList("10", "30"), column(R.id.pingText));
    }

    @Test
    public void theToolsButtonExportsCsvByEmailAndDeletesAll() throws Exception {
        openResults();
        // External storage is not set as mounted here, so the export puts the CSV in the mail body
        // rather than attaching a file.
        AlertDialog tools = tools();
        assertEquals("Export to CSV and email", tools.getListView().getAdapter().getItem(0).toString());
        assertEquals("Delete all results", tools.getListView().getAdapter().getItem(1).toString());
        shadowOf(tools).clickOnItem(0);
        Intent mail = sentMail();
        assertEquals("Speed test results CSV export", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My speed test results are attached as CSV.\n\n\n" + CSV, mail.getStringExtra(Intent.EXTRA_TEXT));

        // The first dialog was used up by the export, so tools() opens a new one; delete-all
        // removes every row with no further prompt.
        shadowOf(tools()).clickOnItem(1);
        assertEquals(0, AppRun.storedResults());
        assertEquals(View.VISIBLE, view().findViewById(R.id.noResultsText).getVisibility());
    }

    @Test
    public void sortColumnsAndDirections() throws Exception {
        openResults();
        // the stored default is time, newest first; ping and type have no column of their own and sort by date
        Object[][] taps = {
                {R.id.timeLayout, "Time,0", "30", "10", "20"},
                {R.id.downloadLayout, "Download,1", "30", "20", "10"},
                {R.id.uploadLayout, "Upload,1", "10", "20", "30"},
                {R.id.uploadLayout, "Upload,0", "30", "20", "10"},
                {R.id.pingLayout, "Ping,1", "20", "10", "30"},
                {R.id.typeLayout, "Type,1", "20", "10", "30"},
                {R.id.typeLayout, "Type,0", "30", "10", "20"},
        };
        for (Object[] t : taps) {
            tap(view().findViewById((Integer) t[0]));
            // The stored value is the column name and a direction flag. Tapping a new column
            // always starts at 1 (for example, Upload gives pings 10, 20, 30), and a second tap on
            // the same column sets 0 and reverses the order.
            assertEquals(t[1], SettingsStore.getPrefs(activity).getString("historySortOrder:String", null));
            assertEquals(Arrays.asList(t[2], t[3], t[4]), column(R.id.pingText));
        }
    }

    @Test
    public void withStorageTheCsvFileHoldsEveryResultNewestFirstWhateverTheListOrder() throws Exception {
        // With storage mounted, the CSV is written to speedtest/export.csv and attached as a file
        // URI, and the mail body holds only the introduction.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openResults();
        // Sorting by download first shows that the file ignores the list's order.
        tap(view().findViewById(R.id.downloadLayout));
        shadowOf(tools()).clickOnItem(0);

        File file = new File(Environment.getExternalStorageDirectory(), "speedtest/export.csv");
        Intent mail = sentMail();
        assertEquals(Uri.parse("file://" + file.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My speed test results are attached as CSV.\n\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(CSV, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEmptyHistoryShowsOnlyItsMessage() throws Exception {
        // a result the server gave no id is deleted by its date
        ResultsDatabase.deleteAllResults();
        insert(0, NetworkType.Wifi, 5, 1_000_000, 1_000_000, 15, "Town D");
        openResults();
        tapRow(0);
        page(screenWidth()).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page(0);

        assertEquals(0, AppRun.storedResults());
        assertEquals(View.VISIBLE, view().findViewById(R.id.noResultsText).getVisibility());
        // With no rows, the count, the tools button, the column tabs and the list are all hidden,
        // and only the empty message shows.
        for (int id : new int[] {R.id.resultsCoutText, R.id.toolsButton, R.id.tabsLayout, R.id.resultsList}) {
            assertEquals(View.INVISIBLE, view().findViewById(id).getVisibility());
        }
    }

    /**
     * Rows are newest first; speeds are in Mbps with two decimals (2,000,000 gives 16.00), and
     * coordinates have five decimals.
     */
    private static final String CSV = "Date,ConnType,Lat,Lon,Download,Upload,Latency,Server Name,Internal IP,External IP\n"
            + "\"2023-03-01 20:15\",\"Lte\",\"13.00000\",\"27.50000\",16.00,16.00,20,\"Town C\",\"10.0.0.13\",\"203.0.113.13\"\n"
            + "\"2023-02-01 20:15\",\"Cell\",\"12.00000\",\"25.00000\",8.00,24.00,10,\"Town B\",\"10.0.0.12\",\"203.0.113.12\"\n"
            + "\"2023-01-01 20:15\",\"Wifi\",\"11.00000\",\"22.50000\",24.00,8.00,30,\"Town A\",\"10.0.0.11\",\"203.0.113.11\"\n";

    private void insert(long id, NetworkType type, int month, long download, long upload, int ping, String server) {
        // The id also sets the latitude, the longitude (id × 2.5 − 5) and the last octet of both
        // IP addresses. The month is 1-based here, so it is lowered for GregorianCalendar, whose
        // months start at 0. Every row is dated the 1st at 20:15.
        ResultsDatabase.insertResultRow(id, type, id, id * 2.5 - 5, download, upload, ping, id, server,
                new GregorianCalendar(2023, month - 1, 1, 20, 15).getTime(), "10.0.0." + id, "203.0.113." + id, null);
    }

    private void openResults() throws ClassNotFoundException {
        // Each call launches a new activity, which is how sortOrder tests reopen the tab after
        // destroying the previous one.
        activity = run.launch();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Results");
        AppRun.idle(500);
    }

    private ResultsTabFragment fragment() {
        return (ResultsTabFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Results");
    }

    private View view() {
        return fragment().getView();
    }

    private int screenWidth() {
        // Reads the fragment's own screenWidth field, which is the scroll offset at which the
        // detail page is fully in view.
        return fragment().screenWidth;
    }

    /** Draws the screen until the results pages have slid to x; returns the page shown there. */
    private View page(int x) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The decor view is drawn on every pass so that a slide which advances while drawing keeps
        // moving; the wait ends only when scrollX equals x exactly.
        AppRun.waitFor("the page at " + x, 10000, () -> {
            decor.draw(new Canvas(bitmap));
            return fragment().pageContainer.getScrollX() == x;
        });
        // Child 0 is the list page and child 1 is the detail page; any nonzero x is taken to mean
        // the detail page.
        return fragment().pageContainer.getChildAt(x == 0 ? 0 : 1);
    }

    private AlertDialog tools() {
        view().findViewById(R.id.toolsButton).performClick();
        AppRun.idle(300);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent sentMail() {
        Intent[] sent = new Intent[1];
        // A lambda can't assign a local variable, so the one-element array carries the intent out;
        // getNextStartedActivity also removes it from the shadow's queue.
        AppRun.waitFor("the e-mail", 10000, () -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, sent[0].getAction());
        // The chooser wraps the mail intent, which is returned for checking its subject, text and
        // attachment.
        return sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void tapRow(int position) {
        // getChildAt counts only the visible rows, which here match list positions because all
        // three rows fit on screen.
        tap(((ListView) view().findViewById(R.id.resultsList)).getChildAt(position));
    }

    private static void tap(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The tap lands at (5, 5) inside the view, with both timestamps at 0, and each event
            // is recycled after it is sent.
            MotionEvent event = MotionEvent.obtain(0, 0, action, 5, 5, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The 300 ms idle lets click handlers and the start of any slide run before the caller
        // checks anything.
        AppRun.idle(300);
    }

    /** One cell per list row: its text, or for the type icon its drawable. */
    private List<Object> column(int id) {
        ListView list = view().findViewById(R.id.resultsList);
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(id);
            // A cell that isn't a TextView is treated as an ImageView, and its drawable's resource
            // id is recorded.
            cells.add(cell instanceof TextView ? ((TextView) cell).getText().toString() : drawableOf(cell));
        }
        return cells;
    }

    private static int drawableOf(View image) {
        // Returns the resource id the shadow recorded when the drawable was created, so an icon
        // can be compared with R.drawable constants.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
