// Stand-in for the Reservoir disk cache, which no registry here serves: each value is a Gson JSON file in the app's
// cache folder, kept under the size given (oldest files go first); work runs on a background thread and the
// callbacks on the main thread.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Offers only init, putAsync and getAsync over JSON files in the app's cache folder, unlike the
 * library, which also has blocking put and get, contains, delete and clear.
 */
public class Reservoir {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Reservoir");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static volatile File sDir;
    private static volatile long sMaxSize;

    public static void init(Context context, long maxSize) throws IOException {
        File dir = new File(context.getCacheDir(), "reservoir");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        sDir = dir;
        sMaxSize = maxSize;
    }

    public static void putAsync(final String key, final Object object, final ReservoirPutCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] json = GSON.toJson(object).getBytes(UTF_8);
                    if (json.length > sMaxSize) {
                        throw new IOException("Object size greater than cache size");
                    }
                    File file = file(key);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(json);
                    } finally {
                        out.close();
                    }
                    trim(file);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    public static <T> void getAsync(final String key, final Type typeOfT, final ReservoirGetCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = file(key);
                    byte[] json = new byte[(int) file.length()];
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    try {
                        in.readFully(json);
                    } finally {
                        in.close();
                    }
                    file.setLastModified(System.currentTimeMillis());
                    final T value = GSON.fromJson(new String(json, UTF_8), typeOfT);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(value);
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static File file(String key) throws IOException {
        return new File(sDir, URLEncoder.encode(key, "UTF-8"));
    }

    /**
     * Deletes the least recently used files, other than the one just written, while the folder is
     * over the size given.
     */
    private static void trim(File kept) {
        File[] files = sDir.listFiles();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > sMaxSize; i++) {
            if (!files[i].equals(kept)) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
