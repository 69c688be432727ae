package to_common;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Reads text files from an FTP server through the inherited ftpClient and loads their rows into a
 * database table; the RDBMS-only members of TO_DataSourceDAO do nothing here.
 */
public class TO_DAO_ApacheFTP_DataSource extends TO_ApacheFTP implements TO_DataSourceDAO {

    /**
     * Encapsulates the opening of FTP control connection and initialization
     *
     * @param _serverName
     * @param _port
     * @param _userName
     * @param _password
     */
    public TO_DAO_ApacheFTP_DataSource(String _serverName, int _port, String _userName, String _password) throws Exception {
        ftpClient = TO_ApacheFTP_Factory.createConnection(_serverName, _port, _userName, _password);
        // Passive mode makes the client open every data connection, for listings and transfers
        // alike, so it is set right after the control connection exists.
        ftpClient.enterLocalPassiveMode();
    }
    // =======================================================================================

    /**
     * Data file contains a trace of events. Translate them into SQL statements
     * and send to database.
     *
     * @param _table
     * @param _scanner
     * @param _st
     * @throws Exception 
     */
    private void getRemoteFile_PgLog_Parser(TO_Table _table, Scanner _scanner, PreparedStatement _st) throws Exception {
        // Column 0 carries the timestamp format, which getTableColumns_PGLog sets to "yyyy-MM-dd
        // HH:mm:ss z", matching the three tokens of timestampPattern: date, time and zone.
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat(_table.getColumn(0).getFormat());
        dateFormatInput.setLenient(false);
        // do a "super-dangerous" assumption on no space inside each token
        Pattern timestampPattern = Pattern.compile("[^\\s]*\\s[^\\s]*\\s[^\\s]*");
        Pattern allPattern = Pattern.compile(".*");
        Pattern durationPattern = Pattern.compile("duration:");
        Pattern integerPattern = Pattern.compile("[0-9]+");
        Pattern decimalPartOfDurationPattern = Pattern.compile("\\.[0-9]+ ms\\s*");
        Pattern actionPattern = Pattern.compile(".*?:");
        Pattern spacePattern = Pattern.compile("\\s*");

        // read file line by line
        boolean firstLine = true;
        while (_scanner.hasNextLine()) {
            // JDBC parameter index, 1-based; it is raised just before each set, so the four values
            // land at 1..4 in the column order of getTableColumns_PGLog.
            int columnNumberRead = 0;
            // From the second line on, discards what is left of the previous line, including
            // anything a continue left unread, so the searches below start on a fresh line.
            if (!firstLine) {
                _scanner.nextLine();
            }
            firstLine = false;
            // date and time of event
            String token = _scanner.findInLine(timestampPattern);
            try {
                // When no timestamp is found token is null and parse throws, so the line is
                // skipped like any unparsable one.
                Date date = dateFormatInput.parse(token);
                columnNumberRead++;
                _st.setTimestamp(columnNumberRead, new Timestamp(date.getTime()));
            } catch (Exception ex) {
                continue;
            }

            // find duration of event
            token = _scanner.findInLine(durationPattern);
            // Only lines carrying a duration become rows.
            if (token == null) {
                continue;
            }
            // now read the time of the event
            token = _scanner.findInLine(integerPattern);
            // Events under one millisecond, such as 0.345 ms, are not stored.
            if (token.compareTo("0") == 0) {
                continue;
            }
            columnNumberRead++;
            // A value beyond int range throws out of the method instead of skipping the line.
            _st.setInt(columnNumberRead, Integer.parseInt(token));
            // throw away decimal part of duration
            try {
                // skip only matches at the current position, so a duration not written as ".digits
                // ms" makes the line be skipped.
                _scanner.skip(decimalPartOfDurationPattern);
            } catch (Exception ex) {
                continue;
            }
            // find action
            token = _scanner.findInLine(actionPattern);
            if (token == null) {
                continue;
            }
            try {
                // The match always ends in a colon, so removing the last character cannot fail.
                token = token.substring(0, token.length() - 1);
            } catch (Exception ex) {
                continue;
            }
            columnNumberRead++;
            _st.setString(columnNumberRead, token);
            // discard space
            try {
                _scanner.skip(spacePattern);
            } catch (Exception ex) {
                continue;
            }
            // read the rest of line
            token = _scanner.findInLine(allPattern);
            try {
                // Statement text is cut to 256 characters; if nothing was read token stays null,
                // the exception is swallowed and null is bound.
                token = token.substring(0, Math.min(token.length(), 256));
            } catch (Exception ex) {
            }
            columnNumberRead++;
            _st.setString(columnNumberRead, token);
            // A row is inserted only when all four parameters were set from this line; a line
            // skipped part-way leaves earlier values bound, but the next inserted row overwrites
            // all four.
            _st.executeUpdate();
        }
    }

