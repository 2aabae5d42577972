package com.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LRUExecutorTest {

	/** A task that only counts down; equal by name, as ThumbnailService's decoders are by thumbnail. */
	private static class Task implements Runnable {
		final String name;
		final CountDownLatch ran;

		Task(String name, CountDownLatch ran) {
			this.name = name;
			this.ran = ran;
		}

		public void run() {
			ran.countDown();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Task && ((Task) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	/**
	 * Catches: a full queue that grows past its bound, or that drops a task of a higher level, or
	 * the newest task of the lowest level instead of its least recent one.
	 */
	@Test
	public void fullQueueDropsTheLeastRecentTaskOfTheLowestLevel() throws Exception {
		LRUExecutor<Task> executor = new LRUExecutor<Task>("test", 2, 3);
		executor.start();
		try {
			// three tasks that never call notifydownloadfinish keep the three task threads busy
			CountDownLatch busy = new CountDownLatch(3);
			for (int i = 0; i < 3; i++) {
				executor.submit(new Task("busy" + i, busy), 0);
			}
			assertTrue(busy.await(10, TimeUnit.SECONDS));
			// the runner then picks one more and holds it until a thread is free: what follows stays pending
			Task held = new Task("held", new CountDownLatch(1));
			executor.submit(held, 0);
			long end = System.currentTimeMillis() + 10000;
			// while held is still pending at level 0, a submit at level 1 leaves it and returns null
			while (executor.submit(held, 1) == null) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(20);
			}

			Task a = task("a"), b = task("b"), c = task("c"), d = task("d"), e = task("e"), f = task("f");
			executor.submit(a, 1);
			executor.submit(b, 1);
			executor.submit(c, 0);
			executor.submit(d, 0); // full: a goes, the least recent of level 1
			executor.submit(e, 0); // full: b goes
			executor.submit(f, 0); // full, level 1 empty: c goes, the least recent of level 0

			assertNull(executor.cancel(a));
			assertNull(executor.cancel(b));
			assertNull(executor.cancel(c));
			assertNotNull(executor.cancel(d));
			assertNotNull(executor.cancel(e));
			assertNotNull(executor.cancel(f));
		} finally {
			executor.stop();
		}
	}

	private static Task task(String name) {
		return new Task(name, new CountDownLatch(1));
	}
}
