/*
 * Logs an analytics event, builds a plain-text ACTION_SEND intent for a speed test result and
 * opens the system chooser.
 */
package com.dranenor.speedtest.softfacade.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.SpeedTestResult;
import com.yuelong.wangsuceshi.R;

import java.util.Locale;

public class ResultSharer
{
    private Context context;

    public ResultSharer(Context context)
    {
        this.context = context;
    }

    public void shareResult(SpeedTestResult result, Activity activity)
    {
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "email_result", null, -1);

        // Stays empty unless the result id is positive, so a result without an id is shared with
        // no body text.
        String shareBody = "";


        if (result.getResultId() > 0)
        {
            String str = context.getString(R.string.email_body_image_text);
            // Locale.US keeps the id's digits in ASCII whatever the device locale; the id is
            // inserted into the localized template.
            shareBody = String.format(Locale.US, str, result.getResultId());
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.speedtest_dot_net_mobile_result));

        activity.startActivity(Intent.createChooser(shareIntent, "Share Your Result"));
    }
}
