/*
 * Collects one chosen appointment: a company id, a date, the selected service and extra ids, a
 * main Services entry and, for display, a cData and an Hour. Gson maps the annotated fields to
 * their snake_case keys. otherServices, data, hour, dateFormat and houtFormat have no
 * @SerializedName and are not transient, so they go by their field names. toString needs both data
 * and hour to be set.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyDateSelected {

    /**
     * This is a list of id strings under "services_ids", separate from the single Services object
     * under "mservices".
     */
    @SerializedName("services_ids")
    private List<String> mServices;

    @SerializedName("company_id")
    private String idCompany;

    @SerializedName("date")
    private String date;

    @SerializedName("mservices")
    private Services services;

    private List<Services> otherServices;

    @SerializedName("extras_ids")
    private List<String> extras;

    private cData data;

    private Hour hour;

    private String dateFormat;
    private String houtFormat;

    public MyDateSelected() {
    }

    public List<String> getExtras() {
        return extras;
    }

    public void setExtras(List<String> extras) {
        this.extras = extras;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getHoutFormat() {
        return houtFormat;
    }

    public void setHoutFormat(String houtFormat) {
        this.houtFormat = houtFormat;
    }

    public cData getData() {
        return data;
    }

    public void setData(cData data) {
        this.data = data;
    }

    public Hour getHour() {
        return hour;
    }

    public void setHour(Hour hour) {
        this.hour = hour;
    }

    public Services getServices() {
        return services;
    }

    public void setServices(Services services) {
        this.services = services;
    }

    public List<Services> getOtherServices() {
        return otherServices;
    }

    public void setOtherServices(List<Services> otherServices) {
        this.otherServices = otherServices;
    }

    public List<String> getmServices() {
        return mServices;
    }

    public void setmServices(List<String> mServices) {
        this.mServices = mServices;
    }

    public String getIdCompany() {
        return idCompany;
    }

    public void setIdCompany(String idCompany) {
        this.idCompany = idCompany;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        // Removes every lower-case "h", so "10h30" becomes "1030"; a null argument throws
        // NullPointerException.
        this.date = date.replace("h","");
    }

    @Override
    public String toString() {
        // Joins the day of data and the hour of hour with one space; if either object is null,
        // this throws NullPointerException.
        return getData().getDay()+" "+getHour().getHour();
    }
}
