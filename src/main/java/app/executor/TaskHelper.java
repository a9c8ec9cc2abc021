package app.executor;

/**
 * Hands a task to the executor's serial task executor, which runs tasks one at a time in order.
 */
final class TaskHelper {
	static void executeSerially(TaskExecutor executor, Runnable task) {
		executor.getSerialTaskExecutor().execute(task);
	}
}
