/*
 * Pings through a Heartbeat proxy about every 15 seconds: each run pings, ignores any failure and
 * schedules the next run, until close clears flag. It uses a shared daemon Timer when the Config
 * class cannot be loaded, otherwise Config.getTimer().
 */
package com.fensalor.esb.base.communication.socket.client;

import com.fensalor.server.Config;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class HeartbeatClient implements Runnable {

	private volatile boolean flag = true;

	private Heartbeat heartbeat;
	
	private static volatile Timer timer;

	public HeartbeatClient(CommSocketClient commClient) {
		heartbeat = commClient.getProxy(Heartbeat.class);
		try {
			Class.forName("com.fensalor.server.Config");
		} catch (Exception e) {
			if (timer == null)
				timer = new Timer(true);
		}
	}

	@Override
	public void run() {
		if (flag) {
			try {
				heartbeat.ping();
			} catch (Throwable e) {
			}
			start();
		}
	}

	public void close() {
		flag = false;
	}

	public void start() {
		if (timer != null) {
			timer.schedule(new TimerTask() {
				public void run() {
					HeartbeatClient.this.run();
				}
			}, 15000);
		} else {
			Config.getTimer().schedule(this, 15, TimeUnit.SECONDS);
		}

	}
}
