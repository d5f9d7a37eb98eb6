/*
 * A TextView that shows a speed and its unit as one styled string. Each part gets its own font
 * spec, read from attributes, and its own absolute size. setSpeedAndUnit stores the two strings
 * and rebuilds the spanned text each time.
 */
package com.dranenor.speedtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.util.CustomTypefaceSpan;
import com.yuelong.wangsuceshi.R;


public class O2SpeedText extends TextView {

	private String speed;
	private String unit;
	/**
	 * Stays null when the face attribute is absent, and is then passed to the span as null.
	 */
	private FontSpec speedFont;
	private FontSpec unitFont;
	
	public O2SpeedText(Context context) {
		this(context, null);
	}

	public O2SpeedText(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.o2SpeedTextStyle);
	}

	public O2SpeedText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs, defStyle);
	}
	
	/**
	 * Sets the speed and unit in their respective fonts.
	 */
	public void setSpeedAndUnit(String speed, String unit) {
		this.speed = speed;
		this.unit = unit;
		updateText();
	}

	private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.O2SpeedText, defStyle, 0);
		try {
			int speedFamilySpec = a.getInt(R.styleable.O2SpeedText_face, -1);
			int unitFamilySpec = a.getInt(R.styleable.O2SpeedText_faceUnit, -1);
			boolean speedBold = a.getBoolean(R.styleable.O2SpeedText_faceBold, false);
			boolean unitBold = a.getBoolean(R.styleable.O2SpeedText_faceBold, false);
			
			// The value -1 means no face attribute was given. Any other value must be a valid
			// FontFamily index, or fromAttrValue throws.
			if (speedFamilySpec != -1) {
				FontFamily family = FontFamily.fromAttrValue(speedFamilySpec);
				speedFont = new FontSpec(family).setBold(speedBold);
			}
			if (unitFamilySpec != -1) {
				FontFamily family = FontFamily.fromAttrValue(unitFamilySpec);
				unitFont = new FontSpec(family).setBold(unitBold);
			}
		} finally {
			a.recycle();
		}	    
	}
	
	private void updateText()
	{
		String speed = getSpeed();
		String unit = getUnit();
		// Empty strings count as null through getSpeed and getUnit, so two empty parts clear the
		// text.
		if (speed == null && unit == null) {
			setText(null);
		} else {
			// The text is the speed, one space, then the unit. Example: "12.5" and "Mbps" span 0-4
			// for the speed and 5-9 for the unit. An absent part adds no text.
			SpannableString str = new SpannableString((speed != null ? speed : "") + " " + (unit != null ? unit : ""));
			int progress = 0;
			if (speed != null) {
				progress += speed.length();
				str.setSpan(new CustomTypefaceSpan(getContext(), speedFont), 0, progress, 0);
			}
			int speedEnd = progress;
			// Skips the single space between the parts. Without a speed, " Mbps" gives speedEnd 0,
			// unitStart 1 and a unit span of 1 to 5.
			progress += 1;
			int unitStart = progress;
			if (unit != null) {
				int old = progress;
				progress += unit.length();
				str.setSpan(new CustomTypefaceSpan(getContext(), unitFont), old, progress, 0);
			}
			// The speed is drawn at 26 dp and the unit at 16 dp, both converted to pixels by
			// SpeedTestApplication.dpToPx. The space between the parts gets no size span.
			str.setSpan(new AbsoluteSizeSpan(SpeedTestApplication.dpToPx(26f)), 0, speedEnd, 0);
			str.setSpan(new AbsoluteSizeSpan(SpeedTestApplication.dpToPx(16f)), unitStart, progress, 0);
			setText(str);
		}
	}

	private String getSpeed()
	{
	    return TextUtils.isEmpty(speed) ? null : speed;
	}

	private String getUnit()
	{
	    return TextUtils.isEmpty(unit) ? null : unit;
	}
	
}
