/*
 * Stand-in for the EaseUI library's (app fork) alert dialog, which is not served: a title, a
 * message, OK and, when asked, cancel; the user's answer goes to AlertDialogUser with the bundle.
 */
package com.hyphenate.easeui.fxynapp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class EaseAlertDialog extends AlertDialog {

	public interface AlertDialogUser {
		void onResult(boolean confirmed, Bundle bundle);
	}

	public EaseAlertDialog(Context context, int msgId) {
		this(context, null, context.getString(msgId), null, null, false);
	}

	public EaseAlertDialog(Context context, String msg) {
		this(context, null, msg, null, null, false);
	}

	public EaseAlertDialog(Context context, String title, String msg, final Bundle bundle,
			final AlertDialogUser user, boolean showCancel) {
		super(context);
		if (title != null) {
			setTitle(title);
		}
		setMessage(msg);
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (user != null) {
					user.onResult(true, bundle);
				}
			}
		});
		if (showCancel) {
			setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (user != null) {
						user.onResult(false, bundle);
					}
				}
			});
		}
	}
}
