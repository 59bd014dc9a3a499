package com.melralor.unab.utils;

/**
 * An analytics event; the source tells where it came from ("Application", "Push Notification").
 */
public class GaEvent {

    private final String category;
    private final String action;
    private final String label;
    private final String campaignUrl;
    private final String source;

    public GaEvent(String category, String action, String label, String campaignUrl) {
        this(category, action, label, campaignUrl, "Application");
    }

    public GaEvent(String category, String action, String label, String campaignUrl, String source) {
        this.category = category;
        this.action = action;
        this.label = label;
        // MelralorApp sends an event only when every value is set.
        this.campaignUrl = campaignUrl == null ? source : campaignUrl;
        this.source = source;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }
}
