/*
 * Reads and writes whole files as byte arrays, either in app-private storage by file name or at
 * absolute paths; failures are caught and reported through the return value instead of being
 * thrown.
 */
package app.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileStore {
    private Context context;

    public FileStore(Context context) {
        this.context = context;
    }

    public boolean writePrivate(String fileName, byte[] data) {
        boolean success = true;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing content.
            FileOutputStream fos = this.context.openFileOutput(fileName, 0);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public byte[] readPrivate(String fileName) {
        byte[] data = null;
        try {
            FileInputStream fis = this.context.openFileInput(fileName);
            // The buffer is sized from available() before a single read; a missing file or any
            // error gives null.
            data = new byte[fis.available()];
            fis.read(data);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public boolean writeFile(String filePath, byte[] data) {
        boolean success = true;
        try {
            // Any existing file at the path is truncated; if the parent directory does not exist,
            // the write fails and false is returned.
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public byte[] readFile(String filePath) {
        byte[] data = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            data = new byte[fis.available()];
            fis.read(data);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
