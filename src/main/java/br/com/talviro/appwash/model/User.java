/*
 * Holds the account that Gson sends to and receives from the server, and passes it between screens
 * as a Parcelable. Setters fill the sign-up fields. The token, image, customer id and plan flag
 * have no setters, so only JSON or a parcel fills them. Parcelling keeps only the flat fields.
 * After a parcel round trip, subscription and vehicle are null and schedules is a fresh empty
 * list.
 */
package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The account. authorization is the session token sent as "Token token=<authorization>"; code
 * names the user in the profile path. facebook marks a Facebook login and is kept on the device.
 * schedules holds the pending bookings and starts empty, so a booking can always be added.
 */
public class User implements Parcelable {

    @Expose
    @SerializedName("code")
    private String code;

    /**
     * Set only by Gson from a server reply or by the Parcel constructor, since there is no setter.
     */
    @Expose
    @SerializedName("authorization")
    private String authorization;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * password and password_confirmation have setters but no getters; they are read only when the
     * user is serialized to JSON or to a parcel.
     */
    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("password_confirmation")
    private String password_confirmation;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("zipcode")
    private String zipcode;

    /**
     * Named fid here, sent as facebook_id.
     */
    @Expose
    @SerializedName("facebook_id")
    private String fid;

    @Expose
    @SerializedName("facebook")
    private boolean facebook;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("device")
    private String device;

    /**
     * Named gid here, mapped to customer_id, with no setter.
     */
    @Expose
    @SerializedName("customer_id")
    private String gid;

    /**
     * False when the JSON leaves out has_plan.
     */
    @Expose
    @SerializedName("has_plan")
    private boolean hasPlan;

    @Expose
    @SerializedName("subscription")
    private Subscription subscription;

    @Expose
    @SerializedName("vehicle")
    private Vehicle vehicle;

    /**
     * Gson keeps this empty list when the key is missing, but an explicit null in the JSON
     * replaces it with null.
     */
    @Expose
    @SerializedName("schedules")
    private List<AgendaRequest> schedules = new ArrayList<>();

    /**
     * An empty account for Gson, or one to fill through setters.
     */
    public User() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public String getImage() {
        return image;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getGid() {
        return gid;
    }

    public boolean isHasPlan() {
        return hasPlan;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Returns the live list, so adding a booking to it changes this user directly.
     */
    public List<AgendaRequest> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<AgendaRequest> schedules) {
        // Replaces the list reference; passing null undoes the empty default.
        this.schedules = schedules;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Carries the account fields through the sign-up screens: thirteen strings in declaration
     * order, then facebook and hasPlan as one byte each. Subscription, vehicle and schedules are
     * not written. User(Parcel) reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.authorization);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.password_confirmation);
        dest.writeString(this.phone);
        dest.writeString(this.mobile);
        dest.writeString(this.zipcode);
        dest.writeString(this.fid);
        dest.writeString(this.image);
        dest.writeString(this.device);
        dest.writeString(this.gid);
        // Booleans go as one byte each, 1 for true, because the reader compares the byte against
        // 0.
        dest.writeByte(this.facebook ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasPlan ? (byte) 1 : (byte) 0);
    }

    /**
     * A field added on one side must be added at the same position on the other, or every later
     * value shifts.
     */
    protected User(Parcel in) {
        this.code = in.readString();
        this.authorization = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.password_confirmation = in.readString();
        this.phone = in.readString();
        this.mobile = in.readString();
        this.zipcode = in.readString();
        this.fid = in.readString();
        this.image = in.readString();
        this.device = in.readString();
        this.gid = in.readString();
        this.facebook = in.readByte() != 0;
        this.hasPlan = in.readByte() != 0;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
