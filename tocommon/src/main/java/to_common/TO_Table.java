/*
 * Holds the definition of one monitored source table: its data source, columns, time and timezone
 * column names, update interval, run status and retention days. A static registry, globalTables,
 * keeps one TO_Table per name; setGlobalTables merges incoming definitions into it by name and
 * getTable looks them up, and TO_TableUpdateDetails relies on that lookup. Instance methods split
 * the columns into dimensions and measures and render them as comma-separated names. Static
 * helpers find, add and remove tables in any collection the caller passes, matching tables by
 * exact, case-sensitive name.
 */
package to_common;

import java.util.Collection;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

public class TO_Table {
	public enum Status {
		RUN, STOP
	}

	public enum fieldNames {
		Data_source,
		IP_address,
		Port,
		User,
		Password,
		Table,
		Time_column,
		Timezone_column,
		Time_granul,
		Update_interval_mins,
		Status,
		Retention_days
	}

	// source dataTables structure object
	private String tableName;
	/**
	 * Replaced in place by setGlobalTables when a same-named definition arrives.
	 */
	private TO_DataSource dataSource;
	/**
	 * Shared by reference with the caller's vector; addColumn appends to that same vector.
	 */
	private Vector<TO_TableColumn> columns = null;
	private String timeColumnName = null;
	/**
	 * Either a column name or a value of the form "TZID:<id>", which getTimezone turns into a
	 * fixed TimeZone.
	 */
	private String timezoneColumnName = null;
	private int updateIntervalMins;
	private Status status;
	private int retentionDays;

	/**
	 * Registry shared by every caller in the JVM; getTable and setGlobalTables are the only shown
	 * methods that read it directly.
	 */
	private static Vector<TO_Table> globalTables = new Vector<TO_Table>();

	public TO_Table(String _tableName, TO_DataSource _dataSource, Vector<TO_TableColumn> _columns, String _timeColumnName, String _timezoneColumnName, int _updateIntervalMins, Status _status, int _retentionDays) {
		tableName = _tableName;
		dataSource = _dataSource;
		columns = _columns;
		timeColumnName = _timeColumnName;
		timezoneColumnName = _timezoneColumnName;
		updateIntervalMins = _updateIntervalMins;
		status = _status;
		retentionDays = _retentionDays;
	}

	/**
	 * Merges by name instead of replacing, so a TO_Table already in the registry keeps its
	 * identity and anyone holding a reference sees the new settings. Tables in the registry but
	 * absent from _tables are left in place, and a name that appears twice in _tables is added
	 * once and then merged into.
	 */
	public static void setGlobalTables(Collection<TO_Table> _tables) {
		Iterator<TO_Table> newTableIter = _tables.iterator();
		while (newTableIter.hasNext()) {
			TO_Table newTable = newTableIter.next();
			// Lookup runs against the live registry, so a table added earlier in this same loop is
			// found by later duplicates.
			TO_Table existingTable = getTable(newTable.getTableName());

			// Does similar TO_Table exist?
			if (existingTable != null) {
				// update TO_Table's data source
				existingTable.setDataSource(newTable.getDataSource());

				// update TO_Table's columns' LOV
				for (TO_TableColumn existingColumn : existingTable.getColumns()) {
					// Only columns already on the existing table that the new definition still has
					// are refreshed. Columns that exist only in the new definition are not added.
					TO_TableColumn newColumn = newTable.getColumn(existingColumn.getName());
					if (newColumn != null)
						existingColumn.setDimensionLOV(newColumn.getDimensionLOV());

				}

				// update table settings
				existingTable.setTimeColumnName(newTable.getTimeColumnName());
				existingTable.setTimezoneColumnName(newTable.getTimezoneColumnName());
				existingTable.setUpdateIntervalMins(newTable.getUpdateIntervalMins());
				existingTable.setStatus(newTable.getStatus());
				existingTable.setRetentionDays(newTable.getRetentionDays());
			} else {
				// No match by name, so the incoming object itself joins the registry.
				globalTables.add(newTable);
			}
		}
	}

	public static Collection<TO_Table> getGlobalTables() {
		return globalTables;
	}

	public static void addTable(TO_Table _table, Collection<TO_Table> _tables) {
		_tables.add(_table);
	}

