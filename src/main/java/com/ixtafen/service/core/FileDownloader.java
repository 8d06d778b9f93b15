/*
 * Downloads URLs into files under one shared home directory on a single background thread.
 * download consults an optional CacheFactory and either reports a still-valid cached file at once
 * or pushes a DownloadTask onto the shared stack. processQueue pops tasks newest first, hands them
 * to the executor and tracks in-flight URLs in activeUrls. Each DownloadRunnable fetches its file,
 * reports progress and the final result to its callback and the optional listener, then frees its
 * URL and pulls the next task. The stack, executor, activeUrls and home path are static and shared
 * by every instance; limits, the stop flag and the cache factory are per instance.
 */
package com.ixtafen.service.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    /**
     * Holds tasks from every instance; because it is a stack, the most recently added task starts
     * first.
     */
    private final static Stack<DownloadTask> taskStack = new Stack<>();
    /**
     * Core size 0 and maximum 1 with an unbounded queue: one thread at most runs the downloads one
     * after another and exits after a second idle, while threadMaxSize only limits how many tasks
     * are handed over.
     */
    private final static ExecutorService executor = new ThreadPoolExecutor(
            0, 1,
            1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new DownloadThreadFactory());
    /**
     * Empty until init, so before that getFile returns a bare relative file name.
     */
    private static String homePath = "";
    /**
     * URLs handed to the executor and not yet finished; shared across instances, so one instance's
     * tasks count toward another's limit.
     */
    private static final List<String> activeUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * When false, a task whose URL is already in flight goes back on the stack and starts once
     * that download has ended.
     */
    private boolean canDownloadSync = false;
    private int threadMaxSize = 3;
    private final DownloadListener dispatcher;
    private final DownloadListener userListener;
    private boolean stopped = false;
    private CacheFactory cacheFactory;

    public FileDownloader() {
        this(null);
    }

    /**
     * <p>创建一个文件下载器</p>
     *
     * @param listener 下载监听器，如果不需要可为null
     */
    public FileDownloader(@Nullable DownloadListener listener) {
        this.userListener = listener;
        this.dispatcher = new ListenerDispatcher();
    }

    /**
     * Builds one info for the callback and a second, equal one for the listener; both carry a null
     * path.
     */
    private void notifyError(String url, String error, DownloadCallback callback) {
        DownloadInfo info = createInfo(url, null);
        DownloadResult result = new DownloadResult(DownloadResult.STATUS_FAILED, new DownloadError(error));
        dispatcher.onComplete(createInfo(url, null), result);
        if (callback != null) {
            callback.onResult(info, result);
        }
    }

    /**
     * Recursive: each call starts one task and calls itself until the stack is empty or activeUrls
     * reaches threadMaxSize. With threadMaxSize 3 and two URLs in flight, one task is popped and
     * started, and the recursive call sees three and returns.
     */
    private synchronized void processQueue() {
        if (stopped) {
            return;
        }
        synchronized (taskStack) {
            if (taskStack.isEmpty() || activeUrls.size() >= threadMaxSize) {
                return;
            }
            DownloadTask task = taskStack.pop();
            String url = task.url;
            // 已有相同的任务在下载，放回栈中等待
            if (!canDownloadSync && activeUrls.contains(url)) {
                taskStack.push(task);
                return;
            }
            activeUrls.add(url);
            executor.execute((task.owner != null ? task.owner : this).new DownloadRunnable(task));
            processQueue();
        }
    }

    private DownloadInfo createInfo(String url, String path) {
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.path = path;
        return info;
    }

    private File getCacheFile(String url) {
        if (cacheFactory != null) {
            return cacheFactory.resolveCacheFile(url);
        } else {
            return getFile(url);
        }
    }

    /**
     * 判断URL文件是否下载到本地
     * @param url url
     * @return true/存在
     */
    public static boolean exists(String url) {
        File file = getFile(url);
        return file.exists();
    }

    /**
     * 初始化文件根目录
     * @param context Context
     */
    public static void init(@NonNull Context context) {
        // Sets the path only once; a later call with another context keeps the first directory.
        if (homePath.isEmpty()) {
            homePath = context.getFilesDir().getPath() + File.separator + "ixtafenAd" + File.separator;
            FileStore.makeDirs(homePath);
            IxtafenLog.i(homePath);
        }
    }

    /**
     * 获取URL对应的文件，并不会判断是否存在于本地
     * @param url url
     * @return 对应文件
     */
    public static File getFile(String url) {
        // A URL ending in "/cfg/app1.json" maps to homePath + "app1" + "." + "json"; when
        // getPrefix returns null, string concatenation makes the name end in ".null".
        String fileName = getUrlMd5(url);
        String prefix = getPrefix(url);
        String path = homePath + fileName + "." + prefix;
        return new File(path);
    }
    /**
     * 获取URL对应的文件
     * @param md5 URL的MD5
     * @param prefix 后缀
     * @return 对应文件
     */
    public static File getFileByHash(String md5, String prefix) {
        // The prefix is appended directly with no dot inserted, unlike getFile, so any dot must be
        // part of it.
        String path = homePath + md5 + prefix;
        return new File(path);
    }

    public static String getHomePath() {
        return homePath;
    }

    /**
     * Returns the text after the last dot, cut at the first '?': "a/b.json?v=2" gives "json".
     * Returns null when there is no dot, the dot is last, or a slash follows it, as in
     * "h.com/path".
     */
    public static String getPrefix(@Nullable String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        int p = url.lastIndexOf(".");
        if (p == -1 || url.length() <= p + 1) {
            return null;
        }
        String segment = url.substring(p + 1);
        if (segment.contains("/")) {
            return null;
        } else if (segment.contains("?")) {
            p = segment.indexOf("?");
            return segment.substring(0, p);
        } else {
            return segment;
        }
    }

    /**
     * 获取URL对应的文件名，无法从URL中截取时使用URL的哈希
     * @param url URL
     * @return 文件名
     */
    @Nullable
    public static String getUrlMd5(String url) {
        // Takes the last path segment without its extension or query: "a/b/c.json" and "a/b/c?x=1"
        // both give "c". When the last dot comes before the last slash, as in "h.com/path",
        // substring throws, the catch logs it and UrlHasher.hash(url) is returned; the hash is
        // also used when no separator sits past index 0.
        try {
            int p0 = url.lastIndexOf("/");
            int p1 = url.indexOf("?");
            int p2 = url.indexOf("\\");
            int p3 = url.lastIndexOf(".");
            if (p3 > 0) {
                if (p0 > 0) {
                    return url.substring(p0 + 1, p3);
                } else if (p2 > 0) {
                    return url.substring(p2 + 1, p3);
                }
            } else if (p1 > 0) {
                if (p0 > 0) {
                    return url.substring(p0 + 1, p1);
                } else if (p2 > 0) {
                    return url.substring(p2 + 1, p1);
                }
            } else if (p0 > 0) {
                return url.substring(p0 + 1);
            } else if (p2 > 0) {
                return url.substring(p2 + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UrlHasher.hash(url);
    }

    private static class DownloadThreadFactory implements ThreadFactory {
        /**
         * Numbers threads from 1, giving names AcmeAd-01, AcmeAd-02 and so on.
         */
        AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName(String.format(Locale.getDefault(), "AcmeAd-%02d", counter.getAndIncrement()));
            return t;
        }
    }

    public void setCacheFactory(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    /**
     * Allowing duplicate URLs also caps this instance at one task handed over at a time.
     */
    public void setCanDownloadSyncLikeFile(boolean enable) {
        canDownloadSync = enable;
        if (canDownloadSync) {
            setThreadMaxSize(1);
        }
    }
    /**
     * 设置同时能够下载的文件数量
     * @param threadMaxSize 同时能够下载的文件数量
     */
    public void setThreadMaxSize(int threadMaxSize) {
        this.threadMaxSize = threadMaxSize;
    }

    /**
     * Runs one task on the executor thread and removes its URL from activeUrls on every path out,
     * which frees its slot.
     */
    private class DownloadRunnable implements Runnable {
        private final DownloadTask task;
        DownloadRunnable(DownloadTask task) {
            this.task = task;
        }
        @Override
        public void run() {
            final DownloadCallback callback = task.callback;
            final String url = task.url;
            final DownloadInfo info = createInfo(url, task.path);
            DownloadProgressCallback progressCallback = new DownloadProgressCallback() {
                @Override
                public void onProgress(float progress, boolean isTemp) {
                    // Reports with isTemp set are skipped; only the others reach the callback and
                    // the listener.
                    if (callback != null && !isTemp) {
                        DownloadInfo progressInfo = createInfo(task.url, task.path);
                        callback.onResult(progressInfo, new DownloadResult(DownloadResult.STATUS_PROGRESS, progress));
                        dispatcher.onProgress(progressInfo, progress);
                    }
                }
            };
            DownloadResult result;
            // A stopped downloader skips the fetch and reports nothing to the callback or
            // listener, but still frees the URL.
            if (stopped) {
                activeUrls.remove(url);
                return;
            }
            if (FileFetcher.fetch(url, task.path, progressCallback)) {
                result = new DownloadResult(DownloadResult.STATUS_SUCCESS);
                IxtafenLog.i("下载文件成功:" + task.url);
            } else if (new File(task.path).exists()) {
                result = new DownloadResult(DownloadResult.STATUS_SUCCESS);
                IxtafenLog.i("下载文件失败，复用缓存文件:" + task.url);
            } else {
                result = new DownloadResult(DownloadResult.STATUS_FAILED, new DownloadError("下载失败:" + task.url));
                IxtafenLog.i("下载文件失败:" + task.url);
            }
            if (callback != null) {
                callback.onResult(info, result);
            }
            dispatcher.onComplete(info, result);
            activeUrls.remove(url);
            // Starts the next waiting task now that a slot is free.
            processQueue();
        }
    }

    /**
     * Holding both the instance lock and the stack lock, removes every waiting task for the same
     * URL so only the newest callback remains, then pushes it and tries to start it. The walk runs
     * from the top down, so a removal never shifts an index still to be visited.
     */
    public synchronized void startDownloadThread(
            String url, String saveTo, @Nullable DownloadCallback callback) {
        synchronized (taskStack) {
            // 删除队列中相同的任务
            int size = taskStack.size();
            for (int i = size - 1; i >= 0; i--) {
                DownloadTask task = taskStack.get(i);
                if (task.url.equals(url)) {
                    taskStack.remove(task);
                }
            }
            // 添加新任务
            DownloadTask task = new DownloadTask(url, saveTo, callback);
            task.owner = this;
            taskStack.push(task);
            processQueue();
        }
    }

    /**
     * Forwards events to the listener given to the constructor and does nothing when none was
     * given.
     */
    private class ListenerDispatcher implements DownloadListener {

        @Override
        public void onProgress(DownloadInfo info, float progress) {
            if (userListener != null) {
                userListener.onProgress(info, progress);
            }
        }

        @Override
        public void onComplete(DownloadInfo info, DownloadResult result) {
            if (userListener != null) {
                userListener.onComplete(info, result);
            }
        }
    }

    public static class DownloadTask {
        public String url;
        public String path;
        public DownloadCallback callback;
        FileDownloader owner;

        public DownloadTask(String url, String path, DownloadCallback callback) {
            this.url = url;
            this.path = path;
            this.callback = callback;
        }
    }

    public void download(String url) {
        download(url, null);
    }

    public void download(String url, @Nullable DownloadCallback callback) {
        // Clears an earlier stop so a stopped instance can be reused.
        stopped = false;
        // Only URLs starting with "http", which includes "https", are accepted; any other is
        // reported as failed through the callback and listener without touching the queue.
        if (url == null || !url.startsWith("http")) {
            notifyError(url, "非法url:" + url, callback);
            return;
        }
        File file = getCacheFile(url);

        // A valid cached file is reported on the calling thread before download returns; without a
        // cache factory every call downloads again.
        if (cacheFactory != null && file.exists()) {
            if (cacheFactory.isExpired(url, file)) {
                IxtafenLog.logLibInfo("AcmeService", "缓存文件超时,重新下载:" + file.getName());
                startDownloadThread(url, file.getAbsolutePath(), callback);
            } else {
                IxtafenLog.logLibInfo("AcmeService", "缓存文件有效:" + file.getName());
                notifyCached(url, file.getAbsolutePath(), callback);
            }
        } else {
            if (cacheFactory == null) {
                IxtafenLog.logLibInfo("AcmeService", "未开启文件缓存,重新下载:" + file.getName());
            } else {
                IxtafenLog.logLibInfo("AcmeService", "缓存文件不存在,重新下载:" + file.getName());
            }
            startDownloadThread(url, file.getAbsolutePath(), callback);
        }
    }

    private void notifyCached(String url, String path, DownloadCallback callback) {
        DownloadInfo info = createInfo(url, path);
        DownloadResult result = new DownloadResult(DownloadResult.STATUS_SUCCESS);
        dispatcher.onComplete(info, result);
        if (callback != null) {
            callback.onResult(info, result);
        }
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Status 1 may be sent many times with progress set; 2 and -1 are final, and only -1 carries
     * an error.
     */
    public static class DownloadResult {
        public final static int STATUS_PROGRESS = 1;
        public final static int STATUS_SUCCESS = 2;
        public final static int STATUS_FAILED = -1;
        public int status;
        public float progress;
        public DownloadError error;
        public DownloadResult(int status) {
            this.status = status;
        }
        public DownloadResult(int status, float progress) {
            this.status = status;
            this.progress = progress;
        }
        public DownloadResult(int status, DownloadError error) {
            this.status = status;
            this.error = error;
        }
    }

    public static class DownloadError {
        public String message;
        public DownloadError(String message) {
            this.message = message;
        }
    }

    public static abstract class DownloadCallback {
        /**
         * <p>通知下载状态</p>
         */
        public abstract void onResult(DownloadInfo info, DownloadResult result);
    }

    public interface DownloadListener {
        void onProgress(DownloadInfo info, float progress);
        void onComplete(DownloadInfo info, DownloadResult result);
    }

    public static class DownloadInfo {
        public String url;
        public String path;
    }

    public interface CacheFactory {
        File resolveCacheFile(String url);
        boolean isExpired(String url, File cacheFile);
    }

    public static class TimedCacheFactory implements CacheFactory {
        /**
         * Has no setter, so setConfigCacheTime never changes this limit.
         */
        private long maxAgeMillis = 460800000L; // 128小时
        
        @Override
        public File resolveCacheFile(String url) {
            return CacheFileResolver.resolve(this, url);
        }
        
        @Override
        public boolean isExpired(String url, File cacheFile) {
            // A file modified 130 hours ago is 468,000,000 ms old, above the limit, so it is
            // expired; download calls this only for files that exist.
            return System.currentTimeMillis() - cacheFile.lastModified() > maxAgeMillis;
        }
    }
}
