package com.talvolin.commons.api.pojo;

/**
 * An etag value (key) together with the name it is stored under.
 */
public class Etag {

	private String name;
	private String key;

	public Etag(String name, String key) {
		this.name = name;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
