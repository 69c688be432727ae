/*
 * A Swing dialog for defining a new chart or editing a given one. The first constructor sets
 * defaults (granularity 60, timespan 4 hours) and the second fills the controls from the chart.
 * The measure rows live in a TO_SeriesMeasureModel: Add appends a row for each selected series
 * with its table's first measure, and Remove deletes the selected row. Table cells are edited by
 * column class (a colour chooser, a function list, groups 1 to 10), while the Measure column gets
 * a list built for its row. The caller adds OK and Cancel listeners, reads the choices through the
 * getters, and calls close.
 */
package to_client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;

import to_common.TO_Column;
import to_common.TO_JTable;
import to_common.TO_Static;
import to_common.TO_TimeGranularity;

/**
 * Dialog defining a new chart, or the chart given: its name, its series and for each the measure,
 * function, colour, group and visibility, its granularity, percentage display, history overlay
 * and timespan. The caller listens to its OK and Cancel buttons.
 */
public class TO_ChartFilterWindow extends JDialog
{
    /**
     * Null when creating a chart; getChart returns it so the caller can tell create from edit.
     */
    private TO_Chart chart = null;
    /**
     * Built in initComponents; the measure getters read the rows from here.
     */
    private TO_SeriesMeasureModel seriesMeasureModel;

    /**
     * Picks a colour with a colour chooser.
     */
    private class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
    {
        /**
         * The button is the editor component; clicking it opens the colour chooser.
         */
        private JButton button = new JButton();
        /**
         * Set from the cell in getTableCellEditorComponent and kept when the chooser is cancelled.
         */
        private Color color;

        ColorEditor()
        {
            button.setBorderPainted(false);
            button.addActionListener(this);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Cancel returns null and keeps the old colour; editing is stopped either way, so the
            // cell gets a value back.
            Color chosenColor = JColorChooser.showDialog(button, "Series color", color);
            if (chosenColor != null)
                color = chosenColor;
            fireEditingStopped();
        }

        public Object getCellEditorValue()
        {
            return color;
        }

        public Component getTableCellEditorComponent(JTable _table, Object _value, boolean _isSelected, int _row, int _column)
        {
            // The cast requires the Color column to hold Color values.
            color = (Color) _value;
            button.setBackground(color);
            return button;
        }
    }

    public TO_ChartFilterWindow(Frame _parent, boolean _modal)
    {
        super(_parent, _modal);
        // A new chart starts with no measure rows.
        initComponents(new Vector<TO_SeriesMeasure>());
        setTitle("Create chart");
        // The item is selected only if the list holds one equal to granularity 60; otherwise the
        // selection stays as it was.
        timeGranularityComboBox.setSelectedItem(new TO_TimeGranularity(60));
        // 4 * 60 * 60 * 1000 = 14,400,000 ms, i.e. 4 hours; the history overlay keeps its spinner
        // default of 0.
        setTimeQuantity(timespanSpinner, timespanUnitComboBox, 4 * 60 * 60 * 1000L);
        setLocationRelativeTo(_parent);
    }

    public TO_ChartFilterWindow(Frame _parent, boolean _modal, TO_Chart _chart)
    {
        super(_parent, _modal);
        chart = _chart;
        initComponents(_chart.getSeriesMeasures());
        setTitle("Edit chart");
        chartNameTextField.setText(_chart.getChartName());
        timeGranularityComboBox.setSelectedItem(_chart.getTimeGranularity());
        percentageCheckBox.setSelected(_chart.getShowAsPercentage());
        setTimeQuantity(historyOverlaySpinner, historyOverlayUnitComboBox, _chart.getDefaultHistoryOverlayMillis());
        setTimeQuantity(timespanSpinner, timespanUnitComboBox, _chart.getDefaultTimespanMillis());
        setLocationRelativeTo(_parent);
    }

    private static void setTimeQuantity(JSpinner _quantitySpinner, JComboBox _unitComboBox, long _millis)
    {
        // TO_Static picks the unit for the millis, and the quantity is set as an int to match the
        // spinner's integer model.
        TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(_millis);
        _unitComboBox.setSelectedItem(timeUnit);
        _quantitySpinner.setValue(TO_Static.getTimeUnitQty(_millis, timeUnit).intValue());
    }

