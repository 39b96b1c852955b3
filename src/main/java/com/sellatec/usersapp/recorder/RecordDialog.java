/*
 * Shows a modal recording dialog. The constructor builds the view and the AlertDialog, wires the
 * listeners and creates a RecordNetManager. showDialog makes the dialog visible. Tapping the mic
 * starts recording into a timestamped file, and recording can run under an optional countdown
 * driven by a Handler. Amplitude levels pick one of seven mic images. Cancel stops the recording
 * and deletes the file; submit stops it and passes the path to the MyInterface listener. Every
 * dismissal stops the recorder and the timer.
 */
package com.sellatec.usersapp.recorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("ShowToast")
public class RecordDialog {

	private Context context;
	private View dialog_view;
	private AlertDialog dialog;

	private ImageView progress;
	private ImageView btn_cancel;
	private TextView tv_cancel;
    private TextView btn_submit;
	private boolean isRecording = false;

	/**
	 * Seven frames, indexed 0 to 6 by the clamped amplitude level.
	 */
	private Drawable[] progressImg = new Drawable[7];

	private RecordNetManager talk;
	private ImageView mic_icon;
	private TextView dialog_title;
	private TextView text_msg;
	/**
	 * Base prefix that RecordNetManager puts in front of a file name when downloading.
	 */
	private String downloadServerUrl = "http://192.168.191.1:8080/UploadServlet/downloadfile?filename="; // 下载文件服务器地址
	private String filePath = "";

	/**
	 * Seconds for the countdown, also shown as the limit in showDialog; change it with
	 * setCountTime before recording starts.
	 */
	private int countTime = 30;
	private boolean isCountDownTime = false;
	private Handler handler = new Handler();
	
	MyInterface myInterface;
	String content;
	LinearLayout layout_content;
	TextView tv_content;
	RelativeLayout layout_contrainer;
	
