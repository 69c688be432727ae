package to_common;

import java.util.List;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Offers only a directory listing over its own FTP connection.
 */
public class TO_DAO_ApacheFTP_Series extends TO_ApacheFTP {

    /**
     * Encapsulates the opening of FTP control connection and initialization
     *
     * @param _serverName
     * @param _port
     * @param _userName
     * @param _password
     */
    public TO_DAO_ApacheFTP_Series(String _serverName, int _port, String _userName, String _password) throws Exception {
        ftpClient = TO_ApacheFTP_Factory.createConnection(_serverName, _port, _userName, _password);
        // Passive mode makes the client open the data connection that listFiles needs.
        ftpClient.enterLocalPassiveMode();
    }

    // =======================================================================================
    /**
     * Finds all directories in the _path directory
     *
     * @param _path in which find the directories
     * @return the directory names
     * @throws Exception
     */
    public List<String> getDirectories(String _path) throws Exception {
        List<String> directories = new Vector<>();

        // Null entries and anything not of DIRECTORY_TYPE, symbolic links included, are left out.
        FTPFile[] files = ftpClient.listFiles(_path);
        for (FTPFile file : files) {
            if (file != null) {

                // check if we found a folder
                if (file.getType() == FTPFile.DIRECTORY_TYPE) {
                    directories.add(file.getName());
                }
            }

        }
        return directories;
    }
    // =======================================================================================
}
