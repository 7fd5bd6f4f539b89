/*
 * Holds a user's application profile (test scores and the chosen country, universities, subject,
 * experience and background) as string pairs in one map, and moves it to and from local storage
 * through Utility. Setters and getters read and write that map by the key constants.
 * writeToLocalDB, readFromLocalDB and isSameApplicationValues walk applicationKeySet in order, so
 * only the keys listed there are stored, loaded or compared. Score setters turn empty input into
 * Utility.NONE, and score getters turn a stored zero back into an empty string for display. A
 * Context is needed both for local storage and for the display strings that replace "none".
 */
package cn.velrorix.majorbox.user.application;

import android.content.Context;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.HashMap;

public class ApplicationEntry {
	public static final String TOEFLKEY = "TOEFL";
	public static final String IELTSKEY = "IELTS";
	public static final String GREKEY = "GRE";
	public static final String GMATKEY = "GMAT";
	public static final String GPAKEY = "GPA";
	
	public static final String COUNTRYKEY = "country";
	public static final String COUNTRYIDKEY = "country_id";
	public static final String COUNTRYNAMEKEY = "country_name";
	public static final String UNIVERSITYKEY = "university";
	public static final String UNIVERSITYNAMEKEY = "university_name";
	public static final String UNIVERSITYIDKEY = "university_id";
	public static final String UNIVERSITYIDSKEY = "university_ids";
	public static final String SUBJECTKEY = "subject";
	public static final String SUBJECTIDKEY = "subject_id";
	public static final String SUBJECTNAMEKEY = "subject_name";
	public static final String EXPERIENCEKEY = "experience";
	public static final String EXPERIENCEIDKEY = "experience_id";
	public static final String EXPERIENCENAMEKEY = "experience_name";
	public static final String BACKGROUNDKEY = "background";
	public static final String BACKGROUNDIDKEY = "background_id";
	public static final String BACKGROUNDNAMEKEY = "background_name";
	
	public static final String APPLICATIONKEY = "application";
	
	/**
	 * Fixes which keys are persisted and compared, and in what order. COUNTRYKEY, UNIVERSITYKEY,
	 * UNIVERSITYIDKEY and the other keys not listed here are never written by writeToLocalDB, even
	 * if they were put into the map.
	 */
	public static final String[] applicationKeySet = {
		TOEFLKEY, IELTSKEY, GREKEY, GMATKEY, GPAKEY,
		COUNTRYIDKEY,COUNTRYNAMEKEY,UNIVERSITYIDSKEY,
		SUBJECTIDKEY,SUBJECTNAMEKEY,EXPERIENCEIDKEY,EXPERIENCENAMEKEY,
		BACKGROUNDIDKEY,BACKGROUNDNAMEKEY
	};
	
	/**
	 * Single store behind every getter and setter. setValues assigns the caller's map object
	 * itself, so later changes made through either reference are seen by both.
	 */
	public HashMap<String, String> applicationValues;
	
	public String TOEFL;
	public String GRE;
	public String IELTS;
	public String GMAT;
	public String GPA;
	public String countryId;
	public String universityIds;
	public String experienceId;
	public String subjectId;
	public String backgroundId;
	
	public static final String COMMA = ";";
	
	private Context context;
	
	public ApplicationEntry(Context context){
		this.context = context;
		applicationValues = new HashMap<String, String>();
	}
	
	public void setValues(HashMap<String,String> values){
		applicationValues = values;
	}
	
	/**
	 * Writes every listed key, including keys that were never set, for which the map yields null.
	 * It always returns true.
	 */
	public boolean writeToLocalDB(){
		for(String key:applicationKeySet){
			Utility.saveLocalData(context, key, applicationValues.get(key));
		}
		
		return true;
	}
	
	/**
	 * Returns false at the first key with no stored value, and the keys before it stay loaded. For
	 * example, if GRE is missing, TOEFL and IELTS are already in the map while the later keys keep
	 * their old values.
	 */
	public boolean readFromLocalDB(){
		boolean ishave = true;
		for(String key:applicationKeySet){
			String value = Utility.getLocalValue(context, key);
			if(value == null){
				ishave = false;
				break;
			}
			applicationValues.put(key, Utility.getLocalValue(context, key));
		}
		return ishave;
	}
	
	/**
	 * True only when each listed key's in-memory value equals the stored one, and the loop stops
	 * at the first difference. Every listed key must be present in the map, because the result of
	 * get is dereferenced.
	 */
	public boolean isSameApplicationValues(){
		boolean isSame = true;
		for(String key : applicationKeySet){
			if(!applicationValues.get(key).equals(Utility.getLocalValue(context, key))){
				isSame = false;
				break;
			}
		}
		return isSame;
	}
		
	public void setCountryId(String value){
		applicationValues.put(COUNTRYIDKEY, value);
	}
	
