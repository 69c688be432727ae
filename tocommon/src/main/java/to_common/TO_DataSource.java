/*
 * Holds connection settings and incremental-retrieval state shared by RDBMS and text-file sources.
 * calculateNextStartSequence picks a start from the window start, or from the current time or a
 * default. calculateNextEndSequence adds maxSequenceRangeRetrieval and caps the result at the
 * window end. stepNextSequenceRange then moves or clears the window after a session. Stepping back
 * by the sweep amount happens only when no window end is set, and bounds are truncated to
 * timeGranularitySecs through TO_SequenceField. Static helpers list DAO types with default ports
 * and filter candidate columns.
 */
package to_common;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import to_common.TO_Column.ColumnDataType;
import to_common.TO_Column.ColumnValueType;
import to_common.TO_DataSourceDAOFactory.DAOType;
import to_common.TO_SequenceField.NumberCompOperation;

public abstract class TO_DataSource {

	/**
	 * Maps every one of the six DAOType values to a port, so a lookup by a non-null type never
	 * returns null; the table is public and mutable.
	 */
	public static Hashtable<DAOType, Integer> rdbms = new Hashtable<DAOType, Integer>();
	static{
		rdbms.put(DAOType.POSTGRESQL, new Integer(5432));
		rdbms.put(DAOType.ORACLE, new Integer(1521));
		rdbms.put(DAOType.SQLSERVER, new Integer(1433));
		rdbms.put(DAOType.SYBASE, new Integer(5001));
		rdbms.put(DAOType.MYSQL, new Integer(3306));
		rdbms.put(DAOType.TEXTFILE, new Integer(21));
	}
	/**
	 * Names come out in Hashtable iteration order, not enum declaration order, so a caller needing
	 * a stable order must sort them.
	 */
	public static String[] getRdbmsNames(){
		String[] names = new String[rdbms.size()];
		int i = 0;
		for (DAOType type : rdbms.keySet())
			names[i++] = type.name();
		return names;
	}
	public static Integer getRdbmsDefaultPort(DAOType rdbmsName){
		return rdbms.get(rdbmsName);
	}
	
	/**
	 * With no known start, TIMESTAMP begins from System.currentTimeMillis, NUMBER from a fixed
	 * 10000, and the date-pattern formats from the current date rendered by
	 * TO_SequenceField.calendarTimeToString.
	 */
	public enum SequenceFormat{
		TIMESTAMP,
		YYYYMMDD,
		YYYYMMDDHH,
		YYYYMMDDHHMI,
		YYYYMMDDHHMISS,
		NUMBER;
	}
	
	public static String TO_RECORD_COUNT = "TO_RECORD_COUNT";
	public static String TO_SNAPSHOT = "TO_SNAPSHOT";
	
	
	public TO_DataSource(DAOType _dataSourceType, String _ipAddress, int _port, String _user, String _pass, SequenceFormat _sequenceFormat, Long _maxSequenceRangeRetrieval, Long _sweepAmount, int _timeGranularitySecs){
		super();
		this.dataSourceType = _dataSourceType;
		this.ipAddress = _ipAddress;
		this.port = _port;
		this.user = _user;
		this.password = _pass;
		this.sequenceFormat = _sequenceFormat;
		this.maxSequenceRangeRetrieval = _maxSequenceRangeRetrieval;
		this.sweepAmount = _sweepAmount;
		this.timeGranularitySecs = _timeGranularitySecs;
	}
	
	public Long getWindowStartSequence(){return windowStartSequence;}
	public void setWindowStartSequence(Long _nextStartSequence){windowStartSequence = _nextStartSequence;}
	public Long getWindowEndSequence(){return windowEndSequence;}
	public void setWindowEndSequence(Long _endSequence){windowEndSequence = _endSequence;}

	public DAOType getDataSourceType(){return dataSourceType;}
	public void setDataSourceType(DAOType _type){dataSourceType = _type;}
	
	public String getIP(){return ipAddress;}
	public void setIP(String _ipAddress){ipAddress = _ipAddress;}
	public int getPort(){return port;}
	public void setPort(int _port){port = _port;}
	public String getUser(){return user;}
	public void setUser(String _user){user = _user;}
	public String getPassword(){return password;}
	public void setPassword(String _password){password = _password;}
	
	public SequenceFormat getSequenceFormat(){return sequenceFormat;}
	public void setSequenceFormat(SequenceFormat _sequenceFormat){this.sequenceFormat = _sequenceFormat;}
	
	public Long getMaxSequenceRangeRetrieval(){return maxSequenceRangeRetrieval;}
	public void setMaxSequenceRangeRetrieval(Long _maxSequenceRangeRetrieval){this.maxSequenceRangeRetrieval = _maxSequenceRangeRetrieval;}
	public Long getSweepAmount(){return sweepAmount;}
	public void setSweepAmount(Long _sweepAmount){sweepAmount = _sweepAmount;}
	public int getTimeGranularitySecs(){return timeGranularitySecs;}
	public void setTimeGranularitySecs(int _timeGranularitySecs){timeGranularitySecs = _timeGranularitySecs;}
	
	
	/**
	 * Returns, in column order, the names of DIMENSION columns typed TIMESTAMPTZ; the vector is
	 * empty when none qualify.
	 */
	public static Vector<String> getTimeColumnCandidates(Vector<TO_Column> _columns){
		Vector<String> seqColumnCandidates = new Vector<String>();
		for (TO_Column column : _columns){
			if (column.getColumnValueType() == ColumnValueType.DIMENSION && column.getColumnDataType() == ColumnDataType.TIMESTAMPTZ)
				seqColumnCandidates.add(column.getName());
		}
		return seqColumnCandidates;
	}
	
