/*
 * Gson reads a JSON object with an id, a method string, a boolean test flag and a nested
 * extra_info object into this class.
 */
package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

public class Iugu{

	@SerializedName("extra_info")
	private ExtraInfo extraInfo;

	@SerializedName("method")
	private String method;

	@SerializedName("test")
	private boolean test;

	@SerializedName("id")
	private String id;

	public void setExtraInfo(ExtraInfo extraInfo){
		this.extraInfo = extraInfo;
	}

	public ExtraInfo getExtraInfo(){
		return extraInfo;
	}

	public void setMethod(String method){
		this.method = method;
	}

	public String getMethod(){
		return method;
	}

	public void setTest(boolean test){
		this.test = test;
	}

	/**
	 * The boolean getter is named isTest, and with no toString override, printing an instance
	 * gives Object's default form.
	 */
	public boolean isTest(){
		return test;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

}
