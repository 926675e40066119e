/*
 * Assembles a JSON body for Gson from an api token, a customer id, a token and an item list.
 * setItems copies each given Services into a new entry and appends it to a list that starts empty.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Charge{

	@SerializedName("api_token")
	private String apiToken;

	@SerializedName("customer_id")
	private String customerId;

	@SerializedName("token")
	private String token;

	/**
	 * The list is created here and never reassigned, so getItems never returns null.
	 */
	@SerializedName("items")
	private List<Services> items = new ArrayList<>();

	public void setApiToken(String apiToken){
		this.apiToken = apiToken;
	}

	public String getApiToken(){
		return apiToken;
	}

	public void setCustomerId(String customerId){
		this.customerId = customerId;
	}

	public String getCustomerId(){
		return customerId;
	}

	public void setItems(List<Services> items) {
		// Entries are appended, so passing a two-entry list twice leaves four items; a null
		// argument throws NullPointerException.
		for (Services service : items){
			Services item = new Services();
			// The copy takes its description from the source's name.
			item.setDescription(service.getName());
			item.setPriceCents(service.getPriceCents());
			item.setQuantity(service.getQuantity());
			this.items.add(item);
		}
	}

	public List<Services> getItems(){
		return items;
	}

	public void setToken(String token){
		this.token = token;
	}

	public String getToken(){
		return token;
	}

	@Override
 	public String toString(){
		return 
			"Charge{" + 
			"api_token = '" + apiToken + '\'' + 
			",customer_id = '" + customerId + '\'' + 
			",items = '" + items + '\'' + 
			",token = '" + token + '\'' + 
			"}";
		}
}
