/*
 * Mutable holder with one getter and one setter per field; setters store the value as given
 * without checks, so int fields read 0 and String fields read null until set.
 */
package com.vallaza.amplatform.dbutil;

/**
 * One row of AM_PLATFORMS: a database platform with its JDBC driver and URL format.
 */
public class PlatformBean {
	/**
	 * Stays 0 until set; nothing here checks that it is unique or positive.
	 */
	private int platformId;
	private String platformName;
	private String version;
	private int releaseNo;
	private int driverType;
	private String description;
	private String driverName;
	private String url;

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	/**
	 * Version is kept as text, separate from the numeric releaseNo; the two are not kept in step.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getReleaseNo() {
		return releaseNo;
	}

	public void setReleaseNo(int releaseNo) {
		this.releaseNo = releaseNo;
	}

	public int getDriverType() {
		return driverType;
	}

	public void setDriverType(int driverType) {
		this.driverType = driverType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
