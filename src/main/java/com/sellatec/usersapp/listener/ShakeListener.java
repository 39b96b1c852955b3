/*
 * Turns accelerometer readings into shake callbacks: the constructor registers at once, each
 * event's acceleration is measured in units of gravity, and a callback fires when it reaches twice
 * gravity and at least one second has passed since the last one. start and stop toggle
 * registration through the listening flag, which onSensorChanged also checks before doing
 * anything.
 */
package com.sellatec.usersapp.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：创建时即开始监听加速度传感器，加速度超过重力的两倍算一次摇动，
 * 两次摇动至少相隔一秒；回调在主线程
 */
public class ShakeListener implements SensorEventListener {
	// 超过重力加速度的倍数算摇动
	private static final float SHAKE_GRAVITY = 2.0f;
	// 两次摇动的最小间隔（纳秒）
	private static final long SHAKE_INTERVAL = 1000000000L;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean listening = false;
	private long lastShake = 0;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * 开始监听，已在监听时不重复注册
	 */
	public void start() {
		if (listening || sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// listening takes registerListener's result, so a failed registration leaves start
			// free to try again.
			listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止监听，可重复调用
	 */
	public void stop() {
		if (listening) {
			sensorManager.unregisterListener(this);
			listening = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!listening || event.values.length < 3) {
			return;
		}
		// Dividing by gravity gives g units; at rest the length is about 1, so a shake must reach
		// 2, e.g. (19.6, 0, 0) m/s² gives 2.0 and fires.
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_GRAVITY) {
			return;
		}
		// Timestamps are in nanoseconds; lastShake 0 means no shake has fired yet.
		if (lastShake != 0 && event.timestamp - lastShake < SHAKE_INTERVAL) {
			return;
		}
		lastShake = event.timestamp;
		if (onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
