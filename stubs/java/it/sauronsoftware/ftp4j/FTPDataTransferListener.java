// Stand-in for ftp4j's transfer listener (ftp4j is served by no registry): the callbacks that
// FTPClient.upload reports a transfer through.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
