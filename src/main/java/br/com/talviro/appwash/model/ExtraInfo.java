/*
 * Gson maps six JSON keys onto this class: month and year as ints, and bin, display_number, brand
 * and holder_name as strings. The class stores them without any checks.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

public class ExtraInfo{

	/**
	 * month and year are separate ints with no range check, so any int the JSON holds is accepted
	 * as is.
	 */
	@SerializedName("month")
	private int month;

	@SerializedName("year")
	private int year;

	@SerializedName("bin")
	private String bin;

	@SerializedName("display_number")
	private String displayNumber;

	@SerializedName("brand")
	private String brand;

	@SerializedName("holder_name")
	private String holderName;

	public void setMonth(int month){
		this.month = month;
	}

	public int getMonth(){
		return month;
	}

	public void setYear(int year){
		this.year = year;
	}

	public int getYear(){
		return year;
	}

	public void setBin(String bin){
		this.bin = bin;
	}

	public String getBin(){
		return bin;
	}

	public void setDisplayNumber(String displayNumber){
		this.displayNumber = displayNumber;
	}

	public String getDisplayNumber(){
		return displayNumber;
	}

	public void setBrand(String brand){
		this.brand = brand;
	}

	public String getBrand(){
		return brand;
	}

	public void setHolderName(String holderName){
		this.holderName = holderName;
	}

	public String getHolderName(){
		return holderName;
	}

	@Override
 	public String toString(){
		// Uses the JSON key names, so display_number and holder_name appear in snake case.
		return 
			"ExtraInfo{" + 
			"month = '" + month + '\'' + 
			",year = '" + year + '\'' + 
			",bin = '" + bin + '\'' + 
			",display_number = '" + displayNumber + '\'' + 
			",brand = '" + brand + '\'' + 
			",holder_name = '" + holderName + '\'' + 
			"}";
		}
}
