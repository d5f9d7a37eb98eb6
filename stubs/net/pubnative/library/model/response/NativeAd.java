// Stand-in for the PubNative v1 library (ProGuard names as the app uses them): a served native
// ad. Only the fields the app reads are here; the stand-in never serves one.
package net.pubnative.library.model.response;

public class NativeAd extends Ad {

    private static final long serialVersionUID = 1L;

    /** Click URL. */
    public String b;
    /** Title. */
    public String c;
    /** Description. */
    public String d;
    /** Icon URL. */
    public String e;
    /** Banner image URL. */
    public String f;
    /** Call-to-action text. */
    public String i;
    /** App package id. */
    public String j;
}
