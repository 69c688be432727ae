/*
 * A base for classes that hold one JDBC connection plus the statement currently running on it, so
 * that the statement can be cancelled through this object. close, commit and rollback each check
 * isClosed first, and a null connection counts as closed, so these calls do nothing before a
 * connection is set or after close.
 */
package to_common;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class TO_Conn {
    protected Connection conn = null;
    protected Statement runningStatement = null;

    /**
     * Does nothing when no statement is recorded; subclasses must assign runningStatement for
     * cancel to reach it.
     */
    public void cancel() throws Exception {
        if( runningStatement != null ) {
            runningStatement.cancel();
        }
    }
        
    public final boolean isClosed() {
        try {
            if( conn == null || conn.isClosed() ) {
                return true;
            } else {
                return false;
            }
        } catch( SQLException ex ) {
            // If the driver throws while checking, the error is printed and false is returned.
            System.out.println( ex );
        }
        return false;
    }
    
    public final void close() {
        if( !isClosed() ) {
            try {
                if( conn != null ) {
                    conn.close();
                }
            } catch( SQLException ex ) {
                System.out.println( ex );   
            } finally {
                // The finally block clears the field even when close fails, so later calls see the
                // connection as closed.
                conn = null;
            }
        }
    }
    
    /**
     * On a closed connection commit and rollback do nothing. A failed commit is printed and
     * thrown, as its changes are lost; rollback errors are only printed.
     */
    public final void commit() throws SQLException {
        if( !isClosed() ) {
            try {
                conn.commit();
            } catch( SQLException ex ) {
                System.out.println( ex );
                throw ex;
            }
        }
    }
    
    public final void rollback() {
        if( !isClosed() ) {
            try {
                conn.rollback();
            } catch( SQLException ex ) {
                System.out.println( ex );
            }
        }
    }
}
