/*
 * Wraps a Subscription together with a separate token for Gson, under the keys "subscription" and
 * "token".
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionRequest {

	@SerializedName("subscription")
	private Subscription subscription;

	@SerializedName("token")
	private String token;

	public void setSubscription(Subscription subscription){
		this.subscription = subscription;
	}

	public Subscription getSubscription(){
		return subscription;
	}

	public void setToken(String token){
		this.token = token;
	}

	public String getToken(){
		return token;
	}

	@Override
 	public String toString(){
		// Subscription has no toString override, so its part prints in Object's default class@hash
		// form.
		return 
			"SubscriptionRequest{" + 
			"subscription = '" + subscription + '\'' + 
			",token = '" + token + '\'' + 
			"}";
		}
}
