/*
 * Reads a font family and bold flag from styled attributes, or takes a FontSpec directly, and
 * passes the spec to FontManager for the bound view. FontManager then calls back into the view's
 * typeface setters, which are TypefaceTarget methods. setStyle reapplies the view's current
 * typeface with a new style through the TypefaceHost methods.
 */
package com.dranenor.speedtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.AppServiceProvider;

/**
 * Applies typeface styling to a view, from styled attributes or from a {@link FontSpec}.
 *
 * @param <T> Type should be a {@link android.view.View} subclass that implements {@link TypefaceHost}
 */
public class TypefaceApplier<T extends TypefaceTarget & TypefaceHost>
{

    private final T target;
    private final FontManager fontManager;

    public TypefaceApplier(Context context, T target)
    {
        this.target = target;
        // Uses target.isInEditMode, so the target must be ready to answer that call when the
        // applier is constructed.
        fontManager = createFontManager(context);
    }

    public void applyAttributes(TypedArray a, int fontFamilyAttrIndex, int fontBoldAttrIndex)
    {
        FontSpec fontSpec = readFontSpec(a, fontFamilyAttrIndex, fontBoldAttrIndex);
        // Skipped in edit mode, where fontManager is null, and when no face attribute was set.
        if (fontSpec != null && !target.isInEditMode()) {
            fontManager.applyTo(fontSpec, target);
        }
    }

    public void applySpec(FontSpec fontSpec)
    {
        fontManager.applyTo(fontSpec, target);
    }

    /**
     * Keeps the current typeface and changes only the style. TextView.setTypeface with a style
     * picks a matching variant or fakes bold and skew.
     */
    public void setStyle(int style)
    {
        Typeface face = target.getTypeface();
        target.setTypeface(face, style);
    }

    /* No font manager is available in edit mode */
    private FontManager createFontManager(Context context)
    {
        FontManager fm = null;
        if (!target.isInEditMode()) {
            AppServiceProvider app = SpeedTestApplication.fromContext(context);
            fm = app.getFontManager();
        }
        return fm;
    }

    private FontSpec readFontSpec(TypedArray attrs, int fontFamilyAttrIndex, int fontBoldAttrIndex)
    {
        FontSpec ret;
        // Returns null when the face attribute is absent. The bold flag defaults to false.
        int fontFamilyValue = attrs.getInt(fontFamilyAttrIndex, -1);
        if (fontFamilyValue == -1) {
            ret = null;
        } else {
            FontFamily fontFamily = FontFamily.fromAttrValue(fontFamilyValue);
            boolean bold = attrs.getBoolean(fontBoldAttrIndex, false);
            ret = new FontSpec(fontFamily).setBold(bold);
        }
        return ret;
    }

}
