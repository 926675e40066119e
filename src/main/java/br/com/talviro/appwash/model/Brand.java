package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A car brand with its models. toString gives the name, which the brand spinner shows.
 */
public class Brand {

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	@SerializedName("vehicles")
	private List<BrandDetails> vehicles;

	public int getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public List<BrandDetails> getVehicles(){
		return vehicles;
	}

	@Override
	public String toString(){
		return name;
	}
}
