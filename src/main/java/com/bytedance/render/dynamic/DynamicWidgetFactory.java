/*
 * Maps a layout unit's root-brick widget type code to the view class that draws it, building each
 * widget from the same context, root view and unit. A null argument, a missing root brick or a
 * code with no case all return null, so callers must handle null. Several codes share one class,
 * and code -1 gets its own view for unknown types.
 */
package com.bytedance.render.dynamic;

import android.content.Context;

import com.bytedance.dynamiclayout.unit.DynamicLayoutUnit;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseScrollWidgetImp;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidgetImp;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicButton;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicClose;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicDislike;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicDislikeFeedBack;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicImageView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicLogoAd;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicLogoUnion;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicMutedView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicPrivacyView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicRoot;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicSkipCountDown;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicSkipCountDownBtn;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicSkipCountDownContainer;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicSplitLineView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicStarView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicTextView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicTimeOuter;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicTimeOuterContainerWidgetImp;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicTimeOuterSkip;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicUnKnowView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicVideoView;

public class DynamicWidgetFactory {
    /**
     * Each call builds a new widget; nothing is cached between calls.
     */
    public static DynamicBaseWidget createWidget(Context context, DynamicRootView dynamicRootView,
                                                 DynamicLayoutUnit dynamicLayoutUnit) {
        // The root brick is checked because its widget type drives the switch; without this check,
        // a unit lacking one would throw NullPointerException there.
        if (context == null || dynamicRootView == null || dynamicLayoutUnit == null
                || dynamicLayoutUnit.getRootBrick() == null) {
            return null;
        }

        // getRootBrick() is read again here, so it must return the same brick seen in the check
        // above. Every case returns, and only the grouped labels 6, 9 and 17 share a body.
        switch (dynamicLayoutUnit.getRootBrick().getWidgetType()) {
            case 0:
                return new DynamicTextView(context, dynamicRootView, dynamicLayoutUnit);
            case 1:
                return new DynamicImageView(context, dynamicRootView, dynamicLayoutUnit);
            // Codes 1 and 16 both build a DynamicImageView, so changing the class for one leaves
            // the other on the old one.
            case 16:
                return new DynamicImageView(context, dynamicRootView, dynamicLayoutUnit);
            case 2:
                return new DynamicButton(context, dynamicRootView, dynamicLayoutUnit);
            case 3:
                return new DynamicDislike(context, dynamicRootView, dynamicLayoutUnit);
            case 8:
                return new DynamicRoot(context, dynamicRootView, dynamicLayoutUnit);
            case 7:
                return new DynamicVideoView(context, dynamicRootView, dynamicLayoutUnit);
            case 4:
                return new DynamicLogoAd(context, dynamicRootView, dynamicLayoutUnit);
            case 5:
                return new DynamicLogoUnion(context, dynamicRootView, dynamicLayoutUnit);
            case 10:
                return new DynamicMutedView(context, dynamicRootView, dynamicLayoutUnit);
            case 11:
                return new DynamicStarView(context, dynamicRootView, dynamicLayoutUnit);
            case 22:
                return new DynamicClose(context, dynamicRootView, dynamicLayoutUnit);
            case 12:
                return new DynamicDislikeFeedBack(context, dynamicRootView, dynamicLayoutUnit);
            case 23:
                return new DynamicPrivacyView(context, dynamicRootView, dynamicLayoutUnit);
            case 18:
                return new DynamicSplitLineView(context, dynamicRootView, dynamicLayoutUnit);
            // Codes 19 to 21 map one-to-one to the three skip-countdown classes.
            case 19:
                return new DynamicSkipCountDownContainer(context, dynamicRootView, dynamicLayoutUnit);
            case 20:
                return new DynamicSkipCountDown(context, dynamicRootView, dynamicLayoutUnit);
            case 21:
                return new DynamicSkipCountDownBtn(context, dynamicRootView, dynamicLayoutUnit);
            // Codes 6, 9 and 17 fall through to the same generic DynamicBaseWidgetImp.
            case 6:
            case 9:
            case 17:
                return new DynamicBaseWidgetImp(context, dynamicRootView, dynamicLayoutUnit);
            // Code 24 gets DynamicBaseScrollWidgetImp rather than the generic
            // DynamicBaseWidgetImp.
            case 24:
                return new DynamicBaseScrollWidgetImp(context, dynamicRootView, dynamicLayoutUnit);
            // Codes 13 to 15 map one-to-one to the three DynamicTimeOuter classes.
            case 13:
                return new DynamicTimeOuter(context, dynamicRootView, dynamicLayoutUnit);
            case 14:
                return new DynamicTimeOuterContainerWidgetImp(context, dynamicRootView, dynamicLayoutUnit);
            case 15:
                return new DynamicTimeOuterSkip(context, dynamicRootView, dynamicLayoutUnit);
            // -1 is the only negative code handled.
            case -1:
                return new DynamicUnKnowView(context, dynamicRootView, dynamicLayoutUnit);
        }
        // Any code without a case, e.g. 25 or -2, ends here and yields null rather than a view.
        return null;
    }
}
