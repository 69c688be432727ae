/*
 * Holds a protected Apache Commons Net FTP client, null until set.
 */
package to_common;

import org.apache.commons.net.ftp.FTPClient;

public class TO_ApacheFTP {
    protected FTPClient ftpClient = null;
}
