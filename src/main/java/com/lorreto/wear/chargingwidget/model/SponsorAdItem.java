/*
 * Plain mutable holder with one String field and a getter and setter pair for each ad attribute.
 * It does no checks, so every field starts null and takes whatever value is set, null or empty
 * included. The first seven fields line up with the sponsorads_table columns title,
 * advertisement_id, iconurl, target_url, clicks, category and packagename.
 */
package com.lorreto.wear.chargingwidget.model;

/**
 * One sponsored app as the ad server sends it and SponsorAds stores it in sponsorads_table. The
 * redirect URL is not stored; it is built from the advertisement id and the target URL.
 */
public class SponsorAdItem {
    private String title;
    private String advertisementId;
    private String iconUrl;
    private String targetUrl;
    /**
     * Kept as text to match the TEXT column, so a caller must parse it before doing arithmetic.
     */
    private String clicks;
    private String category;
    private String packageName;
    /**
     * No column of sponsorads_table holds this field.
     */
    private String redirectUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
