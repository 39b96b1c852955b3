/*
 * Declares no members, so all behavior comes from the Umeng WXCallbackActivity base class.
 */
package com.sellatec.usersapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
