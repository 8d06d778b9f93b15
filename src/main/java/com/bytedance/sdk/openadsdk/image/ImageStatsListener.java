/*
 * Image-load callback that reports unsuccessful loads as a stats event. When enabled it creates
 * one StatsEvent up front, the setters copy ad details into it before the load, and the callbacks
 * set state 202 or 201, put the matching ErrorMessages text in the placement id and submit the
 * event to StatsManager. When disabled, every method does nothing.
 */
package com.bytedance.sdk.openadsdk.image;

import android.graphics.Bitmap;

import com.bytedance.sdk.component.image.ImageCallback;
import com.bytedance.sdk.component.image.ImageResponse;
import com.bytedance.sdk.openadsdk.core.ErrorMessages;
import com.bytedance.sdk.openadsdk.stats.StatsManager;
import com.bytedance.sdk.openadsdk.stats.event.StatsEvent;

/**
 * 图片加载结果上报
 */
public class ImageStatsListener implements ImageCallback<Bitmap> {

    /**
     * Created only when enabled and null otherwise, which is why every method also checks it.
     */
    private StatsEvent statsEvent;

    private boolean enabled;

    public ImageStatsListener(boolean enabled) {
        this.enabled = enabled;
        if(enabled){
            statsEvent = StatsEvent.create();
        }
    }


    public void setAdType(String str) {
        if(enabled && statsEvent!=null){
            statsEvent.setAdType(str);
        }
    }


    public void setRequestId(String str) {
        if(enabled && statsEvent!=null){
            statsEvent.setRequestId(str);
        }
    }


    public void setCreativeId(String str) {
        if(enabled && statsEvent!=null){
            statsEvent.setCreativeId(str);
        }
    }


    public void setAdSlot(String str) {
        if(enabled && statsEvent!=null){
            statsEvent.setAdSlot(str);
        }
    }


    public void setCode(int i) {
        if(enabled && statsEvent!=null){
            statsEvent.setCode(i);
        }
    }

    @Override
    public void onSuccess(ImageResponse<Bitmap> response) {
        // A normal success with a bitmap reports nothing; only a missing response or a missing
        // bitmap is reported, as state 202.
        if(enabled && statsEvent!=null && (response == null || response.getResult() == null)){
            statsEvent.setState(202)
                    .setPlacementId(ErrorMessages.getMessage(202));
            //处理完成，上报
            StatsManager.getInstance().report(statsEvent);
        }
    }

    @Override
    public void onFailed(int i, String str, Throwable throwable) {
        // The error code, message and throwable are not copied into the event; state 201 and its
        // message text are the only failure detail reported.
        if(enabled && statsEvent!=null){
            statsEvent.setState(201)
                    .setPlacementId(ErrorMessages.getMessage(201));
            //处理完成，上报
            StatsManager.getInstance().report(statsEvent);
        }
    }
}
