/*
 * Stores an experience entry as two strings, an id and a name, exposed both as public fields and
 * through plain accessors.
 */
package cn.velrorix.majorbox.Bean;

public class Experience {
	public String experience_id;
	public String experience_name;
	public String getExperience_name() {
		return experience_name;
	}
	public void setExperience_name(String experience_name) {
		this.experience_name = experience_name;
	}
	public String getExperience_id() {
		return experience_id;
	}
	public void setExperience_id(String experience_id) {
		this.experience_id = experience_id;
	}
	
}
