package com.melralor.unab.settings.model;

/**
 * One entry of the help list: a feature's name, its icon (a drawable id) and what it does.
 */
public class SettingsHelpVO {

    private String name;
    private int iconName;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
