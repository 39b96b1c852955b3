/*
 * Base activity for screens that need a signed-in user. On creation it shows a short toast if no
 * network is available, then checks the login state through Utils. When the user is not logged in,
 * it calls Utils.UserExit and finishes the activity.
 */
package com.sellatec.usersapp.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

public class baseUserActivity extends baseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!Utils.isNetWorkAvailable(getApplicationContext()))
        {
            Toast.makeText(getApplicationContext(),"请检查网络连接是否正常",Toast.LENGTH_SHORT).show();
        }
        // The IOException from the login check is only logged, so onCreate still completes.
        try {
            checkUserLogin();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Subclasses can override this check; it runs after super.onCreate, so finish() acts on an
     * activity that is already created.
     */
    protected void checkUserLogin() throws IOException {
        if(!Utils.IsLogin(getApplicationContext()))
        {
            Utils.UserExit(this);
            finish();
        }
    }



}
