package fenrora;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TM_OpThread object contains a list of executable operations.
 *
 */
public class TM_OpThread extends TM_Op
{
	/**
	 * Operations run in insertion order; the copy-on-write list allows adding while an executor
	 * iterates.
	 */
	private CopyOnWriteArrayList<TM_Op> 		operations = 
					new CopyOnWriteArrayList<TM_Op>();
	
	/**
	 * Add a Task to execute
	 * @param _task single instance of TM_Task to queue
	 */
	public void addTask(TM_Task _task)
	{
		TM_OpTask opTask = new TM_OpTask(_task);
		operations.add(opTask);
	}
	
	/**
	 * Add a logic operation to this operation thread.
	 * @param _op operation to add
	 */
	public void addCondition(TM_Op _op)
	{
		// TM_OpExecutor acts only on TM_OpTask and TM_OpThreadSplitter entries; other TM_Op types
		// are passed over.
		operations.add(_op);
	}

	public void addThreadSplitter(TM_OpThreadSplitter _splitter)
	{
		operations.add(_splitter);
	}
	
	/**
	 * Get operation thread operations. Returns a list of TM_Op.
	 * @return
	 */
	protected CopyOnWriteArrayList<TM_Op> getOperations() 
	{
		return operations;
	}
}
