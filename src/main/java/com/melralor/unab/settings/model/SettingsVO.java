package com.melralor.unab.settings.model;

/**
 * One row of the settings list: a header (a section title, not available) or an item that opens
 * its target when tapped; an item of type SWITCH shows a switch holding the checked state.
 */
public class SettingsVO {

    /**
     * What a tapped item opens.
     */
    public enum TARGET {
        PERFORMANCE,
        NOTIFICATIONS,
        ABOUT_US,
        HELP,
        PRIVACY_NOTICE,
        PRIVACY_POLICY,
        SELECT_PROFILE
    }

    /**
     * How an item is drawn: plain text, or text with a switch.
     */
    public enum TYPE {
        TEXT,
        SWITCH
    }

    private String name;
    private boolean available;
    private boolean header;
    private TARGET target;
    private boolean checked;
    private TYPE type = TYPE.TEXT;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public TARGET getTarget() {
        return target;
    }

    public void setTarget(TARGET target) {
        this.target = target;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}
