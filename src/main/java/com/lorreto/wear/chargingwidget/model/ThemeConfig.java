package com.lorreto.wear.chargingwidget.model;

/**
 * Eight string properties. SponsorAds stores a sponsored app in them (see its class comment for
 * which field holds what).
 */
public class ThemeConfig {
    private String primaryColor;
    private String ambientColor;
    private String widgetColor;
    private String hourColor;
    private String fontName;
    private String timeFormat;
    private String dateFormat;
    private String backgroundColor;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getAmbientColor() {
        return ambientColor;
    }

    public void setAmbientColor(String ambientColor) {
        this.ambientColor = ambientColor;
    }

    public String getWidgetColor() {
        return widgetColor;
    }

    public void setWidgetColor(String widgetColor) {
        this.widgetColor = widgetColor;
    }

    public String getHourColor() {
        return hourColor;
    }

    public void setHourColor(String hourColor) {
        this.hourColor = hourColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
