/*
 * Declares no members, so all behavior comes from the Umeng YXCallbackActivity base class.
 */
package com.sellatec.usersapp.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {
}