    // =======================================================================================

    /**
     * File contains rows of columns. Translate them into SQL statements and
     * send to database
     *
     * @param _table
     * @param _scanner
     * @param _st
     * @throws Exception 
     */
    private void getRemoteFile_Tabular_Parser(TO_Table _table, Scanner _scanner, PreparedStatement _st) throws Exception {

        // The table's data source must be a TO_DataSourceTextFile, otherwise the cast throws.
        TO_DataSourceTextFile ds = (TO_DataSourceTextFile) _table.getDataSource();
        // skip lines till header or first row of data or EOF
        for (int lineNumber = 1; lineNumber < ds.getDataStartLine() && _scanner.hasNextLine(); lineNumber++) {
            _scanner.nextLine();
        }
        // find rows till no more to find
        int columnNumberRead = -1;
        // Delimiters are a regular expression, not a list of characters.
        _scanner.useDelimiter(ds.getColumnDelimiters());

        while (_scanner.hasNext()) {
            //find next token. A token is either any number of characters surrounded
            // by "quotes" or any number of characters not surrounded by quotes

            String token = _scanner.next();
            // getColumnQuotes is spliced into the regex unescaped, so it must be a valid regex
            // fragment.
            if (!token.matches("\\s*" + ds.getColumnQuotes() + ".*")) {
                // does not start with a quote
                token = token.trim();
            } else {
                // token starts with a quote!
                if (token.matches("\\s*" + ds.getColumnQuotes() + ".*" + ds.getColumnQuotes() + "\\s*$")) {
                    // token starts and ends in a single quote: strip them
                    token = token.trim();
                    token = token.substring(1, token.length() - 1);
                } else {
                    // token is part of a multi-column long text. Include till end of line or quote close
                    token = token + _scanner.findInLine(".*" + ds.getColumnQuotes());
                    // The appended text starts right after the first part, so it restores the
                    // delimiter the scanner split on: with delimiter "," and quote "\"", the input
                    // "a,b",3 first yields "a, then ,b" is appended, and the quotes are stripped
                    // to a,b. The greedy ".*" runs to the last quote on the line.
                    token = token.trim();
                    token = token.substring(1, token.length() - 1);
                }
            }
            // set value of column
            columnNumberRead++;
            TO_TableColumn column = _table.getColumn(columnNumberRead);
            switch (column.getColumnDataType()) {
                case DOUBLE:
                    // Malformed numbers throw NumberFormatException and abort the whole load; only
                    // timestamps are wrapped with a message.
                    Double decimal = Double.parseDouble(token);
                    _st.setDouble(columnNumberRead + 1, decimal);
                    break;
                case INTEGER:
                    int integer = Integer.parseInt(token);
                    _st.setInt(columnNumberRead + 1, integer);
                    break;
                case BIGINT:
                    long bigint = Long.parseLong(token);
                    _st.setLong(columnNumberRead + 1, bigint);
                    break;
                case TIMESTAMPTZ:
                    Date date;
                    try {
                        // Each timestamp column may have its own format, so the formatter is built
                        // per value.
                        SimpleDateFormat dateFormatInput = new SimpleDateFormat(column.getFormat());
                        dateFormatInput.setLenient(false);
                        date = dateFormatInput.parse(token);
                    } catch (Exception ex) {
                        throw new Exception("Failed to parse time column " + token + " using format " + column.getFormat(), ex);
                    }
                    _st.setTimestamp(columnNumberRead + 1, new Timestamp(date.getTime()));
                    break;
                case VARCHAR:
                    _st.setString(columnNumberRead + 1, token);
                default:
                    break;
            }
            // end of row?
            if (columnNumberRead == _table.getNumberOfColumnsExcludingGenerated() - 1) {
                _st.executeUpdate();
                columnNumberRead = -1;
                // go to next line instead of reading next token
                if (_scanner.hasNextLine()) {
                    _scanner.nextLine();
                }
            }
        }
    }