	/**
	 * Keeps scanning after a match and removes every table with the same name, using the iterator
	 * so removal during the loop is allowed.
	 */
	public static void removeTable(TO_Table _table, Collection<TO_Table> _tables) {
		Iterator<TO_Table> iter = _tables.iterator();
		while (iter.hasNext()) {
			TO_Table table = iter.next();
			// if table found
			if (table.getTableName().compareTo(_table.getTableName()) == 0) {
				// remove table from list
				iter.remove();
			}
		}
	}

	/**
	 * Returns the first registry table whose name equals _tableName exactly, or null; a null
	 * argument makes String.compareTo throw.
	 */
	public static TO_Table getTable(String _tableName) {
		for (TO_Table table : globalTables) {
			if (table.getTableName().compareTo(_tableName) == 0) {
				return table;
			}
		}

		return null;
	}

	/**
	 * Keeps first-seen order while dropping repeats, e.g. tables with measures [a,b] and [b,c]
	 * give [a,b,c]; contains makes each check linear in the list size.
	 */
	public static Collection<String> getMeasureNamesUnique(Collection<TO_Table> _tables) {
		Vector<String> measureNameList = new Vector<String>();

		Iterator<TO_Table> tableIter = _tables.iterator();
		while (tableIter.hasNext()) {
			TO_Table table = tableIter.next();

			Iterator<TO_TableColumn> measureNameIter = table.getMeasures().iterator();
			while (measureNameIter.hasNext()) {
				String measureName = measureNameIter.next().getName();

				if (!measureNameList.contains(measureName)) {
					measureNameList.add(measureName);
				}
			}
		}

		return measureNameList;
	}

	public void addColumn(TO_TableColumn column) {
		columns.add(column);
	}

	public TO_DataSource getDataSource() {
		return dataSource;
	}

	protected void setDataSource(TO_DataSource _dataSource) {
		this.dataSource = _dataSource;
	}

	public String getTableName() {
		return tableName;
	}

	public Vector<TO_TableColumn> getColumns() {
		return columns;
	}

	public String getTimeColumnName() {
		return timeColumnName;
	}

	public void setTimeColumnName(String _columnName) {
		timeColumnName = _columnName;
	}

	public String getTimezoneColumnName() {
		return timezoneColumnName;
	}

	/**
	 * Only the "TZID:" form yields a zone, e.g. "TZID:UTC" gives the UTC zone; a real column name
	 * or null gives null. TimeZone.getTimeZone returns GMT for an ID it does not know.
	 */
	public TimeZone getTimezone() {
		// Does data load timezone column name starts with "TZID:" ?
		if (timezoneColumnName != null && timezoneColumnName.startsWith("TZID:")) {
			// get Time zone ID
			String timezoneID = timezoneColumnName.substring(timezoneColumnName.indexOf(':') + 1);

			return TimeZone.getTimeZone(timezoneID);
		}
		return null;
	}

	public void setTimezoneColumnName(String _columnName) {
		timezoneColumnName = _columnName;
	}

	public int getUpdateIntervalMins() {
		return updateIntervalMins;
	}

	public void setUpdateIntervalMins(int _updateIntervalMins) {
		updateIntervalMins = _updateIntervalMins;
	}

	public int getNumberOfColumns() {
		return columns.size();
	}

	/**
	 * Subtracts one for each of the two generated columns present, e.g. 5 columns including both
	 * generated ones give 3.
	 */
	public int getNumberOfColumnsExcludingGenerated() {
		int columnCount = columns.size();

		if (getIndexOfColumn(TO_DataSource.TO_RECORD_COUNT) != -1) {
			columnCount--;
		}
		if (getIndexOfColumn(TO_DataSource.TO_SNAPSHOT) != -1) {
			columnCount--;
		}

		return columnCount;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status _status) {
		status = _status;
	}

	public int getRetentionDays() {
		return retentionDays;
	}

	public void setRetentionDays(int _retentionDays) {
		retentionDays = _retentionDays;
	}

	public TO_TableColumn getColumn(int index) {
		return columns.get(index);
	}

	/**
	 * Returns the position in column order of the first exact name match, or -1 when none matches.
	 */
	public int getIndexOfColumn(String _columnName) {
		int index = 0;
		Iterator<TO_TableColumn> columnIter = columns.listIterator();
		while (columnIter.hasNext()) {
			TO_TableColumn column = columnIter.next();
			if (column.getName().compareTo(_columnName) == 0) {
				return index;
			}
			index++;
		}

		return -1;
	}

