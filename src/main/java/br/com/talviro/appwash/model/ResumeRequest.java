package br.com.talviro.appwash.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the month summary: JSON "resume" fills progress.
 */
public class ResumeRequest {

	@SerializedName("resume")
	private Progress progress;

	public Progress getProgress(){
		return progress;
	}
}
