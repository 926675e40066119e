/*
 * Gson model of a vehicle whose private fields map to JSON keys through @SerializedName. Setters
 * fill the ids, identifier, name, size and year before the object is sent, while name, brand and
 * model are read back with getters after an answer is parsed.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's vehicle. The app sends brand_id and vehicle_id; the server answers with the brand
 * and the model name filled in.
 */
public class Vehicle {

	@SerializedName("brand_id")
	private int brandId;

	@SerializedName("vehicle_id")
	private int vehicleId;

	@SerializedName("identifier")
	private String identifier;

	@SerializedName("name")
	private String name;

	@SerializedName("size")
	private String size;

	@SerializedName("year")
	private String year;

	/**
	 * A nested Brand object rather than an id; only getBrand exposes it, and it is null unless a
	 * parsed answer carried it.
	 */
	@SerializedName("brand")
	private Brand brand;

	@SerializedName("model")
	private String model;

	public void setBrandId(int brandId){
		this.brandId = brandId;
	}

	public void setVehicleId(int vehicleId){
		this.vehicleId = vehicleId;
	}

	public void setIdentifier(String identifier){
		this.identifier = identifier;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setSize(String size){
		this.size = size;
	}

	public void setYear(String year){
		this.year = year;
	}

	public Brand getBrand(){
		return brand;
	}

	public String getModel(){
		return model;
	}
}
