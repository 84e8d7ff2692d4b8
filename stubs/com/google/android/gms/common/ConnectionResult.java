// Stand-in for Google Play Services' ConnectionResult. The stand-in clients never fail to connect, so no
// result carries a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // The real class returns quietly when there is no resolution.
        throw new IntentSender.SendIntentException("No resolution in the Play Services stand-in");
    }
}
