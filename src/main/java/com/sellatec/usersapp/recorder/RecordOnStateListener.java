package com.sellatec.usersapp.recorder;

/**
 * In RecordNetManager it is called from onPostExecute: -1 when the download fails, 0 when playback
 * starts.
 */
public interface RecordOnStateListener {

	/**
	 * 状态
	 * 
	 * @param what
	 *            0 成功，其它失败
	 * @param result
	 *            提示信息
	 */
	public void onState(int what, String result);
}
