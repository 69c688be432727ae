package to_server;

import java.awt.EventQueue;

import to_common.TO_DataSourceDAOFactory;
import to_common.TO_DataSourceRDBMS;
import to_common.TO_Static;

public class Main {

    public static void main(String args[]) {
        // Swing components are built and shown on the event dispatch thread rather than the main
        // thread.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Get path of RUNTIME directory.
                TO_Static.setRuntimePath(Main.class);
                TO_Static.setPlatform(TO_DataSourceDAOFactory.DAOType.POSTGRESQL);
                // The port is the default for the same DAO type passed to setPlatform, so change
                // both together.
                TO_Static.setDatabasePort(TO_DataSourceRDBMS.getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType.POSTGRESQL));
                TO_Static.setDatabaseName("postgres");
                TO_Static.setCoreSchemaName("trafficobjects_core");
                TO_Static.setTablesSchemaName("trafficobjects_tables");
                TOS_MainWindow mainWindow = new TOS_MainWindow();
                mainWindow.setSize(1200, 600);
                mainWindow.setVisible(true);
            }
        });
    }
}
