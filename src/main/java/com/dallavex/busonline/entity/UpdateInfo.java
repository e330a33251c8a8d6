/*
 * Immutable pair of an offered version number and its description; both are boxed and may be null
 * if passed so.
 */
package com.dallavex.busonline.entity;

/**
 * A version offered by the server, with the description shown in the update dialog.
 */
public class UpdateInfo {
	private Integer version;
	private String description;

	public UpdateInfo(Integer version, String description) {
		this.version = version;
		this.description = description;
	}

	public Integer getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}
}
