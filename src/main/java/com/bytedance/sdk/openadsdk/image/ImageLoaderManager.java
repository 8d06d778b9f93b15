/*
 * Process-wide, lazily created singleton that owns one NetClient with 10-second connect, read and
 * write timeouts, retry on connection failure and up to 32 concurrent requests, plus an
 * ImageLoaderImpl created on first use. getInstance always builds from SdkManager.getContext().
 * The loadImage overloads hand a URL or a request model to ImageRequestFactory, which loads the
 * result into the given view.
 */
package com.bytedance.sdk.openadsdk.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.common.base.net.NetClient;
import com.bytedance.sdk.component.http.Dispatcher;
import com.bytedance.sdk.openadsdk.core.SdkManager;
import com.bytedance.sdk.openadsdk.core.model.ImageRequestModel;
import com.bytedance.sdk.openadsdk.image.loader.ImageLoaderImpl;
import com.bytedance.sdk.openadsdk.request.ImageRequestFactory;

import java.util.concurrent.TimeUnit;

public class ImageLoaderManager {

    /**
     * Volatile so the unlocked read in getInstance sees a fully constructed instance; the
     * constructor keeps an application-level context rather than the caller's.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static volatile ImageLoaderManager instance;
    private final NetClient networkClient;
    private ImageLoaderImpl imageClient;
    private Context context;

    private ImageLoaderManager(Context context) {
        // Storing the application context keeps the static instance from holding an Activity; a
        // null context falls back to SdkManager.getContext().
        this.context = context == null ? SdkManager.getContext() : context.getApplicationContext();
        this.networkClient = new NetClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // The dispatcher may be absent, in which case the request limit keeps the client's own
        // setting.
        Dispatcher dispatcher = this.networkClient.getHttpClient().getDispatcher();
        if (dispatcher != null) {
            dispatcher.setMaxRequests(32);
        }
    }

    public static ImageLoaderManager getInstance() {
        ImageLoaderManager manager;
        // Fast path that skips locking once the instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (ImageLoaderManager.class) {
            // Rechecked under the lock so threads that both passed the fast path create only one
            // instance.
            if (instance == null) {
                instance = new ImageLoaderManager(SdkManager.getContext());
            }
            manager = instance;
        }
        return manager;
    }

    /**
     * The image client is built on the first getImageClient call, not in the constructor.
     */
    private void ensureClient() {
        if (this.imageClient == null) {
            this.imageClient = new ImageLoaderImpl();
        }
    }

    public NetClient getNetworkClient() {
        return this.networkClient;
    }

    public ImageLoaderImpl getImageClient() {
        ensureClient();
        return this.imageClient;
    }

    /**
     * Unlike the model overload, the URL and view are passed on without any checks.
     */
    public void loadImage(String str, ImageView imageView) {
        ImageRequestFactory.create(str).into(imageView);
    }

    public void loadImage(ImageRequestModel imageRequestModel, ImageView imageView) {
        // A null model, an empty URL or a null view makes the call do nothing.
        if (imageRequestModel != null && !TextUtils.isEmpty(imageRequestModel.getUrl()) && imageView != null) {
            ImageRequestFactory.create(imageRequestModel).into(imageView);
        }
    }
}
