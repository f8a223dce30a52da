/*
 * Receives Firebase Cloud Messaging messages and only logs them. It logs the notification body
 * when there is one. Otherwise it logs the "message" entry of the data payload.
 */
package com.selrorio;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GoogleFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Received a firebase message");
        
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
            Log.i(TAG, "Message body: " + remoteMessage.getNotification().getBody());
        } else {
            // Map.get returns null when the data payload has no "message" key, and string
            // concatenation then logs the text "null".
            String msgBody = remoteMessage.getData().get("message");
            Log.i(TAG, "Message data: " + msgBody);
        }
    }
}
