/*
 * Shows the signed-in user's card as a QR code: the login name stored under "uname" is appended to
 * ApiConfig.urlUserCardUrl and encoded by Utils.Create2DCode into a 300 by 300 bitmap for the
 * image view.
 */
package com.sellatec.usersapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

import org.json.JSONException;

/**
 * 消费卡二维码
 */
public class User_QRCardActivity extends baseUserActivity {
    ImageView img_userqr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //内容视图
        setContentView(R.layout.activity_user_qrcard);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.title_usercard);
        //取用户卡值
        img_userqr = (ImageView) findViewById(R.id.img_userqr);
        //生成二维码
        Bitmap qr = null;
        // Any failure while reading the login config or encoding leaves qr null. The exceptions
        // are only printed, so in that case the image view keeps whatever the layout gave it.
        try {
            String uname = FileService.readLoginConfig(this, "uname");
            qr = Utils.Create2DCode(ApiConfig.urlUserCardUrl + uname, 300, 300);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (qr != null) {
            img_userqr.setImageBitmap(qr);
        }

    }


}
