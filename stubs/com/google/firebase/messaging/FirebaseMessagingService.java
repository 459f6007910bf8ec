/*
 * Stand-in for Firebase Cloud Messaging's service base class, which cannot be had here. The host
 * (a test or the launcher) delivers a new token through d and a message through c, as the push
 * service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import push.PushMessage;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A new registration token for this device. */
    public void d(String token) {
    }

    /** An incoming message. */
    public void c(PushMessage message) {
    }
}