    // =======================================================================================

    public Vector<TO_Column> getTableColumns(String _remoteFullPath, TO_DataSourceTextFile _dataSource) throws Exception {

        // Other parser types yield no columns.
        switch (_dataSource.getParserType()) {
            case TABULAR:
                Scanner scanner = createFileScanner(_remoteFullPath);
                Vector<TO_Column> columns;
                try {
                    columns = getTableColumns_Tabular(scanner, _dataSource);
                } finally {
                    // Ends the transfer, so the connection takes further commands.
                    scanner.close();
                    ftpClient.completePendingCommand();
                }
                return columns;
            case POSTGRESQL_LOG:
                return getTableColumns_PGLog(_dataSource);
            default:
                return new Vector<>();
        }
    }
    // =======================================================================================

    private Vector<TO_Column> getTableColumns_PGLog(TO_DataSourceTextFile _dataSource) {
        // Postgresql .log files follow stable columns. No need to infer them
        Vector<TO_Column> tableColumns = new Vector<>();

        TO_Column column;
        // Fixed order: getRemoteFile_PgLog_Parser binds its parameters in exactly this order and
        // takes its timestamp format from column 0.
        column = new TO_Column("Timestamp", TO_Column.ColumnDataType.TIMESTAMPTZ, 0, TO_Column.ColumnValueType.DIMENSION, "yyyy-MM-dd HH:mm:ss z");
        tableColumns.add(new TO_TableColumn(column));
        column = new TO_Column("Duration", TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE, null);
        tableColumns.add(new TO_TableColumn(column));
        column = new TO_Column("Action", TO_Column.ColumnDataType.VARCHAR, 128, TO_Column.ColumnValueType.DIMENSION, null);
        tableColumns.add(new TO_TableColumn(column));
        // The parser stores at most 256 characters of statement text.
        column = new TO_Column("Statement", TO_Column.ColumnDataType.VARCHAR, 512, TO_Column.ColumnValueType.DIMENSION, null);
        tableColumns.add(new TO_TableColumn(column));

        return tableColumns;
    }

    // =======================================================================================
    /**
     * Finds the column names for a remote file
     *
     * @param _scanner
     * @param _dataSource FTP parsing data
     * @return column names
     * @throws Exception 
     */
    public Vector<TO_Column> getTableColumns_Tabular(Scanner _scanner, TO_DataSourceTextFile _dataSource) throws Exception {

        Vector<TO_Column> tableColumns = new Vector<>();
        // find column headers
        int lineNumber;
        // getHeaderLine is 1-based: with 3, lines 1 and 2 are discarded and line 3 is read as
        // headers.
        for (lineNumber = 1; _scanner.hasNextLine() && lineNumber < _dataSource.getHeaderLine(); lineNumber++) {
            _scanner.nextLine();
        }
        if (!_scanner.hasNextLine()) {
            throw new Exception("Column headers expected at line "
                    + _dataSource.getHeaderLine() + " but file only has " + (lineNumber - 1) + " lines.");
        }
        // split line into column headers
        String line = _scanner.nextLine();
        String delimiters = _dataSource.getColumnDelimiters();
        // Delimiters are a regex here as well; split drops trailing empty fields.
        String[] tokenizedString = line.split(delimiters);
        // column headers now found. Process each one
        for (int columnNumber = 0; columnNumber < tokenizedString.length; columnNumber++) {
            String columnName = tokenizedString[columnNumber];
            // weed out blank columns
            if (columnName.length() > 0) {
                TO_Column column = new TO_Column(columnName, TO_Column.ColumnDataType.VARCHAR, 64, TO_Column.ColumnValueType.DIMENSION, null);
                tableColumns.add(new TO_TableColumn(column));
            }
        }
        return tableColumns;
    }

