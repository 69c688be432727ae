/*
 * Result of one data update: the covered time range, built from the given init option, plus the
 * highest sequence, timestamp and update time.
 */
package to_common;

import java.util.Date;

public class TO_TableUpdateInfo {
	public TO_TimeRange timeRange = null;
	public Long highestSequenceNotInFuture = null;
	public Date highestTimestampNotInFuture = null;
	public Date updateTime = null;
	
	
	public TO_TableUpdateInfo(TO_TimeRange.InitOption _initOption) {
		timeRange = new TO_TimeRange(_initOption);
	}
}
