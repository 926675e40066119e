/*
 * Holds a scheduling entry: a Company, a date string, the company id and two lists of Services,
 * services and extras. Gson reads and writes it, and every field is marked @Expose. It also moves
 * through a Parcel, and CREATOR turns a Parcel back into an instance through the protected
 * constructor.
 */
package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedule model.
 */
public class Schedules implements Parcelable {

    @Expose
    @SerializedName("company")
    private Company company;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("company_id")
    private String company_id;

    @Expose
    @SerializedName("services")
    private List<Services> services;

    /**
     * Starts as an empty list and has no setter; Gson and the Parcel constructor are the only
     * shown code that replace it, and getExtras hands out the list itself.
     */
    @Expose
    @SerializedName("extras")
    private List<Services> extras = new ArrayList<>();

    public Schedules() {
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * Unlike extras, services stays null until it is set.
     */
    public List<Services> getServices() {
        return services;
    }

    public void setServices(List<Services> services) {
        this.services = services;
    }

    public List<Services> getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is company, date, company_id, services, extras. Schedules(Parcel) must read
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Company class name, so the reader passes Company's class
        // loader.
        dest.writeParcelable(this.company, flags);
        dest.writeString(this.date);
        dest.writeString(this.company_id);
        dest.writeTypedList(this.services);
        dest.writeTypedList(this.extras);
    }

    protected Schedules(Parcel in) {
        this.company = in.readParcelable(Company.class.getClassLoader());
        this.date = in.readString();
        this.company_id = in.readString();
        // Each list is rebuilt with Services.CREATOR, and a list written as null comes back null.
        this.services = in.createTypedArrayList(Services.CREATOR);
        this.extras = in.createTypedArrayList(Services.CREATOR);
    }

    public static final Parcelable.Creator<Schedules> CREATOR = new Parcelable.Creator<Schedules>() {
        @Override
        public Schedules createFromParcel(Parcel source) {
            return new Schedules(source);
        }

        @Override
        public Schedules[] newArray(int size) {
            return new Schedules[size];
        }
    };
}