    // =======================================================================================
    /**
     * Finds all directories in the _path directory
     *
     * @param _path in which find the directories
     * @return the directory names
     * @throws Exception
     */
    private List<String> getDirectories(String _path) throws Exception {
        List<String> directories = new Vector<>();

        // Null entries and anything not of DIRECTORY_TYPE, symbolic links included, are left out.
        FTPFile[] files = ftpClient.listFiles(_path);
        for (FTPFile file : files) {
            if (file != null) {

                // check if we found a folder
                if (file.getType() == FTPFile.DIRECTORY_TYPE) {
                    directories.add(file.getName());
                }
            }

        }
        return directories;
    }
// =======================================================================================

    /**
     * Finds the file to process
     *
     * @param _path to search for
     * @param _regExpFilename regular expression to match files to retrieve
     * @return a file descriptor or new (ie.
     * Calendar.getInstance().getTimeInMillis() == 0 )
     * @throws Exception 
     */
    public FTPFile getNewestFileDescriptor(String _path, String _regExpFilename) throws Exception {
        // Sentinel stamped at the epoch: with no matching file it is returned as is, without a
        // name and with timestamp 0.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);

        FTPFile newestFile = new FTPFile();
        newestFile.setTimestamp(cal);

        try {
            for (FTPFile file : getRemoteFileDescriptors(_path, _regExpFilename)) {
                // Strictly after, so among equal timestamps the first listed file wins. A file
                // without a timestamp throws, reported as "No file found." like listing failures.
                if (file.getTimestamp().after(newestFile.getTimestamp())) {
                    newestFile = file;
                }
            }

            return newestFile;
        } catch (Exception ex) {
            throw new Exception("No file found.", ex);
        }
    }
// =======================================================================================

    /**
     * Finds the files in path that match the regular expression filename
     *
     * @param _path
     * @param _regExpFilename regular expression to match
     * @return descriptors of the matching files
     * @throws Exception
     */
    private List<FTPFile> getRemoteFileDescriptors(String _path, String _regExpFilename) throws Exception {

        List<FTPFile> fileDescriptors = new Vector<>();

        // matches() needs the whole name to match: "data_.*\\.csv" matches "data_1.csv" but not
        // "old_data_1.csv".
        Pattern pattern = Pattern.compile(_regExpFilename);

        FTPFile[] files = ftpClient.listFiles(_path);
        for (FTPFile file : files) {
            if (file != null) {
                Matcher matcher = pattern.matcher(file.getName());
                // check if we found a file, not a directory and set the pattern we want
                if (file.getType() == FTPFile.FILE_TYPE && matcher.matches()) {
                    fileDescriptors.add(file);
                }
            }
        }
        return fileDescriptors;
    }
// =======================================================================================

    /**
     * Finds all the matching files whose timestamps are not before
     * _startSequence
     *
     * @param _path
     * @param _regExpFilename regular expression to match
     * @param _startSequence
     * @return
     */
    private List<String> getRemoteFilenames(String _path, String _regExpFilename, Calendar _startSequence) throws Exception {

        List<String> filenames = new Vector<>();

        List<FTPFile> files = getRemoteFileDescriptors(_path, _regExpFilename);

        for (FTPFile file : files) {

            // Inclusive: a file stamped exactly at _startSequence is returned. Only bare names are
            // returned; callers prepend the path.
            if (file.getType() == FTPFile.FILE_TYPE && file.getTimestamp().compareTo(_startSequence) >= 0) {
                filenames.add(file.getName());
            }
        }
        return filenames;
    }

