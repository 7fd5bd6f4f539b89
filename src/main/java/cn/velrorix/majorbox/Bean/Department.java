/*
 * One department entry as the server sends it: an id and a display name.
 */
package cn.velrorix.majorbox.Bean;

public class Department {

	private String department_id;
	private String department_name;

	public String getDepartment_id() {
		return department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}
}
