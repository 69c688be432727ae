package to_common;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Container - class for values and methods that can be used anywhere (in client and server) without special set-up.
 * NOTE: Nothing in this classs should depend on "client" components (panels) - this will blow up on server code (due to class not found for the panels)
 */
public class TO_Static {
    /**
     * Process-wide settings stored through the setters below. Every caller in the JVM sees the
     * same values.
     */
    static TO_DataSourceDAOFactory.DAOType platform;

    /**
     * These start as non-null strings until a setter replaces them.
     */
    static String        databaseIP = new String();
    static int            databasePort;
    static String        databaseName = new String();
    static String        coreSchemaName = new String();
    static String        tablesSchemaName = new String();
    // The repository account; -Drepository.user and -Drepository.password set another one.
    static String        databaseUser = System.getProperty("repository.user", "to");
    static String        databasePassword = System.getProperty("repository.password", "to");

    static String        runtimePath = null;                // Directory where we've been run from

    static TO_Log        log = null;
    static long          lastKey = 0;

    public static final String TASKNAME_READ_DATA_SOURCE = "Read Data Source";
    public static final String TASKNAME_UPDATE_TABLE = "Update Table";

    public        static enum TimeUnitEnum    {NONE, SECOND, MINUTE, HOUR, DAY, WEEK};



    private TO_Static() {
    }

    /**
     * Utility routine - convert time in seconds to something more readable (HH:MM:SS)
     */
    public static String secondsToString (int _seconds) {
        // Counting forward from midnight of a UTC day, which has no clock change, 3725 seconds
        // gives "01:02:05". HH is the 24-hour clock, so 90000 seconds wraps to "01:00:00".
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        cal.add(Calendar.SECOND, _seconds);

        SimpleDateFormat dateFormat = new SimpleDateFormat ("HH:mm:ss");
        dateFormat.setTimeZone(cal.getTimeZone());

        return(dateFormat.format(cal.getTime()));
    }

    /**
     * 1000L comes first, so the multiplication is done in long. For example, 30 DAY gives
     * 2,592,000,000 ms, which is beyond the int range.
     */
    public static Long convertTimeUnitToMillis (TimeUnitEnum _timeUnit, int _unitQty) {
        Long millis = null;
        switch (_timeUnit) {
            case NONE        : millis = 0L;                                                                    break;
            case SECOND        : millis = 1000L * _unitQty;                                                    break;
            case MINUTE        : millis = 1000L * _unitQty * 60L;                                                break;
            case HOUR        : millis = 1000L * _unitQty * 60L * 60L;                                        break;
            case DAY        : millis = 1000L * _unitQty * 60L * 60L * 24L;                                    break;
            case WEEK        : millis = 1000L * _unitQty * 60L * 60L * 24L * 7L;                                break;
        }

        return(millis);
    }

    /**
     * Convert milliseconds to largest exactly-divisible alternative TimeUnitEnum (for display purposes)
     */
    public static TimeUnitEnum getTimeUnit (Long _millis) {
        // Tested from the largest unit down, so the first exact divisor wins: 7,200,000 ms gives
        // HOUR, not MINUTE. Any non-zero value not divisible by a minute reports SECOND.
        if (_millis == null || _millis == 0)           return(TimeUnitEnum.NONE);

        if (_millis % (7L * 24L * 60L * 60L * 1000L) == 0)    return(TimeUnitEnum.WEEK);
        if (_millis % (24L* 60L * 60L * 1000L) == 0)        return(TimeUnitEnum.DAY);
        if (_millis % (60L* 60L * 1000L) == 0)                return(TimeUnitEnum.HOUR);
        if (_millis % (60L* 1000L) == 0)                    return(TimeUnitEnum.MINUTE);

        return(TimeUnitEnum.SECOND);
    }

    /**
     * Integer division truncates. Paired with getTimeUnit it returns an exact count, for example
     * 7,200,000 ms in HOUR gives 2.
     */
    public static Long getTimeUnitQty (Long _millis, TimeUnitEnum _unit) {
        switch (_unit) {
            case NONE        : return(0L);
            case SECOND        : return(_millis / 1000L);
            case MINUTE        : return(_millis / (60L* 1000L));
            case HOUR        : return(_millis / (60L* 60L * 1000L));
            case DAY        : return(_millis / (24L* 60L * 60L * 1000L));
            case WEEK        : return(_millis / (7L * 24L* 60L * 60L * 1000L));
            default            : return(_millis);
        }
    }


    public static String getTrafficObjectsNameAndVersion() {
        return(getTrafficObjectsName() + " " + getTrafficObjectsVersion());
    }

