/*
 * Holds one university's listing data as private string fields behind getters and setters,
 * including its logo and link, tags, district id and counts of majors, departments and followers.
 * Its id is a string here, while Major keeps university_id as an int, so matching the two needs a
 * conversion.
 */
package cn.velrorix.majorbox.Bean;

/**
 * 大学信息Bean
 *
 */
public class University
{
	/**
	 * Every field, numeric-looking ones too, is a String, so counts must be parsed before any
	 * arithmetic, and an unset field reads null.
	 */
	private String university_id;
	private String university_name;
	private String university_logo;
	private String university_link;
	/**
	 * Kept as one string; no splitting into separate tags happens here.
	 */
	private String university_tags;
	private String major_count;
	private String district_id;
	private String followers;
	private String department_count;
	public String getUniversity_id()
	{
		return university_id;
	}
	public void setUniversity_id(String university_id)
	{
		this.university_id = university_id;
	}
	public String getUniversity_name()
	{
		return university_name;
	}
	public void setUniversity_name(String university_name)
	{
		this.university_name = university_name;
	}
	public String getUniversity_logo()
	{
		return university_logo;
	}
	public void setUniversity_logo(String university_logo)
	{
		this.university_logo = university_logo;
	}
	public String getUniversity_link()
	{
		return university_link;
	}
	public void setUniversity_link(String university_link)
	{
		this.university_link = university_link;
	}
	public String getUniversity_tags()
	{
		return university_tags;
	}
	public void setUniversity_tags(String university_tags)
	{
		this.university_tags = university_tags;
	}
	public String getDistrict_id()
	{
		return district_id;
	}
	public void setDistrict_id(String district_id)
	{
		this.district_id = district_id;
	}
	public String getFollowers()
	{
		return followers;
	}
	public void setFollowers(String followers)
	{
		this.followers = followers;
	}
	public String getMajor_count()
	{
		return major_count;
	}
	public void setMajor_count(String major_count)
	{
		this.major_count = major_count;
	}
	public String getDepartment_count()
	{
		return department_count;
	}
	public void setDepartment_count(String department_count)
	{
		this.department_count = department_count;
	}
}
