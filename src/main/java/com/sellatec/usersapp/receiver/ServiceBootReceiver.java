/*
 * Keeps the app's services running. Boot completion starts PhoneStatusService and ServiceCallBack.
 * Every broadcast this receiver gets re-arms an alarm that starts ServiceCallBack every 60
 * seconds. A time-tick broadcast also scans the running services and starts ServiceCallBack if it
 * is not among them.
 */
package com.sellatec.usersapp.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sellatec.usersapp.service.PhoneStatusService;
import com.sellatec.usersapp.service.ServiceCallBack;

public class ServiceBootReceiver extends BroadcastReceiver {

    private PendingIntent mAlarmSender;

    @Override
    public void onReceive(Context context, Intent intent) {
    	// 开机启动
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            Intent i = new Intent(context, PhoneStatusService.class);
            //启动服务
            context.startService(i);

        }
        // 开机激活
        mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, ServiceCallBack.class), 0);
        // The first trigger is set to the current elapsed time, so the alarm fires at once. It
        // uses the same clock as ELAPSED_REALTIME_WAKEUP.
        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Cancelling before setRepeating leaves exactly one alarm, whichever broadcast arrived.
        am.cancel(mAlarmSender);
        // 每分钟触发一次
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 60 *1000, mAlarmSender);
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            Intent i = new Intent(context, ServiceCallBack.class);
            context.startService(i);
        }

        if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            //判断服务是否开启
            boolean isServiceRunning= false;
            ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // The match is on the fully qualified class name as a string, so renaming or
                // moving ServiceCallBack would make this check always fail.
                if ("com.sellatec.usersapp.service.ServiceCallBack".equals(service.service.getClassName())) {
                    isServiceRunning= true;
                }
            }
            if(!isServiceRunning){
                Intent i = new Intent(context, ServiceCallBack.class);
                context.startService(i);
            }
        }
    }
}
