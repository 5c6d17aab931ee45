/*
 * Stores string values as files in one cache directory, one file per key, with optional expiry
 * read from a header at the start of the stored text. A static map shares one ACache per directory
 * and process, and each ACache owns a LimitedFileCache that tracks file sizes, a file count and
 * last-access times. When a new file would break the size or count limit, the least recently
 * touched files are evicted. put removes any old file, writes the text, then admits the file;
 * getString refreshes the access time and deletes values whose header says they expired.
 */
package com.ralreren.albatross.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cache存储类
 */
public class ACache {
    /**
     * Keyed by absolute directory path plus the process-id suffix, so each process gets its own
     * instance per directory.
     */
    private static Map<String, ACache> instances = new HashMap<>();
    private LimitedFileCache diskCache;

    private ACache(File cacheDir, long maxSize, int maxCount) {
        // Creates the directory tree on first use; a directory that neither exists nor can be
        // created fails at once with an unchecked exception.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in "
                    + cacheDir.getAbsolutePath());
        }
        diskCache = new LimitedFileCache(cacheDir, maxSize, maxCount);
    }

    /**
     * 获取 缓存对象
     */
    public static ACache get(Context ctx) {
        return get(ctx, "ACache");
    }

    public static ACache get(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        // Default limits are 50,000,000 bytes of file data and, in effect, no cap on the number of
        // files.
        return get(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    /**
     * Returns the registered instance for this directory in this process, or builds and registers
     * one; the size and count arguments only take effect on the first call for a given directory.
     */
    public static ACache get(File cacheDir, long max_zise, int max_count) {
        ACache rc = instances.get(cacheDir.getAbsoluteFile() + processKey());
        if (rc == null) {
            rc = new ACache(cacheDir, max_zise, max_count);
            instances.put(cacheDir.getAbsolutePath() + processKey(), rc);
        }
        return rc;
    }

    /**
     * For example, process 1234 yields "_1234".
     */
    private static String processKey() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * 将int值存储
     */
    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * 将string值存储
     */
    public void put(String key, String value) {
        // Removing first takes the old file's size and count out of the totals, so admitFile below
        // does not count the key twice.
        diskCache.removeKey(key);
        File file = diskCache.keyToFile(key);
        BufferedWriter outstr = null;
        try {
            outstr = new BufferedWriter(new FileWriter(file), 1024);
            outstr.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outstr != null) {
                try {
                    outstr.flush();
                    outstr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is admitted and its size counted even when writing
            // failed partway.
            diskCache.admitFile(file);// this enters the file into the cache
            // limiting
        }
    }

    /**
     * 获取key对应的int值，若没有获取到，则默认返回0
     */
    public int getInt(String key) {
        // Falls back to 0 when the key is missing (getString returns null, which parseInt
        // rejects), expired, or holds non-numeric text.
        int value = 0;
        try {
            value = Integer.parseInt(getString(key));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 获取key对应的String值
     */
    public String getString(String key) {
        // touchFile refreshes the last-access time, so reading a value protects it from eviction
        // just as writing does.
        File file = diskCache.touchFile(key);
        if (file.exists()) {
            String readString = "";
            BufferedReader input = null;
            boolean expired = false;
            try {
                input = new BufferedReader(new FileReader(file));
                char[] buf = new char[1024];
                int n;
                while ((n = input.read(buf)) != -1) {
                    readString += new String(buf, 0, n);
                }
                // A live value is returned with its header stripped, while an expired one is
                // deleted only after the reader has been closed.
                if (ExpiryHelper.isExpired(readString)) {
                    expired = true;
                } else {
                    return ExpiryHelper.extractValue(readString);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (expired) {
                remove(key);
            }
        }
        // Null covers a missing file, an expired value and a read error.
        return null;
    }

    /**
     * 移除key对应的值
     */
    public boolean remove(String key) {
        return diskCache.removeKey(key);
    }

    /**
     * A stored value may start with a header: a 13-digit save time in millis,
     * '-', a lifetime in seconds, then a space before the value itself.
     */
    private static class ExpiryHelper {
        /**
         * Example: stored text "0000000001000-60 hi" gives save time 1000 ms and lifetime 60 s, so
         * it counts as expired once the clock passes 61000 ms. Text without a valid header never
         * expires.
         */
        private static boolean isExpired(String value) {
            return isExpired(value.getBytes());
        }

        private static boolean isExpired(byte[] value) {
            String[] arr = splitHeader(value);
            if (arr != null && arr.length == 2) {
                String strTime = arr[0];
                while (strTime.startsWith("0")) {
                    strTime = strTime.substring(1, strTime.length());
                }
                long storeTime = Long.valueOf(strTime);
                long receiveTime = Long.valueOf(arr[1]);
                if (System.currentTimeMillis() > (storeTime + (receiveTime * 1000l))) {
                    return true;
                }
            }
            return false;
        }

        private static String extractValue(String value) {
            if (value != null) {
                // The value starts after the first space only when the header is valid; otherwise
                // the whole text is returned unchanged.
                return hasValidHeader(value.getBytes()) ? value.substring(
                        value.indexOf(' ') + 1, value.length()) : value;
            }
            return value;
        }

        private static boolean hasValidHeader(byte[] value) {
            // A valid header needs more than 15 bytes, a '-' at index 13 and a first space after
            // index 14, which leaves room for at least one lifetime digit.
            return !(value == null || value.length <= 15)
                    && (value[13] == '-' && indexOfChar(value, ' ') > 14);
        }

        private static String[] splitHeader(byte[] value) {
            if (hasValidHeader(value)) {
                return new String[]{new String(slice(value, 0, 13)),
                        new String(slice(value, 14, indexOfChar(value, ' ')))};
            }
            return null;
        }

        /**
         * Returns the first index of token, or -1. The comparison is per byte, so it only matches
         * single-byte characters.
         */
        private static int indexOfChar(byte[] value, char token) {
            for (int i = 0; i < value.length; i++) {
                if (value[i] == token) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Copies bytes from start up to end, exclusive; if end runs past the array, the tail of
         * the result stays zero.
         */
        private static byte[] slice(byte[] value, int start, int end) {
            int len = end - start;
            if (len < 0) {
                throw new IllegalArgumentException(start + " > " + end);
            }
            byte[] result = new byte[len];
            System.arraycopy(value, start, result, 0, Math.min(
                    value.length - start, len));
            return result;
        }
    }

    /**
     * Keeps running totals of bytes and files, plus a map from each tracked file to its
     * last-access time, which drives least-recently-used eviction.
     */
    private class LimitedFileCache {
        private final Map<File, Long> fileTimes = Collections
                .synchronizedMap(new HashMap<File, Long>());
        File cacheDir;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        private final long maxSize;
        private final int maxCount;

        private LimitedFileCache(File cacheDir, long maxSize, int maxCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            indexExistingFiles();
        }

        private void indexExistingFiles() {
            // Scans the directory on a background thread so construction does not wait on disk
            // I/O; totals and access times for files already on disk appear once the scan
            // completes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        int totalSize = 0;
                        int count = 0;
                        for (File file : files) {
                            totalSize += fileSize(file);
                            count += 1;
                            fileTimes.put(file, file.lastModified());
                        }
                        LimitedFileCache.this.totalSize.set(totalSize);
                        fileCount.set(count);
                    }
                }
            }).start();
        }

        /**
         * First evicts until one more file fits under maxCount, then evicts until this file's size
         * fits under maxSize, and finally records the size and stamps the file with the current
         * time. Example: with maxCount 3 and 3 files tracked, one oldest file is removed, then the
         * count returns to 3 once this file is added.
         */
        private void admitFile(File file) {
            int currentFileCount = fileCount.get();
            while (currentFileCount + 1 > maxCount) {
                // need to push something out.
                long evictedSize = evictOldest();
                totalSize.addAndGet(-evictedSize);
                currentFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            // need to make sure we have room for this file

            long usedSize = fileSize(file);
            long currentSize = totalSize.get();

            // Each eviction returns the bytes it freed, which are subtracted before the limit is
            // tested again.
            while (currentSize + usedSize > maxSize) {
                long evictedSize = evictOldest();
                currentSize = totalSize.addAndGet(-evictedSize);
            }

            totalSize.addAndGet(usedSize);

            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimes.put(file, now);
        }

        private File touchFile(String key) {
            File f = keyToFile(key);
            if (f.exists()) {
                Long now = System.currentTimeMillis();
                f.setLastModified(now);
                // The same timestamp goes to the file on disk and to the map, so a later startup
                // scan sees the same access order.
                fileTimes.put(f, now);
            }
            return f;
        }

        private File keyToFile(String key) {
            // The file name is the key's hashCode in decimal, so keys with equal hash codes share
            // one file.
            return new File(cacheDir, key.hashCode() + "");
        }

        /**
         * Totals drop only when the file was tracked. The file is deleted either way, and the
         * return value reports whether that delete succeeded.
         */
        private boolean removeKey(String key) {
            File f = touchFile(key);
            if (fileTimes.remove(f) != null) {
                totalSize.addAndGet(-fileSize(f));
                fileCount.addAndGet(-1);
            }
            return f.delete();
        }

        private long evictOldest() {
            if (fileTimes.isEmpty()) {
                return 0;
            }

            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();

            // Iterating a synchronizedMap's entry set needs a manual lock on the map itself. The
            // scan picks the entry with the smallest access time, which is the least recently used
            // file.
            synchronized (fileTimes) {
                Map.Entry<File, Long> oldest = null;
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldest == null) {
                        oldest = entry;
                    } else {
                        Long t = entry.getValue();
                        if (t < oldest.getValue()) {
                            oldest = entry;
                        }
                    }
                }
                // The size is read before deleting, because a deleted file reports length 0. The
                // map entry is dropped only when the delete succeeds, and the size is returned
                // either way.
                long fileSize = fileSize(oldest.getKey());
                if (oldest.getKey().delete()) {
                    fileTimes.remove(oldest.getKey());
                }
                return fileSize;
            }
        }

        private long fileSize(File f) {
            return f.length();
        }

    }
}
