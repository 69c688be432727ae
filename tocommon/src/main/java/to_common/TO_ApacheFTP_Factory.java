/*
 * Opens an Apache Commons Net FTP session and logs in, then returns the connected client; the
 * caller owns that client and must disconnect it.
 */
package to_common;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class TO_ApacheFTP_Factory {
    public static FTPClient createConnection(
        String _serverName,
        int _port,
        String _userName,
        String _password
    )
    throws Exception {
        int reply = -1;
        FTPClient ftpClient = new FTPClient();
        
        // A port of -1 means no port was given, so the client connects on its default FTP port.
        if(_port == -1) {
            ftpClient.connect(_serverName);
        } else {
            ftpClient.connect(_serverName, _port);
        }

        ftpClient.login(_userName, _password);
        reply = ftpClient.getReplyCode();

        // Only the reply code after login is checked; any code that is not a positive completion
        // (2xx) disconnects first and then throws.
        if(!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new Exception("FTP server refused connection.");
        }

        return ftpClient;
    }
}
