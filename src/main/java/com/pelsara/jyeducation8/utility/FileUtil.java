/*
 * Copies an asset packaged in the app to a file path, streaming it in 8 KB chunks.
 */
package com.pelsara.jyeducation8.utility;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void copyFileFromAssets(Context context, String assetName, String destPath) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            OutputStream out = new FileOutputStream(destPath);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 only at the end of the stream and can fill less than the buffer,
                // so only count bytes are written each time.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            // Both streams are closed even when the copy fails; an existing file at destPath is
            // overwritten.
            in.close();
        }
    }
}
