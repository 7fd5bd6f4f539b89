/*
 * Holds a student's scores, background and target choices as strings, with defaults that mark each
 * one as unset, and keeps one copy as JSON in local storage through Utility. getFromLocal reads
 * that copy, or returns a fresh instance when none is stored; saveToLocal writes the whole object
 * back. Equality and hashing both use the Gson JSON form of the object, so the two always agree,
 * and both change whenever any field changes.
 */
package cn.velrorix.majorbox.Bean;

import cn.velrorix.majorbox.utilities.Utility;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The user's application profile (user/MBgetTranscript) and the conditions of a recommendation.
 * Scores are numeric strings, "0" meaning none; subject_name "none" means no subject; country_id
 * "0" means no country; university_ids holds ids each followed by ";". The field names are the
 * JSON keys of the server.
 */
public class ApplicationInfo implements Serializable {

	/**
	 * A fixed version id lets the receiving activity deserialize instances passed as intent
	 * extras, as RecommendConditionActivity does.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key of the local copy, kept as JSON with Utility's local data.
	 */
	public static final String LOCAL_KEY = "application_info";

	/**
	 * Every score defaults to "0", which showScore in RecommendConditionActivity reads as no
	 * score. Gson writes each field under its own name, so renaming a field changes the stored
	 * JSON key and the key sent to the server.
	 */
	private String TOEFL = "0";
	private String TOEFL_l = "0";
	private String TOEFL_s = "0";
	private String TOEFL_r = "0";
	private String TOEFL_w = "0";
	private String IELTS = "0";
	private String IELTS_l = "0";
	private String IELTS_s = "0";
	private String IELTS_r = "0";
	private String IELTS_w = "0";
	private String GMAT = "0";
	private String GMAT_v = "0";
	private String GMAT_q = "0";
	private String GMAT_ir = "0";
	private String GMAT_aw = "0";
	private String GRE = "0";
	private String GRE_v = "0";
	private String GRE_q = "0";
	private String GRE_aw = "0";
	/**
	 * GPA is also a numeric string, and "0" means no value, as with the test scores above.
	 */
	private String GPA = "0";
	/**
	 * The free-text fields default to empty strings rather than null.
	 */
	private String major = "";
	private String experience = "";
	private String award = "";
	private String certificate = "";
	/**
	 * subject_id and subject_name are set together by pickSubject, so the defaults "0" and "none"
	 * stand or change as a pair.
	 */
	private String subject_id = "0";
	private String subject_name = "none";
	/**
	 * Several of these fields have setters but no getters. Their values still reach the JSON
	 * written by saveToLocal and compared by equals.
	 */
	private String univ_id = "";
	private String univ_name = "";
	private String university_id = "";
	private String university_name = "";
	private String department_id = "";
	private String department_name = "";
	/**
	 * While this is "0", RecommendConditionActivity refuses to open university selection.
	 */
	private String country_id = "0";
	/**
	 * Each id is followed by ';'. For example, "12;7;" splits into "12" and "7", a count of 2. An
	 * empty string splits into one empty piece, which callers skip.
	 */
	private String university_ids = "";

	/**
	 * The stored copy, or an empty one (every score "0") when none is stored.
	 */
	public static ApplicationInfo getFromLocal() {
		// A null result means nothing is stored, and a fresh instance then carries every default.
		String json = Utility.getLocalStringValue(LOCAL_KEY);
		if (json == null) {
			return new ApplicationInfo();
		}
		// Gson builds the object through the no-argument constructor, so any field missing from
		// the stored JSON keeps its initializer default.
		return new Gson().fromJson(json, ApplicationInfo.class);
	}

	public void saveToLocal() {
		// Writes every field under LOCAL_KEY, including the fields that have no getter.
		Utility.saveLocalData(LOCAL_KEY, new Gson().toJson(this));
	}

