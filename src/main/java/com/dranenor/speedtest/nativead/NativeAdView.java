package com.dranenor.speedtest.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yuelong.wangsuceshi.R;

/**
 * Base class for a native ad view.
 */
public abstract class NativeAdView {

    /**
     * Resource id of the layout inflated by prepare; the no-argument constructor uses
     * R.layout.native_ad.
     */
    private final int layoutId;

    protected ViewGroup container;
    protected View view;
    protected Activity activity;
    protected AdDisplayListener listener;

    private boolean prepared = false;
    private boolean shown = false;
    private boolean shutdown = false;
    private Class<?> parentType;

    public NativeAdView(int layoutId) {
        super();
        this.layoutId = layoutId;
    }

    public NativeAdView() {
        this(R.layout.native_ad);
    }

    /**
     * Inflate the ad view for the given parent type.
     *
     * @param activity the activity whose layout inflater is used.
     */
    public void prepare(Activity activity, ViewGroup parent) {
        // A view is prepared at most once, and never after shutdown, even if it was never
        // prepared.
        if (prepared) {
            throw new IllegalStateException("Already prepared");
        } else if (shutdown) {
            throw new IllegalStateException("Already shutdown");
        }

        this.activity = activity;
        // Remembered so show only accepts a container of the same class or a subclass, because the
        // inflated view's layout params were generated for that parent type.
        parentType = parent.getClass();
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without attaching it; show reuses them.
        view = activity.getLayoutInflater().inflate(layoutId, parent, false);
        onViewCreated(view);

        prepared = true;
    }

    /**
     * Shut the view down; it can't be prepared afterwards.
     */
    public void shutdown() {
        if (!shutdown) {
            // Setting the flag first makes repeat calls no-ops, so onShutdown runs at most once.
            // The view is not removed from its container.
            shutdown = true;
            onShutdown();
        }
    }

    protected void onShutdown() {
    }

    /**
     * Add the ad to the parent container.
     */
    public void show(ViewGroup parent) {
        if (!prepared) {
            throw new IllegalStateException("View not instantiated");
        } else if (shown) {
            throw new IllegalStateException("Already displayed");
        }

        // The container must match the class of the parent given to prepare.
        if (!parentType.isInstance(parent)) {
            throw new IllegalArgumentException("Parent is not compatible with original parent type: " + parentType + " " + parent.getClass());
        }

        container = parent;

        container.addView(view, view.getLayoutParams());
        bindListeners();
        // Set only after the view is added and listeners bound, so an exception above leaves the
        // view hideable only if it was shown.
        shown = true;
    }

    /**
     * Prepare the view for usage. The view references can be cached.
     */
    protected void onViewCreated(View view) {
    }

    /**
     * Remove the view from its container.
     */
    public void hide() {
        if (!shown) {
            throw new IllegalStateException("Not displayed");
        }

        // Listeners are unbound before removal. Clearing container and shown lets show be called
        // again with a new container.
        unbindListeners();
        container.removeView(view);
        container = null;
        shown = false;
    }

    protected abstract void bindListeners();

    protected abstract void unbindListeners();

    public void setListener(AdDisplayListener listener) {
        this.listener = listener;
    }

    protected void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notifyDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }
}
