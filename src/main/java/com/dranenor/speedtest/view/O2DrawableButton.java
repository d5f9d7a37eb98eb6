/*
 * A FrameLayout that inflates an image button and an O2TextView into itself, then configures both
 * from styled attributes. During measurement it can cap the text view's maximum width and height
 * at a percentage of the image's measured size. Construction must inflate the children before
 * attributes are applied, because every attribute setter writes to those children.
 */
package com.dranenor.speedtest.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.yuelong.wangsuceshi.R;


/**
 * A button with a Drawable image and overlaid text. See R.layout.o2_drawablebutton_content
 * for this button's view layout.
 *
 * The text's maximum size can be limited to a percentage of the image's measured size.
 */
public class O2DrawableButton extends FrameLayout
{
    private ImageButton imageButton;
    private O2TextView textView;
    private TypefaceApplier<O2TextView> textTypefaceApplier;
    /**
     * A ratio from 0 to 1, or -1 when no textBBoxXPct attribute was given. While -1, the text
     * width is left uncapped.
     */
    private float textBoxWidthRatio = -1f;
    private float textBoxHeightRatio = -1f;
    final int unsetValue = -1;

    public O2DrawableButton(Context context)
    {
        this(context, null);
    }

    public O2DrawableButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.o2DrawableButtonStyle);
    }

    public O2DrawableButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // initViews must run first, since applyAttributes uses textView, imageButton and
        // textTypefaceApplier.
        initViews(context);
        applyAttributes(context, attrs, defStyle);
    }

    public void setFontSpec(FontSpec fontSpec)
    {
        textTypefaceApplier.applySpec(fontSpec);
    }

    public void setImageResource(int resid)
    {
        imageButton.setImageResource(resid);
    }

    public void setText(CharSequence text)
    {
        textView.setText(text);
    }

    public CharSequence getText()
    {
        return textView.getText();
    }

    public void setTextSize(int unit, float size)
    {
        textView.setTextSize(unit, size);
    }

    /**
     * Before the text view is measured, its limits are derived from the image's last measured
     * size. For example, an image 200 px tall with textBBoxYPct 40 caps the text height at 80 px.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed)
    {
        if (child == textView) {
            int imgHeight = imageButton.getMeasuredHeight();
            int imgWidth = imageButton.getMeasuredWidth();

            // A zero size means the image has not been measured yet. Ratios still at -1 were never
            // set. In both cases the text view keeps its current limit.
            if (imgHeight > 0 && textBoxHeightRatio != -1f) {
                textView.setMaxHeight(Math.round(imgHeight * textBoxHeightRatio));
            }
            if (imgWidth > 0 && textBoxWidthRatio != -1f) {
                textView.setMaxWidth(Math.round(imgWidth * textBoxWidthRatio));
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    private void initViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated content directly to this layout, so the findViewById calls below
        // search its children.
        inflater.inflate(R.layout.o2_drawablebutton_content, this, true);
        setTextHandle((O2TextView)findViewById(R.id.o2_button_text));
        // Bound to the text child rather than to this layout, so face attributes change the
        // overlaid text.
        textTypefaceApplier = new TypefaceApplier<O2TextView>(context, textView);
        setDrawableHandle((ImageButton)findViewById(R.id.o2_button_button));
    }

    protected void setDrawableHandle(ImageButton view)
    {
        imageButton = view;
    }

    protected void setTextHandle(O2TextView view)
    {
        textView = view;
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        TypedArray a = obtainThemeAttributes(context, attrs, R.styleable.O2DrawableButton, defStyle);

        try {
            textTypefaceApplier.applyAttributes(a, R.styleable.O2DrawableButton_face, R.styleable.O2DrawableButton_faceBold);

            // A missing src attribute yields -1, which leaves the image unset.
            int imageResId = a.getResourceId(R.styleable.O2DrawableButton_android_src, -1);
            if (imageResId != -1) {
                setImageResource(imageResId);
            }

            CharSequence text = a.getText(R.styleable.O2DrawableButton_android_text);
            // Called even when the attribute is absent, in which case the text is set to null.
            setText(text);

            // The pixel size is used as is with COMPLEX_UNIT_PX, so it is not scaled a second
            // time. The value -1 marks an absent attribute.
            float textSize = a.getDimensionPixelSize(R.styleable.O2DrawableButton_android_textSize, -1);
            if (textSize != -1) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // Checked with hasValue so that, without the attribute, the text view keeps its own
            // styled color.
            if (a.hasValue(R.styleable.O2DrawableButton_android_textColor)) {
                ColorStateList colors = a.getColorStateList(R.styleable.O2DrawableButton_android_textColor);
                textView.setTextColor(colors);
            }

            // Always applied. With no shadow attributes this sets a transparent shadow with zero
            // offset and radius.
            applyShadowAttributes(a);

            // Extract text bounding box hints, given as percentages (0-100) of the image size
            float textBBoxXPct = a.getFloat(R.styleable.O2DrawableButton_textBBoxXPct, Float.MIN_VALUE);
            if (textBBoxXPct != Float.MIN_VALUE) {
                if (textBBoxXPct < 0 || textBBoxXPct > 100) {
                    throw new IllegalArgumentException("textBBoxXPct out of bounds: "
                            + textBBoxXPct);
                }
                textBoxWidthRatio = textBBoxXPct / 100f;
            }

            float textBBoxYPct = a.getFloat(R.styleable.O2DrawableButton_textBBoxYPct, Float.MIN_VALUE);
            if (textBBoxYPct != Float.MIN_VALUE) {
                if (textBBoxYPct < 0 || textBBoxYPct > 100) {
                    throw new IllegalArgumentException("textBBoxXPct out of bounds: " + textBBoxYPct);
                }
                textBoxHeightRatio = textBBoxYPct / 100f;
            }

        } finally {
            a.recycle();
        }
    }

    private void applyShadowAttributes(TypedArray a)
    {
        int color = a.getColor(R.styleable.O2DrawableButton_android_shadowColor, Color.TRANSPARENT);
        float dx = a.getFloat(R.styleable.O2DrawableButton_android_shadowDx, 0f);
        float dy = a.getFloat(R.styleable.O2DrawableButton_android_shadowDy, 0f);
        float radius = a.getFloat(R.styleable.O2DrawableButton_android_shadowRadius, 0f);
        setShadow(radius, dx, dy, color);
    }

    protected void setShadow(float radius, float dx, float dy, int color)
    {
        textView.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Resolves through the context's theme using the same XML, defStyle and no default resource.
     */
    private TypedArray obtainThemeAttributes(Context context, AttributeSet attrs, int[] attributes,
            int defStyle)
    {
        return context.getTheme().obtainStyledAttributes(attrs, attributes, defStyle, 0);
    }

}