	public void setUniversityIds(String values){
		applicationValues.put(UNIVERSITYIDSKEY, values);
	}
	
	public void setCountryName(String value){
		applicationValues.put(COUNTRYNAMEKEY, value);
	}
	
	public void setSubjectId(String value){
		applicationValues.put(SUBJECTIDKEY, value);
	}
	
	public void setSubjectName(String value){
		applicationValues.put(SUBJECTNAMEKEY, value);
	}
	
	public void setExperienceId(String value){
		applicationValues.put(EXPERIENCEIDKEY, value);
	}
	
	public void setExperienceName(String value){
		applicationValues.put(EXPERIENCENAMEKEY, value);
	}
	
	public void setBackgroundId(String value){
		applicationValues.put(BACKGROUNDIDKEY, value);
	}
	
	public void setBackgroundName(String value){
		applicationValues.put(BACKGROUNDNAMEKEY, value);
	}
	
	/**
	 * Like the other score setters, empty input becomes Utility.NONE, and unlike them so does any
	 * value that parses to zero, such as "0" or "0.00".
	 */
	public void setTOEFL(String value){
		// Input must be empty or parse as a float, because Float.parseFloat throws
		// NumberFormatException otherwise. The empty test comes first, so "" is never parsed.
		if(value.equals("") || Float.parseFloat(value) == 0.0f){
			value = Utility.NONE;
		}
		applicationValues.put(TOEFLKEY, value);
	}
	
	public void setIELTS(String value){
		if(value.equals("")){
			value = Utility.NONE;
		}
		applicationValues.put(IELTSKEY, value);
	}
	
	public void setGRE(String value){
		if(value.equals("")){
			value = Utility.NONE;
		}
		applicationValues.put(GREKEY, value);
	}
	
	public void setGMAT(String value){
		if(value.equals("")){
			value = Utility.NONE;
		}
		applicationValues.put(GMATKEY, value);
	}
	
	public void setGPA(String value){
		if(value.equals("")){
			value = Utility.NONE;
		}
		applicationValues.put(GPAKEY, value);
	}
	
	public String getCountryId(){
		return applicationValues.get(COUNTRYIDKEY);
	}
	
	public String getCountryName(){
		// A stored "none" is shown as the R.string.all resource text instead of the raw marker.
		// The subject name does the same, while the background name uses R.string.unknown.
		if(applicationValues.get(COUNTRYNAMEKEY).equals("none")){
			return context.getResources().getString(R.string.all);
		}else{
			return applicationValues.get(COUNTRYNAMEKEY);
		}
	}
	
	public String getUniversityIds(){
		return applicationValues.get(UNIVERSITYIDSKEY);
	}
	
	public String getSubjectId(){
		return applicationValues.get(SUBJECTIDKEY);
	}
	
	public String getSubjectName(){
		if(applicationValues.get(SUBJECTNAMEKEY).equals("none")){
			return context.getResources().getString(R.string.all);
		}else{
			return applicationValues.get(SUBJECTNAMEKEY);
		}
	}
	
	public String getExperienceId(){
		return applicationValues.get(EXPERIENCEIDKEY);
	}
	
	public String getExperienceName(){
		// Unlike the other name getters, this returns the stored value unchanged, "none" included.
		return applicationValues.get(EXPERIENCENAMEKEY);
	}
	
	public String getBackgroundId(){
		return applicationValues.get(BACKGROUNDIDKEY);
	}
	
	public String getBackgroundName(){
		if(applicationValues.get(BACKGROUNDNAMEKEY).equals("none")){
			return context.getResources().getString(R.string.unknown);
		}else{
			return applicationValues.get(BACKGROUNDNAMEKEY);
		}
	}
	
	public String getTOEFL(){
		// Blanks only the exact string "0", so "0.0" or Utility.NONE come back unchanged. Each
		// score getter checks its own literal, for example "0.0" for IELTS and "0.00" for GPA.
		return applicationValues.get(TOEFLKEY).equals("0")?"":applicationValues.get(TOEFLKEY);
	}
	
	public String getIELTS(){
		return applicationValues.get(IELTSKEY).equals("0.0")?"":applicationValues.get(IELTSKEY);
	}
	
	public String getGRE(){
		return applicationValues.get(GREKEY).equals("0")?"":applicationValues.get(GREKEY);
	}
	
	public String getGMAT(){
		return applicationValues.get(GMATKEY).equals("0")?"":applicationValues.get(GMATKEY);
	}
	
	public String getGPA(){
		return applicationValues.get(GPAKEY).equals("0.00")?"":applicationValues.get(GPAKEY);
	}
	
	/**
	 * Raw access by any key, with no translation of "none" or zero. Keys outside applicationKeySet
	 * stay in memory only.
	 */
	public String getValue(String key){
		return applicationValues.get(key);
	}
	
	public void setValue(String key,String value){
		applicationValues.put(key, value);
	}
	
}
