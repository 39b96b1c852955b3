/*
 * Shows the phone earning screen, setting its title from a string resource and starting
 * InitAppParamsTask with the page tips view and this activity's log tag.
 */
package com.sellatec.usersapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sellatec.usersapp.R;

public class Collection_PhoneActivity extends baseUserActivity {
    public static String LOGTAG = "Collection_PhoneActivity";


    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_phone);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.home_feature_earn_phone);


        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);

    }

}
