/*
 * Gson model of one calendar day that holds display strings, a list of Hour slots, and available
 * and selected flags that callers can change through setters; month has only a getter, so it is
 * filled only from parsed JSON.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One calendar day: short day name ("Seg"), day of month ("25"), month name and its slots.
 */
public class cData {

    @SerializedName("name")
    private String name;

    @SerializedName("day")
    private String day;

    @SerializedName("month")
    private String month;

    /**
     * Gson leaves this flag, like selected below, false when the JSON omits it, since a boolean
     * field defaults to false.
     */
    @SerializedName("available")
    private boolean available;

    @SerializedName("selected")
    private boolean selected;

    /**
     * setHours and getHours store and return this same list reference, with no copy made here.
     */
    @SerializedName("hours")
    private List<Hour> hours;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Hour> getHours() {
        return hours;
    }

    public void setHours(List<Hour> hours) {
        this.hours = hours;
    }
}
