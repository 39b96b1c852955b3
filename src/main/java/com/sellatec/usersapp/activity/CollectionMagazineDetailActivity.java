/*
 * Shows one magazine as a horizontal pager of web views, one per URL in the comma-separated list
 * passed in the launching intent. On creation it builds the pages, offers to resume at the page
 * index stored in the local database, and reports the opening to the server in a background task
 * behind a progress dialog. The back key stores the current page index before closing, and that
 * index is what the resume prompt reads next time. A second task checks points for the magazine
 * and either plays a sound when the status is "0" or floats a "+points" label for three seconds.
 * Both tasks share one progress dialog field, created on demand and cleared when dismissed.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.ViewPagerAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;
import com.sellatec.usersapp.view.CustomDialog;
import com.sellatec.usersapp.view.CustomProgressDialog;
import com.sellatec.usersapp.view.ProgressWebView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionMagazineDetailActivity extends FragmentActivity {

    WebSettings settings;
    /**
     * Holds the most recently created instance; assigned in onCreate and not cleared anywhere
     * here.
     */
    public static CollectionMagazineDetailActivity instance = null;
    public static String PARAMS_MAGAZINGID = "magazineid";
    public static String PARAMS_PAGESURL = "pagesurl";

    private String magazineid = "";
    private String pagesurl = "";

    private TextView txtPager;

    // 页面容器
    private ViewPager mViewPager;
    // 页面数据
    private ArrayList<WebView> mPageViews;
    // 页面数据布局
    private LayoutInflater mInflater;

    boolean misScrolled;
    /**
     * Its length sets how many web views are built and the total shown in the page counter.
     */
    String[] arrPagesUrl;
    public static final String LOGTAG = "CollectionMagazineDetailActivity";

    private Animation animation;
    private TextView tv_pointadd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection_magazine_detail);

        instance = this;

        magazineid = getIntentValue(PARAMS_MAGAZINGID);
        pagesurl = getIntentValue(PARAMS_PAGESURL);

        // For example "a.html,b.html" gives two pages; an empty string gives one empty entry and
        // so one page.
        arrPagesUrl = pagesurl.split("\\,");

        mInflater = getLayoutInflater();

        mPageViews = new ArrayList<WebView>();

        // The views and the URL array are handed to the adapter together, so view i and URL i
        // share an index.
        for (int i = 0; i < arrPagesUrl.length; i++) {
            ProgressWebView webview = (ProgressWebView) mInflater.inflate(R.layout.item_magazine_page, null);
            settings = webview.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setSupportZoom(false);
            settings.setJavaScriptEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Each page gets its own client instance built on the application context.
            webview.setWebViewClient(new webViewClient(getApplicationContext()));
            mPageViews.add(webview);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        mViewPager.setAdapter(new ViewPagerAdapter(getApplicationContext(), mPageViews, arrPagesUrl));
        mViewPager.setOnPageChangeListener(new OnPageChange());

        txtPager = (TextView) findViewById(R.id.txtPager);
        // The counter starts at page 1 of N; onPageSelected keeps it current from here on.
        txtPager.setText("1/" + mPageViews.size());

        // Runs after the pager has its adapter because both branches of checkViewLog call
        // mViewPager.setCurrentItem.
        checkViewLog();

        tv_pointadd = (TextView) findViewById(R.id.tv_pointadd);
        // Loaded once here and reused by every playAnim call.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nn);

        // The task constructor shows the progress dialog before execute; onPostExecute hides it.
        InitOpenTask opentask = new InitOpenTask();
        opentask.execute();
    }

    /**
     * For example a point value of "5" shows "+5"; the Handler is created without a looper
     * argument, so it binds to the calling thread, which is the main thread when called from
     * onPostExecute.
     */
    void playAnim(String point) {
        tv_pointadd.setVisibility(View.VISIBLE);
        tv_pointadd.setText("+" + point);
        tv_pointadd.startAnimation(animation);
        // 三秒后隐藏掉
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_pointadd.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Reads the stored log for this magazine; if its pageindex column is not "0" it asks whether
     * to continue, and confirming jumps to that index. The cursor stays open while the dialog
     * shows because the confirm button still reads it, and it is closed in the dismiss listener,
     * which runs after either button.
     */
    void checkViewLog() {
        // 补全最后一次浏览的页
        final Cursor cursor = DbHelper.getInstance(getApplicationContext()).MagazineLogSelectAll(magazineid);
        if (cursor != null && !cursor.getString(cursor.getColumnIndex("pageindex")).equals("0")) {
            // 上次浏览的不是第一页
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
            customBuilder.setMessage("是否继续上次浏览？");
            customBuilder.setPositiveButton(R.string.confirmtext, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mViewPager.setCurrentItem(cursor.getInt(cursor.getColumnIndex("pageindex")));
                    dialog.dismiss();
                }
            });
            customBuilder.setNegativeButton(R.string.canceltext, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = customBuilder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    cursor.close();
                }
            });
            dialog.show();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Saving the current page index before finishing is what lets checkViewLog offer
                // to resume later.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 杂志浏览记录
                    DbHelper.getInstance(getApplicationContext()).MagazineLogInsert(magazineid,
                            mViewPager.getCurrentItem());
                    CollectionMagazineDetailActivity.this.finish();
                    return handled;
                }
                break;
        }
        // Other keys, and the back key on any action other than down, fall through to default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns "" when the intent has no extras; when extras exist but lack the key,
     * Bundle.getString returns null.
     */
    private String getIntentValue(String paramName) {
        String paramValue = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paramValue = extras.getString(paramName);
        }
        return paramValue;
    }

    class OnPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int currentIndex) {
            // ViewPager indices are zero-based, so index 2 of 5 pages shows "3/5".
            currentIndex = currentIndex + 1;
            txtPager.setText(currentIndex + "/" + mPageViews.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.d(LOGTAG, "arg0:==================" + arg0);
            Log.d(LOGTAG, "arg1:==================" + arg1);
            Log.d(LOGTAG, "arg2:==================" + arg2);
            // The toast appears when the leftmost visible page is the adapter's last one and the
            // pixel offset passed is above 300.
            if (arg0 == mViewPager.getAdapter().getCount() - 1 && arg2 > 300) {
                Utils.toast(getApplicationContext(), "已经是最后一页了");
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    @SuppressLint("NewApi")
    class InitOpenTask extends AsyncTask<Integer, Void, JSONObject> {

        /**
         * Runs on the thread that creates the task, so the dialog shows before any background work
         * starts.
         */
        public InitOpenTask() {
            startProgressDialog();
        }

        @SuppressLint("NewApi")
        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Stays null on an IOException or JSONException, and onPostExecute treats null as
            // nothing to report.
            JSONObject jObj = null;
            try {
                jObj = ApiHelper.MagazineOpen(getApplicationContext(), magazineid);
            } catch (IOException | JSONException e) {
                // 请求失败时返回 null
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            stopProgressDialog();

            try {
                if (result != null) {
                    // Only a status of "0" surfaces the server message; any other status shows
                    // nothing.
                    if (result.getString("status").equals("0")) {
                        Utils.toast(getApplicationContext(), result.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects two strings passed to execute, forwarded as params[0] and params[1] to
     * MagazineCheckPoint.
     */
    @SuppressLint("NewApi")
    public class InitCheckMagazinePointTask extends AsyncTask<String, Void, JSONObject> {
        public InitCheckMagazinePointTask() {
            startProgressDialog();
        }

        @SuppressLint("NewApi")
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jObj = null;
            try {
                jObj = ApiHelper.MagazineCheckPoint(getApplicationContext(), params[0], params[1]);
            } catch (IOException | JSONException e) {
                // 请求失败时返回 null
            }

            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            stopProgressDialog();

            try {
                if (result != null) {
                    String status = result.getString("status");
                    // The message is shown for every status before the outcome is decided.
                    Utils.toast(getApplicationContext(), result.getString("msg"));

                    if (status.equals("0")) {
                        MediaPlayer.create(getApplicationContext(), R.raw.shake_nomatch).start();
                    } else {
                        // A non-"0" status must carry a "point" field, or a JSONException is
                        // thrown and caught below.
                        playAnim(result.getString("point"));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both tasks; null means no dialog is currently showing.
     */
    private CustomProgressDialog progressDialog = null;

    /**
     * Reuses the dialog if one is still open; otherwise builds a new one with an empty message.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("");
        }
        progressDialog.show();
    }

    /**
     * Nulling the field after dismissing makes the next startProgressDialog build a fresh dialog.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
