package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

/**
 * One time slot of a calendar day. hour is the label ("10h00"); datetime is what a booking sends.
 */
public class Hour {

    @SerializedName("hour")
    private String hour;

    @SerializedName("datetime")
    private String datetime;

    @SerializedName("available")
    private boolean available;

    @SerializedName("selected")
    private boolean selected;

    public Hour(String hour, boolean available) {
        this.hour = hour;
        this.available = available;
    }

    public String getHour() {
        return hour;
    }

    public String getDatetime() {
        return datetime;
    }

    public boolean getAvailable() {
        return available;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
