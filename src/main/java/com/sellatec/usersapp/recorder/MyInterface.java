/*
 * Holds one DialogReturn callback; RecordDialog calls it with the recorded file's path on submit.
 */
package com.sellatec.usersapp.recorder;

public class MyInterface {
	public interface DialogReturn{
		public void onDialogCompleted(String filePath);
	}
	
	DialogReturn dialogReturn;
	
	public void setListener(DialogReturn listen){
		this.dialogReturn = listen;
	}
	
	public DialogReturn getListener(){
		return dialogReturn;
	}
}
