/*
 * Asks the system media scanner to index one file by path and MIME type.
 */
package com.rentezo.vps.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private String filePath;
    private String mimeType;
    private MediaScannerConnection connection;

    /**
     * Only creates the connection; nothing is scanned until connect() is called.
     */
    public MediaScanner(Context context, String path, String type) {
        filePath = path;
        mimeType = type;
        connection = new MediaScannerConnection(context, this);
    }

    public MediaScannerConnection getConnection() {
        return connection;
    }

    public void connect()  {
        connection.connect();
    }

    /**
     * Called once the service is bound; the scan of the stored path and MIME type starts here.
     */
    public void onMediaScannerConnected() {
        connection.scanFile(filePath, mimeType);
    }

    /**
     * Disconnecting when the scan ends releases the service binding.
     */
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
