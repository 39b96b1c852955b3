/*
 * Plays one voice clip from the PARAMS_FILEPATH extra with a MediaPlayer and shows the
 * PARAMS_FILECONTENT text. onCreate registers the listeners, sets the data source and calls
 * prepareAsync; onPrepared then starts playback. The prepared flag is set in onPrepared and
 * cleared on error. It gates the play/pause button, so taps do nothing before preparation finishes
 * or after a playback error.
 */
package com.sellatec.usersapp.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellatec.usersapp.R;

/**
 * 评论语音播放：播放PARAMS_FILEPATH（网址或文件路径）的语音，显示PARAMS_FILECONTENT的评论内容
 */
public class Consume_MusicPlayerActivity extends baseActivity {

	public static String PARAMS_FILEPATH = "filepath";
	public static String PARAMS_FILECONTENT = "filecontent";

	private TextView tv_state;
	private Button btn_play;
	private MediaPlayer mediaPlayer;
	/**
	 * Written by the prepare and error callbacks and read by the button, so it tracks whether the
	 * player can accept start and pause.
	 */
	private boolean prepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicplay);
		((TextView) findViewById(R.id.title_tv)).setText("语音播放");
		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra(PARAMS_FILECONTENT));
		tv_state = (TextView) findViewById(R.id.tv_state);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling isPlaying, start or pause before preparation completes is outside the
				// states MediaPlayer allows. The flag check avoids those calls.
				if (!prepared) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					tv_state.setText("已暂停");
					btn_play.setText("播放");
				} else {
					mediaPlayer.start();
					tv_state.setText("播放中");
					btn_play.setText("暂停");
				}
			}
		});

		// The listeners are registered before prepareAsync is called, so a fast prepare cannot
		// finish before onPrepared is set.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.start();
				tv_state.setText("播放中");
				btn_play.setText("暂停");
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				tv_state.setText("播放完毕");
				btn_play.setText("播放");
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				prepared = false;
				tv_state.setText("语音播放失败");
				// Returning true marks the error as handled, which keeps MediaPlayer from also
				// calling the completion listener.
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(getIntent().getStringExtra(PARAMS_FILEPATH));
			mediaPlayer.prepareAsync();
			tv_state.setText("语音加载中");
		} catch (Exception e) {
			tv_state.setText("语音播放失败");
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the native player. mediaPlayer must not be used after this call.
		mediaPlayer.release();
		super.onDestroy();
	}
}
