// Stand-in for Google Play Services' GooglePlayServicesClient: the client calls and callback interfaces
// used by the Google+ sharing code.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Lacks the real interface's isConnected and isConnecting.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
