/*
 * Holds a start and end date that may be unset, either as nulls or as the inverted CRISSCROSS pair
 * whose start is the far maximum and whose end is the far minimum; isInitialized reports false for
 * both.
 */
package to_common;

import java.util.Date;
import java.util.GregorianCalendar;

public class TO_TimeRange
{

	public enum InitOption
	{
		NULL,
		CRISSCROSS
	}
	
	/**
	 * Built with GregorianCalendar in the default time zone, so these are local midnights, not UTC
	 * ones.
	 */
	public final static Date absoluteMinTime = new GregorianCalendar(1970, 0, 1).getTime(); 
	public final static Date absoluteMaxTime = new GregorianCalendar(9999, 11, 31).getTime();
	
	public Date startTime = null;
	public Date endTime   = null;
	
	public TO_TimeRange(Date _startTime, Date _endTime) 
	{
		startTime = _startTime;
		endTime   = _endTime;
	}
	
	public TO_TimeRange(InitOption _initOption) 
	{
		switch (_initOption)
		{
		case NULL:
			startTime = null;
			endTime   = null;
			break;
		case CRISSCROSS:
			startTime = absoluteMaxTime;
			endTime   = absoluteMinTime;
			break;
		default:
			break;
		}
	}

	public boolean isInitialized()
	{
		if (startTime == null || endTime == null)
			return false;
		// Compared by identity: only the shared constants count as unset, and a separate Date of
		// the same value counts as set.
		if (startTime == absoluteMaxTime || endTime == absoluteMinTime)
			return false;
		
		return true;
	}
	
}
