/*
 * Three constants naming glow bitmap sets; the enum holds no data or behaviour.
 */
package com.dranenor.speedtest.softfacade.view;

/**
 * Bitmap set a GlowView draws with: tab highlight, list edge, or list edge rotated.
 */
public enum GlowStyle
{
    tab,
    list,
    listRotated
}
