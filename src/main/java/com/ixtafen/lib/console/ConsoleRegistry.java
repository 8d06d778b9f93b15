/*
 * Package-private static store behind IxtafenConsole. Plugins and built-in services live in maps
 * keyed by string, so a second put with the same key replaces the first. Custom services,
 * switches, checks and launcher callbacks live in lists that accept duplicates. Getters hand out
 * the live collections, and no method is synchronized.
 */
package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册表
 */
class ConsoleRegistry {
    /**
     * Keyed by the activity class's simple name, as set by IxtafenConsole.registerPlugin.
     */
    private static final Map<String, PluginInfo> plugins = new HashMap<>();
    private static final Map<String, ServiceImp> services = new HashMap<>();
    private static final List<ServiceImp> customServices = new ArrayList<>();
    private static final List<SwitchInfo> switches = new ArrayList<>();
    private static final List<CheckImp> checks = new ArrayList<>();
    private static final List<LauncherCallback> launcherCallbacks = new ArrayList<>();

    /**
     * Returns the live map itself, so changes made by a caller go straight into the registry.
     */
    public static Map<String, PluginInfo> getPlugins() {
        return plugins;
    }

    public static void putService(String key, ServiceImp value) {
        services.put(key, value);
    }

    public static List<SwitchInfo> getSwitches() {
        return switches;
    }

    public static Map<String, ServiceImp> getSystemServices() {
        return services;
    }

    public static void addCheck(CheckImp value) {
        checks.add(value);
    }

    public static List<CheckImp> getChecks() {
        return checks;
    }

    public static void addLauncherCallback(LauncherCallback value) {
        launcherCallbacks.add(value);
    }

    public static List<ServiceImp> getCustomServices() {
        return customServices;
    }

    public static void addCustomService(ServiceImp value) {
        customServices.add(value);
    }

    public static void putPlugin(String key, PluginInfo value) {
        plugins.put(key, value);
    }

    public static List<LauncherCallback> getLauncherCallbacks() {
        return launcherCallbacks;
    }

    public static void addSwitch(SwitchInfo value) {
        switches.add(value);
    }
}
