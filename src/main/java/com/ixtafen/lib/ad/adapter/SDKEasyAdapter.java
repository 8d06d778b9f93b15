/*
 * Bridges the library's AdAdapter calls to an SDKEasy instance and turns each SDKEasy AdInfo into
 * the library's own AdInfo. The first onCreate creates the single SDKEasy instance and subscribes
 * one listener that fans every event out to the listeners gathered by addAdListener2. Until that
 * first onCreate, sdk is null, so every method that uses it needs onCreate to have run. init and
 * agreePrivacy call SDKEasy statically and can come earlier. showVideo and showInterstitial wrap a
 * per-call listener or callback instead. Banners are pulled rather than pushed: showBanner stores
 * the container, and the SDK fetches it through BannerHost.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.easy.SDKEasy;
import com.ixtafen.easy.imp.SDKEasyActivityImp;
import com.ixtafen.lib.ad.AdListener2;
import com.ixtafen.lib.ad.AdResultCallback;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.ReflectUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKEasyAdapter implements AdAdapter<AdInfo> {

    /**
     * Read by the fan-out listener set up in onCreate; because it is copy-on-write, a listener
     * added while an event is being dispatched does not disturb the loop in progress, which walks
     * its own snapshot.
     */
    private final List<AdListener2<AdInfo>> adListeners = new CopyOnWriteArrayList<>();
    /**
     * Created once, on the first onCreate, and then shared by all later Activities; null before
     * that.
     */
    private SDKEasy sdk;
    private ViewGroup bannerContainer;    // 暂存后被Activity通过 onCreateBanner 取走

    /**
     * Copies type, platform, code and object into a new library AdInfo; each call makes a new one,
     * so with two registered listeners one event yields two separate AdInfo objects.
     */
    private AdInfo toAdInfo(com.ixtafen.easy.info.AdInfo info) {
        AdInfo adInfo = new AdInfo();
        adInfo.setType(info.getType());
        adInfo.setPlatform(info.getPlatform());
        adInfo.setCode(info.getCode());
        adInfo.setObject(info.getObj());
        return adInfo;
    }

    @Override
    public int getBannerHeight(@NonNull Context context) {
        // Passes the height SDKEasy reports through ReflectUtils.dpToPx with the caller's context
        // before returning it.
        return ReflectUtils.dpToPx(context, sdk.getBannerHeight());
    }

    @Override
    public boolean hasBanner(@NonNull Context context) {
        return sdk.hasBanner();
    }

    @Override
    public boolean showVideo(@NonNull Context context, @NonNull final AdListener2<AdInfo> listener) {
        // Wraps the given listener in a fresh SDKEasy listener for this call only; it is separate
        // from the fan-out listener registered in onCreate.
        return sdk.showVideo(new SDKEasy.OnAdListener() {
            @Override
            public void onAdClick(@NonNull com.ixtafen.easy.info.AdInfo info) {
                listener.onAdClick(toAdInfo(info));
            }

            @Override
            public void onAdClose(@NonNull com.ixtafen.easy.info.AdInfo info, boolean rewarded) {
                listener.onAdClose(toAdInfo(info), rewarded);
            }

            @Override
            public void onAdError(@NonNull com.ixtafen.easy.info.AdInfo info, @Nullable String error) {
                listener.onAdError(toAdInfo(info), error);
            }

            @Override
            public void onAdLoad(@NonNull com.ixtafen.easy.info.AdInfo info) {
                listener.onAdLoad(toAdInfo(info));
            }

            @Override
            public void onAdLoadFail(@NonNull com.ixtafen.easy.info.AdInfo info) {
                // SDKEasy's load failure carries no message, so null is passed as the error.
                listener.onAdLoadFail(toAdInfo(info), null);
            }

            @Override
            public void onAdRevenuePaid(@NonNull com.ixtafen.easy.info.AdInfo info) {
                listener.onAdPaid(toAdInfo(info));
            }

            @Override
            public void onAdRewarded(@NonNull com.ixtafen.easy.info.AdInfo info) {
                // A reward is reported as onAdFinish, while onAdClose separately carries the
                // rewarded flag.
                listener.onAdFinish(toAdInfo(info));
            }

            @Override
            public void onAdShow(@NonNull com.ixtafen.easy.info.AdInfo info) {
                listener.onAdShow(toAdInfo(info));
            }

            @Override
            public void onAdShowFail(@NonNull com.ixtafen.easy.info.AdInfo info) {
                // A show failure is reported as onAdError; the SDK gives no reason, so null is
                // passed as the message.
                listener.onAdError(toAdInfo(info), null);
            }

            @Override
            public void onAdStartLoad(@NonNull com.ixtafen.easy.info.AdInfo info) {
                listener.onAdLoadStart(toAdInfo(info));
            }
        });
    }

    @Override
    public boolean hasVideo(@NonNull Context context) {
        return sdk.hasVideo();
    }

    @Override
    public void addAdListener2(@NonNull AdListener2<AdInfo> adListener2) {
        // There is no duplicate check, so adding the same listener twice makes it receive each
        // event twice.
        adListeners.add(adListener2);
    }

    @Override
    public void init(@NonNull Application context) {
        // The debug flag is copied from IxtafenSdk2 before SDKEasy.init, so it is already set when
        // init runs.
        SDKEasy.setDebug(IxtafenSdk2.isDebug());
        SDKEasy.init(context);
    }

    @Override
    public boolean showBanner(@NonNull Context context, @NonNull ViewGroup container) {
        // The container is only stored here; SDKEasy obtains it later via
        // BannerHost.onCreateBanner, and a later call replaces the earlier container.
        bannerContainer = container;
        return sdk.showBanner();
    }

    @Override
    public boolean showInterstitial(@NonNull Context context, @NonNull final AdResultCallback<AdInfo> callback) {
        // Only onAdClose reaches the callback, passing the converted info and the rewarded flag;
        // every other event is ignored here.
        return sdk.showInterstitial(true, new SDKEasy.OnAdListener() {
            @Override
            public void onAdClose(@NonNull com.ixtafen.easy.info.AdInfo info, boolean rewarded) {
                callback.onResult(toAdInfo(info), rewarded);
            }

            @Override
            public void onAdClick(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }

            @Override
            public void onAdError(@NonNull com.ixtafen.easy.info.AdInfo info, @Nullable String error) {
            }

            @Override
            public void onAdLoad(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }

            @Override
            public void onAdLoadFail(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }

            @Override
            public void onAdRevenuePaid(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }

            @Override
            public void onAdRewarded(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }

            @Override
            public void onAdShow(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }

            @Override
            public void onAdShowFail(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }

            @Override
            public void onAdStartLoad(@NonNull com.ixtafen.easy.info.AdInfo info) {
            }
        });
    }

    @Override
    public void agreePrivacy(@NonNull Application context) {
        SDKEasy.agreePrivacy(context);
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        // The guard keeps one SDKEasy instance and one fan-out listener; without it, each
        // Activity's onCreate would register another fan-out listener.
        if (sdk == null) {
            // BannerHost is an inner class, so the SDK reads this adapter's current
            // bannerContainer through it.
            sdk = SDKEasy.getInstance(activity, new BannerHost());
            sdk.addAdListener(new SDKEasy.OnAdListener() {
                @Override
                public void onAdClick(@NonNull com.ixtafen.easy.info.AdInfo info) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdClick(toAdInfo(info));
                    }
                }

                @Override
                public void onAdClose(@NonNull com.ixtafen.easy.info.AdInfo info, boolean rewarded) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdClose(toAdInfo(info), rewarded);
                    }
                }

                @Override
                public void onAdError(@NonNull com.ixtafen.easy.info.AdInfo info, @Nullable String error) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdError(toAdInfo(info), error);
                    }
                }

                @Override
                public void onAdLoad(@NonNull com.ixtafen.easy.info.AdInfo info) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdLoad(toAdInfo(info));
                    }
                }

                @Override
                public void onAdLoadFail(@NonNull com.ixtafen.easy.info.AdInfo info) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        // As in showVideo, a load failure carries no message and null is passed.
                        listener.onAdLoadFail(toAdInfo(info), null);
                    }
                }

                @Override
                public void onAdRevenuePaid(@NonNull com.ixtafen.easy.info.AdInfo info) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdPaid(toAdInfo(info));
                    }
                }

                @Override
                public void onAdRewarded(@NonNull com.ixtafen.easy.info.AdInfo info) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdFinish(toAdInfo(info));
                    }
                }

                @Override
                public void onAdShow(@NonNull com.ixtafen.easy.info.AdInfo info) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdShow(toAdInfo(info));
                    }
                }

                @Override
                public void onAdShowFail(@NonNull com.ixtafen.easy.info.AdInfo info) {

                }

                @Override
                public void onAdStartLoad(@NonNull com.ixtafen.easy.info.AdInfo info) {
                    for (AdListener2<AdInfo> listener : adListeners) {
                        listener.onAdLoadStart(toAdInfo(info));
                    }
                }
            });
        }
        // Runs on every onCreate, including the first, so each Activity's creation is forwarded to
        // the shared instance.
        sdk.onCreate(activity);
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        // Only forwards to the SDK; sdk is kept after onDestroy and reused by the next Activity's
        // onCreate.
        sdk.onDestroy(activity);
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        sdk.onPause(activity);
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        sdk.onResume(activity);
    }

    @Override
    public boolean hasInterstitial(@NonNull Context context) {
        return sdk.hasInterstitial();
    }

    @Override
    public void hideBanner(@NonNull Context context) {
        sdk.hideBanner();
    }

    @Override
    public Context resolveContext(Context context, Activity activity) {
        return AdContextHelper.resolveContext(this, context, activity);
    }

    @Override
    public String getAdName() {
        return "SDKEasy";
    }

    private class BannerHost implements SDKEasyActivityImp {

        @Nullable
        @Override
        public ViewGroup onCreateBanner() {
            // Null until showBanner has stored a container.
            return bannerContainer;
        }

        @Override
        public void onVideoCheck(boolean hasVideo, boolean hasInterstitial) {

        }
    }
}
