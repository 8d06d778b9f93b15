// Stand-in for the AppLovin MAX SDK configuration handed to the init listener (com.applovin.sdk).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
