/*
 * Builds a diagnostic console screen that reports how the host app has integrated the SDK's
 * optional libraries and services. onCreate fills the screen in a fixed sequence: it registers two
 * built-in plugins, checks the launching Intent's token, shows app info, binds service rows,
 * evaluates each integration tag from SdkDetector results and the shared SdkLocalConfig, wires the
 * switches, then adds check results, plugins and extra switches from IxtafenConsole registries.
 * Tapping a tag or service row copies its message into the tip view through StateClickListener.
 */
package com.ixtafen.lib.ui.console;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.ui.console.layout.CheckListLayout;
import com.ixtafen.lib.ui.console.layout.PluginLayout;
import com.ixtafen.lib.ui.console.layout.StateItemLayout;
import com.ixtafen.lib.ui.console.layout.StateTagLayout;
import com.ixtafen.lib.ui.console.layout.SwitchLayout;
import com.ixtafen.lib.ui.console.layout.StateMessageProvider;
import com.ixtafen.lib.ui.console.plugins.BaseInfoActivity;
import com.ixtafen.lib.ui.console.plugins.CheckListActivity;
import com.ixtafen.lib.ui.console.plugins.SdkVersionActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class IIxtafenConsoleActivity extends AppCompatActivity {
    /**
     * Captured once, when the activity object is constructed. Every tag and switch below reads
     * this same instance, and only the two built-in switch callbacks write to it.
     */
    private final SdkLocalConfig sdkConfig = IxtafenSdk2.getLocalConfig();
    /**
     * Shared target of every StateClickListener, so it shows the message of whichever tag or
     * service row was tapped last.
     */
    private TextView tipView;
    private LinearLayoutCompat serviceContainer;
    private LinearLayoutCompat switchContainer;
    private LinearLayoutCompat checkListContainer;
    /**
     * Holds only the most recently opened dialog, so that onDestroy can dismiss it.
     */
    private ConsoleMoreDialog moreDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_console_activity_layout);
        tipView = findViewById(R.id.tvPluginTip);

        serviceContainer = findViewById(R.id.layoutService);
        switchContainer = findViewById(R.id.layoutSwitch);
        checkListContainer = findViewById(R.id.layoutCheckList);

        TextView tvTitle = findViewById(R.id.tvTitle);
        // Read through reflection so the console still works when that BuildConfig class is
        // absent. In that case the call returns null, and String.format prints it as null in the
        // title.
        Object consoleVersion = getBuildConstant("VERSION_NAME", "com.ixtafen.lib.sdk.BuildConfig");
        tvTitle.setText(String.format(Locale.getDefault(), "控制台(%s)", consoleVersion));

        // Plugins are registered before the plugin grid is filled further down, so the two
        // built-in entries appear alongside any plugins registered elsewhere.
        registerPlugins();
        // 检查是否有权限进入
        checkIntentToken();
        // 显示当前应用信息
        showAppInfo();
        // 装载依赖服务的相关信息
        loadServices();
        // 检查各种内容是否达标
        setupTags();
        setupSwitches();
        loadCheckList();

        FlexboxLayout layoutPlugin = findViewById(R.id.pluginLayout);
        // One PluginLayout per registered plugin. Grid order follows the iteration order of the
        // map that IxtafenConsole returns.
        for (PluginInfo pluginInfo : IxtafenConsole.getAllPlugin().values()) {
            PluginLayout layout = new PluginLayout(this);
            layout.setIcon(pluginInfo.iconId);
            layout.setName(pluginInfo.name);
            layout.setClass(pluginInfo.activityClass);
            layoutPlugin.addView(layout);
        }

        // Switches registered through IxtafenConsole each get a new row appended to
        // switchContainer, and each row is driven entirely by its own callback.
        for (SwitchInfo switchInfo : IxtafenConsole.getAllSwitch()) {
            addSwitch(switchInfo);
        }

        View ivMore = findViewById(R.id.ivMore);
        ivMore.setOnClickListener(this::showMoreDialog);
        // Uses the same library conditions as the two rows in ConsoleMoreDialog, except that the
        // dialog's test suite row also needs debug mode. So the icon can show while that row stays
        // hidden.
        if (SdkDetector.hasApplovinUnityAdapter() || (SdkDetector.hasUnityAdapter() && SdkDetector.hasGoogleMediationTestSuite())) {
            ivMore.setVisibility(View.VISIBLE);
        } else {
            ivMore.setVisibility(View.GONE);
        }

        findViewById(R.id.tvCheckListMore).setOnClickListener(this::openCheckList);
        findViewById(R.id.ivBlack).setOnClickListener(this::closeActivity);
    }

    /**
     * Pulls a fresh ServiceStatus from the service and copies its name, state, tip and content
     * into the row. A null service leaves the row as inflated, with no click listener. Otherwise a
     * tap shows the status tip in tipView.
     */
    private void bindServiceItem(StateItemLayout item, @Nullable ServiceImp info) {
        if (info == null) {
            return;
        }
        ServiceStatus status = info.onGetStatus();
        item.setTitle(status.getName());
        item.setState(status.getState());
        item.setMsg(status.getTip());
        item.setContent(status.getContent());
        item.setOnClickListener(new StateClickListener(item));
    }

    private void loadServices() {
        TextView tvPluginCheck = findViewById(R.id.tvPluginCheck);
        // The list heading reflects the region flag in the shared config.
        if (sdkConfig.isInChina()) {
            tvPluginCheck.setText("服务列表 (国内)");
        } else {
            tvPluginCheck.setText("服务列表 (海外)");
        }
        // The five built-in services go into fixed rows declared in the layout, matched by key,
        // and a key absent from the map leaves its row untouched. Custom services have no fixed
        // row, so each one gets a new row appended to serviceContainer.
        Map<String, ServiceImp> allSystemService = IxtafenConsole.getAllSystemService();
        if (allSystemService.containsKey("analysis")) {
            bindServiceItem(findViewById(R.id.stateLayoutAnalysis), allSystemService.get("analysis"));
        }
        if (allSystemService.containsKey("ad")) {
            bindServiceItem(findViewById(R.id.stateLayoutAd), allSystemService.get("ad"));
        }
        if (allSystemService.containsKey("config")) {
            bindServiceItem(findViewById(R.id.stateLayoutConfig), allSystemService.get("config"));
        }
        if (allSystemService.containsKey("event")) {
            bindServiceItem(findViewById(R.id.stateLayoutEvent), allSystemService.get("event"));
        }
        if (allSystemService.containsKey("billing")) {
            bindServiceItem(findViewById(R.id.stateLayoutBilling), allSystemService.get("billing"));
        }
        for (ServiceImp imp : IxtafenConsole.getAllCustomService()) {
            addServiceItem(imp);
        }
    }

    /**
     * Each setup method looks up its own tag view, then sets its state, its message and a click
     * listener. None reads another's result.
     */
    private void setupTags() {
        setupUmengTag();
        setupUmengConfigTag();
        setupFirebaseTag();
        setupFirebaseConfigTag();
        setupFirebaseCrashlyticsTag();
        setupAdjustTag();
        setupAdjustOaidTag();
        setupAdjustImeiTag();
        setupYFanEventTag();
        setupBillingTag();
        setupUmengApmTag();
        setupYFanVerifyTag();
        setupTaichiTag();
    }

    private void registerPlugins() {
        IxtafenConsole.registerPlugin("SDK版本", R.drawable.ixtafen_console_ic_plugin_def, SdkVersionActivity.class);
        IxtafenConsole.registerPlugin("查看Key", R.drawable.ixtafen_console_ic_plugin_def, BaseInfoActivity.class);
    }

    /**
     * Each CheckImp contributes at most five rows, which are picked after sorting its status list.
     */
    private void loadCheckList() {
        for (CheckImp imp : IxtafenConsole.getAllCheckList()) {
            List<CheckStatus> statusList = imp.onGetStatus();
            // Sorts a copy, so the list the CheckImp returned keeps its own order.
            List<CheckStatus> sortedList = new ArrayList<>(statusList);
            // 按状态排序：状态 2 最前，其次 0，最后 1
            Collections.sort(sortedList, new Comparator<CheckStatus>() {
                @Override
                public int compare(CheckStatus o1, CheckStatus o2) {
                    if (o1.getState() == 2 && o2.getState() != 2) {
                        return -1;
                    } else if (o2.getState() == 2 && o1.getState() != 2) {
                        return 1;
                    } else if (o2.getState() == 2 && o1.getState() == 2) {
                        return 0;
                    } else if (o1.getState() == 0 && o2.getState() == 1) {
                        return -1;
                    } else if (o1.getState() == 0 && o2.getState() == 0) {
                        return 0;
                    } else if (o2.getState() == 0 && o1.getState() == 1) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // The loop always runs five times, but the size check skips positions past the end. A
            // list of three yields three rows, and an empty list yields none.
            for (int i = 0; i < 5; i++) {
                if (i < sortedList.size()) {
                    CheckStatus status = sortedList.get(i);
                    // Each row shows the status name, its tag as the event name, and the state
                    // that drove the sort.
                    CheckListLayout layout = new CheckListLayout(this);
                    layout.setTitle(status.getName());
                    layout.setEventName(status.getTag());
                    layout.setState(status.getState());
                    checkListContainer.addView(layout, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Binds the two built-in switches to the shared config. onGet reads the live value, and
     * onChange writes the new value and then calls saveToAdmin after every toggle.
     */
    private void setupSwitches() {
        SwitchLayout layout = findViewById(R.id.switchLogcat);
        layout.setSwitchCallback(new SwitchCallback() {
            @Override
            public boolean onGet() {
                return sdkConfig.isDebug();
            }

            @Override
            public void onChange(boolean isChecked) {
                sdkConfig.setDebug(isChecked);
                sdkConfig.saveToAdmin();
            }
        });

        layout = findViewById(R.id.switchLogcatLib);
        layout.setSwitchCallback(new SwitchCallback() {
            @Override
            public boolean onGet() {
                return sdkConfig.getLogCatConfig().isLibLogEnabled();
            }

            @Override
            public void onChange(boolean isChecked) {
                sdkConfig.getLogCatConfig().setLibLog(isChecked);
                sdkConfig.saveToAdmin();
            }
        });
    }

    private void addSwitch(SwitchInfo info) {
        SwitchLayout layout = new SwitchLayout(this);
        layout.setName(info.name);
        layout.setSwitchCallback(info.callback);
        switchContainer.addView(layout, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    private void addServiceItem(@Nullable ServiceImp info) {
        if (info == null) {
            return;
        }
        StateItemLayout item = new StateItemLayout(this);
        bindServiceItem(item, info);
        serviceContainer.addView(item, LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Entry is allowed only when the Intent carries a data Uri whose token query parameter equals
     * a fixed literal. A missing Intent, a missing Uri or any other token calls finish(). A
     * missing parameter yields null and therefore also fails.
     */
    private void checkIntentToken() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri == null) {
                finish();
                return;
            }
            String token = uri.getQueryParameter("token");
            // The literal is the receiver of equals, so a null token compares false instead of
            // throwing.
            if (!"36COW0Et45N9M5m8".equals(token)) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showAppInfo() {
        TextView tvAppName = findViewById(R.id.tvAppName);
        tvAppName.setText(String.format(Locale.getDefault(), "应用名:%s", getAppLabel(this)));

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                // API 28 (P) added getLongVersionCode, so older releases fall back to the int
                // versionCode. Example: versionName 2.1.0 with code 210 shows as 版本号:2.1.0(210).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    String versionName = String.format(Locale.getDefault(), "版本号:%s(%d)", packageInfo.versionName, packageInfo.getLongVersionCode());
                    TextView tvAppVersion = findViewById(R.id.tvAppVersion);
                    tvAppVersion.setText(versionName);
                } else {
                    String versionName = String.format(Locale.getDefault(), "版本号:%s(%d)", packageInfo.versionName, packageInfo.versionCode);
                    TextView tvAppVersion = findViewById(R.id.tvAppVersion);
                    tvAppVersion.setText(versionName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvAppPkg = findViewById(R.id.tvAppPkg);
        tvAppPkg.setText(String.format("包名:%s", getPackageName()));

        TextView tvChannel = findViewById(R.id.tvAppChannel);
        String channel = sdkConfig.getChannel();
        // A null or empty channel is flagged by switching the row to the failure colour and
        // showing a warning in place of the value.
        if (channel == null || channel.isEmpty()) {
            tvChannel.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_fail));
            tvChannel.setText("渠道不能为空");
        } else {
            tvChannel.setText(String.format("渠道:%s", channel));
        }
    }

    /**
     * When the Taichi plugin flag is on, Firebase analytics decides the tag: present gives state
     * 1, and absent gives state 3 with a note in China or state 2 with a warning elsewhere. With
     * the flag off the tag is state 3 with no message, so a tap shows the default tip.
     */
    private void setupTaichiTag() {
        StateTagLayout layout = findViewById(R.id.stateTagTaichi);
        layout.setOnClickListener(new StateClickListener(layout));
        if (IxtafenSdk2.getLocalConfig().getPluginConfig().isTaichi()) {
            if (SdkDetector.hasFirebaseAnalyticsAndPolicy()) {
                layout.setState(1);
            } else if (IxtafenSdk2.isInChina()) {
                layout.setState(3);
                layout.setMsg("国内不需要开启太极埋点");
            } else {
                layout.setState(2);
                layout.setMsg("已开启太极埋点，但未接入Firebase");
            }
        } else {
            layout.setState(3);
        }
    }

    /**
     * Library presence is checked first, so the YfEvent flag only matters when the library is
     * missing. Present with auto events gives 1, present without gives 4, missing with the flag on
     * gives 2, and otherwise 3.
     */
    private void setupYFanEventTag() {
        StateTagLayout tagLayout = findViewById(R.id.stateTagYFanEvent);
        tagLayout.setOnClickListener(new StateClickListener(tagLayout));

        if (SdkDetector.hasFirebaseRemoteConfigAndData()) {
            if (sdkConfig.isAutoEvent()) {
                tagLayout.setState(1);
            } else {
                tagLayout.setState(4);
                tagLayout.setMsg("未打开自动埋点功能，请注意检查");
            }
        } else if (sdkConfig.getPluginConfig().isYfEvent()) {
            tagLayout.setState(2);
            tagLayout.setMsg("已开启该功能，但未引入YFanEvent库");
        } else {
            tagLayout.setState(3);
            tagLayout.setMsg("YFanEvent是可选库，可以不引用");
        }
    }

    /**
     * Region is checked before the library, so in China the tag is state 3 even when Crashlytics
     * is present.
     */
    private void setupFirebaseCrashlyticsTag() {
        StateTagLayout layout = findViewById(R.id.stateTagFirebaseCrashlytics);
        layout.setOnClickListener(new StateClickListener(layout));
        if (IxtafenSdk2.isInChina()) {
            layout.setMsg("国内应用不需要接入Firebase崩溃统计");
            layout.setState(3);
        } else if (SdkDetector.hasFirebaseCrashlytics()) {
            layout.setState(1);
        } else {
            layout.setMsg("海外应用必须接入Firebase崩溃统计");
            layout.setState(2);
        }
    }

    /**
     * Detection wins. The Firebase plugin flag only decides between 2 and 3 when the analytics
     * library is missing.
     */
    private void setupFirebaseTag() {
        StateTagLayout layout = findViewById(R.id.stateTagFirebase);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasFirebaseAnalyticsAndPolicy()) {
            layout.setState(1);
        } else if (sdkConfig.getPluginConfig().isFirebase()) {
            layout.setState(2);
            layout.setMsg("已开启Firebase分析，但未接入Firebase分析库");
        } else {
            layout.setState(3);
        }
    }

    /**
     * Follows the same three-way pattern as the Firebase and Adjust tags: a detected library gives
     * 1, an enabled plugin flag without the library gives 2, and otherwise 3.
     */
    private void setupBillingTag() {
        StateTagLayout layout = findViewById(R.id.stateTagBilling);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasPrivacyAndBilling()) {
            layout.setState(1);
        } else if (sdkConfig.getPluginConfig().isBilling()) {
            layout.setState(2);
            layout.setMsg("已开启该功能，但未引入Billing库");
        } else {
            layout.setState(3);
            layout.setMsg("Billing是可选库，可以不引用");
        }
    }

    /**
     * Presence of the remote config library always gives 1. The config mode only changes the
     * missing case: state 2 with a warning when the mode is firebase, and state 3 otherwise.
     * Objects.equals sends a null mode down the non-firebase path.
     */
    private void setupFirebaseConfigTag() {
        StateTagLayout layout = findViewById(R.id.stateTagFirebaseConfig);
        layout.setOnClickListener(new StateClickListener(layout));
        if (Objects.equals(sdkConfig.getConfigMode(), "firebase")) {
            if (SdkDetector.hasRemoteConfigAndPolicy()) {
                layout.setState(1);
            } else {
                layout.setMsg("已开启Firebase在线配置，但未接入Firebase在线配置库");
                layout.setState(2);
            }
        } else {
            if (SdkDetector.hasRemoteConfigAndPolicy()) {
                layout.setState(1);
            } else {
                layout.setState(3);
            }
        }
    }

    /**
     * Detected Adjust with Unity config gives 1. Otherwise the Adjust plugin flag decides between
     * 2 and 3.
     */
    private void setupAdjustTag() {
        StateTagLayout layout = findViewById(R.id.stateTagAdjust);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasAdjustAndUnityConfig()) {
            layout.setState(1);
        } else if (sdkConfig.getPluginConfig().isAdjust()) {
            layout.setMsg("已开启Adjust，但未接入Adjust库");
            layout.setState(2);
        } else {
            layout.setState(3);
        }
    }

    /**
     * Region and library combine into four outcomes. In China with adjust-oaid present, MSA must
     * also be found (1 or 2), and in China without it the state is 2. Overseas with it gives 4,
     * and overseas without it gives 3. Example: an overseas build bundling adjust-oaid shows state
     * 4 with the overseas note.
     */
    private void setupAdjustOaidTag() {
        StateTagLayout layout = findViewById(R.id.stateTagAdjustOaid);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasAdjustOaidAndUnity()) {
            if (sdkConfig.isInChina()) {
                if (SdkDetector.hasMiitMdid()) {
                    layout.setState(1);
                } else {
                    layout.setState(2);
                    layout.setMsg("未接入MSA");
                }
            } else {
                layout.setState(4);
                layout.setMsg("海外不需接入adjust-oaid");
            }
        } else {
            if (sdkConfig.isInChina()) {
                layout.setState(2);
                layout.setMsg("国内必须接入adjust-oaid");
            } else {
                layout.setState(3);
                layout.setMsg("海外不需接入adjust-oaid");
            }
        }
    }

    /**
     * Uses the same grid as the OAID tag without the MSA step. In China the library is needed (1
     * or 2), while overseas having it gives 4 and lacking it gives 3.
     */
    private void setupAdjustImeiTag() {
        StateTagLayout layout = findViewById(R.id.stateTagAdjustImei);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasAdjustImeiAndUnity()) {
            if (sdkConfig.isInChina()) {
                layout.setState(1);
            } else {
                layout.setState(4);
                layout.setMsg("海外不需接入adjust-imei");
            }
        } else {
            if (sdkConfig.isInChina()) {
                layout.setState(2);
                layout.setMsg("国内必须接入adjust-imei");
            } else {
                layout.setState(3);
                layout.setMsg("海外不需接入adjust-imei");
            }
        }
    }

    /**
     * Detection wins. The Umeng plugin flag only turns a missing library into state 2, and with
     * both absent the tag is state 3 with no message.
     */
    private void setupUmengTag() {
        StateTagLayout layout = findViewById(R.id.stateTagUmeng);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasUmengAnalyticsConfig()) {
            layout.setState(1);
        } else if (sdkConfig.getPluginConfig().isUmeng()) {
            layout.setState(2);
            layout.setMsg("已开启友盟分析，但未接入友盟分析库");
        } else {
            layout.setState(3);
        }
    }

    /**
     * Here presence itself can be the failure. In China a missing APM library is state 2, while
     * overseas its presence is state 2 and its absence is state 3.
     */
    private void setupUmengApmTag() {
        StateTagLayout layout = findViewById(R.id.stateTagUmengApm);
        layout.setOnClickListener(new StateClickListener(layout));
        if (IxtafenSdk2.isInChina()) {
            if (SdkDetector.hasUmengAndCrash()) {
                layout.setState(1);
            } else {
                layout.setState(2);
                layout.setMsg("国内必须接入APM");
            }
        } else {
            if (SdkDetector.hasUmengAndCrash()) {
                layout.setState(2);
                layout.setMsg("海外禁止接入友盟APM");
            } else {
                layout.setState(3);
            }
        }
    }

    /**
     * No config flag is consulted. Any build lacking the library gets state 3, with a note aimed
     * at overseas apps.
     */
    private void setupUmengConfigTag() {
        StateTagLayout layout = findViewById(R.id.stateTagUmengConfig);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasUmengRemoteConfig()) {
            layout.setState(1);
        } else {
            layout.setState(3);
            layout.setMsg("海外不需接入umeng-config，有Firebase-config即可");
        }
    }

    /**
     * With the library present, China gives 2, and overseas depends on auto events (1 or 4).
     * Without the library, an enabled Ars plugin flag gives 2; otherwise China gives 3 and
     * overseas gives 4.
     */
    private void setupYFanVerifyTag() {
        StateTagLayout layout = findViewById(R.id.stateTagYFanVerify);
        layout.setOnClickListener(new StateClickListener(layout));
        if (SdkDetector.hasBillingAndVerify()) {
            if (sdkConfig.isInChina()) {
                layout.setState(2);
                layout.setMsg("国内无需引入YFanVerify库");
            } else if (sdkConfig.isAutoEvent()) {
                layout.setState(1);
            } else {
                layout.setState(4);
                layout.setMsg("未打开自动埋点功能，请注意检查");
            }
        } else if (sdkConfig.getPluginConfig().isArs()) {
            layout.setState(2);
            layout.setMsg("已开启该功能，但未引入YFanVerify库");
        } else {
            if (sdkConfig.isInChina()) {
                layout.setState(3);
                layout.setMsg("国内无需引入YFanVerify库");
            } else {
                layout.setState(4);
                layout.setMsg("海外应用大多需要引入YFanVerify库，请检查");
            }
        }
    }

    private void closeActivity(View v) {
        finish();
    }

    /**
     * Opens the check-list screen through safedkStartActivity rather than calling startActivity
     * directly.
     */
    private void openCheckList(View v) {
        Intent intent = new Intent(this, CheckListActivity.class);
        safedkStartActivity(this, intent);
    }

    /**
     * Each tap builds a new dialog and overwrites the field, so onDestroy dismisses only the last
     * one.
     */
    private void showMoreDialog(View v) {
        moreDialog = new ConsoleMoreDialog(this);
        moreDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed makes Android report a leaked
        // window, so it is dismissed here.
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }

    /**
     * Looks up the application label through PackageManager. Any exception is printed and the
     * method returns null, which the caller formats as null. Being static synchronized, concurrent
     * callers are serialized on the class.
     */
    public static synchronized String getAppLabel(Context context) {
        PackageManager packageManager;
        PackageInfo packageInfo;
        String applicationName = null;
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            applicationName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    @Nullable
    private static Object getBuildConstant(String name, String className) {
        Class<?> clz;
        try {
            clz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        for (Field field : clz.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isFinal(mod)) {
                if (field.getName().equals(name)) {
                    try {
                        return field.get(null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes a fixed log line through Logger, then starts the activity unless the Intent is null.
     * The line is logged even when the Intent is null.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Binds a tag or service row to tipView. Each tap reads the row's message at click time, so a
     * message set after the listener was attached is still shown. A null or empty message falls
     * back to a fixed default text.
     */
    private class StateClickListener implements View.OnClickListener {
        private final StateMessageProvider stateLayout;

        private StateClickListener(StateMessageProvider stateLayout) {
            this.stateLayout = stateLayout;
        }

        @Override
        public void onClick(View v) {
            String msg = stateLayout.getMsg();
            if (msg == null || msg.isEmpty()) {
                tipView.setText("温馨提示");
            } else {
                tipView.setText(msg);
            }
        }
    }
}
