/*
 * Carries a Progress (JSON key "resume") and a list of Services (key "available"), filled by Gson
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the two fields in the same order, progress then services, and CREATOR rebuilds instances
 * through that constructor.
 */
package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthResume implements Parcelable {

    @SerializedName("resume")
    private Progress progress;

    @SerializedName("available")
    private List<Services> services;

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public List<Services> getServices() {
        return services;
    }

    public void setServices(List<Services> services) {
        this.services = services;
    }

    public static Parcelable.Creator<MonthResume> getCREATOR() {
        return CREATOR;
    }

    public MonthResume() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Progress class name, so reading it back needs Progress's
        // class loader.
        dest.writeParcelable(this.progress, flags);
        dest.writeTypedList(this.services);
    }

    protected MonthResume(Parcel in) {
        this.progress = in.readParcelable(Progress.class.getClassLoader());
        // Returns null if a null list was written.
        this.services = in.createTypedArrayList(Services.CREATOR);
    }

    public static final Parcelable.Creator<MonthResume> CREATOR = new Parcelable.Creator<MonthResume>() {
        @Override
        public MonthResume createFromParcel(Parcel source) {
            return new MonthResume(source);
        }

        @Override
        public MonthResume[] newArray(int size) {
            return new MonthResume[size];
        }
    };
}
