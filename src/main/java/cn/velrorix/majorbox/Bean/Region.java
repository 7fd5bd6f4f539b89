package cn.velrorix.majorbox.Bean;

/**
 * A node of a tree that is walked one level at a time: a region (region/MBviewall/{parentId}) or a
 * university or department (university/MBviewUnivList/{parentId}).
 */
public class Region implements java.io.Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
