/*
 * Supplies the three execution contexts of TaskExecutor: a main-thread executor, a serial executor
 * over a caller-given executor, and a coroutine dispatcher built on that same serial executor, so
 * coroutine work and serial tasks share one queue.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import androidx.work.impl.utils.SerialExecutorImpl;

public class DefaultTaskExecutor implements TaskExecutor {
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Executor mainThreadExecutor = new Executor() {
		@Override
		public void execute(Runnable command) {
			// Commands run later on the main thread in posting order, never inline on the calling
			// thread.
			mainHandler.post(command);
		}
	};
	private final SerialExecutorImpl serialExecutor;
	private final CoroutineDispatcher ioDispatcher;
	
	public DefaultTaskExecutor(Executor executor) {
		this.serialExecutor = new SerialExecutorImpl(executor);
		// The dispatcher wraps the same SerialExecutorImpl instance that getSerialTaskExecutor returns.
		this.ioDispatcher = ExecutorsKt.from(serialExecutor);
	}
	
	@Override
	public void executeTask(Runnable task) {
		TaskHelper.executeSerially(this, task);
	}
	
	@Override
	public Executor getMainThreadExecutor() {
		return mainThreadExecutor;
	}
	
	@Override
	public CoroutineDispatcher getIoDispatcher() {
		return ioDispatcher;
	}
	
	@Override
	public SerialExecutorImpl getSerialTaskExecutor() {
		return serialExecutor;
	}
}
