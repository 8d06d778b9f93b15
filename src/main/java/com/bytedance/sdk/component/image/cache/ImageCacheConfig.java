/*
 * Holds cache limits, memory and disk flags and a directory, and keeps one process-wide DiskCache
 * in a static volatile field. initialize sets that field, and createDefault sizes new configs from
 * heap and free storage before the field is set, or from half of its limits afterwards.
 */
package com.bytedance.sdk.component.image.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.bytedance.sdk.component.image.DiskCache;

import java.io.File;

public class ImageCacheConfig implements DiskCache, Cloneable {
    private static volatile DiskCache instance;
    private long maxSize;
    private int maxCount;
    private boolean useMemory;
    private boolean useDisk;
    private File directory;

    /**
     * Memory use is on when maxCount is nonzero and disk use when maxSize is nonzero, so (0, 50
     * MiB, dir) enables disk only.
     */
    public ImageCacheConfig(int maxCount, long maxSize, File directory) {
        this(maxCount, maxSize, maxCount != 0, maxSize != 0, directory);
    }

    public static void initialize(Context context, DiskCache cacheConfig) {
        if (cacheConfig != null) {
            instance = cacheConfig;
        } else {
            instance = createDefault(new File(context.getCacheDir(), "image"));
        }
    }

    public static DiskCache createDefault(File directory) {
        // Creates the directory and any missing parents before the limits are worked out.
        directory.mkdirs();
        int maxCount;
        long maxSize;
        if (instance == null) {
            // the heap limit is truncated to int before dividing
            maxCount = Math.min((int) Runtime.getRuntime().maxMemory() / 16, 30 * 1024 * 1024);
            maxSize = Math.min(getAvailableStorage() / 16, 40 * 1024 * 1024L);
        } else {
            // For example, an instance with a maxCount of 30 MiB gives 15 MiB here, which the
            // floor below then raises to 25 MiB.
            maxCount = Math.min(instance.getMaxCount() / 2, 30 * 1024 * 1024);
            maxSize = Math.min(instance.getMaxSize() / 2, 40 * 1024 * 1024L);
        }
        // The floors come after the caps, so they win: 160 MiB of free storage gives 10 MiB above,
        // which is raised to 20 MiB.
        maxSize = Math.max(maxSize, 20 * 1024 * 1024L);
        maxCount = Math.max(maxCount, 25 * 1024 * 1024);

        return new ImageCacheConfig(maxCount, maxSize, directory);
    }

    public static DiskCache getInstance() {
        return instance;
    }

    private static long getAvailableStorage() {
        // Free space on the data partition in bytes, found as available blocks times block size.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }

    @Override
    public long getMaxSize() {
        return maxSize;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public boolean isUseMemory() {
        return useMemory;
    }

    @Override
    public boolean isUseDisk() {
        return useDisk;
    }



    @Override
    public File getDirectory() {
        return directory;
    }


    /**
     * Stores every argument as given, with no range checks.
     */
    public ImageCacheConfig(int maxCount, long maxSize, boolean useMemory, boolean useDisk, File directory) {
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        this.useMemory = useMemory;
        this.useDisk = useDisk;
        this.directory = directory;
    }
}
