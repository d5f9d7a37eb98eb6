// Stand-in for the PubNative v1 library (ProGuard names as the app uses them): base class of a
// served ad.
package net.pubnative.library.model.response;

import org.droidparts.model.Model;

public class Ad extends Model {

    private static final long serialVersionUID = 1L;
}
