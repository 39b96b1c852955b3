package com.sellatec.usersapp.activity;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application 
{
    private static final String TAG = MyApplication.class.getName();
    private PushAgent mPushAgent;
    

    @Override
    public void onCreate() 
    {
    	// Errors from starting the map SDK are swallowed, so the push setup below still runs.
    	try {
	        SDKInitializer.initialize(getApplicationContext());
    	} catch (Exception e) {
		}
        
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        UmengMessageHandler messageHandler = new UmengMessageHandler() 
        {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, UMessage msg) 
            {
            	final UMessage m=msg;
                // The work is posted to the main looper, so the toast, the database insert and the
                // notification run on the main thread whichever thread the push library calls back
                // from.
                new Handler(getMainLooper()).post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        //统计自定义消息的打开事件
                        UTrack.getInstance(context).trackMsgClick(m);
                        try{
                            //格式 "toast://内容"，弹出toast
                            if(msg.custom.startsWith("toast://")){
                               Utils.toast( context ,msg.custom.split("\\://")[1].toString());
                            }     
                        }catch(Exception ex){
                    	
                        }
                        // This runs for every message, so a toast payload reaches here too; it is
                        // not JSON, and the JSONException is only logged.
                        try{
                        	JSONObject jsonObject = new JSONObject(msg.custom);
                        	// A userid of 0 is accepted for every user; any other value must equal
                        	// the id from Utils.get_userid, or the message is dropped.
                        	if(Integer.parseInt(jsonObject.getString("userid"))==0 || Integer.parseInt(jsonObject.getString("userid"))==Utils.get_userid(context)){
                        		// All five keys must be present, because a missing one makes
                        		// getString throw JSONException before MessageInsert runs, and
                        		// nothing is stored.
                        		DbHelper.getInstance(context).MessageInsert(jsonObject.getString("pagename"),
                        				jsonObject.getString("module"),
                        				Integer.parseInt(jsonObject.getString("conid")),
                        				Integer.parseInt(jsonObject.getString("userid")),
                        				jsonObject.getString("msg"));
                        		//发送一条通知
                        		if(jsonObject.getString("module").equals("mymessage")){
                        			Utils.showNotification(context, jsonObject.getString("msg"), "mymessage", true,
                        					User_MessageListActivity.class);
                        		}
                        	}
                        }catch(JSONException e){
                			e.printStackTrace();
                        }
                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 自定义行为的回调处理
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() 
        {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) 
            {
                    // Only the toast form is acted on; any other custom action is ignored.
                    if(msg.custom.startsWith("toast://")){
                        Utils.toast( context ,msg.custom.split("\\://")[1].toString());
                     }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
    }
}
