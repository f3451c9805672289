/*
 * Holds the settings for a picker: title, style, resource ids, read-only flag, selection listener
 * and avatar URLs. Callers chain setters and the consumer reads the values back through getters.
 * No value is checked, so any int or null is stored as given.
 */
package com.qihoo360.accounts.userinfo.settings.model;

import java.util.ArrayList;

/**
 * picker view builder
 */
public class PickerBuilder {
    /**
     * Fluent builder: every setter except setAvatarUrls returns this for chaining.
     */
    private String title = "";
    /**
     * defaultImageRes, defaultContentRes and labelRes default to -1 until set.
     */
    private int defaultImageRes = -1;
    /**
     * style, listener and readOnly start at Java defaults: 0, null and false.
     */
    private int style;
    private OnSelectListener listener;
    private boolean readOnly;
    private int defaultContentRes = -1;
    private int labelRes = -1;
    private ArrayList<String> avatarUrls;

    public PickerBuilder setTitle(String title) {
        // A null title replaces the "" default and is returned as null.
        this.title = title;
        return this;
    }

    public PickerBuilder setListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public PickerBuilder setDefaultImageRes(int defaultImageRes) {
        this.defaultImageRes = defaultImageRes;
        return this;
    }

    public PickerBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public PickerBuilder setLabelRes(int labelRes) {
        this.labelRes = labelRes;
        return this;
    }

    public PickerBuilder setDefaultContentRes(int defaultContentRes) {
        this.defaultContentRes = defaultContentRes;
        return this;
    }

    public PickerBuilder setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getDefaultContentRes() {
        return defaultContentRes;
    }

    public int getDefaultImageRes() {
        return defaultImageRes;
    }

    public int getStyle() {
        return style;
    }

    public OnSelectListener getListener() {
        return listener;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this builder.
     */
    public ArrayList<String> getAvatarUrls() {
        return avatarUrls;
    }

    /**
     * Not chainable. avatarUrls stays null until this is called.
     */
    public void setAvatarUrls(ArrayList<String> avatarUrls) {
        // Keeps the caller's list reference rather than a copy.
        this.avatarUrls = avatarUrls;
    }
}
