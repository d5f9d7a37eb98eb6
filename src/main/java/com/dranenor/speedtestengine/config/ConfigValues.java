/*
 * Mutable holder of advertising settings where every field starts null, so null means not set
 * rather than false, zero or empty. Equality and hashing cover all five fields, with two nulls
 * counting as equal.
 */
package com.dranenor.speedtestengine.config;

import java.util.List;

/**
 * Configuration values for SpeedTest.
 */
public class ConfigValues {
	
	/**
	 * Boxed types allow an unset state, so callers that unbox getAdsDisabled or getAdsPerSession
	 * must check for null first or get a NullPointerException.
	 */
	private Boolean adsDisabled = null;
	/**
	 * The list is stored and returned by reference, so changes to it after setting also change
	 * this object's equality and hash.
	 */
	private List<String> adNetworks = null;
	private Integer adsPerSession = null;
	private String nativeAdUnitId = null;
	private String bannerAdUnitId = null;
	
	public ConfigValues() {}

	/**
	 * @return the adsDisabled
	 */
	public Boolean getAdsDisabled() {
		return adsDisabled;
	}

	/**
	 * @param adsDisabled the adsDisabled to set
	 */
	public void setAdsDisabled(Boolean adsDisabled) {
		this.adsDisabled = adsDisabled;
	}

	/**
	 * @return the adNetworks
	 */
	public List<String> getAdNetworks() {
		return adNetworks;
	}

	/**
	 * @param adNetworks the adNetworks to set
	 */
	public void setAdNetworks(List<String> adNetworks) {
		this.adNetworks = adNetworks;
	}

	/**
	 * @return the adsPerSession
	 */
	public Integer getAdsPerSession() {
		return adsPerSession;
	}

	/**
	 * @param adsPerSession the adsPerSession to set
	 */
	public void setAdsPerSession(Integer adsPerSession) {
		this.adsPerSession = adsPerSession;
	}
	
	public String getBannerAdUnitId() {
		return bannerAdUnitId;
	}
	
	public void setBannerAdUnitId(String bannerAdUnitId) {
		this.bannerAdUnitId = bannerAdUnitId;
	}

	/**
	 * @return the nativeAdUnitId
	 */
	public String getNativeAdUnitId() {
		return nativeAdUnitId;
	}

	/**
	 * @param nativeAdUnitId the nativeAdUnitId to set
	 */
	public void setNativeAdUnitId(String nativeAdUnitId) {
		this.nativeAdUnitId = nativeAdUnitId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		ConfigValues that = (ConfigValues)o;

		// Each field uses a null-safe comparison: it matches when both sides are null or when
		// equals holds.
		if (adsDisabled != null ? !adsDisabled.equals(that.adsDisabled)
				: that.adsDisabled != null) {
			return false;
		}
		if (adNetworks != null ? !adNetworks.equals(that.adNetworks) : that.adNetworks != null) {
			return false;
		}
		if (adsPerSession != null ? !adsPerSession.equals(that.adsPerSession) : that.adsPerSession != null) {
			return false;
		}
		if (nativeAdUnitId != null ? !nativeAdUnitId.equals(that.nativeAdUnitId) : that.nativeAdUnitId != null) {
			return false;
		}
		// The last field check is negated into the return value, so the method returns true only
		// when all five fields matched.
		return !(bannerAdUnitId != null ? !bannerAdUnitId.equals(that.bannerAdUnitId) : that.bannerAdUnitId != null);
	}

	@Override
	public int hashCode() {
		// Folds the field hashes in the same order as equals with the usual 31 multiplier, null
		// adding 0; with every field null the result is 0.
		int result = adsDisabled != null ? adsDisabled.hashCode() : 0;
		result = 31 * result + (adNetworks != null ? adNetworks.hashCode() : 0);
		result = 31 * result + (adsPerSession != null ? adsPerSession.hashCode() : 0);
		result = 31 * result + (nativeAdUnitId != null ? nativeAdUnitId.hashCode() : 0);
		result = 31 * result + (bannerAdUnitId != null ? bannerAdUnitId.hashCode() : 0);
		return result;
	}
}
