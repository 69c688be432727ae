/*
 * Swing table model listing TO_Table definitions, one row per table, with columns in the order of
 * TO_Table.fieldNames. It copies the incoming collection into its own Vector, but the TO_Table
 * objects are shared, so edits made through setValueAt change those same objects. Cells are
 * editable only on the row set through setSelectedRow.
 */
package to_common;

import java.util.Collection;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class TO_TableModel extends AbstractTableModel {
	private Vector<TO_Table> tables = null;
	private int selectedRow = -1;

	public TO_TableModel(Collection<TO_Table> _table) {
		// Shallow copy: adding or removing rows here leaves the caller's collection unchanged.
		tables = new Vector<TO_Table>(_table);
	}

	public Collection<TO_Table> getTables() {
		return tables;
	}

	public void setSelectedRow(int _selectedRow) {
		selectedRow = _selectedRow;
	}

	public int getColumnCount() {
		return TO_Table.fieldNames.values().length;
	}

	public int getRowCount() {
		return tables.size();
	}

	public String getColumnName(int col) {
		return TO_Table.fieldNames.values()[col].name();
	}

	/**
	 * Takes the class from the value in row 0, so it needs at least one row.
	 */
	public Class getColumnClass(int col) {
		return getValueAt(0, col).getClass();
	}

	public TO_Table getTableAtRow(int i) {
		return tables.get(i);
	}

	/**
	 * Case numbers follow the fieldNames order, e.g. col 5 is Table and col 8 is Time_granul, read
	 * from the data source's granularity in seconds.
	 */
	public Object getValueAt(int row, int col) {
		TO_Table table = tables.get(row);
		TO_DataSource ds = table.getDataSource();
		switch (col) {
		case 0:
			return tables.get(row).getDataSource().getDataSourceType();
		case 1:
			return ds.getIP();
		case 2:
			return Integer.valueOf(ds.getPort());
		case 3:
			return ds.getUser();
		case 4:
			return ds.getPassword();
		case 5:
			return table.getTableName();
		case 6:
			return table.getTimeColumnName();
		case 7: // when time zone column not specified, return empty
						// instead of null
			String timezoneColumnName = table.getTimezoneColumnName();
			if (timezoneColumnName != null)
				return timezoneColumnName;
			else
				return new String();
		case 8:
			return Integer.valueOf(table.getDataSource().getTimeGranularitySecs());
		case 9:
			return Integer.valueOf(table.getUpdateIntervalMins());
		case 10:
			return table.getStatus();
		case 11:
			return Integer.valueOf(table.getRetentionDays());
		}
		return new String("Undefined");
	}

	/**
	 * Each value must have the type getValueAt returns for that column, since it is cast without a
	 * check; columns 5 and 8 have no case, so only the update event fires.
	 */
	public void setValueAt(Object value, int row, int col) {
		TO_Table table = tables.get(row);
		TO_DataSource ds = tables.get(row).getDataSource();
		switch (col) {
		case 0:
			ds.setDataSourceType((TO_DataSourceDAOFactory.DAOType) value);
			break;
		case 1:
			ds.setIP((String) value);
			break;
		case 2:
			ds.setPort(((Integer) value).intValue());
			break;
		case 3:
			ds.setUser((String) value);
			break;
		case 4:
			ds.setPassword((String) value);
			break;
		case 6:
			table.setTimeColumnName((String) value);
			break;
		case 7:
			table.setTimezoneColumnName((String) value);
			break;
		case 9:
			table.setUpdateIntervalMins(((Integer) value).intValue());
			break;
		case 10:
			table.setStatus((TO_Table.Status) value);
			break;
		case 11:
			table.setRetentionDays(((Integer) value).intValue());
		}
		fireTableCellUpdated(row, col);
	}

	/**
	 * Besides the row check, the table name, time column, timezone column and time granularity are
	 * never editable.
	 */
	public boolean isCellEditable(int row, int col) {
		if (row != selectedRow) {
			return false;
		}
		switch (TO_Table.fieldNames.values()[col]) {
		case Data_source:
			return true;
		case IP_address:
			return true;
		case Port:
			return true;
		case User:
			return true;
		case Password:
			return true;
		case Update_interval_mins:
			return true;
		case Status:
			return true;
		case Retention_days:
			return true;
		default:
			return false;
		}
	}
}
