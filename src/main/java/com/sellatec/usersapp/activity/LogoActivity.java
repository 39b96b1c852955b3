/*
 * Runs the launch screen: an optional cached splash image, the app version and a three-second
 * countdown. Meanwhile it starts a background service, sets up location and, when the network is
 * available, runs a task that reports the launch and fetches app info. The countdown handler ticks
 * once a second and, at zero, hands off to jumpNewHandler. That handler opens the what's-new
 * screen when no database version is recorded, otherwise calls Utils.selectSubSite, and closes
 * this activity either way. InitTask saves the fetched info and clears stored data when
 * Utils.IsUpdate reports a change.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.ServiceCallBack;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends baseMainActivity  {
    private TextView versionNumber;
    public final static String LOGTAG = "LogoActivity";
    private Bitmap bitmapSlpash;
    LinearLayout layout_slpashimg;
    TextView txtCounter;
    /**
     * Seconds shown on the countdown; only the handler below decrements it.
     */
    private int recLen = 3;// 秒

    /**
     * Starting at 3, the ticks show 2, 1 and then 0, and at 0 the jump is queued, about three
     * seconds after onCreate.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recLen--;
                    txtCounter.setText("" + recLen);
                    if (recLen > 0) {
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        jumpNewHandler.sendEmptyMessageDelayed(0, 0);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler jumpNewHandler = new Handler(){
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SharedPreferences prefs = getSharedPreferences("shownav", MODE_PRIVATE);
            // The what's-new screen opens only when the database has no version marker and
            // what's-new pictures exist; AddDbVerison records the marker, so later launches take
            // the other branch.
            if(!DbHelper.getInstance(getApplicationContext()).isHaveDbVersion() && Utils.GetWhatsNewPics(getApplicationContext())!=null){
                DbHelper.getInstance(getApplicationContext()).AddDbVerison();
                Intent intent = new Intent();
                intent.setClass(LogoActivity.this, WhatsNewActivity.class);
                intent.putExtra("isrepeat", "0");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("isnewfunction", "0");
                editor.commit();
                startActivity(intent);
            }else{
                Utils.selectSubSite(getApplicationContext());
            }
            // Both branches end here, so this screen is closed once navigation has been started.
            finish();
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        Intent i = new Intent(this, ServiceCallBack.class);
        startService(i);

        // Initialised before the DbHelper.getInstance calls made by the jump handler and by
        // InitTask.
        DbHelper.init(getApplicationContext());
        layout_slpashimg = (LinearLayout) findViewById(R.id.layout_slpashimg);
        if (!TextUtils.isEmpty(Utils.appSlpash(getApplicationContext()))) {
            // 加载闪屏图片
            Log.d(LOGTAG, "appSlpash====" + Utils.appSlpash(getApplicationContext()));
            AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(getApplicationContext());
            // The background is replaced only when the loader returns a bitmap right away;
            // otherwise the layout's own background stays.
            bitmapSlpash = asyncBitmapLoader.loadBitmap(Utils.appSlpash(getApplicationContext()), true);
            if (bitmapSlpash != null) {
                layout_slpashimg.setBackgroundDrawable(new BitmapDrawable(bitmapSlpash));
            }
        }
        versionNumber = (TextView) findViewById(R.id.versionNumber);
        // Any exception while reading the version name is ignored, leaving the view visible with
        // its layout text.
        try {
            versionNumber.setVisibility(View.VISIBLE);
            versionNumber.setText(getResources().getString(R.string.app_name) + " v" + Utils.getCurrentVersionName(this));
        } catch (Exception e) {
        }
        // 计时
        txtCounter = (TextView) findViewById(R.id.txtCounter);
        txtCounter.setText("" + recLen);
        // 检查是否已创建桌面快捷方式
        Utils.checkShortCut(this, LogoActivity.class);

        // The info task runs only when online; the countdown and navigation go ahead either way.
        if (Utils.isNetWorkAvailable(getApplicationContext())) {
            new InitTask().execute();
        }

        loadData();
        // The countdown starts last; its first tick arrives one second after onCreate.
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * 初始化加载数据
     */
    public  void loadData() {
        startGPS();
    }

    /**
     * 开始定位
     */
    private void startGPS() {
        initLocationData();
    }

    /**
     * 初始基础信息
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.CUPCAKE) class InitTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Errors from the launch-count request are swallowed, so they never stop the app-info
         * fetch, whose result (possibly null) goes to onPostExecute.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            HttpHelp help = HttpHelp.getInstance(getApplicationContext());
            String originUrl = ApiConfig.urlAppInfo + "?appid=" + getResources().getString(R.string.app_id);
            // 1.更新启动统计信息
            try {
                help.commonGetUrlRequest(ApiConfig.urlAppUseCount + "?appid=" + getResources().getString(R.string.app_id), HttpHelp.TYPE_NETWORK);
            } catch (HttpHelp.KukaException e) {
            } catch (JSONException e) {
            }
            JSONObject object = help.commonGetUrlRequestDirect(originUrl);
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result skips everything, leaving any previously saved app info in place.
            if (result != null) {
                // 保存基础信息
                try {
                    FileService.saveConfig(getApplicationContext(), FileService.appinfofileName, result.toString());
                } catch (IOException e) {
                }
                // 数据版本有更新时清除数据缓存并重新保存基础信息
                try {
                    // When the data version check reports an update, stored database rows and
                    // cached data are cleared, and data version 1 is written through
                    // FileService.saveDataVer.
                    if (Utils.IsUpdate(getApplicationContext(), LOGTAG, 1)) {
                        // 清空相关数据
                        DbHelper.getInstance(getApplicationContext()).DMdelAll();
                        Utils.ClearCacheByVer(getApplicationContext());
                        // 写入相关更新数据
                        FileService.saveConfig(getApplicationContext(), FileService.appinfofileName, result.toString());
                        FileService.saveDataVer(getApplicationContext(), LOGTAG, 1);
                    }
                } catch (JSONException e) {
                } catch (NumberFormatException e) {
                } catch (IOException e) {
                }
            }
        }
    }

}
