/*
 * Second half of the server text fade started by FadeTextRunnable. When the fade to 30% opacity
 * ends, the text is reset to the current-server label in the light font and white, then faded back
 * to full opacity over 500 ms.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.view.animation.Animation;

import com.dranenor.speedtest.view.FontFamily;
import com.dranenor.speedtest.view.FontSpec;
import com.yuelong.wangsuceshi.R;

class FadeTextListener implements android.view.animation.Animation.AnimationListener {
    final FadeTextRunnable runnable;

    FadeTextListener(FadeTextRunnable fadetextrunnable) {
        super();
        runnable = fadetextrunnable;
    }

    public void onAnimationEnd(Animation animation) {
        android.view.animation.AlphaAnimation fadeIn = new android.view.animation.AlphaAnimation(0.3F, 1.0F);
        fadeIn.setDuration(500L);
        // The finished fade-out is cleared first so the new fade-in replaces it.
        runnable.fragment.currentServerText.clearAnimation();
        runnable.fragment.currentServerText.setAnimation(fadeIn);
        runnable.fragment.currentServerText.setText(R.string.current_server_uppercase);
        runnable.fragment.currentServerText.setFontSpec(new FontSpec(FontFamily.DinNextLTProLight));
        runnable.fragment.currentServerText.setTextColor(ServerSelectionFragment.whiteColor);
        fadeIn.start();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
