/*
 * Records microphone audio as AAC in an MPEG-4 file and, while recording, reports volume through a
 * self-reposting runnable on the main looper. startRecordCreateFile stops any earlier recording,
 * prepares a new MediaRecorder and starts the sampling; stopRecord and the failure paths go
 * through release, which removes the sampling and frees the recorder. A null mMediaRecorder is the
 * shared sign that nothing is recording.
 */
package com.sellatec.usersapp.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用MediaRecorder从麦克风录到指定文件；录音时每隔200毫秒在主线程回报一次音量
 */
public class RecordManger {

	/**
	 * 音量回调：amplitude为最大振幅(0-32767)，db为分贝，level为0-6的音量等级
	 */
	public interface SoundAmplitudeListen {
		public void amplitude(int amplitude, int db, int level);
	}

	private static final int SPACE = 200;// 音量取样间隔（毫秒）

	private MediaRecorder mMediaRecorder;
	private File file;
	private SoundAmplitudeListen soundAmplitudeListen;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable updateMicStatus = new Runnable() {
		@Override
		public void run() {
			if (mMediaRecorder == null) {
				return;
			}
			int amplitude = mMediaRecorder.getMaxAmplitude();
			// 20·log10 of the peak amplitude: 32767 gives 90 dB and level 90/13 = 6; 1000 gives 60
			// and level 4; 0 or 1 gives 0.
			int db = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
			if (soundAmplitudeListen != null) {
				soundAmplitudeListen.amplitude(amplitude, db, db / 13);
			}
			// Reposts itself every 200 ms until release removes it.
			handler.postDelayed(this, SPACE);
		}
	};

	/**
	 * 建立文件并开始录音；正在录音时先停止前一次录音
	 */
	public void startRecordCreateFile(String path) throws IOException {
		// Ends any recording still running so its recorder is released first.
		stopRecord();
		file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The file is created empty up front; MediaRecorder then writes into it.
		file.createNewFile();
		mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setOutputFile(file.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (RuntimeException e) {
			// 麦克风不可用
			release();
			throw new IOException("无法录音", e);
		} catch (IOException e) {
			release();
			throw e;
		}
		// Sampling starts only after start() succeeded.
		handler.post(updateMicStatus);
	}

	/**
	 * 停止录音，返回录音文件；没有在录音时（未开始或已停止）返回null
	 */
	public File stopRecord() {
		if (mMediaRecorder == null) {
			return null;
		}
		try {
			// stop() throws when no valid audio was captured; the file is still returned then.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
		}
		release();
		return file;
	}

	private void release() {
		// Sampling is removed first so the runnable never reads a released recorder.
		handler.removeCallbacks(updateMicStatus);
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	public void setSoundAmplitudeListen(SoundAmplitudeListen soundAmplitudeListen) {
		this.soundAmplitudeListen = soundAmplitudeListen;
	}
}