	/**
	 * Shows the time left, then counts down. With countTime 30 it shows 30 down to 0 over 31 ticks
	 * one second apart, and on the tick that takes countTime to -1 it submits on its own.
	 */
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {

			text_msg.setText("剩余" + countTime + "秒");

			countTime--;
			if (countTime < 0) {
				handler.removeCallbacks(run);
				// Passing a null view is fine because onSubmit ignores its argument.
				onSubmit.onClick(null);
			} else {
				handler.postDelayed(run, 1000);
			}
		}
	};

	@SuppressLint("InflateParams")
	public RecordDialog(Context context, String content, MyInterface myInterface) {
		this.context = context;
		this.myInterface = myInterface;
		this.content = content;
		
		// The timestamp has second resolution, so each dialog gets its own file name unless two
		// are built in the same second.
		filePath=Utils.Audio_PATH(context)+"YY"+DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+".mp3";

		dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_record_sound, null);

		// 图片
		progressImg[0] = context.getResources().getDrawable(R.drawable.mic_1);
		progressImg[1] = context.getResources().getDrawable(R.drawable.mic_2);
		progressImg[2] = context.getResources().getDrawable(R.drawable.mic_3);
		progressImg[3] = context.getResources().getDrawable(R.drawable.mic_4);
		progressImg[4] = context.getResources().getDrawable(R.drawable.mic_5);
		progressImg[5] = context.getResources().getDrawable(R.drawable.mic_6);
		progressImg[6] = context.getResources().getDrawable(R.drawable.mic_7);

		// 对话框
		dialog = new AlertDialog.Builder(context).setView(dialog_view).show();
		dialog.hide();
		// Because of this listener, any dismissal also stops recording and the countdown.
		dialog.setOnDismissListener(onDismissListener);
		dialog.setCancelable(false);
		// view 视图
		layout_contrainer = (RelativeLayout) dialog_view.findViewById(R.id.layout_contrainer);
		progress = (ImageView) dialog_view.findViewById(R.id.sound_progress);
		btn_cancel = (ImageView) dialog_view.findViewById(R.id.cancel);
		tv_cancel = (TextView) dialog_view.findViewById(R.id.tv_cancel);
		btn_submit = (TextView) dialog_view.findViewById(R.id.submit);
		mic_icon = (ImageView)dialog.findViewById(R.id.mic);
		dialog_title = (TextView) dialog.findViewById(R.id.title);
		text_msg = (TextView) dialog.findViewById(R.id.msg);
		layout_content = (LinearLayout) dialog.findViewById(R.id.layout_content);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		
		// Non-empty content is rendered as HTML above the controls; otherwise that area is removed
		// from the layout.
		if(!Utils.isNull(content)){
			layout_content.setVisibility(View.VISIBLE);
			tv_content.setText(Html.fromHtml(content));
		}else{
			layout_content.setVisibility(View.GONE);
		}
		
		mic_icon.setOnClickListener(onStart);
		btn_cancel.setOnClickListener(onCancel);
		tv_cancel.setOnClickListener(onCancel);
        btn_submit.setOnClickListener(onSubmit);

		// 录音相关
		talk = new RecordNetManager();
		talk.setDownloadFileServerUrl(downloadServerUrl);
		// Amplitude reports from the recorder drive the progress image.
		talk.getRecordManger().setSoundAmplitudeListen(onSoundAmplitudeListen);
		talk.setDownloadFileFileStateListener(onDownloadFileFileStateListener);

	}

	
	
	public boolean isCountDownTime() {
		return isCountDownTime;
	}

	/**
	 * Returns this so setters can be chained before showDialog.
	 */
	public RecordDialog setCountDownTime(boolean isCountDownTime) {
		this.isCountDownTime = isCountDownTime;
		return this;
	}

	public void showDialog() {
		dialog.show();
		text_msg.setText("时限：" + countTime + "秒");
	}

	public void hideDialog() {
		dialog.dismiss();
	}
	
	public RecordNetManager getTalk() {
		return talk;
	}

	public void startRecord() {
		isRecording = true;
		mic_icon.setImageResource(R.drawable.mic);
		talk.startRecord(filePath);
		// The countdown runs only if setCountDownTime(true) was called before recording started.
		if (isCountDownTime) {
			handler.post(run);
    	}
	}

	private RecordOnStateListener onDownloadFileFileStateListener = new RecordOnStateListener() {

		@Override
		public void onState(int what, String result) {
		}
	};

	@SuppressLint("ShowToast")
	private RecordManger.SoundAmplitudeListen onSoundAmplitudeListen = new RecordManger.SoundAmplitudeListen() {

		@SuppressLint("ShowToast")
		@Override
		public void amplitude(int amplitude, int db, int level) {
			int k = level;
			// Levels above 6 are held at the last frame so the array index stays in range.
			if (k >= 6) {
				k = 6;
			}
			progress.setBackgroundDrawable(progressImg[k]);
		}
	};

	private void stopTime() {
		handler.removeCallbacks(run);
		text_msg.setText("");
	}

	private View.OnClickListener onStart = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startRecord();
		}
	};

	private View.OnClickListener onCancel = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The recorder returns the file it was writing, which is deleted so a cancelled
			// recording leaves nothing behind; delete errors are ignored.
			File file = talk.stopRecord();
			dialog.cancel();
			dialog.dismiss();
			stopTime();
			try {
				file.delete();
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener onSubmit = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			dialog_title.setText("网络处理中");
			talk.stopRecord();
			stopTime();
			dialog.dismiss();
			// isRecording is set only by startRecord, so submitting before the mic was tapped
			// closes the dialog without calling the listener.
			if (isRecording) {
				myInterface.getListener().onDialogCompleted(filePath);
			}
		}
	};

	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface arg0) {
			// Also runs after onCancel and onSubmit dismiss the dialog.
			talk.stopRecord();
			dialog.cancel();
			stopTime();
		}
	};

	public int getCountTime() {
		return countTime;
	}

	public RecordDialog setCountTime(int countTime) {
		this.countTime = countTime;
		return this;
	}

}
