/*
 * Holds usage counts (total, pending, and used, read from the JSON key "finished"), a can_schedule
 * flag and a list of available Services. Gson fills it from JSON. As a Parcelable, its fields
 * travel in one fixed order through writeToParcel and back through the Parcel constructor.
 */
package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Progress implements Parcelable {

    @SerializedName("total")
    private int total;

    @SerializedName("pending")
    private int pending;

    /**
     * The JSON key is "finished", but the field and its accessors use the name used.
     */
    @SerializedName("finished")
    private int used;

    @Expose
    @SerializedName("available")
    private List<Services> available;

    @SerializedName("can_schedule")
    private boolean canSchedule;

    public boolean isCanSchedule() {
        return canSchedule;
    }

    public List<Services> getAvailable() {
        return available;
    }

    public void setAvailable(List<Services> available) {
        this.available = available;
    }


    public Progress() {
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getUsed() {
        return used;
    }

    /**
     * Returns the same value as isCanSchedule.
     */
    public boolean getCanSchedule() {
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
        // Parcel order is total, used, canSchedule, pending, available, which is not the
        // declaration order. The constructor below reads the same sequence, so any change must be
        // made in both places.
        dest.writeInt(this.total);
        dest.writeInt(this.used);
        // The boolean goes out as one byte, 1 or 0, and reading treats any nonzero byte as true.
        dest.writeByte(this.canSchedule ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pending);
        dest.writeTypedList(this.available);
    }

    protected Progress(Parcel in) {
        this.total = in.readInt();
        this.used = in.readInt();
        this.canSchedule = in.readByte() != 0;
        this.pending = in.readInt();
        this.available = in.createTypedArrayList(Services.CREATOR);
    }

    public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
        @Override
        public Progress createFromParcel(Parcel source) {
            return new Progress(source);
        }

        @Override
        public Progress[] newArray(int size) {
            return new Progress[size];
        }
    };
}
