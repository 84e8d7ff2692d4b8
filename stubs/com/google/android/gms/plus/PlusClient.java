// Stand-in for Google Play Services' PlusClient: connect() needs no account or server and reports
// onConnected on the main thread, so the Google+ share goes on with PlusShare's plain share intent.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {

    private final ConnectionCallbacks connectionCallbacks;
    private volatile boolean connecting;

    private PlusClient(ConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before the callback runs cancels it.
                if (connecting) {
                    connecting = false;
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        connecting = false;
    }

    public static class Builder {
        private final ConnectionCallbacks connectionCallbacks;

        public Builder(Context context, ConnectionCallbacks connectionCallbacks,
                       OnConnectionFailedListener connectionFailedListener) {
            // The failure listener is dropped: the real client calls it when connecting fails, and
            // this one never fails.
            this.connectionCallbacks = connectionCallbacks;
        }

        /** App activity types only matter to the Google+ service, which the stand-in does not have. */
        public Builder setVisibleActivities(String... actions) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(connectionCallbacks);
        }
    }
}
