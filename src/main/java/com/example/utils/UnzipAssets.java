/*
 * Copies one bundled asset, in 8 KB chunks, to a file of the same name in the app's private files
 * folder.
 */
package com.example.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnzipAssets {

    /**
     * Copies the asset of that name into the app's files folder; a failure is printed, not thrown.
     */
    public static void releaseData(Context context, String name) {
        // try-with-resources closes both streams even when a read fails; an existing file of that
        // name is overwritten, and a name with a folder in it needs that folder to exist already.
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
