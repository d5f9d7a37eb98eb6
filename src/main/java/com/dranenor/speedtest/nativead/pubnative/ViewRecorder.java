package com.dranenor.speedtest.nativead.pubnative;

import android.content.Context;

import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.utils.ExceptionUtils;

import net.pubnative.library.model.response.Ad;

/**
 * Sends the view record for one ad and tracks its success or failure once.
 */
public class ViewRecorder implements org.droidparts.concurrent.task.b<org.droidparts.net.http.c> {

   final private AdTracker tracker;
   final private net.pubnative.library.task.a recordTask;

   /**
    * Only the first result after start() is tracked. Callbacks that arrive before start() are
    * ignored.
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

   protected net.pubnative.library.task.a createTask(Context context,
      org.droidparts.concurrent.task.b<org.droidparts.net.http.c> callback, Ad ad) {
      return new net.pubnative.library.task.a(context, callback, ad);
   }

   /**
    * Kept as a separate method so subclasses can change how the task runs.
    */
   protected void runTask(net.pubnative.library.task.a task) {
      task.execute();
   }

   @Override
   public void a(org.droidparts.net.http.c taskResult) {
      if (recordPending) {
         recordPending = false;
         tracker.track(AdEvent.PubNativeViewRecorded);
      }
   }

   @Override
   public void a(Exception e) {
      if (recordPending) {
         recordPending = false;
         tracker.trackWithLabel(AdEvent.PubNativeViewRecordFail, ExceptionUtils.describe(e));
      }
   }
}