    // =======================================================================================
    // Interface TO_DataSourceDAO =======================================================================================
    /**
     * Finds all directories under _parent. All paths are absolute
     *
     * @param _parent
     * @throws Exception 
     */
    public void getDirectoryNodes(DefaultMutableTreeNode _parent) throws Exception {
        // track down parent path
        StringBuffer path = new StringBuffer();
        // Joins node labels into an absolute path with a trailing slash: "/", "home", "data" give
        // "/home/data/". The root node must be labelled "/".
        for (TreeNode node : _parent.getPath()) {
            path.append(node);
            // unless it is the root path
            if (node.toString().compareTo("/") != 0) {
                path.append("/");
            }
        }
        // clear previously read children
        _parent.removeAllChildren();
        // now find its children
        List<String> directories = getDirectories(path.toString());
        for (String directory : directories) {
            // Add the sub-folder
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(directory);
            _parent.add(node);
            // mark it as "not read yet" by adding EMPTY children
            node.add(new DefaultMutableTreeNode());
        }
    }
// =======================================================================================
    // Not applicable for DAO ====================================================================================

    public String getFullTableName(TO_DataSourceRDBMS _ds) {
        // Always null for FTP sources.
        return null;
    }

    /**
     * Open a remote file for processing. When done, close the scanner.
     *
     * @param _fullPath remote full path file name
     * @return a scanner over the remote file
     * @throws Exception 
     */
    public Scanner createFileScanner(String _fullPath) throws Exception {
        // retrieveFileStream returns null when the transfer cannot start, and the Scanner
        // constructor then throws. After closing, completePendingCommand must run before the next
        // command on this connection.
        return new Scanner(ftpClient.retrieveFileStream(_fullPath));
    }
// =======================================================================================

    /**
     * Retrieves the rows of the files added since _startSequence and appends
     * them to a temporary table. Deletes or renames the (successful) processed
     * file (if configured to do so).
     *
     * @param _table the external data schema
     * @param _ds
     * @param _startSequence (inclusive)
     * @param _endSequence
     * @param _startTimestamp not used
     * @param _queryHandler
     * @throws Exception 
     */
    public void readExternalData(TO_Table _table, TO_DataSource _ds, Long _startSequence, Long _endSequence, Date _startTimestamp, TO_TableRetrieveHandler _queryHandler
    ) throws Exception {

        TO_DataSourceTextFile ds = (TO_DataSourceTextFile) _ds;

        // A table "traffic" loads into trafficobjects_tables.traffic_TMP, which must already exist
        // for the truncate to succeed.
        String temporaryTableName = _table.getTableName() + "_TMP";
        TO_TableDAO tempTableDAO = TO_TableDAOFactory.getTableDAO();
        // clean temporary table
        try {
            // Emptied and committed first so rows of an earlier run never mix in; on failure the
            // DAO is closed before rethrowing.
            tempTableDAO.truncateTable(temporaryTableName);
            tempTableDAO.commit();
        } catch (Exception ex) {
            tempTableDAO.close();
            throw new Exception("Failed to truncate temporary table for table " + _table.getTableName() + ". " + ex.getMessage(), ex);
        }
        // ====================================== end clean temporary table

        try {
            // build insert statement for the temporary table
            StringBuffer questionParams = new StringBuffer();
            // One placeholder per non-generated column, e.g. three columns give "?,?,?"; values are
            // bound by position, so the temporary table's column order must match the parser's.
            for (int i = 0; i < _table.getNumberOfColumnsExcludingGenerated(); i++) {
                questionParams.append((i > 0 ? "," : "") + "?");
            }

            PreparedStatement st = tempTableDAO.createPreparedStatement(
                    "insert into trafficobjects_tables." + temporaryTableName + " values(" + questionParams + ")");

            Calendar startSequenceTime = Calendar.getInstance();
            startSequenceTime.setTimeInMillis(_startSequence);
            // _startSequence is milliseconds since the epoch, compared with file modification times.
            // getFilePath must end with a separator, as names are appended directly.
            List<String> filenames = getRemoteFilenames(ds.getFilePath(), ds.getFileName(), startSequenceTime);

            // will "throw" an Exception if file does not exist
            for (String filename : filenames) {
                // Get the InputStream for the file
                Scanner scanner = new Scanner(ftpClient.retrieveFileStream(ds.getFilePath() + filename));

                // Scanner.close() only closes the stream.
                // ftpClient.completePendingCommand() is required to finish the transfer.
                switch (ds.getParserType()) {

                    // Any other parser type leaves the file unread; it is still closed, completed and
                    // deleted or renamed below.
                    case TABULAR:
                        getRemoteFile_Tabular_Parser(_table, scanner, st);
                        break;
                    case POSTGRESQL_LOG:
                        getRemoteFile_PgLog_Parser(_table, scanner, st);
                        break;
                }
                scanner.close();

                // A failed transfer stops the load before the file is deleted or renamed, so it stays
                // on the server.
                if (!ftpClient.completePendingCommand()) {
                    throw new Exception("Failed to transfer file " + filename + " from: " + ds.getIP() + ":" + ds.getFilePath());
                }

                // remove or rename processed file
                boolean retOk;
                // Delete or rename failures are only logged: the file remains and, while its timestamp
                // is not before the start sequence, is read again on a later run.
                switch (ds.getFileActionAfterProcessed()) {
                    case DELETE:
                        retOk = ftpClient.deleteFile(ds.getFilePath() + filename);
                        if (!retOk) {
                            TO_Static.getLog().add("Error deleting file " + filename + " on host " + ds.getIP() + " ."
                                    + ftpClient.getReplyString());
                        }
                        break;
                    case ADD_EXTENSION:

                        retOk = ftpClient.rename(ds.getFilePath() + filename, ds.getFilePath() + filename + ds.getFileExtensionAfterProcessed());
                        if (!retOk) {
                            TO_Static.getLog().add("Error renaming file " + filename + " on host " + ds.getIP() + " ."
                                    + ftpClient.getReplyString());
                        }
                        break;
                    default:
                        break;

                }

            }

            // Rows of all files are committed together, only after every file was transferred.
            tempTableDAO.commit();
            tempTableDAO.close();
        } catch (Exception ex) {
            // A failed parse, listing or transfer leaves no rows behind and no connection open.
            tempTableDAO.rollback();
            tempTableDAO.close();
            throw ex;
        }


        TO_DataSourceDAO dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
        try {
            // The temporary table is then read as an internal RDBMS source, sequenced by the
            // table's time column as timestamps, over the same start and end sequence.
            TO_DataSourceRDBMS dsRDBMS = TO_DataSourceRDBMS.createInternalDataSource(temporaryTableName,
                    _table.getTimeColumnName(),
                    TO_DataSource.SequenceFormat.TIMESTAMP,
                    _ds.getMaxSequenceRangeRetrieval(),
                    _ds.getSweepAmount(),
                    _ds.getTimeGranularitySecs());

            dataSourceDAO.readExternalData(_table, dsRDBMS, _startSequence, _endSequence, null, _queryHandler);
        } catch (Exception ex) {
            throw new Exception("Failed to read temporary table for table " + _table.getTableName() + ". " + ex.getMessage(), ex);
        } finally {
            // Closed whether or not the read succeeded.
            dataSourceDAO.close();
        }
    }
// =======================================================================================

