/*
 * The Builder setters each store one value and return the builder so calls chain, and build copies
 * the four values into the config; only the application has a getter, and the other three show up
 * only in toString.
 */
package com.elsavia.sdk;

import android.app.Application;

/**
 * Stand-in for the UC (Gism) analytics SDK's configuration, which no registry serves: the
 * application and the app id, name and channel given to its builder.
 */
public class GismConfig {
    private final Application application;
    private final String appID;
    private final String appName;
    private final String appChannel;

    private GismConfig(Builder builder) {
        application = builder.application;
        appID = builder.appID;
        appName = builder.appName;
        appChannel = builder.appChannel;
    }

    public static Builder newBuilder(Application application) {
        return new Builder(application);
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public String toString() {
        return "appID=" + appID + " appName=" + appName + " appChannel=" + appChannel;
    }

    public static class Builder {
        private final Application application;
        private String appID;
        private String appName;
        private String appChannel;

        Builder(Application application) {
            this.application = application;
        }

        public Builder appID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return new GismConfig(this);
        }
    }
}
