package cn.velrorix.majorbox.Bean;

/**
 * The JSON extra of a push message, e.g. {"action":"action_logout","time":"..."}.
 */
public class Action {

	private String action;
	private String time;

	public String getAction() {
		return action;
	}

	public String getTime() {
		return time;
	}
}
