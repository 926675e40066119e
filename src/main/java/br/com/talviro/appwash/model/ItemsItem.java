/*
 * Holds one line entry for Gson: a quantity, a description and a price stored as an int under the
 * key "price_cents".
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

public class ItemsItem{

	@SerializedName("quantity")
	private int quantity;

	@SerializedName("description")
	private String description;

	@SerializedName("price_cents")
	private int priceCents;

	public void setQuantity(int quantity){
		this.quantity = quantity;
	}

	public int getQuantity(){
		return quantity;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public String getDescription(){
		return description;
	}

	public void setPriceCents(int priceCents){
		this.priceCents = priceCents;
	}

	public int getPriceCents(){
		return priceCents;
	}

	/**
	 * Sets all three fields in one call, in the order quantity, description, price; for example,
	 * setValues(2, "Wash", 1500) gives a two-unit entry with priceCents 1500.
	 */
	public void setValues(int quantity, String description, int priceCents) {
		this.quantity = quantity;
		this.description = description;
		this.priceCents = priceCents;
	}

	@Override
 	public String toString(){
		return 
			"ItemsItem{" + 
			"quantity = '" + quantity + '\'' + 
			",description = '" + description + '\'' + 
			",price_cents = '" + priceCents + '\'' + 
			"}";
		}
}
