// Stand-in for the PubNative v1 library (ProGuard names as the app uses them): the task that
// confirms an ad impression. It sends nothing; execute() reports a failure to the listener,
// posted to the main thread after execute() has returned.
package net.pubnative.library.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.library.model.response.Ad;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.net.http.HTTPResponse;

public class a {

    private final AsyncTaskResultListener<HTTPResponse> listener;

    public a(Context context, AsyncTaskResultListener<HTTPResponse> listener, Ad ad) {
        this.listener = listener;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAsyncTaskFailure(new Exception("Impression not sent: no server"));
                }
            }
        });
    }
}
