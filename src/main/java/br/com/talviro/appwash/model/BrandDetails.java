package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

/**
 * A car model of one brand. toString gives the name, which the model spinner shows.
 */
public class BrandDetails {

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	@SerializedName("size")
	private String size;

	public int getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public String getSize(){
		return size;
	}

	@Override
	public String toString(){
		return name;
	}
}
