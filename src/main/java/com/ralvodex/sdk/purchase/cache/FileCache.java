/*
 * Keeps string values as files in one directory, one file per key, and bounds that directory by
 * total bytes and file count by deleting the least recently accessed file. The static factories
 * return one FileCache per directory and process. Each instance owns a FileStore that tracks
 * sizes, a count and access times for eviction. put writes the value and then records the file,
 * which may evict others first. getString reads the value back and refreshes its access time; if
 * the content starts with an expiry header whose time has passed, it deletes the file and returns
 * null. ExpiryHelper parses that header.
 */
package com.ralvodex.sdk.purchase.cache;

import android.content.Context;
import android.util.Log;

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

public class FileCache {
    /**
     * Keyed by absolute directory path plus the process suffix; entries are never removed, so an
     * instance lives for the rest of the process.
     */
    private static Map<String, FileCache> mInstanceMap = new HashMap<>();

    private FileStore fileStore;

    private FileCache(File cacheDir, long maxSize, int maxCount) {
        // Throws when the directory neither exists nor can be created, before any FileStore state
        // is built.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        fileStore = new FileStore(cacheDir, maxSize, maxCount);
    }

    /**
     * 默认缓存路径
     */
    public static FileCache forContext(Context ctx) {
        return forContextNamed(ctx, "ACache");
    }

    public static FileCache forContextNamed(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        // 1000 * 1000 * 50 = 50,000,000 bytes, with the file count effectively unbounded.
        long max_size = 1000 * 1000 * 50;
        int max_count = Integer.MAX_VALUE;
        return forDirectory(f, max_size, max_count);
    }

    /**
     * 使用unique path,避免多进程Acache问题
     * use unique path，avoid multiprocess ACache problem
     */
    public static synchronized FileCache forDirectory(File cacheDir, long max_size, int max_count) {
        // The method is synchronized, so concurrent callers for the same directory share one
        // instance instead of getting two stores that count the same files.
        FileCache result = mInstanceMap.get(cacheDir.getAbsoluteFile() + getProcessSuffix());
        if (result == null) {
            result = new FileCache(cacheDir, max_size, max_count);
            mInstanceMap.put(cacheDir.getAbsolutePath() + getProcessSuffix(), result);
        }
        return result;
    }

    // 多进程后缀
    private static String getProcessSuffix() {
        // The pid makes the same directory yield a different instance in each process.
        return "_" + android.os.Process.myPid();
    }

    public String getString(String key) {
        File file = fileStore.fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // Only an existing file gets an access time, so a miss leaves no entry for eviction.
        fileStore.touchFile(key);
        boolean removeFile = false;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int n;
            // The file is read in raw chunks, so line terminators in a stored value are kept.
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            String FileContentString = sb.toString();
            // 过期则删除文件，否则去掉过期头标记
            String FileContentProcess = "";
            // Content without a well-formed header is never stale and comes back unchanged from
            // stripHeader.
            if (ExpiryHelper.isStale(FileContentString)) {
                removeFile = true;
                return null;
            }
            FileContentProcess = ExpiryHelper.stripHeader(FileContentString);
            return FileContentProcess;
        } catch (IOException e) {
            Log.e("", "getString", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The stale file is removed only after the reader is closed; remove goes through
            // deleteKey, which also lowers the size and count totals.
            if (removeFile) {
                remove(key);
            }
        }
    }

