/*
 * One country entry, read by Gson; pickCountry shows its name and keeps its id.
 */
package cn.velrorix.majorbox.Bean;

public class Country {

	private String country_id;
	private String country_name;

	public String getCountry_id() {
		return country_id;
	}

	public String getCountry_name() {
		return country_name;
	}
}
