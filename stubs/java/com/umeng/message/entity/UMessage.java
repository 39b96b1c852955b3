// Stand-in for the Umeng push SDK's UMessage: one pushed message, of which the app reads the custom text.
package com.umeng.message.entity;

public class UMessage {
	/** The message's custom payload ("toast://…" or a JSON object). */
	public String custom;

	public UMessage(String custom) {
		this.custom = custom;
	}
}
