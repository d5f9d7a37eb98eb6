/*
 * Standard native ad view that caches its text and image views after inflation. It turns taps into
 * click or dismiss notices for the AdDisplayListener.
 */
package com.dranenor.speedtest.nativead;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranenor.speedtest.view.O2DrawableButton;
import com.yuelong.wangsuceshi.R;

public class DefaultNativeAdView extends NativeAdView implements View.OnClickListener {

    protected TextView headerView;
    protected TextView descriptionView;
    protected O2DrawableButton installButton;
    protected ImageView iconView;
    protected ImageView mainImageView;

    private View scrollClickTarget;
    private View installClickTarget;
    private View dismissButton;

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Looked up once here so subclasses can fill these fields after prepare; a missing id
        // leaves the field null.
        headerView = (TextView) view.findViewById(R.id.ad_txt_header);
        descriptionView = (TextView) view.findViewById(R.id.ad_txt_description);
        installButton = (O2DrawableButton) view.findViewById(R.id.native_ad_btn_install);
        iconView = (ImageView) view.findViewById(R.id.ad_icon_img);
        mainImageView = (ImageView) view.findViewById(R.id.ad_main_img);
    }

    @Override
    protected void bindListeners() {
        // Called by show after the view joins its container; unbindListeners, called from hide,
        // detaches all four again.
        view.setOnClickListener(this);
        scrollClickTarget = view.findViewById(R.id.scroll_area_click_target);
        scrollClickTarget.setOnClickListener(this);
        // Uses the same id as installButton, so this is the same view.
        installClickTarget = view.findViewById(R.id.native_ad_btn_install);
        installClickTarget.setOnClickListener(this);
        dismissButton = view.findViewById(R.id.native_ad_btn_dismiss);
        dismissButton.setOnClickListener(this);
    }

    @Override
    protected void unbindListeners() {
        view.setOnClickListener(null);
        scrollClickTarget.setOnClickListener(null);
        installClickTarget.setOnClickListener(null);
        dismissButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Only the dismiss button dismisses; taps on the root view, the scroll area or the install
        // button all count as ad clicks.
        if (v == dismissButton) {
            notifyDismissed();
        } else {
            notifyClicked();
        }
    }
}
