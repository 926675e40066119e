/*
 * Holds a wash company parsed from JSON, with nested Address and Rating classes, and moves it
 * between screens as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order. A presence byte comes before the address and before the rating, so a null nested
 * object reads back as null. services is written as a typed list and read back through
 * Services.CREATOR. calendar is left out, so a company read from a parcel has a null calendar.
 */
package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A wash company. The list calls give its address, rating and services; the single company call
 * also gives its coming calendar days.
 */
public class Company implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("address")
    private Address address;

    @Expose
    @SerializedName("rating")
    private Rating rating;

    /**
     * Parcelled through each element's own writeToParcel, so the receiver gets new Services
     * objects with the same values.
     */
    @Expose
    @SerializedName("services")
    private List<Services> services;

    /**
     * Not carried through the parcel.
     */
    @Expose
    @SerializedName("calendar")
    private List<cData> calendar;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public Address getAddress() {
        return address;
    }

    public Rating getRating() {
        return rating;
    }

    public List<Services> getServices() {
        return services;
    }

    public List<cData> getCalendar() {
        return calendar;
    }

    /**
     * The full address as one line, with the coordinates as decimal text.
     */
    public static class Address {

        @SerializedName("address")
        private String address;

        @SerializedName("latitude")
        private String latitude;

        @SerializedName("longitude")
        private String longitude;

        public String getAddress() {
            return address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    /**
     * average is decimal text such as "4.5"; count is the number of ratings.
     */
    public static class Rating {

        @SerializedName("average")
        private String average;

        @SerializedName("count")
        private int count;

        public String getAverage() {
            return average;
        }

        public int getCount() {
            return count;
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so 0.
        return 0;
    }

    /**
     * The order is id, name, description, phone, image, the address flag and its three values,
     * the rating flag and its two values, then services. Company(Parcel) reads the same.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.phone);
        dest.writeString(this.image);
        // The flag tells the reader whether three address strings follow, so a null address reads
        // back as null rather than as an Address with null fields.
        dest.writeByte(this.address != null ? (byte) 1 : (byte) 0);
        if (this.address != null) {
            dest.writeString(this.address.address);
            dest.writeString(this.address.latitude);
            dest.writeString(this.address.longitude);
        }
        // Same scheme as the address: a flag, then average as a string and count as an int.
        dest.writeByte(this.rating != null ? (byte) 1 : (byte) 0);
        if (this.rating != null) {
            dest.writeString(this.rating.average);
            dest.writeInt(this.rating.count);
        }
        // A null list is written as a null marker and reads back as null.
        dest.writeTypedList(this.services);
    }

    /**
     * Reads in exactly the writeToParcel order; a change to one side must be made on the other, or
     * every later field shifts.
     */
    protected Company(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.phone = in.readString();
        this.image = in.readString();
        if (in.readByte() != 0) {
            this.address = new Address();
            // The fields are set directly because Address has no setters; the same holds for
            // Rating below.
            this.address.address = in.readString();
            this.address.latitude = in.readString();
            this.address.longitude = in.readString();
        }
        if (in.readByte() != 0) {
            this.rating = new Rating();
            this.rating.average = in.readString();
            this.rating.count = in.readInt();
        }
        // Uses Services.CREATOR to rebuild each element written by writeTypedList.
        this.services = in.createTypedArrayList(Services.CREATOR);
    }

    /**
     * Parcel uses this to rebuild a Company from an Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}
