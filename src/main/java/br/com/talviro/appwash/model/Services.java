/*
 * Carries a service as parsed from JSON or between screens as a Parcelable, with writeToParcel and
 * the Parcel constructor using the same field order. The price is held as whole cents, which
 * ServicesAdapter turns into a two-place decimal. There is no equals override, so list lookups and
 * removals compare object identity.
 */
package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service: one of a plan's washes, or an extra a company sells. priceCents is in cents.
 * toString gives the name, which the service spinner shows.
 */
public class Services implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Whole cents, for example 2550 for 25.50.
     */
    @Expose
    @SerializedName("price_cents")
    private int priceCents;

    /**
     * Defaults to 0 when the JSON leaves it out.
     */
    @Expose
    @SerializedName("quantity")
    private int quantity;

    /**
     * Gson builds instances through this constructor, and callers can fill one through the
     * setters.
     */
    public Services() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriceCents() {
        return priceCents;
    }

    public void setPriceCents(int priceCents) {
        this.priceCents = priceCents;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, name, description, priceCents, quantity. Services(Parcel) reads the same.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.priceCents);
        dest.writeInt(this.quantity);
    }

    /**
     * Reads in the writeToParcel order; both must change together.
     */
    protected Services(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.priceCents = in.readInt();
        this.quantity = in.readInt();
    }

    /**
     * Company reads its services list through this creator.
     */
    public static final Parcelable.Creator<Services> CREATOR = new Parcelable.Creator<Services>() {
        @Override
        public Services createFromParcel(Parcel source) {
            return new Services(source);
        }

        @Override
        public Services[] newArray(int size) {
            return new Services[size];
        }
    };
}