	/**
	 * Equal when every field is equal: both are compared as their JSON.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without reaching Gson.
		if (!(o instanceof ApplicationInfo)) {
			return false;
		}
		Gson gson = new Gson();
		// Both objects are written by the same Gson in the same field order, so equal field values
		// give identical strings.
		return gson.toJson(this).equals(gson.toJson(o));
	}

	@Override
	public int hashCode() {
		// This is the same JSON string that equals compares, so equal objects hash equally.
		// Changing any field changes the hash, so an instance changed after being used as a
		// HashMap key or HashSet element can no longer be found there.
		return new Gson().toJson(this).hashCode();
	}

	public String getTOEFL() {
		return TOEFL;
	}

	public void setTOEFL(String TOEFL) {
		this.TOEFL = TOEFL;
	}

	public String getTOEFL_l() {
		return TOEFL_l;
	}

	public void setTOEFL_l(String TOEFL_l) {
		this.TOEFL_l = TOEFL_l;
	}

	public String getTOEFL_s() {
		return TOEFL_s;
	}

	public void setTOEFL_s(String TOEFL_s) {
		this.TOEFL_s = TOEFL_s;
	}

	public String getTOEFL_r() {
		return TOEFL_r;
	}

	public void setTOEFL_r(String TOEFL_r) {
		this.TOEFL_r = TOEFL_r;
	}

	public String getTOEFL_w() {
		return TOEFL_w;
	}

	public void setTOEFL_w(String TOEFL_w) {
		this.TOEFL_w = TOEFL_w;
	}

	public String getIELTS() {
		return IELTS;
	}

	public void setIELTS(String IELTS) {
		this.IELTS = IELTS;
	}

	public String getIELTS_l() {
		return IELTS_l;
	}

	public void setIELTS_l(String IELTS_l) {
		this.IELTS_l = IELTS_l;
	}

	public String getIELTS_s() {
		return IELTS_s;
	}

	public void setIELTS_s(String IELTS_s) {
		this.IELTS_s = IELTS_s;
	}

	public String getIELTS_r() {
		return IELTS_r;
	}

	public void setIELTS_r(String IELTS_r) {
		this.IELTS_r = IELTS_r;
	}

	public String getIELTS_w() {
		return IELTS_w;
	}

	public void setIELTS_w(String IELTS_w) {
		this.IELTS_w = IELTS_w;
	}

	public String getGMAT() {
		return GMAT;
	}

	public void setGMAT(String GMAT) {
		this.GMAT = GMAT;
	}

	public String getGMAT_v() {
		return GMAT_v;
	}

	public void setGMAT_v(String GMAT_v) {
		this.GMAT_v = GMAT_v;
	}

	public String getGMAT_q() {
		return GMAT_q;
	}

	public void setGMAT_q(String GMAT_q) {
		this.GMAT_q = GMAT_q;
	}

	public String getGMAT_ir() {
		return GMAT_ir;
	}

	public void setGMAT_ir(String GMAT_ir) {
		this.GMAT_ir = GMAT_ir;
	}

	public String getGMAT_aw() {
		return GMAT_aw;
	}

	public void setGMAT_aw(String GMAT_aw) {
		this.GMAT_aw = GMAT_aw;
	}

	public String getGRE() {
		return GRE;
	}

	public void setGRE(String GRE) {
		this.GRE = GRE;
	}

	public String getGRE_v() {
		return GRE_v;
	}

	public void setGRE_v(String GRE_v) {
		this.GRE_v = GRE_v;
	}

	public String getGRE_q() {
		return GRE_q;
	}

	public void setGRE_q(String GRE_q) {
		this.GRE_q = GRE_q;
	}

	public String getGRE_aw() {
		return GRE_aw;
	}

	public void setGRE_aw(String GRE_aw) {
		this.GRE_aw = GRE_aw;
	}

	public String getGPA() {
		return GPA;
	}

	public void setGPA(String GPA) {
		this.GPA = GPA;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getAward() {
		return award;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public String getSubject_name() {
		return subject_name;
	}

	public void setSubject_name(String subject_name) {
		this.subject_name = subject_name;
	}

	public void setUniv_id(String univ_id) {
		this.univ_id = univ_id;
	}

	public String getUniv_name() {
		return univ_name;
	}

	public void setUniv_name(String univ_name) {
		this.univ_name = univ_name;
	}

	public void setUniversity_id(String university_id) {
		this.university_id = university_id;
	}

	public void setUniversity_name(String university_name) {
		this.university_name = university_name;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getUniversity_ids() {
		return university_ids;
	}

	public void setUniversity_ids(String university_ids) {
		this.university_ids = university_ids;
	}
}