	/**
	 * A null name returns null at once instead of reaching compareTo.
	 */
	public TO_TableColumn getColumn(String _columnName) {
		if (_columnName == null) {
			return null;
		}

		for (TO_TableColumn column : columns) {
			if (column.getName().compareTo(_columnName) == 0) {
				return column;
			}
		}

		return null;
	}

	public Vector<TO_TableColumn> getDimensions() {
		Vector<TO_TableColumn> dimensionColumns = new Vector<TO_TableColumn>();
		for (TO_TableColumn col : columns) {
			if (col.getColumnValueType() == TO_Column.ColumnValueType.DIMENSION) {
				dimensionColumns.add(col);
			}
		}
		return dimensionColumns;
	}

	public String getDimensionsCSV() {
		StringBuffer strColumnsCSV = new StringBuffer();

		for (TO_TableColumn column : getColumns()) {
			if (column.getColumnValueType() == TO_Column.ColumnValueType.DIMENSION) {
				if (strColumnsCSV.length() > 0)
					strColumnsCSV.append(",");
				strColumnsCSV.append(column.getName());
			}
		}

		return strColumnsCSV.toString();
	}

	/**
	 * Includes only columns typed MEASURE, while getMeasures and getMeasureCount count every
	 * column that is not a DIMENSION.
	 */
	public String getMeasuresCSV() {
		StringBuffer strColumnsCSV = new StringBuffer();

		for (TO_TableColumn column : getColumns()) {
			if (column.getColumnValueType() == TO_Column.ColumnValueType.MEASURE) {
				if (strColumnsCSV.length() > 0)
					strColumnsCSV.append(",");
				strColumnsCSV.append(column.getName());
			}
		}

		return strColumnsCSV.toString();
	}

	public String getColumnsCSV() {
		StringBuffer strColumnsCSV = new StringBuffer();

		Iterator columnIter = columns.iterator();
		while (columnIter.hasNext()) {
			TO_Column column = (TO_TableColumn) columnIter.next();

			if (strColumnsCSV.length() > 0)
				strColumnsCSV.append(",");

			strColumnsCSV.append(column.getName());
		}

		return strColumnsCSV.toString();
	}

	public Vector<TO_TableColumn> getDimensionsExceptTime() {
		Vector<TO_TableColumn> dimensionColumns = new Vector<TO_TableColumn>();
		for (TO_TableColumn col : columns) {
			if (col.getColumnValueType() == TO_Column.ColumnValueType.DIMENSION && col.getName().compareTo(getTimeColumnName()) != 0) {
				dimensionColumns.add(col);
			}
		}
		return dimensionColumns;
	}

	/**
	 * With _startWithComma the first name is also prefixed, so the result can be appended after
	 * other columns: dimensions time, region, host with time column time give ",region,host", or
	 * "region,host" without the flag.
	 */
	public String getDimensionsExceptTimeCSV(boolean _startWithComma) {
		StringBuffer strColumnsCSV = new StringBuffer();

		for (TO_TableColumn column : getColumns()) {
			if (column.getColumnValueType() == TO_Column.ColumnValueType.DIMENSION && column.getName().compareTo(getTimeColumnName()) != 0) {
				if (strColumnsCSV.length() > 0 || _startWithComma)
					strColumnsCSV.append(",");
				strColumnsCSV.append(column.getName());
			}
		}

		return strColumnsCSV.toString();
	}

	public Vector<TO_TableColumn> getMeasures() {
		Vector<TO_TableColumn> measureColumns = new Vector<TO_TableColumn>();
		for (TO_TableColumn col : columns) {
			if (col.getColumnValueType() != TO_Column.ColumnValueType.DIMENSION) {
				measureColumns.add(col);
			}
		}
		return measureColumns;
	}

	public int getMeasureCount() {
		int measureCount = 0;

		for (TO_TableColumn col : columns) {
			if (col.getColumnValueType() != TO_Column.ColumnValueType.DIMENSION) {
				measureCount++;
			}
		}

		return measureCount;
	}

	/**
	 * Same exact-name match as getTable, but over the collection passed in instead of the
	 * registry.
	 */
	public static TO_Table getTableByName(String _tableName, Collection<TO_Table> _tables) {
		Iterator<TO_Table> iter = _tables.iterator();
		while (iter.hasNext()) {
			TO_Table table = iter.next();

			// If table names equal
			if (table.getTableName().compareTo(_tableName) == 0) {
				return table;
			}
		}

		return null;
	}

	public String toString() {
		return getTableName();
	}

}
