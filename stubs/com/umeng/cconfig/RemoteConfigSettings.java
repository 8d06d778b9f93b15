// Stand-in for the Umeng remote config settings (com.umeng.umsdk:abtest).
package com.umeng.cconfig;

public class RemoteConfigSettings {
    final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(Builder builder) {
        autoUpdateModeEnabled = builder.autoUpdateModeEnabled;
    }

    public static class Builder {
        private boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
