/*
 * Lets the user enter one exam's scores, with the exam picked by the integer intent extra under
 * ACTIVITY_TAG, and uploads them. onCreate loads ApplicationInfo from local storage and builds an
 * Info for each sub-score plus one for the total. It turns these into InputViews whose list order
 * matches the order in which the save methods read them. The OK button's onClick picks a save
 * method by tag. Each save method checks for blanks and validates, then copies the values into
 * applicationInfo. It closes without a request if the result equals a fresh local read; otherwise
 * it sends the values with HttpAsyncTask and saves locally only on success.
 */
package cn.velrorix.majorbox.user.application;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Class GradeInputActivity
 * @Description 成绩录入界面
 */
public class GradeInputActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key. Its value is one of the exam constants below, and a missing extra means
	 * TOEFL.
	 */
	public static final String ACTIVITY_TAG = "tag";

	/**
	 * Exam selectors shared by onCreate, which builds the rows, and onClick, which picks the
	 * matching save method.
	 */
	public static final int TOEFL = 0;
	public static final int IELTS = 1;
	public static final int GMAT = 2;
	public static final int GRE = 3;
	public static final int GPA = 4;

	/**
	 * Set once in onCreate from the intent and read again on every OK click.
	 */
	private int tag;
	/**
	 * Working copy that the save methods edit. It is compared with a new local read to decide
	 * whether anything needs uploading.
	 */
	private ApplicationInfo applicationInfo;

	private LinearLayout container;
	private InputView firstView;
	private InputView secondView;
	private InputView thirdView;
	private InputView fourView;
	private InputView totalView;
	private Button okView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run first, because the switch below uses container and the final block uses
		// totalView.
		initView();
		tag = getIntent().getIntExtra(ACTIVITY_TAG, TOEFL);
		applicationInfo = ApplicationInfo.getFromLocal();
		// With no local copy, a new ApplicationInfo supplies the starting values and becomes the
		// working copy.
		if (applicationInfo == null) {
			applicationInfo = new ApplicationInfo();
		}
		int title = 0;

		// 创建成绩单
		infoList = new ArrayList<Info>();
		// Each case adds rows in a fixed order that the save methods rely on by index. TOEFL and
		// IELTS use _l, _s, _r and _w, GMAT uses v, q, ir and aw, and GRE uses v, q and aw.
		switch (tag) {
		case TOEFL:
			infoList.add(new Info(R.drawable.ting, applicationInfo
					.getTOEFL_l(), Utility.getStringValue(R.string.toefl_l_intro)));
			infoList.add(new Info(R.drawable.shuo, applicationInfo
					.getTOEFL_s(), Utility.getStringValue(R.string.toefl_s_intro)));
			infoList.add(new Info(R.drawable.du, applicationInfo.getTOEFL_r(), 
					Utility.getStringValue(R.string.toefl_r_intro)));
			infoList.add(new Info(R.drawable.xie, applicationInfo
					.getTOEFL_w(), Utility.getStringValue(R.string.toefl_w_intro)));
			infoTotal = new Info(R.drawable.tupian_toefl, applicationInfo
					.getTOEFL(), Utility.getStringValue(R.string.toefl_intro));
			title = R.string.nav_toefl;

			break;
		case IELTS:
			infoList.add(new Info(R.drawable.ting_h,
					applicationInfo.getIELTS_l(), Utility.getStringValue(R.string.ielts_l_intro)));
			infoList.add(new Info(R.drawable.shuo_hong, applicationInfo
					.getIELTS_s(), Utility.getStringValue(R.string.ielts_s_intro)));
			infoList.add(new Info(R.drawable.du_hong, applicationInfo
					.getIELTS_r(), Utility.getStringValue(R.string.ielts_r_intro)));
			infoList.add(new Info(R.drawable.xie_h,
					applicationInfo.getIELTS_w(), Utility.getStringValue(R.string.ielts_w_intro)));
			infoTotal = new Info(R.drawable.tupian_ielts, applicationInfo
					.getIELTS(), Utility.getStringValue(R.string.ielts_intro));
			title = R.string.nav_ielts;

			break;
		case GMAT:
			infoList.add(new Info(R.drawable.v_z,
					applicationInfo.getGMAT_v(), Utility.getStringValue(R.string.gmat_v_intro)));
			infoList.add(new Info(R.drawable.q_z,
					applicationInfo.getGMAT_q(), Utility.getStringValue(R.string.gmat_q_intro)));
			infoList.add(new Info(R.drawable.ir_z, applicationInfo
					.getGMAT_ir(), Utility.getStringValue(R.string.gmat_ir_intro)));
			infoList.add(new Info(R.drawable.aw_z, applicationInfo
					.getGMAT_aw(), Utility.getStringValue(R.string.gmat_aw_intro)));
			infoTotal = new Info(R.drawable.tupian_gmat, applicationInfo
					.getGMAT(), Utility.getStringValue(R.string.gmat_intro));
			title = R.string.nav_gmat;

			break;
		case GRE:
			infoList.add(new Info(R.drawable.v_l,
					applicationInfo.getGRE_v(), Utility.getStringValue(R.string.gre_v_intro)));
			infoList.add(new Info(R.drawable.q_l,
					applicationInfo.getGRE_q(), Utility.getStringValue(R.string.gre_q_intro)));
			infoList.add(new Info(R.drawable.aw_l, applicationInfo
					.getGRE_aw(), Utility.getStringValue(R.string.gre_aw_intro)));
			infoTotal = new Info(R.drawable.tupian_gre, applicationInfo
					.getGRE(), Utility.getStringValue(R.string.gre_intro));
			title = R.string.nav_gre;

			break;
		// GPA has no sub-scores. infoList stays empty and the row container is hidden, so only
		// totalView is used.
		case GPA:
			infoTotal = new Info(R.drawable.gpa, applicationInfo
					.getGPA(), Utility.getStringValue(R.string.gpa_intro));
			container.setVisibility(View.GONE);
			title = R.string.nav_gpa;
			break;
		default:
			break;
		}

		// 填充输入视图
		setActionBarTitle(title);
		// Builds one InputView for each Info in infoList order, so index i of inputViewList shows
		// index i of infoList. A stored value that parses to zero, such as "0" or "0.00", is shown
		// empty. Stored values must be numeric, because Float.valueOf throws NumberFormatException
		// otherwise.
		inputViewList = new ArrayList<InputView>();
		for (Info info : infoList) {
			InputView inputView = new InputView(this);
			inputView.setIcon(info.icon);
			inputView
					.setValue(Float.valueOf(info.value) == 0.0f ? "" : info.value);
			inputView.setHint(info.hint);
			container.addView(inputView);
			inputViewList.add(inputView);
		}
		// The total row lives in the layout rather than in the container, so it is filled for
		// every exam, GPA included.
		totalView.setIcon(infoTotal.icon);
		totalView
				.setValue(Float.valueOf(infoTotal.value) == 0.0f ? "" : infoTotal.value);
		totalView.setHint(infoTotal.hint);

	}

	/**
	 * Filled in onCreate. The save methods read inputViewList by position.
	 */
	private ArrayList<Info> infoList;
	private ArrayList<InputView> inputViewList;
	private Info infoTotal;

	/**
	 * 初始化视图
	 */
	private void initView() {
		setContentView(R.layout.activity_gradeinput);
		// Placeholder title, which onCreate replaces with the exam's own title once tag is known.
		setActionBarTitle(R.string.nav_toefl);
		totalView = (InputView) findViewById(R.id.input_totle);
		container = (LinearLayout) findViewById(R.id.grade_input_ll);
		okView = (Button) findViewById(R.id.input_ok);
		okView.setOnClickListener(this);
	}

	/**
	 * 成绩信息
	 * @class Info
	 */
	private class Info {
		/**
		 * icon is a drawable resource id, value is the stored score string, and hint is the intro
		 * text shown in the field.
		 */
		public int icon;
		public String value;
		public String hint;

		public Info(int icon, String value, String hint) {
			this.icon = icon;
			this.value = value;
			this.hint = hint;
		}
	}

	@Override
	public void onClick(View v) {
		// Only okView registers this listener, so v is not checked and the stored tag alone picks
		// the save method.
		switch (tag) {
		case GPA:
			saveGPAValue();
			break;
		case TOEFL:
			saveTOEFLValue();
			break;
		case IELTS:
			saveIELTSValue();
			break;
		case GMAT:
			saveGMATValue();
			break;
		case GRE:
			saveGREValue();
			break;
		default:
			break;
		}
	}

	/**
	 * 将托福成绩保存到服务器或者本地
	 */
	private void saveTOEFLValue() {
		// Steps in order: reject blanks, validate, copy into applicationInfo, skip the upload if
		// nothing changed, then upload. l, s, r and w hold rows 0 to 3 and are sent as TOEFL_l,
		// TOEFL_s, TOEFL_r and TOEFL_w.
		String total = totalView.getValue();
		String l = inputViewList.get(0).getValue();
		String s = inputViewList.get(1).getValue();
		String r = inputViewList.get(2).getValue();
		String w = inputViewList.get(3).getValue();
		// 验证输入是否为空
		if (total.equals("") || l.equals("") || r.equals("")
				|| s.equals("") || w.equals("")) {
			Utility.shortToast(R.string.error_blank_grade);
			return;
		}
		// 验证输入是否合法
		if (Utility.isValidTOEFL(total) && Utility.isValidTOEFL_x(l)
				&& Utility.isValidTOEFL_x(s) && Utility.isValidTOEFL_x(r)
				&& Utility.isValidTOEFL_x(w)) {
			// Reached only when every field passes: the total is checked by isValidTOEFL and each
			// section by isValidTOEFL_x. applicationInfo is changed here, before the comparison
			// below, which is why that comparison reads the local copy afresh.
			applicationInfo.setTOEFL_l(l);
			applicationInfo.setTOEFL_s(s);
			applicationInfo.setTOEFL_r(r);
			applicationInfo.setTOEFL_w(w);
			applicationInfo.setTOEFL(total);

		} else {
			Utility.shortToast(R.string.error_grade);
			return;
		}
		// If the edited copy equals a new local read, the activity closes without any network
		// request.
		if (applicationInfo.equals(ApplicationInfo.getFromLocal())) {

			finish();
			return;
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("TOEFL", total);
		parameter.put("TOEFL_l", l);
		parameter.put("TOEFL_s", s);
		parameter.put("TOEFL_r", r);
		parameter.put("TOEFL_w", w);
		// The request runs asynchronously, and this method returns at once. The activity is closed
		// from the callbacks.
		new HttpAsyncTask<Object>(this,
				Object.class, HttpUrl.USER_MBUPDATETOEFL,
				parameter, true) {

			@Override
			public void onSuccess(ArrayList<Object> data) {
				// Local storage is updated only after the server accepts, so a failed upload
				// leaves the old local scores in place.
				GradeInputActivity.this.applicationInfo.saveToLocal();
				GradeInputActivity.this.finish();
			}

			@Override
			public void onFail(int errorCode) {
				// On failure the edits are not saved locally, and the screen still closes.
				Utility.shortToast(R.string.error_fail_update_userinfo);
				GradeInputActivity.this.finish();
			}
		}.execute(true);
	}

	/**
	 * 将雅思成绩保存到服务器或者本地
	 */
	private void saveIELTSValue() {
		String total = totalView.getValue();
		String l = inputViewList.get(0).getValue();
		String s = inputViewList.get(1).getValue();
		String r  = inputViewList.get(2).getValue();
		String w = inputViewList.get(3).getValue();
		// 验证输入是否为空
		if (total.equals("") || l.equals("") || s.equals("")
				|| r.equals("") || w.equals("")) {
			Utility.shortToast(R.string.error_blank_grade);
			return;
		}
		// 验证输入是否合法
		if (Utility.isValidIELTS(total) && Utility.isValidIELTS(l)
				&& Utility.isValidIELTS(s) && Utility.isValidIELTS(r)
				&& Utility.isValidIELTS(w)) {
			// IELTS checks the total and all four bands with the same isValidIELTS, unlike the
			// separate section check used for TOEFL.
			applicationInfo.setIELTS_l(l);
			applicationInfo.setIELTS_s(s);
			applicationInfo.setIELTS_r(r);
			applicationInfo.setIELTS_w(w);
			applicationInfo.setIELTS(total);

		} else {
			Utility.shortToast(R.string.error_grade);
			return;
		}

		// Same shortcut as for TOEFL: no request is sent when the edited copy equals a fresh local
		// read.
		if (applicationInfo.equals(ApplicationInfo.getFromLocal())) {

			finish();
			return;
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("IELTS", total);
		parameter.put("IELTS_l", l);
		parameter.put("IELTS_s", s);
		parameter.put("IELTS_r", r);
		parameter.put("IELTS_w", w);
		new HttpAsyncTask<Object>(this,
				Object.class, HttpUrl.USER_MBUPDATEIELTS,
				parameter, true) {

			@Override
			public void onSuccess(ArrayList<Object> data) {
				GradeInputActivity.this.applicationInfo.saveToLocal();
				GradeInputActivity.this.finish();
			}

			@Override
			public void onFail(int errorCode) {
				Utility.shortToast(R.string.error_fail_update_userinfo);
				GradeInputActivity.this.finish();
			}
		}.execute(true);
	}

	/**
	 * 将GMAT成绩保存到服务器或者本地
	 */
	private void saveGMATValue() {
		String total = totalView.getValue();
		String v = inputViewList.get(0).getValue();
		String q = inputViewList.get(1).getValue();
		String ir = inputViewList.get(2).getValue();
		String aw = inputViewList.get(3).getValue();
		// 验证输入是否为空
		if (total.equals("") || v.equals("") || ir.equals("")
				|| q.equals("") || aw.equals("")) {
			Utility.shortToast(R.string.error_blank_grade);
			return;
		}
		// 验证输入是否合法
		if (Utility.isValidGMAT(total) && Utility.isValidGMAT_v(v)
				&& Utility.isValidGMAT_v(q) && Utility.isValidGMAT_aw(aw)
				&& Utility.isValidGMAT_ir(ir)) {
			// GMAT v and q share isValidGMAT_v, while ir and aw each have their own check. The
			// values are sent as GMAT_v, GMAT_q, GMAT_ir and GMAT_aw.
			applicationInfo.setGMAT_v(v);
			applicationInfo.setGMAT_q(q);
			applicationInfo.setGMAT_ir(ir);
			applicationInfo.setGMAT_aw(aw);
			applicationInfo.setGMAT(total);

		} else {
			Utility.shortToast(R.string.error_grade);
			return;
		}

		if (applicationInfo.equals(ApplicationInfo.getFromLocal())) {

			finish();
			return;
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("GMAT", total);
		parameter.put("GMAT_v", v);
		parameter.put("GMAT_q", q);
		parameter.put("GMAT_ir", ir);
		parameter.put("GMAT_aw", aw);
		new HttpAsyncTask<Object>(this,
				Object.class, HttpUrl.USER_MBUPDATEGMAT,
				parameter, true) {

			@Override
			public void onSuccess(ArrayList<Object> data) {
				GradeInputActivity.this.applicationInfo.saveToLocal();
				GradeInputActivity.this.finish();
			}

			@Override
			public void onFail(int errorCode) {
				Utility.shortToast(R.string.error_fail_update_userinfo);
				GradeInputActivity.this.finish();
			}
		}.execute(true);
	}

	/**
	 * 将GRE成绩保存到服务器或者本地
	 */
	private void saveGREValue() {
		String total = totalView.getValue();
		// GRE has three rows, so index 2 holds aw here, not r as for TOEFL and IELTS.
		String v = inputViewList.get(0).getValue();
		String q = inputViewList.get(1).getValue();
		String aw = inputViewList.get(2).getValue();
		// 验证输入是否为空
		if (total.equals("") || v.equals("") || q.equals("") || aw.equals("")) {
			Utility.shortToast(R.string.error_blank_grade);
			return;
		}
		// 验证输入是否合法
		if (Utility.isValidGRE(total) && Utility.isValidGRE_v(v)
				&& Utility.isValidGRE_v(q) && Utility.isValidGRE_aw(aw)) {
			// v and q are both checked by isValidGRE_v, and aw by isValidGRE_aw.
			applicationInfo.setGRE_v(v);
			applicationInfo.setGRE_q(q);
			applicationInfo.setGRE_aw(aw);
			applicationInfo.setGRE(total);

		} else {
			Utility.shortToast(R.string.error_grade);
			return;
		}

		if (applicationInfo.equals(ApplicationInfo.getFromLocal())) {

			finish();
			return;
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("GRE", total);
		parameter.put("GRE_v", v);
		parameter.put("GRE_q", q);
		parameter.put("GRE_aw", aw);
		new HttpAsyncTask<Object>(this,
				Object.class, HttpUrl.USER_MBUPDATEGRE,
				parameter, true) {

			@Override
			public void onSuccess(ArrayList<Object> data) {
				GradeInputActivity.this.applicationInfo.saveToLocal();
				GradeInputActivity.this.finish();
			}

			@Override
			public void onFail(int errorCode) {
				Utility.shortToast(R.string.error_fail_update_userinfo);
				GradeInputActivity.this.finish();
			}
		}.execute(true);
	}

	/**
	 * 将GPA成绩保存到服务器或者本地
	 */
	private void saveGPAValue() {
		// GPA reads only totalView, because onCreate made no rows for it.
		String gpa = totalView.getValue();
		// 验证输入是否为空
		if (gpa.equals("")) {
			Utility.shortToast(R.string.error_blank_grade);
			return;
		}
		// 验证输入是否合法
		if (Utility.isValidGPA(gpa)) {
			applicationInfo.setGPA(gpa);

		} else {
			Utility.shortToast(R.string.error_grade);
			return;
		}

		// Unchanged GPA closes the screen without a request.
		if (applicationInfo.equals(ApplicationInfo.getFromLocal())) {

			finish();
			return;
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("GPA", gpa);

		new HttpAsyncTask<Object>(this,
				Object.class, HttpUrl.USER_MBUPDATEGPA,
				parameter, true) {

			@Override
			public void onSuccess(ArrayList<Object> data) {
				GradeInputActivity.this.applicationInfo.saveToLocal();
				GradeInputActivity.this.finish();
			}

			@Override
			public void onFail(int errorCode) {
				// Unlike the other save methods, a failed GPA upload only shows the toast and
				// keeps the screen open, so the user can press OK again with the same entry.
				Utility.shortToast(R.string.error_fail_update_userinfo);
			}
		}.execute(true);
	}

}
