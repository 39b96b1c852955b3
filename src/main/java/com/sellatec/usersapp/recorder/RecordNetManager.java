/*
 * Wraps RecordManger for starting and stopping recordings, and downloads a recording by name from
 * a configured server base URL before playing it with MediaPlayer. Results go to the
 * RecordOnStateListener: -1 when the download failed, 0 once playback has started. setContext must
 * be called before downloadFileAndPlay, because the download helper receives that context.
 */
package com.sellatec.usersapp.recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 录音及录音文件下载播放
 * 
 */
public class RecordNetManager {

	private RecordOnStateListener downloadFileFileStateListener;
	
	/** 通信地址 **/
	private String downloadFileServerUrl;
	private RecordManger recordManger = new RecordManger();
	
	/**
	 * 启动录音
	 */
	public void startRecord(String filenameAndPath) {
		// An IOException is only printed, so the caller is not told that recording failed to
		// start.
		try {
			recordManger.startRecordCreateFile(filenameAndPath);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * 停止录音
	 */
	public File stopRecord() {
		return recordManger.stopRecord();
	}

	/**
	 * 下载文件然后播放
	 * @param uploadFilename
	 */
	public void downloadFileAndPlay(String uploadFilename){
		new DownloadRecordFile().execute(uploadFilename);
	}
	/**
	 * 下载录音文件
	 */
	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			
			File file=null;
			try {
				DateFormat df = new DateFormat();
				// The local copy gets a timestamped ".amr" name.
				String filename = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+ ".amr";

				// The request URL is the base URL followed by the name passed to
				// downloadFileAndPlay.
				file = RecordFileHelper.DownloadFromUrlToData(downloadFileServerUrl
						+ params[0], filename, context);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return file;
		}

		@Override
		protected void onPostExecute(File result ) {

			// A download counts as failed when there is no file, the file does not exist, or it
			// has length 0; this is reported only if a listener is set.
			if((result == null || (result != null && (!result.exists() || result.length()==0))) 
					&& downloadFileFileStateListener!=null){
				downloadFileFileStateListener.onState(-1, "下载文件失败");
				return;
			}
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases the player once playback finishes; if setup throws, the error is
					// only printed and no state is reported.
					mp.release();
					
				}
			});
			try {
				mediaPlayer.setDataSource(result.getPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				if(downloadFileFileStateListener!=null){
					downloadFileFileStateListener.onState(0, "成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	public RecordManger getRecordManger() {
		return recordManger;
	}

	public void setRecordManger(RecordManger recordManger) {
		this.recordManger = recordManger;
	}

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}


	public void setDownloadFileServerUrl(String downloadFileServerUrl) {
		this.downloadFileServerUrl = downloadFileServerUrl;
	}

	public RecordOnStateListener getDownloadFileFileStateListener() {
		return downloadFileFileStateListener;
	}


	public void setDownloadFileFileStateListener(
			RecordOnStateListener downloadFileFileStateListener) {
		this.downloadFileFileStateListener = downloadFileFileStateListener;
	}
	public String getDownloadFileServerUrl() {
		return downloadFileServerUrl;
	}
	

}
