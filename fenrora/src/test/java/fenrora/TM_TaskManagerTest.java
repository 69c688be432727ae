/*
 * Tests the task manager end to end: each test builds a job from op threads of recording tasks,
 * activates it through its owner object, waits by polling or sleeping, and then checks what ran,
 * in what order, on which thread and what was logged. The task lists are CopyOnWriteArrayList
 * because tasks add to them from the manager's threads while the test thread reads them. Observers
 * added with addObserver receive each log as a TM_TaskLog, and the tests pick out their job's logs
 * by jobId and taskName. Each test ends with deleteJob on its owner.
 */
package fenrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TM_TaskManagerTest
{
	/** Records its name each time it runs; fails when told to. */
	private static class RecordingTask extends TM_Task
	{
		/**
		 * Shared with other tasks of the same test, so the order of the names across tasks shows
		 * the order in which they ran.
		 */
		private final List<String> runs;
		private final boolean fail;

		RecordingTask(String _name, List<String> _runs, boolean _fail)
		{
			super(_name);
			runs = _runs;
			fail = _fail;
		}

		public void callMethod(TM_TaskLog _taskLog) throws Exception
		{
			// The name is recorded before the throw, so a failing task still appears in runs.
			runs.add(getTaskName());
			if (fail)
				throw new Exception(getTaskName() + " failed");
		}

		public void cancelMethod() throws Exception
		{
		}
	}

	/** Records the thread it runs on. */
	private static class ThreadRecordingTask extends TM_Task
	{
		final List<Thread> threads = new CopyOnWriteArrayList<Thread>();

		ThreadRecordingTask(String _name)
		{
			super(_name);
		}

		public void callMethod(TM_TaskLog _taskLog) throws Exception
		{
			threads.add(Thread.currentThread());
		}

		public void cancelMethod() throws Exception
		{
		}
	}

	/**
	 * Tasks are added in argument order, which the ordering test relies on.
	 */
	private static TM_OpThread thread(TM_Task... _tasks)
	{
		TM_OpThread thread = new TM_OpThread();
		for (TM_Task task : _tasks)
			thread.addTask(task);
		return thread;
	}

	/** A thread whose only operation splits into the given threads. */
	private static TM_OpThread split(TM_OpThread... _threads)
	{
		TM_OpThreadSplitter splitter = new TM_OpThreadSplitter();
		for (TM_OpThread thread : _threads)
			splitter.addThread(thread);
		// The splitter goes into a fresh thread as its only operation, so the result can be passed
		// where an op thread is expected.
		TM_OpThread thread = new TM_OpThread();
		thread.addThreadSplitter(splitter);
		return thread;
	}

	@Test
	public void jobRunsItsTasksInOrderEachPeriodUntilDeactivated() throws Exception
	{
		TM_TaskManager manager = TM_TaskManager.create();
		List<String> runs = new CopyOnWriteArrayList<String>();
		Object owner = new Object();
		manager.createJob("ordered", thread(new RecordingTask("read", runs, false), new RecordingTask("update", runs, false)), 1, owner);

		manager.activateJob(owner);
		// Polls for up to 10 s until two full passes (4 runs) are seen; if the deadline passes
		// first, subList(0, 4) throws and the test fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (runs.size() < 4 && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		manager.deactivateJob(owner);

		assertEquals(List.of("read", "update", "read", "update"), runs.subList(0, 4));
		// Counted after deactivateJob; 2.5 s later the count must be unchanged, so no pass starts
		// after deactivation.
		int runsAtStop = runs.size();
		Thread.sleep(2500);
		assertEquals(runsAtStop, runs.size());
		manager.deleteJob(owner);
	}

	@Test
	public void failingTaskSkipsTheRestOfTheSessionAndReportsFailed() throws Exception
	{
		TM_TaskManager manager = TM_TaskManager.create();
		List<String> runs = new CopyOnWriteArrayList<String>();
		List<TM_TaskLog> logs = new CopyOnWriteArrayList<TM_TaskLog>();
		manager.addObserver((o, arg) -> logs.add((TM_TaskLog) arg));
		Object owner = new Object();
		long jobId = manager.createJob("failing", thread(new RecordingTask("read", runs, true), new RecordingTask("update", runs, false)), 1, owner);

		manager.activateJob(owner);
		Thread.sleep(2500);

		// Only "read" ran: its failure kept "update" from running.
		assertEquals(List.of("read"), runs);
		boolean taskFailed = false;
		// Every matching log overwrites taskFailed, so the last FAILED log for "read" decides the
		// result.
		for (TM_TaskLog log : logs)
			if (log.jobId == jobId && "read".equals(log.taskName) && log.status == TM_Job.Status.FAILED)
				taskFailed = log.getStatusMessage().contains("read failed");
		assertTrue(taskFailed);
		// The failed job has ended and can be started again.
		assertFalse(manager.isActive(jobId));
		// Activating again after the failure runs "read" once more, giving ["read", "read"] and
		// still no "update".
		manager.activateJob(owner);
		Thread.sleep(2500);
		assertEquals(List.of("read", "read"), runs);
		manager.deleteJob(owner);
	}

	@Test
	public void splitThreadEndsWithItsSession() throws Exception
	{
		TM_TaskManager manager = TM_TaskManager.create();
		ThreadRecordingTask task = new ThreadRecordingTask("split");
		Object owner = new Object();
		// With 60 as the job's number only one pass is expected within the test's waits.
		long jobId = manager.createJob("splitting", split(thread(task)), 60, owner);
		List<String> sessionLogs = new CopyOnWriteArrayList<String>();
		manager.addObserver((o, arg) -> {
			TM_TaskLog log = (TM_TaskLog) arg;
			// Logs for the whole pass carry the task name "Job"; their status names are collected
			// so the loop below can wait for COMPLETED.
			if (log.jobId == jobId && "Job".equals(log.taskName))
				sessionLogs.add(log.status.name());
		});

		manager.activateJob(owner);
		long deadline = System.currentTimeMillis() + 10000;
		while (!sessionLogs.contains("COMPLETED") && System.currentTimeMillis() < deadline)
			Thread.sleep(50);

		// Waits up to 5 s for the thread the task ran on to end; if the task never ran, get(0)
		// throws.
		task.threads.get(0).join(5000);
		assertFalse(task.threads.get(0).isAlive());
		manager.deleteJob(owner);
	}
}
