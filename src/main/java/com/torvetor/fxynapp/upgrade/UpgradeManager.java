/*
 * Wraps the update SDK for app update checks. checkUpgrade sets dialog style and update_wifi to
 * "false" on the shared update instance, then starts a check that reports to the given listener.
 * The manual variant reports every outcome on the UI thread, with a toast or the update dialog.
 * The silent variant shows update info only when an update is needed and stays quiet on failure or
 * when none is needed.
 */
package com.torvetor.fxynapp.upgrade;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;

public class UpgradeManager {

    /**
     * 检查更新
     * @param context
     * @param listener
     */
    public static void checkUpgrade(final  Context context,IFlytekUpdateListener listener){
        // 获取升级对象
        IFlytekUpdate updManager = IFlytekUpdate.getInstance(context);
        // 开启升级对话框
        updManager.setParameter("update_wifi", "false");
        // The parameters are set on the shared instance before every check, so each check uses the
        // same settings.
        updManager.setParameter("update_style", "dialog");
        // 调用接口
        updManager.autoUpdate(context,listener);
    }

    /**
     * 主动检查更新
     * @param context
     */
    public static void manualCheckUpgrade(final Context context)
    {
        // The context must be an Activity, because the result is posted through runOnUiThread
        // after a cast.
        checkUpgrade(context,new IFlytekUpdateListener(){
            @Override
            public void onResult(final int errorcode, final UpdateInfo result) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success means error code 0 with non-null info. Otherwise the toast shows
                        // the error code, for example 0 when the info is null.
                        if(errorcode == 0 && result != null)
                        {
                            if (result.getUpdateType() == UpdateType.NoNeed) {
                                Toast.makeText(context, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                IFlytekUpdate.getInstance(context).showUpdateInfo(context, result);
                            }
                        }
                        else {
                            Toast.makeText(context, "请求更新失败！\n更新错误码："+errorcode, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * 静默检查更新
     * @param context
     */
    public static void checkUpgradeSilence(final Context context)
    {
         checkUpgrade(context,new IFlytekUpdateListener(){
            @Override
             public void onResult(int errorcode, UpdateInfo result) {
                // Unlike the manual check, showUpdateInfo is called directly in the callback, not
                // posted to the UI thread.
                if(errorcode == 0 && result != null) {
                    if (result.getUpdateType() != UpdateType.NoNeed) {
                        IFlytekUpdate.getInstance(context).showUpdateInfo(context, result);
                    }
                }
             }
         });
    }
}
