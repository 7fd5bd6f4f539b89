package cn.velrorix.majorbox.Bean;

import java.util.ArrayList;

/**
 * Every reply of the server: {"code":2000,"msg":"...","data":[...]}. HttpAsyncTask reads it through
 * Gson with E as the type of the data items.
 */
public class BaseBean<E> {

	public static final int SUCCESS = 2000;

	private int code;
	private String msg;
	private ArrayList<E> data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<E> getData() {
		return data;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}
}
