/*
 * Turns image tasks into decode parameters and hands out the loader's shared parts, each taken
 * from the ImageConfig when it supplies one and otherwise from a default factory. The constructor
 * must run first: it stores the config and sets the static ImageCacheConfig instance that the
 * cache getters fall back to when passed a null DiskCache. The executor, logger, image loader and
 * request handler are built lazily on first request and then reused. Image requests, options and
 * bitmap caches live in maps keyed by the cache directory's path string, so each directory gets
 * one object of each kind.
 */
package com.bytedance.sdk.component.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.BitmapCache;
import com.bytedance.sdk.component.image.DefaultImageLoader;
import com.bytedance.sdk.component.image.DiskCache;
import com.bytedance.sdk.component.image.ImageConfig;
import com.bytedance.sdk.component.image.ImageOptions;
import com.bytedance.sdk.component.image.ImageRequest;
import com.bytedance.sdk.component.image.Logger2;
import com.bytedance.sdk.component.image.RequestHandler;
import com.bytedance.sdk.component.image.support.DefaultRequestHandler;
import com.bytedance.sdk.component.image.support.ExecutorFactory;
import com.bytedance.sdk.component.image.loader.DefaultImageLoaderFactory;
import com.bytedance.sdk.component.image.cache.ImageCacheConfig;
import com.bytedance.sdk.component.image.core.cache.disk.ImageRequestImpl;
import com.bytedance.sdk.component.image.core.cache.memory.BitmapCacheFactory;
import com.bytedance.sdk.component.image.core.cache.memory.ImageOptionsFactory;
import com.bytedance.sdk.component.image.core.params.ImageParams;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ImageLoader {
    private RequestHandler requestHandler;
    private ExecutorService executor;
    private final ImageConfig config;
    private DefaultImageLoader imageLoader;
    private Map<String,ImageOptions> imageOptionsMap=new HashMap<>();
    private Map<String,BitmapCache> bitmapCacheMap=new HashMap<>();
    private Logger2 logger;
    private Map<String,ImageRequest> imageRequestMap=new HashMap<>();
    /**
     * Handed out as-is by getPendingRequests, so callers read and change this same map; unlike the
     * other maps it is a ConcurrentHashMap.
     */
    private Map<String, List<ImageTask>> pendingRequests = new ConcurrentHashMap<>();
    /**
     * A null config throws NullPointerException before the shared cache instance is touched;
     * otherwise initialize uses config.getDiskCache() or, if that is null, a default cache in an
     * "image" folder under the app cache directory.
     */
    public ImageLoader(Context context, ImageConfig config) {
        this.config = Preconditions.checkNotNull(config);
        ImageCacheConfig.initialize(context, config.getDiskCache());
    }



    /**
     * Width and height pass through unchanged; only the missing parts are filled in, so a task
     * with no scale type and no bitmap config gets ImageParams.DEFAULT_SCALE_TYPE and
     * DEFAULT_CONFIG.
     */
    public ImageParams buildRequestParams(ImageTask task) {
        ImageView.ScaleType scaleType = task.getScaleType();
        if (scaleType == null) {
            scaleType = ImageParams.DEFAULT_SCALE_TYPE;
        }
        Bitmap.Config config = task.getConfig();
        if (config == null) {
            config = ImageParams.DEFAULT_CONFIG;
        }
        return new ImageParams(task.getWidth(), task.getHeight(), scaleType, config);
    }

    /**
     * A config-supplied executor always wins; the factory runs only when the config leaves it
     * null.
     */
    private ExecutorService createExecutor() {
        ExecutorService executor = config.getExecutor();
        if (executor != null) {
            return executor;
        }
        return ExecutorFactory.create();
    }

    /**
     * When the config has no logger, a ForwardingLogger is used as the fallback.
     */
    private Logger2 createLogger() {
        Logger2 logger = config.getLogger();
        if (logger == null) {
            logger = new ForwardingLogger();
        }

        return logger;
    }



    private DefaultImageLoader createImageLoader() {
        DefaultImageLoader imageLoader = config.getImageLoader();
        if (imageLoader == null) {
            imageLoader = DefaultImageLoaderFactory.create();
        }
        return imageLoader;
    }

    private RequestHandler createRequestHandler() {
        RequestHandler requestHandler = config.getRequestHandler();
        if (requestHandler != null) {
            return requestHandler;
        }
        return DefaultRequestHandler.create();
    }



    /**
     * Returns the map's live values view, which holds only the requests already made through
     * getImageRequest.
     */
    public Collection<ImageRequest> getImageRequests() {
        return imageRequestMap.values();
    }
    /**
     * The first call fixes the executor; later calls return the same one, and createImageRequest
     * relies on it.
     */
    public ExecutorService getExecutor() {
        if (executor == null)
            executor = createExecutor();
        return executor;
    }


    /**
     * Two DiskCache objects with the same directory share one ImageRequest, even if their max
     * sizes differ, because only the directory path forms the key. The first call for a key
     * creates and stores the request, and later calls return that stored object.
     */
    public ImageRequest getImageRequest(DiskCache cacheConfig) {
        if(cacheConfig ==null){
            cacheConfig =ImageCacheConfig.getInstance();
        }
        String key=cacheConfig.getDirectory().toString();
        if (imageRequestMap.get(key) == null) {
            ImageRequest imageRequest=createImageRequest(cacheConfig);
            imageRequestMap.put(key,imageRequest);
            return imageRequest;
        }
        return imageRequestMap.get(key);
    }

    /**
     * A config-supplied ImageRequest is returned for every directory, so all keys then map to that
     * one object; otherwise a new ImageRequestImpl gets this directory, its max size and the
     * shared executor.
     */
    private ImageRequest createImageRequest(DiskCache cacheConfig) {
        ImageRequest imageRequest=config.getImageRequest();
        if(imageRequest==null){
            imageRequest=new ImageRequestImpl(cacheConfig.getDirectory(), cacheConfig.getMaxSize(),getExecutor());
        }
        return imageRequest;
    }

    public Map<String, List<ImageTask>> getPendingRequests() {
        return pendingRequests;
    }
    public ImageOptions getImageOptions(DiskCache cacheConfig) {
        if(cacheConfig ==null){
            cacheConfig =ImageCacheConfig.getInstance();
        }
        String key=cacheConfig.getDirectory().toString();
        if (imageOptionsMap.get(key) == null) {
            ImageOptions options=createImageOptions(cacheConfig);
            imageOptionsMap.put(key,options);
            return options;
        }
        return imageOptionsMap.get(key);
    }

    /**
     * Config options are passed through ImageOptionsFactory.fromOptions for each directory; the
     * default instead takes its size from the cache's max count.
     */
    private ImageOptions createImageOptions(DiskCache cacheConfig) {
        ImageOptions imageOptions=config.getImageOptions();
        if (imageOptions != null) {
            return ImageOptionsFactory.fromOptions(imageOptions);
        }
        return ImageOptionsFactory.defaults(cacheConfig.getMaxCount());
    }

    public DefaultImageLoader getImageLoader() {
        if (imageLoader == null)
            imageLoader = createImageLoader();
        return imageLoader;
    }

    /**
     * createDefault also creates the folder, and once the shared instance is set it sizes the new
     * cache from half of that instance's limits; repeated calls for the same path reuse the stored
     * request because the key is the path.
     */
    public ImageRequest getImageRequestForPath(String path) {
       return getImageRequest(ImageCacheConfig.createDefault(new File(path)));
    }

    public Collection<BitmapCache> getBitmapCaches(){
        return bitmapCacheMap.values();
    }

    public Logger2 getLogger() {
        if (logger == null)
            logger = createLogger();
        return logger;
    }


    public RequestHandler getRequestHandler() {
        if (requestHandler == null)
            requestHandler = createRequestHandler();
        return requestHandler;
    }

    /**
     * Follows the same pattern as getImageRequest: null falls back to the shared instance, the
     * directory path is the key, and an object is created only on the first miss.
     */
    public BitmapCache getBitmapCache(DiskCache cacheConfig) {
        if(cacheConfig ==null){
            cacheConfig =ImageCacheConfig.getInstance();
        }
        String key=cacheConfig.getDirectory().toString();
        if (bitmapCacheMap.get(key) == null) {
            BitmapCache bitmapCache=createBitmapCache(cacheConfig);
            bitmapCacheMap.put(key,bitmapCache);
            return bitmapCache;
        }
        return bitmapCacheMap.get(key);
    }

    /**
     * A config-supplied BitmapCache is shared by every directory; otherwise each directory gets
     * its own cache sized by its max count.
     */
    private BitmapCache createBitmapCache(DiskCache cacheConfig) {
        BitmapCache bitmapCache=config.getBitmapCache();
        if(bitmapCache!=null){
            return bitmapCache;
        }
        return BitmapCacheFactory.create(cacheConfig.getMaxCount());
    }
}
