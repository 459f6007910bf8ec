/*
 * Helpers that bring font bytes into memory or onto disk. mapFontFile maps a content Uri
 * read-only, copyRawResource and copyStreamToFile write a raw resource or stream into a file, and
 * createTempFontFile reserves a new empty file in the cache directory. Failures come back as null
 * or false, not exceptions, and streams are closed through closeQuietly, which ignores close
 * errors.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class FontFileUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Maps the whole file; the mapping stays valid after the try blocks close the stream and the
     * descriptor.
     */
    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver()
                .openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(
                    descriptor.getFileDescriptor())) {
                FileChannel channel = inputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            // An IOException while opening, sizing or mapping gives null, the same result as a
            // null descriptor.
            return null;
        }
    }

    public static boolean copyRawResource(File file, Resources resources, int id) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(id);
            // The input is closed here, because copyStreamToFile leaves its input stream open.
            return copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Permits disk writes on this thread only for the copy; the outer finally restores the old
        // policy even when the copy fails.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;
            try {
                // Append mode false truncates any existing content.
                outputStream = new FileOutputStream(file, false);
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    } else {
                        // End of stream returns true; the inner finally still closes the output.
                        return true;
                    }
                }
            } catch (IOException e) {
                Log.e("TypefaceCompatUtil",
                        "Error copying resource contents to temp file: " + e.getMessage());
                // The file may be left holding a partial copy.
                return false;
            } finally {
                closeQuietly(outputStream);
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids plus a counter keep concurrent callers apart, e.g.
        // .font1234-56-0, then .font1234-56-1.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            String fileName = prefix + i;
            File file = new File(cacheDir, fileName);
            try {
                // createNewFile returns false when the name already exists, so the loop tries the
                // next index; an IOException is skipped the same way.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // ignore
            }
        }
        // Reached only after all 100 names have been taken or failed.
        return null;
    }
}
