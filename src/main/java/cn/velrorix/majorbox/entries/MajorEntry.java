/*
 * Describes one major with its university, department, deadline, follower count and event id, all
 * kept as strings. It also carries the JSON keys and table column names used to map those values.
 * The day-count logic sits in the static calcDayLeft, so callers holding only a deadline string
 * can use it, and getDayLeft passes in this entry's own deadline. getDeadline swaps the
 * NONEDEADLINE placeholder in for a null deadline. calcDayLeft treats that placeholder, null and
 * an empty string the same way, returning PENDING.
 */
package cn.velrorix.majorbox.entries;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MajorEntry implements Serializable{
	
	private static final String TAG = "MajorEntry";
	
	private static final long serialVersionUID = -7060210544600464481L;
	
	/**
	 * 用于follow的invalid valule，按照时间过的天数
	 */
	public static final long PENDING = -1;
	/**
	 * PENDING and EXPIRED are what calcDayLeft returns for no deadline and a past one, so callers
	 * can compare against these constants.
	 */
	public static final long EXPIRED = -2;
	/**
	 * Placeholder meaning no deadline is set; calcDayLeft compares against this exact string
	 * before parsing, so it never reaches the date parser.
	 */
	public static final String NONEDEADLINE = "0000-00-00";
	
	/**
	 * json normal tags
	 */
	public static final String MAJORKEY = "major";
	public static final String MAJORNAMEKEY = "major_name";
	public static final String MAJORIDKEY = "major_id";
	public static final String DEPARTMENTNAMEKEY = "department_name";
	public static final String UNIVERSITYNAMEKEY = "university_name";
	public static final String UNIVERSITYIDKEY = "university_id";
	public static final String UNIVERSITYLINKKEY = "university_link";
	public static final String DEADLINEKEY = "deadline";
	public static final String FOLLOWERSKEY = "followers";
	
	/**
	 * json follow tags
	 */
	public static final String FOLLOWKEY = "follow";
	
	/**
	 * TABLE NAME
	 */
	public static final String TABLE_NAME = "majors";
	
	/**
	 * TABLE COLUMN NAME
	 */
	public static final String COLUMN_NAME_MAJOR_NAME = "major_name";
	public static final String COLUMN_NAME_MAJOR_ID = "major_id";
	public static final String COLUMN_NAME_DEPARTMENT_NAME = "department_name";
	public static final String COLUMN_NAME_UNIVERSITY_NAME = "university_name";
	public static final String COLUMN_NAME_UNIVERSITY_LINK = "university_link";
	public static final String COLUMN_NAME_UNIVERSITY_ID = "university_id";
	public static final String COLUMN_NAME_DEADLINE = "deadline";
	public static final String COLUMN_NAME_FOLLOWERS = "followers";
	public static final String COLUMN_NAME_EVENTID = "event_id";
	
	public String majorName;
	public String majorId;
	public String departmentName;
	public String universityName;
	public String universityId;
	public String universityLink;
	public String deadline;
	public String followers;
	public String eventId;

	/**
	 * The constructor leaves universityLink, followers and eventId null; only their setters fill
	 * them.
	 */
	public MajorEntry(String id, String universityId,  String name, String department, String university, String date) {
		this.majorId = id;
		this.universityId = universityId;
		this.majorName = name;
		this.departmentName = department;
		this.universityName = university;
		this.deadline = date;
	}
	
	public void setId(String majorId) {
		this.majorId = majorId; 
	}
	
	public void setName(String name) {
		this.majorName = name;
	}
	
	public void setDepartment(String department) {
		this.departmentName = department;
	}
	
	public void setUniversity(String university) {
		this.universityName = university;
	}
	
	public void setUniversityId(String universityId) {
		this.universityId = universityId;
	}
	
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	
	public void setUniversityLink(String universityLink) {
		this.universityLink = universityLink;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}
	
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public String getId() {
		return majorId;
	}
	
	public String getUniversityId() {
		return universityId;
	}
	
	public String getName() {
		return majorName;
	}
	
	public String getDepartment() {
		return departmentName;
	}
	
	public String getUniversity() {
		return universityName;
	}
	
	/**
	 * Callers never get null here: a missing deadline comes back as NONEDEADLINE, which
	 * calcDayLeft maps to PENDING.
	 */
	public String getDeadline() {
		if (deadline == null) { // 没有deadline
			return NONEDEADLINE;
		}
		return deadline;
	}
	
	public String getEventId() {
		return eventId;
	}
	
	public String getUniversityLink() {
		return universityLink;
	}

	public String getFollowers() {
		return followers;
	}
	
	/**
	 * Passes the raw field rather than getDeadline(), but a null deadline still gives PENDING
	 * because calcDayLeft checks for null first.
	 */
	public long getDayLeft() {
		return calcDayLeft(deadline);
	}
	
	/**
	 * Returns whole days until the deadline: PENDING when there is no deadline or it cannot be
	 * parsed, and EXPIRED when the count comes out negative.
	 */
	public static long calcDayLeft(String deadlineStr) {

		long dayLeft = PENDING; // pending =>-1
		if (deadlineStr == null || deadlineStr.equals("")
				|| deadlineStr.equals(MajorEntry.NONEDEADLINE)) {// 无deadline

			return dayLeft;
		}
		Calendar deadline = Calendar.getInstance();
		// A new formatter is made on each call; the pattern expects year, month and day joined by
		// dashes, and the parsed time is the start of that day in the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar today = Calendar.getInstance();
			deadline.setTime(simpleDateFormat.parse(deadlineStr));
			// Division truncates toward zero, so a deadline 9 hours ahead gives 0 and one 30 hours
			// past gives -1.25, truncated to -1 and then EXPIRED. A deadline whose day began 15
			// hours ago gives -0.625, which truncates to 0 and is not expired.
			dayLeft = (deadline.getTimeInMillis() - today.getTimeInMillis())
					/ (60 * 60 * 24 * 1000);
			if (dayLeft < 0) {
				dayLeft = EXPIRED;
			}
		} catch (Exception e) {
			// On a parse failure only the trace is printed and dayLeft keeps its PENDING value, so
			// a malformed deadline looks the same as no deadline.
			e.printStackTrace();
		}
		return dayLeft;
	}
}
