/*
 * Database operations on monitored tables: storing and loading their definitions, browsing remote
 * schemas and tables, creating, truncating, purging and deleting physical tables, loading data
 * from a ResultSet and refreshing dimension value lists. TO_TableDAOFactory returns one
 * implementation per database platform. Work is grouped under commit, rollback and close, so a
 * caller should end with commit or rollback and then close.
 */
package to_common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

/**
 * Table data access object (DAO) interface
 */
public interface TO_TableDAO extends TO_DAO {

	void insertUpdateTable(TO_Table _table) throws Exception;

	Collection<TO_Table> getTables() throws Exception;

	Vector<Vector<String>> getRemoteTableList(String _schema) throws Exception;

	Vector<String> getRemoteSchemas() throws Exception;

	void createPhysicalTable(TO_Table _table, String _nameExtension, Date _dayConstraint) throws Exception;
	
	PreparedStatement createPreparedStatement(String _sqlStmt)  throws Exception ;

	TO_Table createTable(String tableName, TO_DataSource dataSource, Vector<TO_Column> columns, String timeColumnName, String timeZoneColumnName, int _updateIntervalMins, TO_Table.Status status,
	                int retentionDays) throws Exception;

	void deleteTable(TO_Table _table) throws Exception;

	Vector<TO_Column> getDataSourceColumns(TO_DataSourceRDBMS _dataSource) throws Exception;

	Vector<Object> getDimensionLOV(TO_Table _table, TO_TableColumn _column) throws Exception;

	/**
	 * Returns what the load covered, as a TO_TableUpdateInfo with its time range and highest
	 * sequence or timestamp not in the future.
	 */
	TO_TableUpdateInfo updateData(TO_Table _table, ResultSet _resultSet) throws Exception;

	void purgeTable(TO_Table _table) throws Exception;

	void updateLOV(TO_Table _table) throws Exception;
	
	void truncateTable(String _tableName)throws Exception;

	/**
	 * Rollback and close declare no checked exception, unlike the operations above and commit.
	 */
	void commit() throws Exception;

	void rollback();

	void close();
}
