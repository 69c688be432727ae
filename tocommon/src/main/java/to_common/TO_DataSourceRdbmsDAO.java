/*
 * Declares dialect helpers for a qualified table name and time-expression SQL.
 */
package to_common;

public interface TO_DataSourceRdbmsDAO {
	String getFullTableName(TO_DataSourceRDBMS _dataSource);	
	String getTimeSQL(TO_Table _table);
}
