/*
 * Holds a subscription record: an id and token as strings, a Company, a Plan, a situation and
 * code, a MonthResume under the JSON key "month", a list of Services and a can-schedule flag. Gson
 * fills it from JSON. As a Parcelable, it is written and rebuilt field by field in one fixed
 * order. The nested MonthResume in turn carries a Progress, so parceling a Subscription walks down
 * through all three classes.
 */
package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Subscription implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("company")
    private Company company;

    @Expose
    @SerializedName("plan")
    private Plan plan;

    @Expose
    @SerializedName("situation")
    private String situation;

    @Expose
    @SerializedName("company_id")
    private String company_id;

    @Expose
    @SerializedName("plan_id")
    private String plan_id;

    @Expose
    @SerializedName("code")
    private String code;

    /**
     * The JSON key is "month", while the field and its accessors are named progress and hold a
     * MonthResume, whose own "resume" key holds the Progress.
     */
    @Expose
    @SerializedName("month")
    private MonthResume progress;

    @Expose
    @SerializedName("services")
    private List<Services> services;

    @SerializedName("can_schedule")
    private boolean canSchedule;

    public Subscription() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public MonthResume getProgress() {
        return progress;
    }

    public void setProgress(MonthResume progress) {
        this.progress = progress;
    }

    public List<Services> getServices() {
        return services;
    }

    public void setServices(List<Services> services) {
        this.services = services;
    }

    public boolean isCanSchedule() {
        return canSchedule;
    }

    public void setCanSchedule(boolean canSchedule) {
        this.canSchedule = canSchedule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven values go out in declaration order. The Parcel constructor must read them in
        // exactly this order, because a Parcel carries no field names.
        dest.writeString(this.id);
        dest.writeString(this.token);
        // writeParcelable records each nested object's class name, so the reader supplies the
        // matching class loader for Company, Plan and MonthResume.
        dest.writeParcelable(this.company, flags);
        dest.writeParcelable(this.plan, flags);
        dest.writeString(this.situation);
        dest.writeString(this.company_id);
        dest.writeString(this.plan_id);
        dest.writeString(this.code);
        dest.writeParcelable(this.progress, flags);
        dest.writeTypedList(this.services);
        // The flag takes one byte, 1 for true and 0 for false.
        dest.writeByte(this.canSchedule ? (byte) 1 : (byte) 0);
    }

    protected Subscription(Parcel in) {
        this.id = in.readString();
        this.token = in.readString();
        this.company = in.readParcelable(Company.class.getClassLoader());
        this.plan = in.readParcelable(Plan.class.getClassLoader());
        this.situation = in.readString();
        this.company_id = in.readString();
        this.plan_id = in.readString();
        this.code = in.readString();
        this.progress = in.readParcelable(MonthResume.class.getClassLoader());
        // Returns null when services was null at writing time.
        this.services = in.createTypedArrayList(Services.CREATOR);
        // Any nonzero byte reads as true.
        this.canSchedule = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
