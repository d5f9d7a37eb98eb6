/*
 * Runs a net.pubnative.library.task.a instance, built once in the constructor for one Ad, and
 * records its outcome. Success tracks PubNativeViewRecorded; failure tracks
 * PubNativeViewRecordFail, labelled with the exception's description.
 */
package com.dranenor.speedtest.nativead.pubnative;

import android.content.Context;

import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.utils.ExceptionUtils;

import net.pubnative.library.model.response.Ad;

public class ViewRecorder implements org.droidparts.concurrent.task.AsyncTaskResultListener<org.droidparts.net.http.HTTPResponse> {

   final private AdTracker tracker;
   final private net.pubnative.library.task.a recordTask;

   /**
    * Set by start and cleared by the first result callback, so each start yields at most one
    * tracked event, and callbacks with no pending start are ignored.
    */
   private boolean recordPending = false;

   public ViewRecorder(Context context, AdTracker tracker, Ad ad) {
      this.tracker = tracker;
      recordTask = createTask(context, this, ad);
   }

   public void start() {
      recordPending = true;
      runTask(recordTask);
   }

   /**
    * Overridable hooks for building and running the task; the task gets this object as its result
    * listener.
    */
   protected net.pubnative.library.task.a createTask(Context context,
      org.droidparts.concurrent.task.AsyncTaskResultListener<org.droidparts.net.http.HTTPResponse> callback, Ad ad) {
      return new net.pubnative.library.task.a(context, callback, ad);
   }

   protected void runTask(net.pubnative.library.task.a task) {
      task.execute();
   }

   @Override
   public void onAsyncTaskSuccess(org.droidparts.net.http.HTTPResponse taskResult) {
      if (recordPending) {
         recordPending = false;
         tracker.track(AdEvent.PubNativeViewRecorded);
      }
   }

   @Override
   public void onAsyncTaskFailure(Exception e) {
      if (recordPending) {
         recordPending = false;
         tracker.trackWithLabel(AdEvent.PubNativeViewRecordFail, ExceptionUtils.describe(e));
      }
   }
}
