/*
 * On each token refresh, logs the new token, subscribes to the "MinecraftBuilder" topic and then
 * to "mc10", and saves 10 as the token version code. CategoryActivity deletes the instance id
 * whenever that saved code differs from 10. The save runs only if subscribing to "mc10" does not
 * throw, and exceptions from that step are ignored.
 */
package com.dradevik.minebuilderformcpe;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dradevik.minebuilderformcpe.model.SharedPreference;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private SharedPreference sharedPreference;

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "FCM Token: " + refreshedToken);

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("MinecraftBuilder");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        sharedPreference = new SharedPreference(getApplicationContext());
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("mc" + 10);
            sharedPreference.setTokenVersionCode(10);
        } catch (Exception ex) {
        }
    }


}
