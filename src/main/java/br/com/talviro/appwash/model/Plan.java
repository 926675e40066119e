package br.com.talviro.appwash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan. price is a decimal text such as "49.90"; path is the picture URL. Type 2
 * marks the intro card the home list puts first; plans from the server have type 1.
 */
public class Plan implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String desc;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("picture")
    private String path;

    @Expose
    @SerializedName("type")
    private int type;

    public Plan(String name, String desc, String price, int type) {
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, name, desc, price, path, type. Plan(Parcel) reads the same.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.price);
        dest.writeString(this.path);
        dest.writeInt(this.type);
    }

    protected Plan(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.desc = in.readString();
        this.price = in.readString();
        this.path = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
