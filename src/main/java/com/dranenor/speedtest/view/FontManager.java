/*
 * Turns a FontSpec into a change on a TypefaceTarget. A boolean resource decides whether custom
 * typefaces are used. Loaded typefaces are kept per asset path, so each font file is read from the
 * assets once for the life of this manager.
 */
package com.dranenor.speedtest.view;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.yuelong.wangsuceshi.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches custom fonts
 */
public class FontManager
{
    /**
     * Keyed by asset path. Entries are only added, never removed.
     */
    private final Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    private final AssetManager assets;
    private final Resources resources;

    public FontManager(AssetManager assetManager, Resources resources)
    {
        this.assets = assetManager;
        this.resources = resources;
    }

    public Typeface getTypeface(FontFamily family)
    {
        return loadTypeface(family.getPath());
    }

    /**
     * Read on every applyTo call, so the boolean resource is consulted each time a spec is
     * applied.
     */
    public FontMode getFontMode()
    {
        if (resources.getBoolean(R.bool.O2FontManager_enableFonts)) {
            return FontMode.PRIMARY;
        }
        return FontMode.FALLBACK;
    }

    public void applyTo(FontSpec fontSpec, TypefaceTarget target)
    {
        FontMode mode = getFontMode();
        boolean isBold = fontSpec.isBold();
        FontFamily family = fontSpec.getFamily();
        // Bold specs always get the custom typeface, even in FALLBACK mode.
        if (mode == FontMode.PRIMARY || isBold) {
            applyTypeface(family.getPath(), target);
        } else {
            int style = Typeface.NORMAL;
            // In FALLBACK mode, Medium and Bold families become a BOLD style on the system
            // typeface. Light and Regular families, plain or rounded, stay NORMAL.
            switch (family) {
            case DinNextLTProMedium:
            case DinNextLTProBold:
            case DinNextRoundedLTProMedium:
            case DinNextRoundedLTProBold:
                style = Typeface.BOLD;
                break;
            }
            target.setTypefaceStyle(style);
        }
    }

    private void applyTypeface(String path, TypefaceTarget target)
    {
        target.setTypeface(loadTypeface(path));
    }

    /**
     * On a cache miss the typeface is created from the asset and stored. Later calls with the same
     * path return that same instance.
     */
    private Typeface loadTypeface(String path)
    {
        Typeface tf = typefaceCache.get(path);
        if (tf == null) {
            tf = Typeface.createFromAsset(assets, path);
            typefaceCache.put(path, tf);
        }
        return tf;
    }

}
