/*
 * Accumulates log entries in a Swing PlainDocument and notifies Observers after each append so
 * views can refresh. Exceptions are reduced to their message plus at most four stack frames. Each
 * entry is optionally prefixed with a timestamp.
 */
package to_common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

public class TO_Log extends Observable{

	public TO_Log(boolean _useTimestamp){
		this.useTimestamp = _useTimestamp;
	}
	
	public PlainDocument getDocument(){return doc;}

	public void add(Exception _ex) {	
		StringBuffer text;
		if (_ex.getMessage() != null)
			text = new StringBuffer(_ex.getMessage());
		else
			text = new StringBuffer("Exception messages is empty");
		StackTraceElement [] elements = _ex.getStackTrace();
		for (int i = 0; i < Math.min(elements.length, 4); i++)
			text.append("\n     " + elements[i].getFileName() + ">> " + elements[i].getMethodName() + "()");
		this.add(text.toString());
	}

	public void add(String _text) {		
		if (_text == null)
			_text = new String();
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
		StringBuffer timestamp = new StringBuffer();
		if (useTimestamp)
			timestamp.append("# " + dateFormat.format(new Date()) + " ");
		String newline = new String();
		// A newline is added only between entries, never before the first.
		if (doc.getLength() > 0)
			newline = new String("\n");
		// One trailing newline is dropped so that the separator added above does not leave blank
		// lines.
		if (_text.length() > 0 && _text.charAt(_text.length() - 1) == '\n')
			_text = _text.substring(0, _text.length() - 1);
		try {
			doc.insertString(doc.getLength(), newline + timestamp + _text, new SimpleAttributeSet());			
			// setChanged must precede notifyObservers, or Observable skips the notification.
			setChanged();
			this.notifyObservers();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	
	
	private boolean useTimestamp;
	private PlainDocument doc = new PlainDocument();

}
