/*
 * Public fields bundle the state of one retrieval from a source table: its DAO, open result set,
 * highest sequence read and records counted.
 */
package to_common;

import java.sql.ResultSet;

/*
 * object created per table/transient data
 */
public class TO_TableRetrieveHandler {
	public TO_DataSourceDAO dataSourceDAO = null;
	public ResultSet resultSet = null;
	public Long highestRetrievedSequence = null;
	public int retrievedRecordsCount = 0;
}
