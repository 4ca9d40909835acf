/*
 * Broadcast receiver that opens the in-call screen for an incoming call, but only while a user is
 * logged in. It reads the caller ID and call type from the broadcast intent. It takes the caller's
 * nickname and avatar from the extension string of the call manager's current call session. It
 * adds the logged-in user's ID, nickname, avatar and type from the login manager. A type of
 * "video" opens VideoCallActivity; every other value, null included, opens VoiceCallActivity, and
 * both are marked as an incoming call.
 */
package com.torvetor.fxynapp.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.torvetor.fxynapp.im.ui.VideoCallActivity;
import com.torvetor.fxynapp.im.ui.VoiceCallActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.utils.MyHelper;

/**
 * 电话接收者
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //呼叫到来时，取出对方的用户ID，通过intent传递到呼叫界面
        if (!MyHelper.getInstance().isLoggedIn())
            return;

        // Both values come from the broadcast extras; a missing "type" is null and so falls to the
        // voice branch below.
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        //跳转到通话界面
        String extratxt = EMClient.getInstance().callManager().getCurrentCallSession().getExt();//获取通话的扩展字段
        // These defaults stay when the extension is empty or null, so both nickname and avatar are
        // blank rather than set to the caller ID.
        String nickName = "";
        String userCardAvatar = "";
        if (!TextUtils.isEmpty(extratxt)) {
            try {
                // The extension is read as "nickname,avatar". For example, "Amy,a.png" gives
                // nickname Amy and avatar a.png, any parts after the second are ignored, and a
                // string with no comma gives only a nickname.
                final String[] array = extratxt.split(",");
                if (array.length > 1) {
                    nickName = array[0];
                    userCardAvatar = array[1];
                } else {
                    nickName = array[0];
                    userCardAvatar = "";
                }

            } catch (Exception e) {
                // Reached, for example, when the extension is "," and split returns an empty
                // array, so array[0] throws; the avatar stays empty.
                nickName = from;
            }
        }
        if ("video".equals(type)) {//视频
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            // Both branches send the same extras, so a new extra must be added to each.
            context.startActivity(new Intent(context, VideoCallActivity.class)
                    .putExtra("username", from)
                    .putExtra("userNick", nickName)//对方昵称
                    .putExtra("userAvatar", userCardAvatar)//对方头像
                    .putExtra("myuserId", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId())//我的用户Id
                    .putExtra("attr_nickname", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName())//我的昵称
                    .putExtra("attr_avatar", MainManager.getInstance().getLoginManager().getCurrentUser().getAvatarUrl())//我的头像
                    .putExtra("myuserType", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getType())//我的身份标识
                    .putExtra("isComingCall", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {//音频
            context.startActivity(new Intent(context, VoiceCallActivity.class)
                    .putExtra("username", from)
                    .putExtra("userNick", nickName)//对方昵称
                    .putExtra("userAvatar", userCardAvatar)//对方头像
                    .putExtra("myuserId", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId())//我的用户Id
                    .putExtra("attr_nickname", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName())//我的昵称
                    .putExtra("attr_avatar", MainManager.getInstance().getLoginManager().getCurrentUser().getAvatarUrl())//我的头像
                    .putExtra("myuserType", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getType())//我的身份标识
                    .putExtra("isComingCall", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        EMLog.d("CallReceiver", "app received a incoming call");
    }
}
