/*
 * Holds a feedback row's time and text, plus a layout wrapping the reply time and reply text.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class FeedbackListViewHolder {

	public TextView tv_addtime;
	public TextView tv_content;
	public RelativeLayout layout_replycontent;
	public TextView tv_replytime;
	public TextView tv_replycontent;
}
