package com.dranenor.speedtestengine.config;

import java.util.List;

/**
 * Configuration values for SpeedTest.
 */
public class ConfigValues {
	
	/**
	 * Every field starts null, meaning not set. equals and hashCode treat null as its own value,
	 * so two instances with nothing set are equal.
	 */
	private Boolean enabled = null;
	private List<String> hosts = null;
	private Integer count = null;
	private String alias = null;
	private String label = null;
	
	public ConfigValues() {}

	/**
	 * @return the enabled
	 */
	public Boolean getEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the hosts
	 */
	public List<String> getHosts() {
		return hosts;
	}

	/**
	 * @param hosts the hosts to set
	 */
	public void setHosts(List<String> hosts) {
		// The list is stored as given, not copied, so if the caller later changes it, this
		// object's equality and hash code change too.
		this.hosts = hosts;
	}

	/**
	 * @return the count
	 */
	public Integer getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(Integer count) {
		this.count = count;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Compares all five fields with null-safe equality. When adding a field, add it here and in
	 * hashCode together.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		ConfigValues that = (ConfigValues)o;

		if (enabled != null ? !enabled.equals(that.enabled)
				: that.enabled != null) {
			return false;
		}
		if (hosts != null ? !hosts.equals(that.hosts) : that.hosts != null) {
			return false;
		}
		if (count != null ? !count.equals(that.count) : that.count != null) {
			return false;
		}
		if (alias != null ? !alias.equals(that.alias) : that.alias != null) {
			return false;
		}
		return !(label != null ? !label.equals(that.label) : that.label != null);
	}

	@Override
	public int hashCode() {
		int result = enabled != null ? enabled.hashCode() : 0;
		result = 31 * result + (hosts != null ? hosts.hashCode() : 0);
		result = 31 * result + (count != null ? count.hashCode() : 0);
		result = 31 * result + (alias != null ? alias.hashCode() : 0);
		result = 31 * result + (label != null ? label.hashCode() : 0);
		return result;
	}
}
