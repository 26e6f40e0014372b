/*
 * Forwards debug, info, warning, error and verbose messages to the Android log under the tag
 * "Unity" with a "[Native] " prefix, but only after enable() has been called; until then each
 * message is dropped. Separately, startSystemLogging copies the device log stream into a file on a
 * background thread.
 */
package com.valtavik.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Log {

    /**
     * Starts false and only enable() changes it; nothing sets it back, so once turned on, logging
     * stays on for the life of the process.
     */
    private static boolean enabled;

    public static void d(String message) {
        if (enabled)
            android.util.Log.d("Unity", "[Native] " + message);
    }

    public static void e(String message) {
        if (enabled)
            android.util.Log.e("Unity", "[Native] " + message);
    }

    public static void enable() {
        enabled = true;
    }

    public static void i(String message) {
        if (enabled)
            android.util.Log.i("Unity", "[Native] " + message);
    }

    public static void startSystemLogging(final String filePath) {
        // The copy runs on its own thread because reading logcat output blocks for as long as
        // logcat keeps running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process process;
                final String[] args = new String[]{"logcat", "-v", "time"};
                try {
                    process = Runtime.getRuntime().exec(args);

                    byte[] bytes = new byte[4096];
                    InputStream inputStream = process.getInputStream();
                    FileOutputStream fileOutputStream = null;
                    try {
                        // Opened without append, so an existing file at filePath is overwritten.
                        fileOutputStream = new FileOutputStream(new File(filePath));
                        int bytesRead;
                        // Copies in 4 KB chunks until read returns -1 at end of stream.
                        while((bytesRead = inputStream.read(bytes)) >= 0) {
                            fileOutputStream.write(bytes, 0, bytesRead);
                        }
                    } catch(Exception ignored) {
                        // Copying stops silently; the file is closed and logcat ended below.
                    } finally {
                        if(fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Ends the logcat process once copying stops for any reason, so it does
                        // not keep running after the loop.
                        process.destroy();
                    }

                } catch(IOException e) {
                    // Goes through this class's own error method, so it appears only if enable()
                    // was called.
                    Log.e("Exception while opening log: " + e);
                    e.printStackTrace();
                }
            }
        }).start();
        // Logged from the calling thread right after the thread starts, so it does not show that
        // logcat actually launched.
        d("Start system log to " + filePath);
    }


    public static void v(String message) {
        if (enabled)
            android.util.Log.v("Unity", "[Native] " + message);
    }

    public static void w(String message) {
        if (enabled)
            android.util.Log.w("Unity", "[Native] " + message);
    }
}
