/*
 * Column of a source table that also keeps the distinct values seen for it (its list of values).
 * The values sit in a TreeSet, so they stay sorted and free of duplicates, and they must be
 * mutually comparable.
 */
package to_common;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class TO_TableColumn extends TO_Column {
	private Set<Object> dimensionLOV = new TreeSet<Object>();

	public TO_TableColumn(TO_Column _column) {
		super(_column.getName(), _column.getColumnDataType(), _column.getColumnDataSize(), _column.getColumnValueType(), _column.getFormat());
	}

	public void addValue(Object value) {
		dimensionLOV.add(value);
	}

	public void setDimensionLOV(Collection<Object> _dimensionLOV) {
		// Copies into a fresh TreeSet, so later changes to the caller's collection do not reach
		// this column.
		dimensionLOV = new TreeSet<Object>(_dimensionLOV);
	}

	public void clearLOV() {
		dimensionLOV = new TreeSet<Object>();
	}

	public Set<Object> getDimensionLOV() {
		return dimensionLOV;
	}

	/**
	 * Joins the sorted values with ":" rather than commas, e.g. {"a","b"} gives "a:b"; an empty
	 * set gives "".
	 */
	public String getDimensionLOVinCSV() {
		StringBuffer str = new StringBuffer();

		Iterator<Object> iter = dimensionLOV.iterator();
		while (iter.hasNext()) {
			Object value = iter.next();

			if (str.length() > 0) {
				str.append(":");
			}

			str.append(value);
		}

		return str.toString();
	}

	public String toString() {
		return getName();
	}

}
