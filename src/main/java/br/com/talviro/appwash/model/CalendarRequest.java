/*
 * Groups three lists for Gson under the keys "services", "extras" and "calendar": services and
 * extras hold Services, and calendar holds cData. Every field carries @Expose, so all three stay
 * in the JSON even when Gson is built to skip unexposed fields.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CalendarRequest {

    @Expose
    @SerializedName("services")
    private List<Services> servicesList;

    @Expose
    @SerializedName("extras")
    private List<Services> extrasList;

    @Expose
    @SerializedName("calendar")
    private List<cData> calendar;

    /**
     * All three lists stay null until a setter or Gson fills them.
     */
    public CalendarRequest() {
    }

    public List<Services> getServicesList() {
        return servicesList;
    }

    public void setServicesList(List<Services> servicesList) {
        this.servicesList = servicesList;
    }

    public List<Services> getExtrasList() {
        return extrasList;
    }

    public void setExtrasList(List<Services> extrasList) {
        this.extrasList = extrasList;
    }

    public List<cData> getCalendar() {
        return calendar;
    }

    public void setCalendar(List<cData> calendar) {
        this.calendar = calendar;
    }
}
