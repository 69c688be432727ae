/*
 * Declares a data-source DAO: storing TO_DataSource definitions keyed by table name, streaming
 * external rows between sequence bounds to a TO_TableRetrieveHandler, importing text files, and
 * explicit commit, rollback and close.
 */
package to_common;

import java.util.Date;

public interface TO_DataSourceDAO extends TO_DAO{

	void deleteDataSource(String _tableName, TO_DataSource _dataSource) throws Exception;
	void insertUpdateDataSource(String _tableName, TO_DataSource _dataSource) throws Exception;
	TO_DataSource getDataSource(String _tableName) throws Exception;

	void readExternalData(TO_Table _table, TO_DataSource _dataSource, Long _startSequence, Long _endSequence, Date _startTimestamp, TO_TableRetrieveHandler _handler) throws Exception;
	
	void importTextFile(TO_DataSourceTextFile _dataSource, String _tableName, String _columnsCSV, String _sourceFilename) throws Exception;
	void close();
	void commit() throws Exception;
	void rollback();
}
