/*
 * Request body for Gson holding an account id, a test value, a method string and a CreditCard
 * under the key "data".
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

public class IuguPost {

	@SerializedName("account_id")
	private String accountId;

	/**
	 * Unlike the boolean flag in Iugu, "test" is a String here, so Gson writes it as a JSON
	 * string.
	 */
	@SerializedName("test")
	private String test;

	@SerializedName("method")
	private String method;

	@SerializedName("data")
	private CreditCard data;

	public void setAccountId(String accountId){
		this.accountId = accountId;
	}

	public String getAccountId(){
		return accountId;
	}

	public void setTest(String test){
		this.test = test;
	}

	public String getTest(){
		return test;
	}

	public void setMethod(String method){
		this.method = method;
	}

	public String getMethod(){
		return method;
	}

	public void setData(CreditCard data){
		this.data = data;
	}

	public CreditCard getData(){
		return data;
	}

	@Override
 	public String toString(){
		// The data part relies on CreditCard's own toString.
		return 
			"IuguPost{" + 
			"account_id = '" + accountId + '\'' + 
			",test = '" + test + '\'' + 
			",method = '" + method + '\'' + 
			",data = '" + data + '\'' + 
			"}";
		}
}
