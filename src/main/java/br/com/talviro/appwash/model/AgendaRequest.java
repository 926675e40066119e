package br.com.talviro.appwash.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A booking as the server returns it: a schedule with its id and status. Its date holds the day
 * as dd/MM/yyyy, a space, then the hour, e.g. "25/06/2024 10h00". Two bookings are equal when
 * their ids are, so a copy returned by the server removes the stored one from a list.
 */
public class AgendaRequest extends Schedules {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("status")
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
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
