package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

/**
 * Address of a CEP lookup. An unknown CEP answers {"erro": true}, which leaves state null.
 */
public class Zipcode {

	@SerializedName("logradouro")
	private String street;

	@SerializedName("bairro")
	private String neighborhood;

	@SerializedName("localidade")
	private String city;

	@SerializedName("uf")
	private String state;

	public String getState(){
		return state;
	}

	/**
	 * Street, neighbourhood and city - state, leaving out the empty parts.
	 */
	public String getComplete(){
		StringBuilder b = new StringBuilder();
		for (String part : new String[]{street, neighborhood, city}) {
			if (part != null && !part.isEmpty()) {
				b.append(b.length() > 0 ? ", " : "").append(part);
			}
		}
		return b + (state != null ? " - " + state : "");
	}
}
