/*
 * Contract giving callers a main-thread executor, a serial executor, a coroutine dispatcher and a
 * way to submit a task.
 */
package app.executor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

public interface TaskExecutor {
	Executor getMainThreadExecutor();
	
	SerialExecutor getSerialTaskExecutor();
	
	CoroutineDispatcher getIoDispatcher();
	
	void executeTask(Runnable task);
}
