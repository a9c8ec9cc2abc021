package app.executor;

import java.util.concurrent.Executor;

import w2.a0_2;

import app.executor.a_2;

/**
 * Groups the executors callers need; executeTask submits one runnable.
 */
public interface TaskExecutor {
	Executor getMainThreadExecutor();
	
	a_2 getSerialTaskExecutor();
	
	a0_2 getIoDispatcher();
	
	void executeTask(Runnable task);
}
