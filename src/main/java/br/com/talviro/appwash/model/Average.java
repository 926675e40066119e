/*
 * Gson maps the JSON keys "based" and "total" onto these two fields, and the accessors only read
 * or write them.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

public class Average {

	@SerializedName("based")
	private int based;

	@SerializedName("total")
	private double total;

	public void setBased(int based){
		this.based = based;
	}

	public int getBased(){
		return based;
	}

	public void setTotal(double total){
		this.total = total;
	}

	public double getTotal(){
		return total;
	}

	@Override
 	public String toString(){
		// Prints, for example, Average{based = '3',total = '4.5'}, with every value wrapped in
		// single quotes.
		return 
			"Average{" + 
			"based = '" + based + '\'' + 
			",total = '" + total + '\'' + 
			"}";
		}
}
