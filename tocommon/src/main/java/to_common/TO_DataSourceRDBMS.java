/*
 * Extends TO_DataSource with database, schema, table and sequence-column names that locate the
 * table to read incrementally. createInternalDataSource fills the connection and schema from
 * TO_Static, while getSeqColumnCandidates filters the columns usable as the sequence column.
 */
package to_common;

import java.util.Vector;

import to_common.TO_Column.ColumnDataType;
import to_common.TO_DataSourceDAOFactory.DAOType;

public class TO_DataSourceRDBMS extends TO_DataSource {

	/**
	 * Builds a source on the application database, table schema and account taken from
	 * TO_Static.
	 */
	public static TO_DataSourceRDBMS createInternalDataSource(String _tableName, String _seqColumnName, SequenceFormat _seqColumnFormat, Long _maxSequenceRangeUpdate, Long _sweepAmount, int _timeGranularitySecs){
		// The table name goes to databaseTableName and the sequence column to sequenceColumnName.
		// The range-size argument becomes maxSequenceRangeRetrieval in the superclass.
		return new TO_DataSourceRDBMS(TO_Static.getPlatform(), TO_Static.getDatabaseIP(), TO_Static.getDatabasePort(), TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword(), _seqColumnFormat, _maxSequenceRangeUpdate, _sweepAmount, _timeGranularitySecs, TO_Static.getDatabaseName(), TO_Static.getTablesSchemaName(), _tableName, _seqColumnName);
	}
	
	public TO_DataSourceRDBMS(DAOType _dataSourceType, String _ipAddress, int _port, String _user, String _pass, SequenceFormat _sequenceFormat, Long _maxSequenceRangeUpdate, Long _sweepAmount, int _timeGranularitySecs, String _databaseName, String _databaseSchemaName, String _databaseTableName, String _seqColName){
		super(_dataSourceType, _ipAddress, _port, _user, _pass, _sequenceFormat, _maxSequenceRangeUpdate, _sweepAmount, _timeGranularitySecs);
		this.databaseName = _databaseName;
		this.databaseSchemaName = _databaseSchemaName;
		this.databaseTableName = _databaseTableName;
		// A null sequence column name is replaced with an empty string, so the getter returns
		// non-null after construction; the setter can still store null.
		if (_seqColName == null)
			sequenceColumnName = new String();
		else
			sequenceColumnName = _seqColName;
	}
	
	public String getDatabaseName(){return databaseName;};
	public void setDatabaseName(String _databaseName){databaseName = _databaseName;};
	public String getDatabaseTableName(){return databaseTableName;};
	public void setDatabaseTableName(String _databaseTableName){databaseTableName = _databaseTableName;};
	public String getDatabaseSchemaName(){return databaseSchemaName;};
	public void setDatabaseSchemaName(String _databaseSchemaName){databaseSchemaName = _databaseSchemaName;};
		
	public String getSequenceColumnName(){return sequenceColumnName;};
	public void setSequenceColumnName(String _columnName){sequenceColumnName = _columnName;};
	
	/**
	 * Accepts TIMESTAMPTZ, INTEGER or BIGINT columns of any value type, unlike
	 * TO_DataSource.getTimeColumnCandidates, which also requires DIMENSION. Names are returned in
	 * column order, and the vector is empty when none match.
	 */
	public static Vector<String> getSeqColumnCandidates(Vector<TO_Column> _columns){
		Vector<String> seqColumnCandidates = new Vector<String>();
		for (TO_Column column : _columns){
			if ((column.getColumnDataType() == ColumnDataType.TIMESTAMPTZ) || (column.getColumnDataType() == ColumnDataType.INTEGER) || (column.getColumnDataType() == ColumnDataType.BIGINT))
				seqColumnCandidates.add(column.getName());
		}
		return seqColumnCandidates;
	}
	
	private String databaseName = null;
	private String databaseSchemaName = null;
	private String databaseTableName = null;
	private String sequenceColumnName = null;
}
