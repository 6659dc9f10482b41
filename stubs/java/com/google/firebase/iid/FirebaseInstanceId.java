// Stand-in for the Firebase Instance ID client (com.google.firebase.iid.FirebaseInstanceId).
// Keeps a local random token; nothing is sent anywhere.
package com.google.firebase.iid;

import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TAG = "FirebaseInstanceId";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Returns the current token, making a new random one if there is none. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            Log.d(TAG, "new token " + token);
        }
        return token;
    }

    /** Drops the token; the next getToken() makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        Log.d(TAG, "deleteInstanceId");
        token = null;
    }
}
