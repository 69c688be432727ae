/*
 * Adds a method that calls JTable's getCellEditor(row, column) through super, bypassing any
 * override in further subclasses.
 */
package to_common;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TO_JTable extends JTable{
	
	public TableCellEditor getCellEditorFromSuper(int row, int column){
		return super.getCellEditor(row, column);
	}

}