    private static long getTimeQuantityMillis(JSpinner _quantitySpinner, JComboBox _unitComboBox)
    {
        // Reverses setTimeQuantity; the spinner's models are built from ints, so their value is an
        // Integer.
        return TO_Static.convertTimeUnitToMillis((TO_Static.TimeUnitEnum) _unitComboBox.getSelectedItem(), (Integer) _quantitySpinner.getValue());
    }

    public void setOkEventListener(ActionListener _listener)
    {
        // Adds a listener rather than replacing one, so calling this twice runs both.
        okButton.addActionListener(_listener);
    }

    public void setCancelEventListener(ActionListener _listener)
    {
        cancelButton.addActionListener(_listener);
    }

    /**
     * The chart being edited; null for a new chart.
     */
    public TO_Chart getChart()
    {
        return chart;
    }

    public String getChartName()
    {
        return chartNameTextField.getText();
    }

    /**
     * The series of the measure rows, each once.
     */
    public Collection<TO_SeriesDesc> getSeriesDescs()
    {
        // Each series is kept once, in order of first appearance: rows A/speed, B/count, A/count
        // give [A, B].
        LinkedHashSet<TO_SeriesDesc> seriesDescs = new LinkedHashSet<TO_SeriesDesc>();
        for (TO_SeriesMeasure seriesMeasure : seriesMeasureModel.getSeriesMeasures())
            seriesDescs.add(seriesMeasure.getSeriesDesc());
        return new Vector<TO_SeriesDesc>(seriesDescs);
    }

    public Collection<TO_SeriesMeasure> getChartSeriesMeasures()
    {
        return seriesMeasureModel.getSeriesMeasures();
    }

    public TO_TimeGranularity getTimeGranularity()
    {
        return (TO_TimeGranularity) timeGranularityComboBox.getSelectedItem();
    }

    public boolean showAsPercentage()
    {
        return percentageCheckBox.isSelected();
    }

    public long getHistoryOverlayMillis()
    {
        return getTimeQuantityMillis(historyOverlaySpinner, historyOverlayUnitComboBox);
    }

    public long getTimespan()
    {
        return getTimeQuantityMillis(timespanSpinner, timespanUnitComboBox);
    }

    public void close()
    {
        // Stopping an edit in progress commits its value to the model before the dialog goes away.
        if (seriesMeasuresTable.isEditing())
            seriesMeasuresTable.getCellEditor().stopCellEditing();
        setVisible(false);
        dispose();
    }

    private void addButtonActionPerformed(ActionEvent evt)
    {
        // Each selected series adds a row with the first measure of its table; get(0) throws if
        // that table has no measures, and adding the same series again adds another row.
        for (TO_SeriesDesc seriesDesc : seriesList.getSelectedValuesList())
            seriesMeasureModel.addRow(seriesDesc, seriesDesc.getTable().getMeasures().get(0));
    }

    private void removeButtonActionPerformed(ActionEvent evt)
    {
        int row = seriesMeasuresTable.getSelectedRow();
        // -1 means no row is selected.
        if (row < 0)
            return;
        // Cancelling first keeps an open editor from writing into a row that is about to be
        // removed.
        if (seriesMeasuresTable.isEditing())
            seriesMeasuresTable.getCellEditor().cancelCellEditing();
        seriesMeasureModel.deleteRow(row);
    }

