/*
 * Checks that DefaultTaskExecutor runs tasks on one single-thread executor, one at a time and in
 * the order given, whether they come through executeTask or the IO dispatcher. It also checks that
 * its main-thread executor runs commands on the main looper.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultTaskExecutorTest {
	@Test
	public void runsTasksSeriallyAndCommandsOnMainThread() throws Exception {
		ExecutorService thread = Executors.newSingleThreadExecutor();
		// Gets the pool's only thread so that each task can assert it ran there.
		Thread worker = thread.submit(Thread::currentThread).get();
		DefaultTaskExecutor executor = new DefaultTaskExecutor(thread);
		List<String> ran = new ArrayList<>();
		AtomicInteger running = new AtomicInteger();
		for (int i = 0; i < 3; i++) {
			String name = "task " + i;
			Runnable task = () -> {
				// The counter must read 1 inside every task, because two overlapping tasks would
				// push it to 2.
				assertEquals(1, running.incrementAndGet());
				assertSame(worker, Thread.currentThread());
				ran.add(name);
				running.decrementAndGet();
			};
			if (i == 1) {
				executor.getIoDispatcher().dispatch(EmptyCoroutineContext.INSTANCE, task);
			} else {
				executor.executeTask(task);
			}
		}
		// Called from the worker, so the command has to reach the main looper, and it runs only
		// when that looper is idled below.
		thread.submit(() -> executor.getMainThreadExecutor().execute(() -> ran.add("main " + Looper.myLooper()))).get();
		thread.shutdown();
		// Waiting for termination makes all three tasks and the hand-off finish before the list is
		// checked.
		thread.awaitTermination(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("task 0", "task 1", "task 2", "main " + Looper.getMainLooper()), ran);
	}
}
