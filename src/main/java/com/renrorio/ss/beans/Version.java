/*
 * Holds version information, a download URL and content text, all as plain strings. No comparison
 * logic is included.
 */
package com.renrorio.ss.beans;

/**
 * 版本信息
 */
public class Version {
	private String version;
	private String url;
	private String content;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
