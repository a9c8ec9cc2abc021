package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import w2.a0_2;
import w2.y0_2;

import y0.z_2;

public class DefaultTaskExecutor implements TaskExecutor {
	/**
	 * Bound to the main looper, so posted commands run on the main thread whatever thread calls
	 * execute.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Executor mainThreadExecutor = new Executor() {
		@Override
		public void execute(Runnable command) {
			mainHandler.post(command);
		}
	};
	private final z_2 serialExecutor;
	private final a0_2 ioDispatcher;
	
	public DefaultTaskExecutor(Executor executor) {
		this.serialExecutor = new z_2(executor);
		// The dispatcher wraps the same z_2 instance that getSerialTaskExecutor returns.
		this.ioDispatcher = y0_2.a(serialExecutor);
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
	public a0_2 getIoDispatcher() {
		return ioDispatcher;
	}
	
	@Override
	public z_2 getSerialTaskExecutor() {
		return serialExecutor;
	}
}