	/**
	 * Same filter as getTimeColumnCandidates, but for DIMENSION columns typed VARCHAR.
	 */
	public static Vector<String> getTimezoneColumnCandidates(Vector<TO_Column> _columns){
		Vector<String> seqColumnCandidates = new Vector<String>();
		for (TO_Column column : _columns){
			if (column.getColumnValueType() == ColumnValueType.DIMENSION && column.getColumnDataType() == ColumnDataType.VARCHAR)
				seqColumnCandidates.add(column.getName());
		}
		return seqColumnCandidates;
	}
	
	/*
	 * Start of the next retrieval range: the window start (or the current time/default when unset),
	 * stepped back by the sweep amount and truncated to the time granularity
	 */
	public Long calculateNextStartSequence() throws Exception{		
		Long nextStartSequence = windowStartSequence;
		// The sweep applies only to open-ended windows; with a window end set, the range starts
		// exactly at the window start. A null sweepAmount throws NullPointerException on unboxing
		// in the open-ended case.
		long sweepAmt = windowEndSequence == null ? this.getSweepAmount() : 0l;
		if (nextStartSequence == null){
			//TODO: make sure format and maxValue do match
			switch (sequenceFormat){
			// TIMESTAMP returns here after its own sweep and truncation, so the shared steps below
			// are not applied twice.
			case TIMESTAMP: 
				nextStartSequence = System.currentTimeMillis();
				nextStartSequence = TO_SequenceField.incrementSequence(nextStartSequence, sequenceFormat, -sweepAmt, NumberCompOperation.FLOOR); 							
				nextStartSequence = TO_SequenceField.truncateSequence(nextStartSequence, sequenceFormat, timeGranularitySecs);
				return nextStartSequence;
			case NUMBER: nextStartSequence = 10000l; break;	//TODO:support arbitrary last processed seq number			
			default: break;
			}

			// Date-pattern formats parse the rendered current date as a long, so that rendering
			// must be all digits or parseLong throws NumberFormatException.
			if (nextStartSequence == null){
				Date now = new Date();
				String sequenceStr = TO_SequenceField.calendarTimeToString(now, sequenceFormat);
				nextStartSequence = Long.parseLong(sequenceStr);
			}
		}
		
		// The sweep goes through incrementSequence with the format and FLOOR rounding instead of a
		// plain subtraction.
		nextStartSequence = TO_SequenceField.incrementSequence(nextStartSequence, sequenceFormat, -sweepAmt, NumberCompOperation.FLOOR);
		nextStartSequence = TO_SequenceField.truncateSequence(nextStartSequence, sequenceFormat, timeGranularitySecs);

		return nextStartSequence;
	}
	
	
	/**
	 * Null input gives null. Otherwise the sweep (only when no window end is set) is subtracted
	 * straight from the milliseconds, and the result is truncated as TIMESTAMP whatever
	 * sequenceFormat is. For example, 1,000,000 with a sweep of 60,000 gives 940,000 before
	 * truncation.
	 */
	public Date calculateNextStartTimestamp(Date _highestRetrievedTimestamp) throws Exception{
		if (_highestRetrievedTimestamp == null)
			return null;
		Long nextStartTimestamp = _highestRetrievedTimestamp.getTime();
		long sweepAmt = windowEndSequence == null ? this.getSweepAmount() : 0l;
		nextStartTimestamp = nextStartTimestamp - sweepAmt;
		nextStartTimestamp = TO_SequenceField.truncateSequence(nextStartTimestamp, SequenceFormat.TIMESTAMP, timeGranularitySecs);
		return new Timestamp(nextStartTimestamp);
	}
	
	
	/*
	 * End of the next retrieval range: start plus the max range size, capped by the window end
	 */
	public Long calculateNextEndSequence(Long _startSequence) throws Exception{
		// The window end caps the sum before truncation, so the capped value is also aligned to
		// the granularity.
		Long nextEndSequence = TO_SequenceField.incrementSequence(_startSequence, sequenceFormat, maxSequenceRangeRetrieval, NumberCompOperation.CEIL);		
		if (windowEndSequence != null)
			nextEndSequence = Math.min(nextEndSequence, windowEndSequence);
		nextEndSequence = TO_SequenceField.truncateSequence(nextEndSequence, sequenceFormat, timeGranularitySecs);
		return nextEndSequence;
	}
	
	
	
	/**
	 * Within a window, the next start continues from the session end until that end reaches
	 * windowEndSequence, and then both bounds clear. Without a window end, only the start clears,
	 * so the next start is derived afresh.
	 */
	public void stepNextSequenceRange(Long _sessionEndSequence){
		if (windowEndSequence != null){
			if (_sessionEndSequence < windowEndSequence)
				windowStartSequence = _sessionEndSequence;			
			else{
				windowStartSequence = null;
				windowEndSequence = null;
			}
		}else
			windowStartSequence = null;
	}	


	private DAOType dataSourceType = null;
	
	private String ipAddress = null;
	private int port ;
	private String user = null;
	private String password = null;
		
	private SequenceFormat sequenceFormat = null;
	private Long maxSequenceRangeRetrieval = null;
	private Long sweepAmount = null;
	private int timeGranularitySecs;
	
	/**
	 * These bounds are read by the calculate methods and moved by stepNextSequenceRange; a null
	 * end marks an open-ended window.
	 */
	private Long windowStartSequence = null;
	private Long windowEndSequence = null;
}
