package com.sellatec.usersapp.view;

public interface Pullable {

	/**
	 * pull down, have reached its top position
	 * 
	 */
	boolean canPullDown();

	/**
	 * Returns true when the view has reached its bottom and may be pulled up.
	 */
	boolean canPullUp();
}
