/*
 * Empty base type extended by task, thread and splitter operations.
 */
package fenrora;

public class TM_Op 
{
	public TM_Op()
	{
		
	}
}
