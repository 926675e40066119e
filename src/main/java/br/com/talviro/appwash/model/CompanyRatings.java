/*
 * Gson fills two double ratings, "internal" and "external", plus a company id and a message; the
 * class only stores and returns them.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

public class CompanyRatings {

	/**
	 * Numeric fields keep 0 (0.0 for the doubles) when their key is absent from the JSON.
	 */
	@SerializedName("internal")
	private double internal;

	@SerializedName("external")
	private double external;

	@SerializedName("company_id")
	private int companyId;

	@SerializedName("message")
	private String message;

	public void setInternal(double internal){
		this.internal = internal;
	}

	public double getInternal(){
		return internal;
	}

	public void setExternal(double external){
		this.external = external;
	}

	public double getExternal(){
		return external;
	}

	public void setCompanyId(int companyId){
		this.companyId = companyId;
	}

	public int getCompanyId(){
		return companyId;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	@Override
 	public String toString(){
		// Prints the JSON key names, such as company_id, rather than the Java field names.
		return 
			"CompanyRatings{" + 
			"internal = '" + internal + '\'' + 
			",external = '" + external + '\'' + 
			",company_id = '" + companyId + '\'' + 
			",message = '" + message + '\'' + 
			"}";
		}
}
