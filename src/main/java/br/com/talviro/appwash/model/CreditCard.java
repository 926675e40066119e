/*
 * Plain holder of card fields with getters and setters, which Gson reads and writes under the JSON
 * names below.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

/**
 * Card data sent for tokenization and kept on the device. user_id holds the e-mail of the user who
 * entered it.
 */
public class CreditCard {

	@SerializedName("number")
	private String number;

	/**
	 * Sent as verification_value; toString leaves it out, as it does the number.
	 */
	@SerializedName("verification_value")
	private String verificationValue;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("last_name")
	private String lastName;

	/**
	 * Month and year are kept as text, and nothing in this class checks their range or format.
	 */
	@SerializedName("month")
	private String month;

	@SerializedName("year")
	private String year;

	/**
	 * Kept in snake case so the JSON name and the accessor names match the key user_id.
	 */
	@SerializedName("user_id")
	private String user_id;

	public String getNumber(){
		return number;
	}

	/**
	 * Stored as given; any spaces the caller includes stay in the value.
	 */
	public void setNumber(String number){
		this.number = number;
	}

	public String getVerificationValue(){
		return verificationValue;
	}

	public void setVerificationValue(String verificationValue){
		this.verificationValue = verificationValue;
	}

	public String getFirstName(){
		return firstName;
	}

	public void setFirstName(String firstName){
		this.firstName = firstName;
	}

	public String getLastName(){
		return lastName;
	}

	public void setLastName(String lastName){
		this.lastName = lastName;
	}

	public String getMonth(){
		return month;
	}

	public void setMonth(String month){
		this.month = month;
	}

	public String getYear(){
		return year;
	}

	public void setYear(String year){
		this.year = year;
	}

	public String getUser_id(){
		return user_id;
	}

	public void setUser_id(String user_id){
		this.user_id = user_id;
	}

	/**
	 * Leaves out the number and the verification value.
	 */
	@Override
 	public String toString(){
		return 
			"CreditCard{" + 
			"first_name = '" + firstName + '\'' + 
			",last_name = '" + lastName + '\'' + 
			",month = '" + month + '\'' + 
			",year = '" + year + '\'' + 
			"}";
		}
}
