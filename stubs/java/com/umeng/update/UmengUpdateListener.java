// Stand-in for the Umeng update SDK's UmengUpdateListener: told the result of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** status 0 = a newer release (info holds it), 1 = none. */
	void onUpdateReturned(int status, UpdateResponse info);
}
