/*
 * Composes a message to a recipient identified by mobile number, optionally prefilled from the
 * acceptusername intent extra. The send button runs userSendMessage, which checks the inputs in
 * order and only when all checks pass posts them through SendMessageTask to
 * ApiHelper.UserMessageReply; a success status clears both fields. getJson fetches mobile-number
 * suggestions through ApiHelper.GetUserMoibleList and installs them as an adapter on autoComplete.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_MessageReplyActivity extends baseUserActivity {
	public static String LOGTAG = "User_MessageReplyActivity";
	public static String PARAMS_ACCEPTUSERNAME = "acceptusername";
	private TextView mTitleTv;
	LinearLayout layout_btnsend;
	AutoCompleteTextView edit_acceptusername;
	EditText edit_postcontent;
	public AutoCompleteTextView autoComplete;
	public ArrayAdapter<String> aAdapter;
	private String getAcceptUserName = "";
	/**
	 * Suggestion strings rebuilt by getJson from each response; starts empty.
	 */
	private String[] suggest = {};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message_reply);
		getAcceptUserName = getIntentValue(PARAMS_ACCEPTUSERNAME);
		initView();

	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources()
				.getString(R.string.title_usermessage));
		edit_acceptusername = (AutoCompleteTextView) findViewById(R.id.edit_acceptusername);
		edit_acceptusername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newText = s.toString();
				newText.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_postcontent = (EditText) findViewById(R.id.edit_postcontent);
		layout_btnsend = (LinearLayout) findViewById(R.id.layout_btnsend);

		// Prefills the recipient only when Utils.isNull returns false for the extra.
		if (!Utils.isNull(getAcceptUserName)) {
			edit_acceptusername.setText(getAcceptUserName);
		}

		layout_btnsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked exceptions from userSendMessage are printed and otherwise dropped.
				try {
					userSendMessage();
				} catch (IOException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

	}

	private void userSendMessage() throws IOException, JSONException {
		String acceptUserName = edit_acceptusername.getText().toString();
		String postContent = edit_postcontent.getText().toString();

		// Checks run in this order and only the first failure is toasted: empty recipient, a
		// recipient that fails Utils.isMobile, the user's own number from Utils.get_usermobile,
		// then empty content.
		if (TextUtils.isEmpty(acceptUserName)) {
			toast("接收人手机号不能为空");
		} else if (!Utils.isMobile(acceptUserName)) {
			toast("接收人手机号不是有效手机号码");
		} else if (acceptUserName
				.equals(Utils.get_usermobile(getApplicationContext()))) {
			toast("给自己发就没啥意思了吧");
		} else if (TextUtils.isEmpty(postContent)) {
			toast("消息内容不能为空");
		} else {
			// Index 0 is the recipient and index 1 the content, matching how doInBackground reads
			// them.
			new SendMessageTask()
					.execute(new String[] { acceptUserName, postContent });
		}
	}

	/**
	 * Returns "" when the intent has no extras; otherwise Bundle.getString, which returns null for
	 * a missing key.
	 */
	private String getIntentValue(String paramString) {

		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			return bundle.getString(paramString);
		} else {
			return "";
		}
	}

	@SuppressLint("NewApi")
	class SendMessageTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * Shows the progress dialog on the creating thread before the task runs; onPostExecute
		 * dismisses it.
		 */
		public SendMessageTask() {

			startProgressDialog(User_MessageReplyActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... paramsStrings) {
			JSONObject json = null;

			try {
				json = ApiHelper.UserMessageReply(getApplicationContext(),
						paramsStrings[0], paramsStrings[1]);
			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			stopProgressDialog();

			// A null result from a caught exception only dismisses the dialog, with no message
			// shown.
			if (result != null) {
				try {
					// The server's msg is shown whatever the status; the inputs are cleared only
					// when the status is "1".
					toast(result.getString("msg"));

					if (result.getString("status").equals("1")) {
						edit_acceptusername.setText("");
						edit_postcontent.setText("");
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}

	}

	class getJson extends AsyncTask<String, String, JSONArray> {

		protected JSONArray doInBackground(String... key) {
			JSONArray result = null;
			String newText = key[0];
			try {
				// Any exception leaves result null, and onPostExecute then skips the update.
				result = ApiHelper.GetUserMoibleList(getApplicationContext(),
						newText);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Suggestions come from the array at index 1 of the response; its strings are
					// copied into suggest and wrapped in a new ArrayAdapter for autoComplete.
					suggest = new String[result.getJSONArray(1).length()];
					for (int i = 0; i < result.getJSONArray(1).length(); i++) {
						suggest[i] = result.getJSONArray(1).getString(i); // 添加候选词
					}
					aAdapter = new ArrayAdapter<String>(getApplicationContext(),
							R.layout.item_suggest, suggest);
					autoComplete.setAdapter(aAdapter);
					aAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				// Any failure, including a response without an index 1, is reported as the
				// exception text in a toast.
				toast(e.toString());

			}

		}
	}

}