    private static JPanel labeled(String _label, Component... _components)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(_label));
        for (Component component : _components)
            panel.add(component);
        return panel;
    }

    private void initComponents(Collection<TO_SeriesMeasure> _seriesMeasures)
    {
        chartNameTextField = new JTextField(30);
        seriesList = new JList<TO_SeriesDesc>(new Vector<TO_SeriesDesc>(TO_SeriesDesc.getGlobalSeriesDescs()));
        seriesMeasureModel = new TO_SeriesMeasureModel(_seriesMeasures);
        // The Measure cell offers the measures of that row's table.
        seriesMeasuresTable = new TO_JTable() {
            @Override
            public TableCellEditor getCellEditor(int _row, int _column) {
                if (getColumnName(_column).compareTo("Measure") == 0)
                    return new DefaultCellEditor(new JComboBox(seriesMeasureModel.getSeriesMeasure(_row).getSeriesDesc().getTable().getMeasures()));
                return getCellEditorFromSuper(_row, _column);
            }
        };
        timeGranularityComboBox = new JComboBox(TO_TimeGranularity.granularityList);
        percentageCheckBox = new JCheckBox("Show as percentage");
        // The overlay may be 0, but the timespan is 1 to 10000 units, so it can never be zero.
        historyOverlaySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
        historyOverlayUnitComboBox = new JComboBox(TO_Static.TimeUnitEnum.values());
        timespanSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
        timespanUnitComboBox = new JComboBox(TO_Static.TimeUnitEnum.values());
        okButton = new JButton("OK");
        cancelButton = new JButton("Cancel");

        getContentPane().add(labeled("Chart name", chartNameTextField), BorderLayout.NORTH);

        JPanel seriesPanel = new JPanel(new BorderLayout());
        seriesPanel.setBorder(BorderFactory.createTitledBorder("Series"));
        seriesPanel.add(new JScrollPane(seriesList), BorderLayout.CENTER);
        JButton addButton = new JButton("Add >");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        JButton removeButton = new JButton("< Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        JPanel seriesButtonPanel = new JPanel(new FlowLayout());
        seriesButtonPanel.add(addButton);
        seriesButtonPanel.add(removeButton);
        seriesPanel.add(seriesButtonPanel, BorderLayout.SOUTH);
        getContentPane().add(seriesPanel, BorderLayout.WEST);

        // Editors are chosen by column class: Color cells use the chooser, MeasureFunction cells
        // its values, and Integer cells (the group) a list from 1 to 10.
        seriesMeasuresTable.setModel(seriesMeasureModel);
        seriesMeasuresTable.setDefaultRenderer(Color.class, new TO_Static.ColorRenderer(true));
        seriesMeasuresTable.setDefaultEditor(Color.class, new ColorEditor());
        seriesMeasuresTable.setDefaultEditor(TO_Column.MeasureFunction.class, new DefaultCellEditor(new JComboBox(TO_Column.MeasureFunction.values())));
        seriesMeasuresTable.setDefaultEditor(Integer.class, new DefaultCellEditor(new JComboBox(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 })));
        seriesMeasuresTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
        JScrollPane measuresScrollPane = new JScrollPane(seriesMeasuresTable);
        measuresScrollPane.setBorder(BorderFactory.createTitledBorder("Series measures"));
        getContentPane().add(measuresScrollPane, BorderLayout.CENTER);

        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.PAGE_AXIS));
        settingsPanel.add(labeled("Granularity", timeGranularityComboBox, percentageCheckBox));
        settingsPanel.add(labeled("History overlay", historyOverlaySpinner, historyOverlayUnitComboBox));
        settingsPanel.add(labeled("Timespan", timespanSpinner, timespanUnitComboBox));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        settingsPanel.add(buttonPanel);
        getContentPane().add(settingsPanel, BorderLayout.SOUTH);
        // Sizes the dialog to its contents before the constructors place it.
        pack();
    }

    // Variables declaration
    private JButton cancelButton;
    /**
     * Assigned only in initComponents, which both constructors call before touching any of them.
     */
    private JTextField chartNameTextField;
    private JSpinner historyOverlaySpinner;
    private JComboBox historyOverlayUnitComboBox;
    private JButton okButton;
    private JCheckBox percentageCheckBox;
    private JList<TO_SeriesDesc> seriesList;
    private TO_JTable seriesMeasuresTable;
    private JComboBox timeGranularityComboBox;
    private JSpinner timespanSpinner;
    private JComboBox timespanUnitComboBox;
    // End of variables declaration
}
