/*
 * Carries one program's details as a serializable bean: ids linking it to a university, department
 * and subject, minimum test and grade scores as floats, descriptive texts as strings, a follower
 * count and a deadline string. Most fields are public and are read or written directly or through
 * plain getters and setters. The one derived value is the count of days left. getDayLeft
 * recomputes it from the deadline on every call through calcDayLeft and stores it back into
 * dayLeft, so a value given to setDayLeft lasts only while the deadline is null, empty or
 * unparsable.
 */
package cn.velrorix.majorbox.Bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 专业信息Bean
 */
public class Major implements Serializable
{
	/**
	 * Whole days until the deadline; overwritten by each getDayLeft call whenever the deadline
	 * parses, and otherwise kept as last set.
	 */
	public long dayLeft;
	public String department_name;
	public String university_name;
	public int university_id;
	public int major_id;
	public String major_name;
	public int department_id;
	public int subject_id;
	/**
	 * Expected in yyyy-MM-dd form, the only pattern calcDayLeft parses.
	 */
	public String deadline;
	/**
	 * Minimum scores; as primitive floats they read 0 when never set.
	 */
	public float TOEFL_min;
	public float IELTS_min;
	public float GRE_min;
	public float GMAT_min;
	public float GPA_min;
	public float experience_min;
	public String aims;
	public String prospects;
	public String leaders;
	public String characteristics;
	public String admission_requirements;
	public String graduate_requirements;
	public String application_materials;
	public String fee;
	public String curriculum;
	public String contacts;
	public String remark;
	public String other;
	public String link;
	public String notice;
	public int followers;
	public String last_modify;
	/**
	 * Marks a major without a real deadline; calcDayLeft does not compare against it, so such a
	 * deadline goes through normal parsing.
	 */
	public static final String NONEDEADLINE="0000-00-00";
	
	@Override
	public String toString()
	{
		// Prints dayLeft as last stored, without recomputing it, so call getDayLeft first for a
		// current figure.
		return "Major [department_name=" + department_name + ", university_name="
				+ university_name + ", university_id=" + university_id
				+ ", major_id=" + major_id + ", major_name=" + major_name
				+ ", department_id=" + department_id + ", subject_id="
				+ subject_id + ", deadline=" + deadline + ", TOEFL_min="
				+ TOEFL_min + ", IELTS_min=" + IELTS_min + ", GRE_min="
				+ GRE_min + ", GMAT_min=" + GMAT_min + ", GPA_min=" + GPA_min
				+ ", experience_min=" + experience_min + ", aims=" + aims
				+ ", prospects=" + prospects + ", leaders=" + leaders
				+ ", characteristics=" + characteristics
				+ ", admission_requirements=" + admission_requirements
				+ ", graduate_requirements=" + graduate_requirements
				+ ", application_materials=" + application_materials + ", fee="
				+ fee + ", curriculum=" + curriculum + ", contacts=" + contacts
				+ ", remark=" + remark + ", other=" + other + ", link=" + link
				+ ", notice=" + notice + ", followers=" + followers
				+ ", last_modify=" + last_modify + ", dayLeft=" + dayLeft + "]";
	}

