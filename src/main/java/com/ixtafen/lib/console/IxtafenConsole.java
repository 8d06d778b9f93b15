/*
 * Public entry point for the debug console. Other modules register checks, launcher callbacks,
 * plugins, services and switches, which are stored in ConsoleRegistry and read back through the
 * getAll methods. init starts version collection once per process, and startConsoleActivity opens
 * the console screen with an implicit intent carrying a token.
 */
package com.ixtafen.lib.console;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenConsole {
  /**
   * getAndSet lets only the first init call proceed, even when several threads call at once.
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  public static List<CheckImp> getAllCheckList() {
    return ConsoleRegistry.getChecks();
  }

  public static List<ServiceImp> getAllCustomService() {
    return ConsoleRegistry.getCustomServices();
  }

  public static List<LauncherCallback> getAllLauncherCallback() {
    return ConsoleRegistry.getLauncherCallbacks();
  }

  public static Map<String, PluginInfo> getAllPlugin() {
    return ConsoleRegistry.getPlugins();
  }

  public static List<SwitchInfo> getAllSwitch() {
    return ConsoleRegistry.getSwitches();
  }

  public static Map<String, ServiceImp> getAllSystemService() {
    return ConsoleRegistry.getSystemServices();
  }

  public static void init(Context context) {
    if (!initialized.getAndSet(true)) {
      SdkVersions.init(context);
    }
  }

  public static void registerCheckList(@NonNull CheckImp imp) {
    ConsoleRegistry.addCheck(imp);
  }

  public static void registerLauncherCallback(@NonNull LauncherCallback callback) {
    ConsoleRegistry.addLauncherCallback(callback);
  }

  public static void registerPlugin(@NonNull String name, @DrawableRes int iconId, @NonNull Class<?> c) {
    PluginInfo info = new PluginInfo();
    info.name = name;
    info.iconId = iconId;
    info.activityClass = c;
    // Keyed by simple class name, so activity classes with the same simple name in different
    // packages overwrite each other.
    ConsoleRegistry.putPlugin(c.getSimpleName(), info);
  }

  public static void registerService(String type, @NonNull ServiceImp serviceImp) {
    // The five built-in types go to the keyed map, one service each. "custom" appends to a list,
    // any other type is ignored silently, and a null type throws on the switch.
    switch (type) {
      // 内置服务
      case "billing":
      case "ad":
      case "analysis":
      case "event":
      case "config":
        ConsoleRegistry.putService(type, serviceImp);
        break;
      case "custom":
        ConsoleRegistry.addCustomService(serviceImp);
        break;
    }
  }

  public static void registerSwitch(@NonNull String name, @NonNull SwitchCallback callback) {
    SwitchInfo info = new SwitchInfo();
    info.name = name;
    info.callback = callback;
    ConsoleRegistry.addSwitch(info);
  }

  public static void startConsoleActivity(Context context, String token){
    try {
      Intent intent = new Intent();
      // Appends the token as the query value; the intent resolves only if some activity declares a
      // filter for this scheme and host.
      intent.setData(Uri.parse("ew://sdk.console.example/main?token="+token));
      // NEW_TASK lets a non-activity context, such as the application, start the activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Logs a fixed debug line, then starts the intent on the given context; a null intent is
   * skipped.
   */
  public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }
}
