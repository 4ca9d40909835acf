/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: the service the SDK keeps
 * running to receive messages. The in-memory client needs no background work, so it is a plain
 * Service.
 */
package com.hyphenate.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EMChatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
