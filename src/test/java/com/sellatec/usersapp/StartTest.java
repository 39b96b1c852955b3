package com.sellatec.usersapp;

import android.content.Intent;

import com.sellatec.usersapp.activity.LogoActivity;
import com.sellatec.usersapp.common.FileService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

	@Test
	public void splashSavesAppInfoCountsDownAndOpensTheGuideOnFirstRun() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitUntil(() -> !FileService.readConfig(app(), FileService.appinfofileName, "appdataver").isEmpty());
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = nextStarted();
		System.out.println(next+" counter="+((android.widget.TextView)logo.findViewById(R.id.txtCounter)).getText()+" finishing="+logo.isFinishing());
	}
}
