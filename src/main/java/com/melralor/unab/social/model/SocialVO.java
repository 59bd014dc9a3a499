package com.melralor.unab.social.model;

import java.io.Serializable;

/**
 * One social network of the university: its name, its icon's file name (whose base is a drawable
 * name), the network's id, and how to open it: the app's package and link, else the web page.
 */
public class SocialVO implements Serializable {

    private static final long serialVersionUID = -6620183947561029384L;

    private String name;
    private String icon;
    private String network;
    private String packageNameApp;
    private String appUrl;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getPackageNameApp() {
        return packageNameApp;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.packageNameApp = packageNameApp;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
