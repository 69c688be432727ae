package fenrora;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TM_OpThreadSplitter is an operation that splits threads, it contains a list of TM_OpThread
 * representing new threads to be executed after splitting
 *
 */
public class TM_OpThreadSplitter extends TM_Op
{
	/**
	 * Each thread listed here gets its own TM_OpExecutor when the splitter is reached, submitted
	 * in list order.
	 */
	private CopyOnWriteArrayList<TM_OpThread> threads = new CopyOnWriteArrayList<TM_OpThread>();
	
	protected TM_OpThreadSplitter()
	{
		
	}
	
	protected void addThread(TM_OpThread _thread)
	{
		threads.add(_thread);
	}
	
	protected CopyOnWriteArrayList<TM_OpThread> getThreads()
	{
		return threads;
	}
	
}
