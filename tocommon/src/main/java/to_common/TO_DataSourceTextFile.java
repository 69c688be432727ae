/*
 * Describes a delimited or log text file that the factory serves with TO_DAO_ApacheFTP_DataSource.
 * It holds the file location, parser settings, header and data start lines, and what to do with
 * the file once processed. It also supplies single-character delimiter and quote defaults and its
 * own minute-based start calculation.
 */
package to_common;

import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import to_common.TO_DataSourceDAOFactory.DAOType;

public class TO_DataSourceTextFile extends TO_DataSource {

	public TO_DataSourceTextFile(DAOType _dataSourceType, String _ipAddress, int _port, String _user, String _pass, SequenceFormat _sequenceFormat, Long _maxSequenceRangeUpdate, Long _sweepAmount, int _timeGranularitySecs, String _fileName, String _filePath, ParserType _parserType, String _columnDelimiters, String _columnQuotes, int _dataStartLine, int _headerLine, FileActionAfterProcessed _fileActionAfterProcessed, String _fileExtensionAfterProcessed){
		super(_dataSourceType, _ipAddress, _port, _user, _pass, _sequenceFormat, _maxSequenceRangeUpdate, _sweepAmount, _timeGranularitySecs);
		this.fileName = _fileName;
		this.filePath = _filePath;
		this.parserType = _parserType;
		this.columnDelimiters = _columnDelimiters; 
		this.columnQuotes = _columnQuotes;
		this.dataStartLine = _dataStartLine;
		this.headerLine = _headerLine;
		this.fileActionAfterProcessed = _fileActionAfterProcessed;
		this.fileExtensionAfterProcessed = _fileExtensionAfterProcessed; 	
	}
	
	public String getFileName(){return fileName;}
	public void setFileName(String _fileName){this.fileName = _fileName;}
	public String getFilePath(){return filePath;}
	public void setFilePath(String _filePath){this.filePath = _filePath;}
	public ParserType getParserType(){return parserType;};
	public void setParserType(ParserType _parserType){parserType = _parserType;};
	public int getDataStartLine(){return dataStartLine;};
	public void setDataStartLine(int _line){dataStartLine = _line;};
	public int getHeaderLine(){return headerLine;};
	public void setHeaderLine(int _line){headerLine = _line;};
	public String getColumnDelimiters(){return columnDelimiters;}
	/**
	 * columnDelimiters is compiled as a regular expression, so an invalid pattern throws
	 * PatternSyntaxException. A pattern matching a single space returns a space, and one matching
	 * a tab returns a tab. Otherwise the first character is returned, and an empty string gives a
	 * comma. For example, "\\s" gives a space and ";" gives ';'.
	 */
	public char getOneColumnDelimiter(){
		Pattern p = Pattern.compile(columnDelimiters);
		if (p.matcher(" ").matches())
			return ' ';		
		if (p.matcher("\t").matches())
			return '\t';			
		if (columnDelimiters.length() > 0)
			return columnDelimiters.charAt(0);
		else
			return ',';		
	}
	public void setColumnDelimiters(String _delimiters){this.columnDelimiters = _delimiters;}
	public String getColumnQuotes(){return columnQuotes;}
	/**
	 * Returns the first quote character, or a double quote when columnQuotes is empty.
	 */
	public char getOneColumnQuote(){
		if (columnQuotes.length() > 0)
			return columnQuotes.charAt(0);
		else
			return '"';
	}
	public void setColumnQuotes(String _columnQuotes){this.columnQuotes = _columnQuotes;}
	public FileActionAfterProcessed getFileActionAfterProcessed() {return fileActionAfterProcessed;}
	public void setFileActionAfterProcessed(FileActionAfterProcessed _action) {fileActionAfterProcessed = _action;}
	public String getFileExtensionAfterProcessed() {return fileExtensionAfterProcessed;}
	public void setFileExtensionAfterProcessed(String _extension) {fileExtensionAfterProcessed = _extension;}
	
	
	/**
	 * This overload takes the previous end and does not override the no-argument base method. The
	 * sweep is treated as minutes: 5 gives 300,000 ms, so a previous end of 1,000,000 yields
	 * 700,000. A null previous end counts back from the current time. No granularity truncation is
	 * applied.
	 */
	public Long calculateNextStartSequence(Long _prevEndSequence) {
		long sweepMillis = this.getSweepAmount()*60l*1000l;
		Long nextStartSequence;
		if (_prevEndSequence != null)
			nextStartSequence = _prevEndSequence - sweepMillis;
		else{
			GregorianCalendar cal = new GregorianCalendar();
			nextStartSequence =	cal.getTime().getTime();
			nextStartSequence = nextStartSequence - sweepMillis;		
		}
		return nextStartSequence;
	}
	
	public static enum ParserType{TABULAR, POSTGRESQL_LOG};
	public static enum FileActionAfterProcessed{DELETE, LEAVE, ADD_EXTENSION};
	
	
	/**
	 * These fields have package access, so other to_common classes can read them directly.
	 */
	String fileName;
	String filePath;
	ParserType parserType;
	String columnDelimiters;
	String columnQuotes;
	int dataStartLine;
	int headerLine;
	TO_DataSourceTextFile.FileActionAfterProcessed fileActionAfterProcessed;
	String fileExtensionAfterProcessed;
}