    /**
     * Finds the newest file time stamp
     *
     * @param _ds
     * @return the timestamp of the newest matching file in milliseconds
     * @throws Exception 
     */
    public Long getLastRecordSequence(TO_DataSource _ds) throws Exception {

        TO_DataSourceTextFile ds = (TO_DataSourceTextFile) _ds;
        // Newest matching file's modification time in milliseconds; 0 when nothing matches.
        return getNewestFileDescriptor(ds.getFilePath(), ds.getFileName()).getTimestamp().getTimeInMillis();
    }
// =======================================================================================

    public void close() {
        try {
            // Disconnect errors are only printed, so closing never throws.
            ftpClient.disconnect();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
// =======================================================================================

    public void commit() {
    }
// =======================================================================================

    public void rollback() {
    }

    public void insertUpdateDataSource(String _tableName, TO_DataSource _dataSource) throws Exception {
    }

    public TO_DataSource getDataSource(String _tableName) throws Exception {
        // Always throws for this DAO.
        throw new Exception("FTP getDataSource");
    }

    @Override
    public void deleteDataSource(String _tableName, TO_DataSource _dataSource) throws Exception {
    }

    @Override
    public void importTextFile(TO_DataSourceTextFile ds, String _tableName, String _columnsCSV, String _sourceFilename) throws Exception {
    }

    @Override
    public void cancel() throws Exception
    {
        
    }
// =======================================================================================
}
