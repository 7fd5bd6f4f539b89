/*
 * Holds a background entry as a string id and a string name, readable through the public fields or
 * the matching getters and setters.
 */
package cn.velrorix.majorbox.Bean;

public class Background{
	public String background_id;
	public String background_name;
	public String getBackground_name() {
		return background_name;
	}
	public void setBackground_name(String background_name) {
		this.background_name = background_name;
	}
	public String getBackground_id() {
		return background_id;
	}
	public void setBackground_id(String background_id) {
		this.background_id = background_id;
	}
	
}
