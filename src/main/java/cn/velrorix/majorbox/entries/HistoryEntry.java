/*
 * Holds one history record: a major id, an item id, an average and an optional time string. All of
 * these are strings. It also carries the table and column names for storing such records, so the
 * column constants and the fields line up one to one, except the record id column, which has no
 * field.
 */
package cn.velrorix.majorbox.entries;

public class HistoryEntry {

	public static final String COLUMN_NAME_AVG = "avg";
	public static final String COLUMN_NAME_MAJOR_ID = "major_id";
	public static final String COLUMN_NAME_ITEM_ID = "item_id";
	public static final String COLUMN_NAME_TIMESTAMP = "time";
	public static final String COLUMN_NAME_RECORD_ID = "record_id";
	
	public static final String TABLE_NAME = "historys";
	public static final int HISTORY_SIZE = 10;
	
	public String majorId;
	
	public String itemId;
	
	public String avg;
	
	public String timeStr;

	/**
	 * The time string stays null with this constructor; the four-argument form chains here and
	 * then sets it.
	 */
	public HistoryEntry(String majorId, String itemId, String avg) {
		this.majorId = majorId;
		this.itemId = itemId;
		this.avg = avg;
	}
	
	public HistoryEntry(String majorId, String itemId, String avg,
			String timeStr) {
		this(majorId, itemId, avg);
		this.timeStr = timeStr;
	}
	
	
}
