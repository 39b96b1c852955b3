/*
 * Lets the user edit a single profile value, received as the "title" and "content" extras, and
 * hands the edited text back to the calling screen. The confirm text, the back image and the
 * system back key all end in onBackPressed. That method removes every "&", trims the text and
 * returns it with the original title under RESULT_OK. When the title equals the phone-number
 * label, the field accepts only digits and a watcher holds it to 11 characters.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;

/**
 * 修改用户资料
 */
public class Revice_User_Activity extends baseActivity implements View.OnClickListener {

	private TextView mTitleTv;
	private TextView right_title;
	private ImageView back_img;
	private EditText Edit_content;
	private String title;

	
	@Override
	@SuppressLint("ResourceAsColor") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise_user_layout);

        Intent intent = getIntent();
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(intent.getStringExtra("title"));
        
        right_title = (TextView) findViewById(R.id.right_title);
        right_title.setText("确认");
        right_title.setVisibility(View.VISIBLE);
        right_title.setTextColor(getResources().getColor(R.color.black));
        
        /**
         * 确认按钮点时返回到上个页面
         */
        right_title.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		onBackPressed();
        	}
        });
        
		// Kept so onBackPressed can echo it back, which lets the caller tell which field the
		// result belongs to.
		title = intent.getStringExtra("title");
		Edit_content = (EditText) findViewById(R.id.Edit_content);
		Edit_content.setText(intent.getStringExtra("content"));
		
		//如果为电话号码，只能输入数字且不超过11位
		if (intent.getStringExtra("title").equals("电话号码")) {
			Edit_content.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Registered only for the phone field; other fields get no length check here.
			Edit_content.addTextChangedListener(textWatcher);
		}
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
	}

    TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				// Trims before measuring and, once over 11, drops the last character: typing a
				// 12th digit after "12345678901" leaves "12345678901" again. The watcher is
				// detached around setText so that change does not re-enter this method.
				if (Edit_content.getText().toString().trim().length() > 11) {
					Edit_content.removeTextChangedListener(textWatcher);
					Edit_content.setText(Edit_content.getText().toString().substring(0, Edit_content.getText().toString().length() - 1));
					toast("电话号码不能超过11位");
					Edit_content.addTextChangedListener(this);
				}
			}
	};
		
	/**
	 * 返回时把编辑内容作为结果带回上个页面
	 */
	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Writes the stripped text back into the field before reading it, so "a&b" is returned as
		// "ab".
		Edit_content.setText(Edit_content.getText().toString().replace("&", ""));
		it.putExtra("result", Edit_content.getText().toString().trim());
		it.putExtra("title", title);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			onBackPressed();
			break;
		}
	}
}
