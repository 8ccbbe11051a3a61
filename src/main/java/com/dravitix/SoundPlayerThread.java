package com.dravitix;

import com.badlogic.gdx.audio.Sound;

import java.util.concurrent.LinkedBlockingQueue;

public class SoundPlayerThread extends Thread {
	public LinkedBlockingQueue<Sound> queue = new LinkedBlockingQueue<Sound>(100);
	/**
	 * Blocks while 100 sounds are waiting. If interrupted, the sound is silently dropped.
	 */
	public void enqueue(Sound sound) {
		try {
			queue.put(sound);
		} catch (Throwable t) {}
	}
	/**
	 * The queue takes no null, so the thread is interrupted: take() then throws, and run() plays what is left in the queue and ends.
	 */
	public void stopWhenDone() {
		interrupt();
	}
	@Override
	public void run() {
		try {
			// Any exception ends the thread quietly.
			while (true) {
				Sound sound;
				try {
					sound = queue.take();
				} catch (InterruptedException e) {
					while ((sound = queue.poll()) != null) sound.play();
					return;
				}
				if (sound == null) return;
				sound.play();
			}
		} catch (Throwable t) {}
	}
}
