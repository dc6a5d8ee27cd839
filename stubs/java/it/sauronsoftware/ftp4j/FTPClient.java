// Stand-in for ftp4j's FTPClient (ftp4j is served by no registry): the members the app calls,
// handed on to commons-net's FTP client.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
    private int type = TYPE_BINARY;

    /**
     * Unlike ftp4j, which applies the type at once, this value only takes effect at the next
     * login.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void connect(String host) throws IOException {
        client.connect(host);
        client.enterLocalPassiveMode();
    }

    /**
     * Refusals throw IOException here; ftp4j signals them with its own FTPException.
     */
    public void login(String username, String password) throws IOException {
        if (!client.login(username, password)) {
            throw new IOException("Login refused: " + client.getReplyString());
        }
        client.setFileType(type == TYPE_BINARY
                ? org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE
                : org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
    }

    /** Throws when the folder does not exist, as ftp4j does. */
    public void changeDirectory(String path) throws IOException {
        if (!client.changeWorkingDirectory(path)) {
            throw new IOException("No such directory: " + path);
        }
    }

    public void createDirectory(String path) throws IOException {
        if (!client.makeDirectory(path)) {
            throw new IOException("Cannot create directory: " + path);
        }
    }

    /** Stores the file under its own name in the current folder, reporting the transfer. */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        // A null listener fails here, though ftp4j accepts null and then reports nothing.
        listener.started();
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = client.storeFileStream(file.getName());
            if (out == null) {
                throw new IOException("Upload refused: " + client.getReplyString());
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                listener.transferred(length);
            }
            out.close();
            if (!client.completePendingCommand()) {
                throw new IOException("Upload failed: " + client.getReplyString());
            }
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        listener.completed();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        if (sendQuitCommand) {
            client.logout();
        }
        client.disconnect();
    }
}
