package com.lorreto.wear.chargingwidget.util;

/**
 * Addresses of the ad server. The base comes from the system property BASE_URL_PROPERTY, so a run
 * or a test can point it at a local server; setBaseUrl recomputes all three addresses.
 */
public class ServerConfig {
    public static final String BASE_URL_PROPERTY = "ads.base.url";
    public static final String DEFAULT_BASE_URL = "http://developer.example/";

    /**
     * Always ends with "/", because relative icon paths are appended to it directly.
     */
    public static String baseUrl;
    /**
     * The ad list, fetched with a form POST.
     */
    public static String getAdsJsonUrl;
    /**
     * Redirect address format: advertisement_id, then target_url.
     */
    public static String loadAdsUrl;

    static {
        setBaseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        getAdsJsonUrl = baseUrl + "ads/get_ads.php";
        // A "%" in the base must not be read as a format specifier.
        loadAdsUrl = baseUrl.replace("%", "%%") + "ads/redirect.php?advertisement_id=%s&target_url=%s";
    }
}
