/*
 * One subject entry; pickSubject shows its name and copies both fields into ApplicationInfo.
 */
package cn.velrorix.majorbox.Bean;

public class Subject {

	private String subject_id;
	private String subject_name;

	public String getSubject_id() {
		return subject_id;
	}

	public String getSubject_name() {
		return subject_name;
	}
}
