/*
 * Progress record for one table update: sequence bounds, start time, the highest and lowest values
 * retrieved, the record count and the highest sequence or timestamp not in the future. The table
 * name is resolved through the TO_Table registry to learn its data source's sequence format. When
 * that format is TIMESTAMP, the two sequence getters derive their value from the matching Date
 * field, as epoch milliseconds, and ignore the stored Long.
 */
package to_common;

import java.util.Date;

public class TO_TableUpdateDetails {
	private String tableName;
	private Long startSequence = null;
	private Long endSequence = null;
	private Date startTimestamp = null;
	private Long highestRetrievedSequence = null;
	private Date lowestRetrievedTimestamp = null;
	private Date highestRetrievedTimestamp = null;
	private int retrievedRecordsCount;
	private Long highestSequenceNotInFuture = null;
	private Date highestTimestampNotInFuture = null;

	public static final String[] fieldNames = new String[] { "Job name", "Session id", "Task name", "Scheduled time", "Start time", "Duration", "Status", "Details", "Status message",
			"Task id", "Job id" };

	public TO_TableUpdateDetails(String _tableName, Long _startSequence, Long _endSequence, Date _startTimestamp, Long _highestRetrievedSequence, Date _lowestRetrievedTimestamp,
			Date _highestRetrievedTimestamp, int _retrievedRecordsCount, Long _highestSequenceNotInFuture, Date _highestTimestampNotInFuture) {
		tableName = _tableName;
		startSequence = _startSequence;
		endSequence = _endSequence;
		startTimestamp = _startTimestamp;
		highestRetrievedSequence = _highestRetrievedSequence;
		lowestRetrievedTimestamp = _lowestRetrievedTimestamp;
		highestRetrievedTimestamp = _highestRetrievedTimestamp;
		retrievedRecordsCount = _retrievedRecordsCount;
		highestSequenceNotInFuture = _highestSequenceNotInFuture;
		highestTimestampNotInFuture = _highestTimestampNotInFuture;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Needs the table to be registered in TO_Table's global registry under this exact name, since
	 * getTable's result is dereferenced at once.
	 */
	public TO_DataSource.SequenceFormat getSequenceFormat() {
		return TO_Table.getTable(tableName).getDataSource().getSequenceFormat();
	}

	public Long getStartSequence() {
		return startSequence;
	}

	public Long getEndSequence() {
		return endSequence;
	}

	public void setEndSequence(Long _endSequence) {
		endSequence = _endSequence;
	}

	public Date getStartTimestamp() {
		return startTimestamp;
	}

	/**
	 * With a TIMESTAMP format and a highest retrieved Date of 1000 ms after the epoch this returns
	 * 1000L; setHighestRetrievedSequence has no effect on it then.
	 */
	public Long getHighestRetrievedSequence() {
		if (getSequenceFormat() == TO_DataSource.SequenceFormat.TIMESTAMP) {
			if (highestRetrievedTimestamp != null) {
				return highestRetrievedTimestamp.getTime();
			} else
				return null;
		}

		else {
			return highestRetrievedSequence;
		}
	}

	public void setHighestRetrievedSequence(Long _highestRetrievedSequence) {
		highestRetrievedSequence = _highestRetrievedSequence;
	}

	public Date getLowestRetrievedTimestamp() {
		return lowestRetrievedTimestamp;
	}

	public void setLowestRetrievedTimestamp(Date _lowestRetrievedTimestamp) {
		lowestRetrievedTimestamp = _lowestRetrievedTimestamp;
	}

	public Date getHighestRetrievedTimestamp() {
		return highestRetrievedTimestamp;
	}

	public void setHighestRetrievedTimestamp(Date _highestRetrievedTimestamp) {
		highestRetrievedTimestamp = _highestRetrievedTimestamp;
	}

	public int getRetrievedRecordCount() {
		return retrievedRecordsCount;
	}

	public void setRetrievedRecordCount(int _retrievedRecordsCount) {
		retrievedRecordsCount = _retrievedRecordsCount;
	}

	/**
	 * Same rule as getHighestRetrievedSequence: a TIMESTAMP format reads
	 * highestTimestampNotInFuture, any other format reads the stored sequence.
	 */
	public Long getHighestSequenceNotInFuture() {
		if (getSequenceFormat() == TO_DataSource.SequenceFormat.TIMESTAMP) {
			if (highestTimestampNotInFuture != null) {
				return highestTimestampNotInFuture.getTime();
			} else {
				return null;
			}
		} else {
			return highestSequenceNotInFuture;
		}
	}

	public void setHighestSequenceNotInFuture(Long _highestSequenceNotInFuture) {
		highestSequenceNotInFuture = _highestSequenceNotInFuture;
	}

	public Date getHighestTimestampNotInFuture() {
		return highestTimestampNotInFuture;
	}

	public void setHighestTimestampNotInFuture(Date _highestTimestampNotInFuture) {
		highestTimestampNotInFuture = _highestTimestampNotInFuture;
	}
}
