package br.com.talviro.appwash.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A booking as the server returns it. "date" holds the day as dd/MM/yyyy, a space, then the hour,
 * e.g. "25/06/2024 10h00". Two bookings are equal when their ids are, so a copy returned by the
 * server removes the stored one from a list.
 */
public class AgendaRequest {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("company")
    private Company company;

    @Expose
    @SerializedName("services")
    private List<Services> services;

    @Expose
    @SerializedName("extras")
    private List<Services> extras = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public Company getCompany() {
        return company;
    }

    public List<Services> getServices() {
        return services;
    }

    public List<Services> getExtras() {
        return extras;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AgendaRequest && id != null && id.equals(((AgendaRequest) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
