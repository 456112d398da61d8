/*
 * Reads the bundled asset publickey.txt and returns its whole contents as a string.
 */
package com.branofen.redirectpackage;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublicKeyReader {

    public final static String TAG = "ObbDownloader";
    /**
     * Reads the asset through the activity's AssetManager. An open failure is only logged before
     * the stream is passed on.
     */
    public static String GetPublicKey(Activity activity)
    {
        AssetManager assetManager = activity.getAssets();
        InputStream input_stream = null;

        try {
            input_stream = assetManager.open("publickey.txt");

        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }

        String content = readTextFile(input_stream);

        return content;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. On an IOException it keeps the
     * bytes read so far, then decodes them with the platform default charset.
     */
    private static String readTextFile(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                bo.write(buffer, 0, len);
            }
            bo.close();
            is.close();
        }
        catch (IOException ex){

        }

        return bo.toString();
    }

}