    public void put(String key, String value) {
        File file = fileStore.fileFor(key);
        // Deleting the old file first takes its size and count out of the totals, so recordFile
        // counts the new file once; FileWriter then creates the file afresh.
        fileStore.deleteKey(key);
        BufferedWriter out = null;
        boolean written = false;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // Flushing here lets a buffered write error reach the catch below and clear
                    // written.
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                written = false;
                Log.e("", "put", e);
            }
            // Only a completely written file is recorded; a failed write leaves no file behind.
            if (written) {
                fileStore.recordFile(file);
            } else {
                file.delete();
            }
        }
    }


    public void remove(String key) {
        fileStore.deleteKey(key);
    }

    /**
     * The header is 13 digits of creation time in milliseconds, a '-', the lifetime in seconds as
     * digits, then one space before the value. For example, "0000000001000-60 abc" has '-' at
     * index 13 and the space at 16; it is stale once the clock passes 1000 + 60 * 1000 = 61000 ms,
     * and stripHeader returns "abc".
     */
    private static class ExpiryHelper {

        /**
         * byte[] 是否带有过期标记
         */
        private static boolean isWellFormed(byte[] str) {
            // Needs more than 15 bytes, digits in bytes 0 to 12, '-' at 13 and the first space
            // after 14, so the lifetime has at least one digit.
            return str != null && str.length > 15 && str[13] == '-'
                    && indexOf(str, ' ') > 14 && isDigits(str, 0, 13)
                    && isDigits(str, 14, indexOf(str, ' '));
        }

        private static boolean isDigits(byte[] str, int start, int end) {
            // An empty range returns true.
            for (int i = start; i < end; i++) {
                if (str[i] < '0' || str[i] > '9') {
                    return false;
                }
            }
            return true;
        }

        /**
         * 寻找字节数组中某字符下标
         */
        private static int indexOf(byte[] strBytes, char chr) {
            // Each byte is compared with the char, so this is meant for single-byte characters
            // such as the space.
            for (int i = 0; i < strBytes.length; i++) {
                if (strBytes[i] == chr) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 是否带有过期标记，有则去掉头标记
         */
        private static String stripHeader(String value) {
            if (value != null && isWellFormed(value.getBytes())) {
                // The String's first space is the same one the byte check found, because the
                // header before it is all ASCII digits and '-'.
                return value.substring(value.indexOf(' ') + 1, value.length());
            } else {
                return value;
            }
        }

        /**
         * 截取字节数组 [start, end) 区间
         */
        private static byte[] copyRange(byte[] input, int start, int end) {
            int len = end - start;
            if (len < 0) {
                throw new IllegalArgumentException(start + " > " + end);
            }

            byte[] output = new byte[len];
            // Copies at most what remains after start; if end passes the input, the tail of output
            // stays zero.
            System.arraycopy(input, start, output, 0, Math.min(input.length
                    - start, len));

            return output;
        }

        /**
         * 是否过期
         */
        private static boolean isExpired(byte[] data) {
            String[] createdAndExpiry = splitHeader(data);
            if (createdAndExpiry != null && createdAndExpiry.length == 2) {
                String nums = createdAndExpiry[0];
                // Turns "0000000001000" into "1000" before parsing.
                while (nums.startsWith("0")) {
                    nums = nums.substring(1, nums.length());
                }

                long timeCreated = Long.valueOf(nums);
                long expiry = Long.valueOf(createdAndExpiry[1]);

                // The lifetime is in seconds, hence the * 1000 against millisecond times; content
                // without a header is never expired.
                return System.currentTimeMillis() > timeCreated + expiry * 1000;
            }

            return false;
        }

        /**
         * getBytes 判断是否过期
         */
        static boolean isStale(String value) {
            return isExpiredString(value);
        }

        /**
         * 返回时间数组 [创建时间,过期时间]
         */
        private static String[] splitHeader(byte[] input) {
            if (isWellFormed(input)) {
                return new String[]{
                        new String(copyRange(input, 0, 13)),
                        new String(copyRange(input, 14, indexOf(input, ' ')))};
            }
            return null;

        }

        private static boolean isExpiredString(String input) {
            return isExpired(input.getBytes());
        }
    }

    /**
     * Tracks the bytes and file count of directory with atomics, and the last access time of each
     * file in a synchronized map. Eviction searches only that map, so a file absent from it is
     * never chosen.
     */
    public class FileStore {
        protected File directory;
        private final Map<File, Long> lastAccess = Collections.synchronizedMap(new HashMap<File, Long>()); //保存最后访问时间
        private final AtomicLong totalSize; //文件总大小
        private final long maxSize; //文件最大存储容量
        private final int maxCount; //存储的最大文件数量
        private final AtomicInteger fileCount; //文件数量

        private FileStore(File cacheDir, long maxSize, int maxCount) {
            this.directory = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            // The scan runs on its own thread, so the totals can read low until it finishes.
            scanDirectory();
        }

        /**
         * 子线程扫描文件，保存用户以前的使用数据信息
         */
        private void scanDirectory() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = directory.listFiles();
                    if (files == null) {
                        return;
                    }

                    int totalSize = 0;
                    int fileCount = 0;
                    for (File file : files) {
                        totalSize += sizeOf(file);
                        fileCount += 1;
                        lastAccess.put(file, file.lastModified());
                    }
                    // addAndGet rather than set, because puts and deletes made while the scan was
                    // running have already changed the counters.
                    FileStore.this.totalSize.addAndGet(totalSize);
                    FileStore.this.fileCount.addAndGet(fileCount);
                }
            }).start();
        }

        /**
         * 记录最新的写入文件到内存
         *
         * @param newFile 刚刚写入的新文件
         */
        private void recordFile(File newFile) {
            int count = fileCount.get();

            // Count eviction runs first, then size eviction. The new file is not in lastAccess
            // yet, so neither loop can pick it.
            while (count + 1 > maxCount) { //判断缓存文件数量，如果超过最大数量，移除旧文件
                long size = evictOldest();
                totalSize.addAndGet(-size);
                count = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1); //刚刚写入的新文件

            long currTotal = totalSize.get();
            // Measured after the write, so this is the stored length.
            long fileSize = sizeOf(newFile);

            while (currTotal + fileSize > maxSize) { //判断缓存文件大小
                long size = evictOldest();
                currTotal = totalSize.addAndGet(-size);
            }

            totalSize.addAndGet(fileSize); //刚刚写入的新文件
            Long lastModifiedTime = System.currentTimeMillis();
            // Setting the file's mtime as well lets scanDirectory recover this access time when a
            // new instance is built.
            newFile.setLastModified(lastModifiedTime); //将文件设置为系统当前时间
            lastAccess.put(newFile, lastModifiedTime); //保存文件操作最后修改时间
        }

        //移除最旧文件
        private long evictOldest() {
            // With nothing tracked, 0 bytes are reported and nothing is deleted.
            if (lastAccess.isEmpty()) {
                return 0;
            }

            File youngestFile = null; // 最旧文件
            Long youngestFileTime = null; // 最旧文件最后访问时间
            Set<Map.Entry<File, Long>> accessSet = lastAccess.entrySet();
            // 加同步块
            synchronized (lastAccess) {
                for (Map.Entry<File, Long> accessItem : accessSet) {
                    if (youngestFile == null) {
                        youngestFile = accessItem.getKey();
                        youngestFileTime = accessItem.getValue();
                    } else {
                        Long lastAccessTime = accessItem.getValue();
                        // Keeps the smaller time, so the result is the least recently accessed
                        // file despite the youngest names.
                        if (lastAccessTime < youngestFileTime) {
                            youngestFile = accessItem.getKey();
                            youngestFileTime = lastAccessTime;
                        }
                    }
                }
            }

            // Size is read before the delete, because length() gives 0 once the file is gone.
            long fileSize = sizeOf(youngestFile);
            if (youngestFile.delete()) {
                lastAccess.remove(youngestFile);
            }
            return fileSize;
        }

        // 通过key获取对应的文件实例
        private File fileFor(String key) {
            // The file name is the decimal hashCode of the key, so keys with equal hash codes
            // share one file.
            return new File(directory, "" + key.hashCode());

        }

        //获取文件大小
        private long sizeOf(File file) {
            return file.length();
        }

        // 获取文件实例并更新其最后访问时间
        private File touchFile(String key) {
            File touched = fileFor(key);
            Long lastModifiedTime = System.currentTimeMillis();
            // Both the mtime and the map are updated; the map drives eviction now and the mtime is
            // what a later directory scan reads.
            touched.setLastModified(lastModifiedTime);
            lastAccess.put(touched, lastModifiedTime);
            return touched;
        }

        /**
         * 传入需要删除的文件的 key
         */
        private boolean deleteKey(String key) {
            File file = fileFor(key);
            // Read before deleting. For a missing file the length is 0 and delete fails, so the
            // totals stay unchanged and only the map entry is dropped.
            long size = sizeOf(file);
            lastAccess.remove(file);
            if (!file.delete()) {
                return false;
            }
            totalSize.addAndGet(-size);
            fileCount.addAndGet(-1);
            return true;
        }
    }
}
