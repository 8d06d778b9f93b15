/*
 * Holds the optional components an ImageLoader reads through ImageConfig; any of them may be null,
 * which the loader treats as a cue to use its default. Values are set on the nested ConfigBuilder
 * and copied once by the private constructor, and the config has no setters after that. The
 * builder only has setters for the disk cache, executor and image loader, so a config built here
 * returns null from the other five getters.
 */
package com.bytedance.sdk.component.image;

import android.content.Context;

import com.bytedance.sdk.component.image.BitmapCache;
import com.bytedance.sdk.component.image.DefaultImageLoader;
import com.bytedance.sdk.component.image.DiskCache;
import com.bytedance.sdk.component.image.ImageConfig;
import com.bytedance.sdk.component.image.ImageOptions;
import com.bytedance.sdk.component.image.ImageRequest;
import com.bytedance.sdk.component.image.Logger2;
import com.bytedance.sdk.component.image.RequestHandler;

import java.util.concurrent.ExecutorService;

public class LoaderConfig implements ImageConfig {
    private RequestHandler requestHandler;
    private ExecutorService executor;
    private DefaultImageLoader imageLoader;
    private ImageOptions imageOptions;
    private BitmapCache bitmapCache;
    private ImageRequest imageRequest;
    private DiskCache diskCache;
    private Logger2 logger;

    /**
     * The context is not used: the result has every field null, so the loader builds all of its
     * parts, including the disk cache, from defaults.
     */
    public static LoaderConfig create(Context context) {
        return new ConfigBuilder().build();
    }

    @Override
    public RequestHandler getRequestHandler() {
        return requestHandler;
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public DefaultImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public ImageOptions getImageOptions() {
        return imageOptions;
    }

    @Override
    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    @Override
    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    public Logger2 getLogger() {
        return logger;
    }

    @Override
    public DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * Copies the builder's fields when build is called, so later builder changes do not reach this
     * config.
     */
    private LoaderConfig(ConfigBuilder builder) {
        this.requestHandler = builder.requestHandler;
        this.executor = builder.executor;
        this.imageLoader = builder.imageLoader;
        this.imageOptions = builder.imageOptions;
        this.bitmapCache = builder.bitmapCache;
        this.imageRequest = builder.imageRequest;
        this.diskCache = builder.diskCache;
        this.logger = builder.logger;
    }

    /**
     * Each setter returns the builder for chaining, and any field left unset stays null.
     */
    public static class ConfigBuilder {
        private RequestHandler requestHandler;
        private ExecutorService executor;
        private DefaultImageLoader imageLoader;
        private ImageOptions imageOptions;
        private BitmapCache bitmapCache;
        private ImageRequest imageRequest;
        private DiskCache diskCache;
        private Logger2 logger;

        public ConfigBuilder setDiskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public ConfigBuilder setExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public ConfigBuilder setImageLoader(DefaultImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        /**
         * Each call returns a new config built from the builder's values at that moment.
         */
        public LoaderConfig build() {
            return new LoaderConfig(this);
        }
    }
}
