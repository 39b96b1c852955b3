/*
 * Runs a shake-to-collect screen: a shake plays a sound, slides the two image panels and vibrates,
 * then after two seconds asks the server for a result through InitSignDMTask. The task parses the
 * reply into shakeDMDetail and loads its ad picture, and signData shows the picture, plays a
 * match, no-match or prize sound, toasts the message, animates the points and sets up the link and
 * phone buttons. The click listener then reads shakeDMDetail to open the link in
 * WebBroswerActivity or the dialer. The shake listener is stopped while a shake is handled and
 * again once a result with a picture is shown.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.listener.ShakeListener;
import com.sellatec.usersapp.model.ShakeDMDetail;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection_ShakeActivity extends baseUserActivity {

    public static String LOGTAG = "Collection_ShakeActivity";
    private TextView mTitleTv;

    /**
     * Shake detection source; its stop and start calls decide whether further shakes reach
     * onShake.
     */
    ShakeListener mShakeListener = null;

    private RelativeLayout mImgUp;
    private RelativeLayout mImgDn;
    private MediaPlayer player;
    private TextView tv_pointadd;
    private Animation animation;
    Vibrator mVibrator;
    RelativeLayout ll_adpic;

    /**
     * bitmap holds the immediate return of loadBitmap and shakeDMDetail the latest parsed reply;
     * both are written in onPostExecute on the UI thread.
     */
    Bitmap bitmap=null;
    ShakeDMDetail shakeDMDetail=null;

    TextView tv_weburl;
    TextView tv_webtel;

    /**
     * Raw sound resource played when a reply marks a prize.
     */
    int prizeSound=R.raw.child_smile_g;

    /**
     * Both buttons read shakeDMDetail, which is set only after a reply whose status is not "0" has
     * been parsed.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_weburl:
                    Intent intent=new Intent();
                    intent.setClass(getApplicationContext(),WebBroswerActivity.class);
                    try {
                        // A missing "weburl" key only prints the stack trace; the activity still
                        // starts, without the "url" extra.
                        intent.putExtra("url",shakeDMDetail.list.getString("weburl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    break;
                case R.id.tv_webtel:
                    Uri uri = null;
                    try {
                        // If "webtel" is missing, uri stays null and the dialer opens with no
                        // number.
                        uri = Uri.parse("tel:"+shakeDMDetail.list.getString("webtel"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_shake);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.title_shake);
        ll_adpic=(RelativeLayout) findViewById(R.id.ll_adpic);
        tv_weburl=(TextView) findViewById(R.id.tv_weburl);
        tv_webtel=(TextView) findViewById(R.id.tv_webtel);
        tv_weburl.setOnClickListener(listener);
        tv_webtel.setOnClickListener(listener);

        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);


        mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
        mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
        player = MediaPlayer.create(this, R.raw.shake);

        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            // Stopping the listener first makes shakes during the animation and vibration be
            // ignored; the delayed runnable restarts it after sending the request.
            public void onShake() {
                startAnim();
                mShakeListener.stop();
                startVibrato();

                // The 2000 ms delay equals the two 1000 ms phases of startAnim, so the request
                // begins as the animation ends.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getdm();
                        mVibrator.cancel();
                        mShakeListener.start();
                    }
                }, 2000);
            }
        });

        tv_pointadd = (TextView) findViewById(R.id.tv_pointadd);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nn);
        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);
    }

    private void getdm()
    {
        new InitSignDMTask().execute();
    }
    void playAnim(String point)
    {
        // A point value of "0" shows nothing; for "5" the label reads "+5", runs the R.anim.nn
        // animation and is hidden 3000 ms later.
        if(!point.equals("0")) {
            tv_pointadd.setVisibility(View.VISIBLE);
            tv_pointadd.setText("+"+point);
            tv_pointadd.startAnimation(animation);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    tv_pointadd.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void signData(ShakeDMDetail mShakeDMDetail,Bitmap mbitmap,View view)
    {
        // A null detail does nothing. A null bitmap only dismisses the dialog and sets the
        // placeholder background; the loader callback calls this method again with the loaded
        // image.
        if(mShakeDMDetail!=null){
            if(mbitmap!=null)
            {
                stopProgressDialog();
                view.setBackgroundDrawable(new BitmapDrawable(mbitmap));
                view.setVisibility(View.VISIBLE);
                // Sound choice: status "0" plays the no-match sound, isprize "1" shows the prize
                // toast and plays prizeSound, any other reply plays the match sound; every branch
                // toasts the server message.
                if(mShakeDMDetail.status.equals("0"))
                {
                    MediaPlayer.create(getApplicationContext(), R.raw.shake_nomatch).start();
                    toast(mShakeDMDetail.msg);
                }
                else
                {
                    if(mShakeDMDetail.isprize.equals("1"))
                    {
                        Utils.toastCustom(R.layout.custom_prize_toast,getApplicationContext(),"");
                        MediaPlayer.create(getApplicationContext(), prizeSound).start();
                    }
                    else
                    {
                        MediaPlayer.create(getApplicationContext(), R.raw.shake_match).start();
                    }
                    toast(mShakeDMDetail.msg);
                    playAnim(mShakeDMDetail.point);

                }
                try {
                    // Each button is hidden when Utils.isNull reports its field empty and
                    // relabelled from the matching name field when that is present; a missing key
                    // throws JSONException and skips the rest of this block.
                    if(Utils.isNull(mShakeDMDetail.list.getString("weburl")))
                    {
                        tv_weburl.setVisibility(View.GONE);
                    }
                    if(Utils.isNull(mShakeDMDetail.list.getString("webtel")))
                    {
                        tv_webtel.setVisibility(View.GONE);
                    }
                    if(!Utils.isNull(mShakeDMDetail.list.getString("weburlname")))
                    {
                        tv_weburl.setText(mShakeDMDetail.list.getString("weburlname"));
                    }
                    if(!Utils.isNull(mShakeDMDetail.list.getString("webtelname")))
                    {
                        tv_webtel.setText(mShakeDMDetail.list.getString("webtelname"));
                    }
                    // Once a result with a picture is shown, the shake sound and shake listener
                    // are stopped; in this class the listener is restarted only by the delayed
                    // runnable in onShake.
                    player.stop();
                    if (mShakeListener != null) {
                        mShakeListener.stop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else
            {
                stopProgressDialog();
                view.setBackgroundResource(R.drawable.bg_pageload);
            }
        }
    }
    @SuppressLint("NewApi")
    class InitSignDMTask extends AsyncTask<Integer, Void, JSONObject> {

        public InitSignDMTask() {
            // The dialog starts when the task is constructed on the UI thread; it is dismissed on
            // status "0", on an error, or in signData.
            startProgressDialog(Collection_ShakeActivity.this);
        }

        @SuppressLint("NewApi")
        @Override
        protected JSONObject doInBackground(Integer... arg0) {
            JSONObject result = null;
            try {
                result = ApiHelper.SignDM_Get(getApplicationContext());

            } catch (IOException e) {
            } catch (JSONException e) {
            } catch (HttpHelp.KukaException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Status "0" is a refusal: its message is toasted and the dialog dismissed without
            // touching shakeDMDetail. Any other status is parsed, using only the first entry of
            // the "list" array.
            if (result != null) {
                try {
                    if (result.getString("status").equals("0")) {
                        toast(result.getString("msg"));
                        stopProgressDialog();
                    } else {
                        shakeDMDetail=new ShakeDMDetail();
                        shakeDMDetail.status=result.getString("status");
                        shakeDMDetail.isprize=result.getString("isprize");
                        shakeDMDetail.msg=result.getString("msg");
                        shakeDMDetail.point=result.getString("point");
                        JSONArray jsonarray=result.getJSONArray("list");
                        shakeDMDetail.list= jsonarray.getJSONObject(0);
                        // signData is called right away with loadBitmap's return value and again
                        // from the callback when the loader delivers an image, so it can run twice
                        // for one reply.
                        bitmap=new AsyncBitmapLoader(getApplicationContext()).loadBitmap(ll_adpic,shakeDMDetail.list.getString("adpic"),new AsyncBitmapLoader.ViewCallBack() {
                            @Override
                            public void imageLoad(View view, Bitmap imageBitmap) {
                                signData(shakeDMDetail, imageBitmap, view);
                            }
                        });
                        signData(shakeDMDetail,bitmap,ll_adpic);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopProgressDialog();
                }

            } else {
                stopProgressDialog();
                toast("发生错误了");
            }
        }
    }

    public void startAnim() {
        // Each panel gets two 1000 ms translations of half its own height: the top one moves up,
        // then a second translation starting at 1000 ms moves it down; the bottom panel mirrors
        // this, so the effect lasts about 2000 ms.
        player.start();
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(1000);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f,Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(1000);
        mytranslateanimup1.setStartOffset(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(1000);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(1000);
        mytranslateanimdn1.setStartOffset(1000);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);
    }

    public void startVibrato() {
        // Android vibration patterns alternate wait and vibrate times: wait 500 ms, vibrate 200,
        // wait 500, vibrate 200, and -1 disables repeating. The 1400 ms pattern ends before the
        // delayed cancel at 2000 ms.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Stops the shake sound and, when it exists, the shake listener.
        player.stop();

        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }
}
