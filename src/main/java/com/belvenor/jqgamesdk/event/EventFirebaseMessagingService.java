/*
 * Reports each new Firebase messaging token to Adjust, using the token itself as the event token,
 * then passes it on to the base class.
 */
package com.belvenor.jqgamesdk.event;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.messaging.FirebaseMessagingService;

public class EventFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
        super.onNewToken(token);
    }
}