	/**
	 * Turns the deadline into whole days from now: the millisecond difference is divided by
	 * 86,400,000, and Java's long division drops the fraction toward zero. From noon today to the
	 * midnight that starts the third day ahead is 60 hours, so 2.5 days becomes 2; a deadline 12
	 * hours past gives -0.5, which becomes 0, so only deadlines more than a day past turn
	 * negative.
	 */
	private long calcDayLeft(String deadline){
		// With no deadline there is nothing to parse, so the stored dayLeft is returned unchanged.
		if(deadline==null||deadline.equals("")){
			return dayLeft;
		}
		Calendar deadlineCalendar=Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// now holds the current time including hours, so a deadline tomorrow counts as less
			// than one full day.
			Calendar now=Calendar.getInstance();
			// The parsed date lands at midnight in the default time zone, so the day count depends
			// on the device's zone.
			deadlineCalendar.setTime(sdf.parse(deadline));
			// The new figure is written to the field as well as returned.
			dayLeft=(deadlineCalendar.getTimeInMillis()-now.getTimeInMillis())/(24*3600*1000);
		}
		catch (Exception e)
		{
			// A parse failure is only printed; dayLeft keeps its previous value and that value is
			// returned.
			e.printStackTrace();
		}
		return dayLeft;
	}
	
	public int getMajor_id()
	{
		return major_id;
	}

	public void setMajor_id(int major_id)
	{
		this.major_id = major_id;
	}

	public String getMajor_name()
	{
		return major_name;
	}

	public void setMajor_name(String major_name)
	{
		this.major_name = major_name;
	}

	public String getDeadline()
	{
		return deadline;
	}

	public void setDeadline(String deadline)
	{
		this.deadline = deadline;
	}

	public String getDepartment_name()
	{
		return department_name;
	}

	public void setDepartment_name(String department_name)
	{
		this.department_name = department_name;
	}

	public String getUniversity_name()
	{
		return university_name;
	}

	public void setUniversity_name(String university_name)
	{
		this.university_name = university_name;
	}

	public int getUniversity_id()
	{
		return university_id;
	}

	public void setUniversity_id(int university_id)
	{
		this.university_id = university_id;
	}

	public int getFollowers()
	{
		return followers;
	}

	public void setFollowers(int followers)
	{
		this.followers = followers;
	}

	/**
	 * Recomputes on each call, so the result moves with the clock and also refreshes the dayLeft
	 * field.
	 */
	public long getDayLeft()
	{
		return this.calcDayLeft(this.deadline);
	}

	public int getDepartment_id()
	{
		return department_id;
	}

	public void setDepartment_id(int department_id)
	{
		this.department_id = department_id;
	}

	public int getSubject_id()
	{
		return subject_id;
	}

	public void setSubject_id(int subject_id)
	{
		this.subject_id = subject_id;
	}

	public float getTOEFL_min()
	{
		return TOEFL_min;
	}

	public void setTOEFL_min(float tOEFL_min)
	{
		TOEFL_min = tOEFL_min;
	}

	public float getIELTS_min()
	{
		return IELTS_min;
	}

	public void setIELTS_min(float iELTS_min)
	{
		IELTS_min = iELTS_min;
	}

	public float getGRE_min()
	{
		return GRE_min;
	}

	public void setGRE_min(float gRE_min)
	{
		GRE_min = gRE_min;
	}

	public float getGMAT_min()
	{
		return GMAT_min;
	}

	public void setGMAT_min(float gMAT_min)
	{
		GMAT_min = gMAT_min;
	}

	public float getGPA_min()
	{
		return GPA_min;
	}

	public void setGPA_min(float gPA_min)
	{
		GPA_min = gPA_min;
	}

	public float getExperience_min()
	{
		return experience_min;
	}

	public void setExperience_min(float experience_min)
	{
		this.experience_min = experience_min;
	}

	public String getAims()
	{
		return aims;
	}

	public void setAims(String aims)
	{
		this.aims = aims;
	}

	public String getProspects()
	{
		return prospects;
	}

	public void setProspects(String prospects)
	{
		this.prospects = prospects;
	}

	public String getLeaders()
	{
		return leaders;
	}

	public void setLeaders(String leaders)
	{
		this.leaders = leaders;
	}

	public String getCharacteristics()
	{
		return characteristics;
	}

	public void setCharacteristics(String characteristics)
	{
		this.characteristics = characteristics;
	}

	public String getAdmission_requirements()
	{
		return admission_requirements;
	}

	public void setAdmission_requirements(String admission_requirements)
	{
		this.admission_requirements = admission_requirements;
	}

	public String getGraduate_requirements()
	{
		return graduate_requirements;
	}

	public void setGraduate_requirements(String graduate_requirements)
	{
		this.graduate_requirements = graduate_requirements;
	}

	public String getApplication_materials()
	{
		return application_materials;
	}

	public void setApplication_materials(String application_materials)
	{
		this.application_materials = application_materials;
	}

	public String getFee()
	{
		return fee;
	}

	public void setFee(String fee)
	{
		this.fee = fee;
	}

	public String getCurriculum()
	{
		return curriculum;
	}

	public void setCurriculum(String curriculum)
	{
		this.curriculum = curriculum;
	}

	public String getContacts()
	{
		return contacts;
	}

	public void setContacts(String contacts)
	{
		this.contacts = contacts;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getOther()
	{
		return other;
	}

	public void setOther(String other)
	{
		this.other = other;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getNotice()
	{
		return notice;
	}

	public void setNotice(String notice)
	{
		this.notice = notice;
	}

	public String getLast_modify()
	{
		return last_modify;
	}

	public void setLast_modify(String last_modify)
	{
		this.last_modify = last_modify;
	}

	/**
	 * Survives getDayLeft only when deadline is null, empty or unparsable; otherwise the next call
	 * overwrites it.
	 */
	public void setDayLeft(long dayLeft)
	{
		this.dayLeft = dayLeft;
	}
	
}