    public static String getTrafficObjectsClientNameAndVersion() {
        return(getTrafficObjectsName() + " Client " + getTrafficObjectsVersion());
    }

    public static String getTrafficObjectsServerNameAndVersion() {
        return(getTrafficObjectsName() + " Server " + getTrafficObjectsVersion());
    }

    public static String getTrafficObjectsName() {
        return("TrafficObjects");
    }

    public static String getTrafficObjectsVersion() {
        return("1.1.3 RC2");
    }

    public static void setLog (TO_Log _log) {
        log = _log;
    }
    public static TO_Log getLog() {
        return(log);
    }

    public static void setRuntimePath (Class _class) {
        URL myURL = _class.getProtectionDomain().getCodeSource().getLocation();
        // The URL path encodes spaces as %20, and that is the only escape decoded here.
        String directory = myURL.getPath().replaceAll("%20", " ");

        // Drops the last path segment, which is the jar name or the empty part after a trailing
        // slash, leaving the containing directory.
        directory = directory.substring(0, directory.lastIndexOf("/"));            // Take just path component (up to final "/")

        runtimePath = directory;
    }
    public static String getRuntimePath() {
        return(runtimePath);
    }

    public static void setPlatform(TO_DataSourceDAOFactory.DAOType _platform) {
        platform = _platform;
    }

    public static TO_DataSourceDAOFactory.DAOType getPlatform() {
        return platform;
    }

    public static void setDatabaseIP(String _databaseIP) {
        databaseIP = _databaseIP;
    }

    public static String getDatabaseIP() {
        return databaseIP;
    }

    public static void setDatabasePort(int _port) {
        databasePort = _port;
    }

    public static int getDatabasePort() {
        return databasePort;
    }

    public static void setDatabaseName(String _databaseName) {
        databaseName = _databaseName;
    }

    public static String getDatabaseName() {
        return databaseName;
    }

    public static void setCoreSchemaName(String _coreSchemaName) {
        coreSchemaName = _coreSchemaName;
    }

    public static String getCoreSchemaName() {
        return coreSchemaName;
    }

    public static void setTablesSchemaName(String _tablesSchemaName) {
        tablesSchemaName = _tablesSchemaName;
    }

    public static String getTablesSchemaName() {
        return tablesSchemaName;
    }

    public static String getDatabaseUser() {
        return databaseUser;
    }

    public static String getDatabasePassword() {
        return databasePassword;
    }

    
    // Display Color within JTable cell
    public static class ColorRenderer extends JLabel implements TableCellRenderer {
        public ColorRenderer(boolean isBordered) {
            setOpaque(true);        // MUST do this for background to show up.
        }

        public Component getTableCellRendererComponent(JTable _table, Object _color, boolean _isSelected, boolean _hasFocus, int _row, int _column) {
            // Cells in a column using this renderer must hold Color values, or the cast throws.
            setBackground((Color)_color);
            return(this);
        }
    }


    /**
     * Set width of all columns in a table such that they can fit their header and data. Assume all columns in JTable were Left aligned.
     */
    public static void packColumns(JTable _table) {

        for (int iCol = 0; iCol < _table.getColumnCount(); iCol++) {
            TableColumn col = _table.getColumnModel().getColumn(iCol);

            int width = 0;

            // Determine header width
            TableCellRenderer renderer = col.getHeaderRenderer();
            if (renderer == null) {
                // Columns without their own header renderer are measured with the table header's
                // default renderer.
                renderer = _table.getTableHeader().getDefaultRenderer();
            }
            Component comp = renderer.getTableCellRendererComponent(_table, col.getHeaderValue(), false, false, 0, 0);
            width = comp.getPreferredSize().width;

            // Determine max cell column width (assume data and header left-alignment)
            for (int r = 0; r < _table.getRowCount(); r++) {
                renderer = _table.getCellRenderer(r, iCol);
                comp = renderer.getTableCellRendererComponent(_table, _table.getValueAt(r, iCol), false, false, r, iCol);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            width += 4;            // Small margin

            col.setPreferredWidth(width);
        }
    }


    /**
     * Used for each new database entity to be entered - gives unique keyID to each.
     * Sleep makes sure no two threads give back same key value.
     */
    public static synchronized long createKey() {
        // Keys are the millisecond clock. The synchronized sleep keeps consecutive calls in this
        // JVM at least 100 ms apart, so each call reads a later clock value. An interrupt is
        // logged and kept for the caller, and the key still follows the previous one.
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            Logger.getLogger(TO_Static.class.getName()).log(Level.SEVERE, null, ex);
            Thread.currentThread().interrupt();
        }

        long newKey = Math.max(System.currentTimeMillis(), lastKey + 1);
        lastKey = newKey;
        return(newKey);
    }

}
