/*
 * Asks the media scanner to index a single file as a JPEG image. The constructor connects at once.
 * When the connection reports ready, the stored path is scanned, and the completion callback then
 * disconnects, so each instance handles exactly one file.
 */
package jp.elvoro.SJDAMEPRI;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.util.Log;

public class MediaFileAdder implements MediaScannerConnectionClient{
    MediaScannerConnection connection;
    String fileToBeAdd = "";
    
    public MediaFileAdder(Context appContex, String fileToBeAdd){
        connection = new MediaScannerConnection(appContex, this);
        this.fileToBeAdd = fileToBeAdd;
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        Log.v("cocos2d-x", "onMediaScannerConnected");
        connection.scanFile(fileToBeAdd, "image/jpeg");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.v("cocos2d-x", "path is added " + path);
        connection.disconnect();
    }
}
