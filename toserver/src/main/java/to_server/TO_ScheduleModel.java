/*
 * Provides a read-only Swing table model that shows a list of TO_TableUpdateLog entries, one per
 * row, with column names taken from TO_TableUpdateDetails.fieldNames. Cell values are built on
 * each request from the row's TM_TaskLog and its details: times become formatted text and nulls
 * become empty strings. The list is kept by reference, not copied, so the table reads whatever the
 * caller's list holds at the time.
 */
package to_server;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import to_common.TO_Static;
import to_common.TO_TableUpdateDetails;
import to_common.TO_TableUpdateLog;

import fenrora.TM_TaskLog;

/**  This is the data model for the schedule table.  */
public class TO_ScheduleModel extends AbstractTableModel  {

    /** Table update logs shown as rows. */
    List <TO_TableUpdateLog> tableUpdateLogs;
    
    /** Construct schedule table model. */
    public TO_ScheduleModel(List <TO_TableUpdateLog> _tasks){
        tableUpdateLogs = _tasks;
    }
    
    /** Override method */
    public int getColumnCount(){
        // getValueAt knows only indexes 0–10. If fieldNames has more entries, the extra columns
        // show "Invalid column".
        return TO_TableUpdateDetails.fieldNames.length;
    }
    
    /** Override method */
    public int getRowCount(){
        return tableUpdateLogs.size();
    }
    
    /** Override method */
    @Override
    public String getColumnName(int col){
        return TO_TableUpdateDetails.fieldNames[col];
    }

    /** Override method */    
    @Override
    public Class getColumnClass(int col){
        // Each column's class is taken from the row-0 value, which needs at least one row, since
        // tableUpdateLogs.get(0) fails on an empty list. Time columns report String, even when
        // empty.
        return getValueAt(0, col).getClass();
    }

    /** Override method */
    public Object getValueAt(int row, int col){
        
        // A new formatter is made on every call. Times show down to the second, with no
        // milliseconds or zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TO_TableUpdateLog tableUpdateLog = tableUpdateLogs.get(row);
        TM_TaskLog taskLog = tableUpdateLogs.get(row).taskLog;
        
        if(col == 0)
            return taskLog.jobName;
        if(col == 1)
            return taskLog.sessionId;
        if(col == 2)
            return taskLog.taskName;
        if(col == 3){
            // Returns an empty string instead of null when no time is set, so the column keeps a
            // String value in every row.
            if( taskLog.scheduledTime != null)
                return dateFormat.format( taskLog.scheduledTime);
            else 
                return new String();
        }
        if(col == 4){
            if( taskLog.startTime != null)
                return dateFormat.format( taskLog.startTime);
            else 
                return new String();
        }
        
        // The cast narrows durationSecs to int before TO_Static.secondsToString formats it.
        if(col == 5)
            return TO_Static.secondsToString((int)taskLog.durationSecs);
        if(col == 6)
            return  taskLog.status.name();
        if(col == 7){
            if( tableUpdateLog.getDetails() != null)
                return tableUpdateLog.getDetails();
            else
                return new String();
        }
        if(col == 8){
            if( taskLog.getStatusMessage() != null)
                return taskLog.getStatusMessage();
            else 
                return new String();
        }
        if(col == 9)
            return taskLog.taskId;
        if(col == 10)
            return taskLog.jobId;
        
        // Any index outside 0–10 lands here.
        return new String("Invalid column");
    }

    /** Override method */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    /** Override method - all cells are not editable */
    @Override
    public boolean isCellEditable(int row, int col){
        // The table is read-only, so the empty setValueAt is never reached through cell editing.
        return false;
    }
    
}
