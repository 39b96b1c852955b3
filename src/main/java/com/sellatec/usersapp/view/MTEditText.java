/*
 * An EditText that uses the shared default typeface from Utils when built with attributes, as in
 * XML inflation. The Context-only constructor keeps the platform typeface.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sellatec.usersapp.common.Utils;

public class MTEditText extends EditText {

	public MTEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Utils.getDefaultFontType(context));
	}

	public MTEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.getDefaultFontType(context));
	}

	public MTEditText(Context context) {
		super(context);
	}
}
