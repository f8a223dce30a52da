/*
 * Checks what GoogleFirebaseMessagingService logs for an incoming message. A notification message
 * logs its body, and a data-only message logs its "message" entry; each message is preceded by a
 * receipt line.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest
{
	@Test
	public void theNotificationBodyOrElseTheDataMessageIsLogged()
	{
		GoogleFirebaseMessagingService service = Robolectric.setupService(GoogleFirebaseMessagingService.class);
		Bundle notification = new Bundle();
		// These gcm.n keys make the RemoteMessage carry a notification with this body; the message
		// entry beside them is expected to go unlogged.
		notification.putString("gcm.n.e", "1");
		notification.putString("gcm.n.body", "New levels");
		notification.putString("message", "unread");
		service.onMessageReceived(new RemoteMessage(notification));
		Bundle data = new Bundle();
		// With no notification keys this is a data message, so its message entry is logged
		// instead.
		data.putString("message", "Gift waiting");
		service.onMessageReceived(new RemoteMessage(data));

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessagingService"))
		{
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("Received a firebase message", "Message body: New levels",
				"Received a firebase message", "Message data: Gift waiting"), logged);
	}
}
