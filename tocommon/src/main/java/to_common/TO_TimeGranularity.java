/*
 * Wraps a time step in seconds and keeps a shared list of the steps on offer, from one minute to
 * one day. Amount and unit come from TO_Static's helpers, which take milliseconds. Equality and
 * hash code both use the seconds alone, so instances match by value in collections.
 */
package to_common;

import java.util.Vector;

public class TO_TimeGranularity
{
	private int seconds;

	/**
	 * Filled once, in ascending order, when the class loads; the list is public and can be changed
	 * by any caller.
	 */
	public static Vector<TO_TimeGranularity> granularityList = null;
	static
	{
		granularityList = new Vector<>();
		granularityList.add(new TO_TimeGranularity(60));
		granularityList.add(new TO_TimeGranularity(300));
		granularityList.add(new TO_TimeGranularity(600));
		granularityList.add(new TO_TimeGranularity(900));
		granularityList.add(new TO_TimeGranularity(1200));
		granularityList.add(new TO_TimeGranularity(1800));
		granularityList.add(new TO_TimeGranularity(3600));
		granularityList.add(new TO_TimeGranularity(86400));
	}
	
	public TO_TimeGranularity(int _seconds)
	{
		seconds = _seconds;
	}
	
	public int getSeconds()
	{
		return seconds;
	}
	
	public long getAmountInUnits()
	{
		// The cast to long comes before the multiply, so seconds above about 2.1 million do not
		// overflow int when turned into milliseconds.
		TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit((long) seconds*1000);
		return TO_Static.getTimeUnitQty(((long) seconds*1000),timeUnit);
	}
	
	public TO_Static.TimeUnitEnum getGeneralUnit()
	{
		return TO_Static.getTimeUnit((long) seconds*1000);
	}
	
	@Override
	public String toString()
	{
		TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit((long) seconds*1000);
		long amount = TO_Static.getTimeUnitQty(((long) seconds*1000),timeUnit);
		return amount + " " + timeUnit;
	}
	
	@Override
	public boolean equals(Object _obj)
	{
		// Null and other types are not equal.
		if (!(_obj instanceof TO_TimeGranularity))
			return false;
		TO_TimeGranularity item = (TO_TimeGranularity) _obj;
		if (item.getSeconds() == seconds)
			return true;
		else
			return false;
	}
    
    @Override
    public int hashCode()
    {
        return seconds;
    }

}
