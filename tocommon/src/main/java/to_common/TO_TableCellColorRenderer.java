/*
 * Table cell renderer that paints rows and status values: the row set through setSelectedRow turns
 * yellow and other selected rows light gray. Cells whose text equals RUN or STOP get green or red,
 * overriding the row color.
 */
package to_common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TO_TableCellColorRenderer extends DefaultTableCellRenderer {
	int selectedRow;

	public TO_TableCellColorRenderer() {
		selectedRow = -1;
		setOpaque(true);
	}

	public void setSelectedRow(int _selectedRow) {
		selectedRow = _selectedRow;
	}

	/**
	 * Calls super first so its selection colors and text are set, then overwrites the background
	 * with the color chosen here.
	 */
	public Component getTableCellRendererComponent(JTable _table, Object _value, boolean _isSelected, boolean _hasFocus, int _row, int _col) {
		Color color = null;

		if (_row == selectedRow) {
			color = Color.yellow;
		} else if (_isSelected) {
			color = Color.lightGray;
		}

		if (String.valueOf(_value).compareTo(TO_Table.Status.RUN.name()) == 0) {
			color = new Color(120, 255, 120);
		}

		else if (String.valueOf(_value).compareTo(TO_Table.Status.STOP.name()) == 0) {
			color = new Color(255, 120, 120);
		}

		Component comp = super.getTableCellRendererComponent(_table, _value, _isSelected, _hasFocus, _row, _col);

		setBackground(color);

		// right JUSTIFY NUMBERS
		setHorizontalAlignment(_value instanceof Integer ? JLabel.RIGHT : JLabel.LEFT);

		return comp;
	}
}
