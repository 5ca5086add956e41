/*
 * Reacts to content change notifications by starting a task that calls setProgress once per second
 * on a private single-thread scheduler.
 */
package com.talvinor.raychat.main.download;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//下载观察者
class DownloadChangeObserver extends ContentObserver {

	private ScheduledExecutorService scheduledExecutorService;

	public DownloadChangeObserver(Handler handler) {
		super(handler);
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
	}

	/**
	 * 当所监听的Uri发生改变时，就会回调此方法
	 * 
	 * @param selfChange
	 *            此值意义不大, 一般情况下该回调值false
	 */
	@Override
	public void onChange(boolean selfChange) {

		// Each call schedules another repeating task on the same thread, which starts at once and
		// repeats every second.
		scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0,
				1, TimeUnit.SECONDS);
	}

	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			setProgress();
		}
	};

	private void setProgress() {
	}
}
