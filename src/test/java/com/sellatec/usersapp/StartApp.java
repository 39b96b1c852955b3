package com.sellatec.usersapp;

import android.app.Activity;
import android.content.Intent;

import com.sellatec.usersapp.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the app on Robolectric as its host, against the stand-in server. It builds the
 * launcher activity, lets its timers run and starts each screen the app asks for, then prints the screen in front.
 * Not a test (its name doesn't match the test pattern): run it with -Dtest=StartApp.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		Activity front = Robolectric.buildActivity(LogoActivity.class).setup().get();
		System.out.println("started " + front.getClass().getSimpleName());
		for (int second = 0; second < 15; second++) {
			waitUntil(() -> true);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Intent next;
			while ((next = nextStarted()) != null) {
				if (next.getComponent() != null) {
					front = open(next);
					System.out.println("started " + front.getClass().getSimpleName());
				}
			}
		}
		System.out.println("in front: " + front.getClass().getSimpleName());
		System.out.print(texts(front.getWindow().getDecorView()));
	}
}
