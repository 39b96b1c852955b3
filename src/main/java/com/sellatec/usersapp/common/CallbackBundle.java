/*
 * One-method contract for passing a result back wrapped in a Bundle.
 */
package com.sellatec.usersapp.common;

import android.os.Bundle;

/**
 * 把结果放在Bundle里交回调用者（如OpenFileDialog选中的文件："path"）
 */
public interface CallbackBundle {
	void callback(Bundle bundle);
}
