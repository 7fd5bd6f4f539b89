/*
 * Renders one row of a list of followed majors: it inflates a layout, fills its labels from a
 * Major, colours a countdown badge by days left and handles taps. Tapping the row opens
 * MajorActivity with the Major in a Bundle. Tapping the university name fetches that university
 * over HTTP and opens UniversityActivity with its link. On a deletable row, a long press builds an
 * unfollow dialog whose buttons route back through onClick; confirming posts a delete request and,
 * on success, removes the major locally and calls adapter.refreshList. setValues must run before
 * taps act, and setAdapter or setParent before an unfollow completes.
 */
package cn.velrorix.majorbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.MajorListAdapter;
import cn.velrorix.majorbox.database.MajorsDao;
import cn.velrorix.majorbox.entries.MajorEntry;
import cn.velrorix.majorbox.major.info.MajorActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.university.info.UniversityActivity;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeadlineItemView extends RelativeLayout implements View.OnClickListener,View.OnLongClickListener{
	private int bottom;
	/**
	 * Set only by setParent, which uses it just to reach the list's adapter.
	 */
	private ListView list;

	
	public TextView masterView,departmentView,universityView,deadlineView,followersView;
	public TextView countDownBtn;
	private LinearLayout itemContent;
	private Context context;
	public Button delBtn;
	public LinearLayout followersLayout;
	/**
	 * Chooses, in the constructor, whether the follower count is hidden and whether long-press
	 * unfollow is wired.
	 */
	private boolean isDeletable = false;
	private MajorListAdapter adapter;
	/**
	 * Last Major given to setValues; while it is null, row taps and long presses do nothing.
	 */
	private Major mMajor;
	/**
	 * Rebuilt on every long press; onClick dismisses whichever dialog was built last.
	 */
	private AlertDialog unfollowDialog;
	private int left,top,right = -1;
	
	public DeadlineItemView(Context context, boolean isDeletable, boolean isTitle) {
		super(context);
		// attachToRoot is true, so the layout's children are added under this RelativeLayout and
		// the findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.item_deadline, this,true);
		this.context = context;
		this.isDeletable = isDeletable; 
		masterView = (TextView)findViewById(R.id.master);
		departmentView = (TextView)findViewById(R.id.department);
		universityView = (TextView)findViewById(R.id.university);
		deadlineView = (TextView)findViewById(R.id.deadline);
		followersView = (TextView)findViewById(R.id.followers);
		followersLayout = (LinearLayout)findViewById(R.id.followers_layout);
		countDownBtn = (TextView)findViewById(R.id.count_down_btn);
		itemContent = (LinearLayout)findViewById(R.id.item_content);
		// Title rows get no click listener, so tapping a header opens nothing.
		if(!isTitle){
			itemContent.setOnClickListener(this);
		}
		// INVISIBLE rather than GONE hides the follower count but keeps its space, so deletable
		// rows line up with ordinary ones.
		if(isDeletable){
			followersLayout.setVisibility(View.INVISIBLE);
			itemContent.setOnLongClickListener(this);
		}else{
			followersLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setValues(final Major major){
		if(major != null){
			mMajor = major;
			masterView.setText(major.getMajor_name());
			departmentView.setText(major.getDepartment_name());
			
			
			// The blue span covers the whole name, from 0 to its length, so it reads as a link.
			SpannableString ss = new SpannableString(major.getUniversity_name());
			int length = major.getUniversity_name().length();
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			universityView.setText(ss);
			universityView.setMovementMethod(LinkMovementMethod.getInstance());
			// The listener captures the major passed to this call, so it keeps using that
			// university id even if mMajor changes later.
			universityView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showUniversityInfo(major.university_id);
				}
			});
				// A null, empty or "0000-00-00" deadline all show "NA".
				if(major.getDeadline() !=null && !major.getDeadline().equals("") && !major.getDeadline().equals("0000-00-00")){
					deadlineView.setText(major.getDeadline());
				}else{
					deadlineView.setText("NA");
				}
			
				long dayLeft = major.getDayLeft();
			
				// The "0000-00-00" marker is tested before dayLeft, so such a row always shows the
				// pending badge whatever getDayLeft returns; a null or empty deadline falls
				// through to the dayLeft checks.
				if("0000-00-00".equals(major.getDeadline())){
					countDownBtn.setText(context.getResources().getString(R.string.pending));
					countDownBtn.setBackgroundResource(R.drawable.pending_btn_bg);
					countDownBtn.setTextColor(context.getResources().getColor(R.color.white_text));
				}else{
					
					if(dayLeft < 0){
						countDownBtn.setText(context.getResources().getString(R.string.expired));
						countDownBtn.setTextColor(context.getResources().getColor(R.color.white_text));
						countDownBtn.setBackgroundResource(R.drawable.expired_btn_bg);
					}else{
						// Buckets by days left: 0 to 9 are urgent, 10 to 19 are warning, and 20 or
						// more are relaxed, so 9 is urgent and 20 is relaxed.
						if(dayLeft < 10){
							countDownBtn.setTextColor(context.getResources().getColor(R.color.white_text));
							countDownBtn.setBackgroundResource(R.drawable.urgent_btn_bg);
						}else if(dayLeft<20){
							countDownBtn.setTextColor(context.getResources().getColor(R.color.white_text));
							countDownBtn.setBackgroundResource(R.drawable.warning_btn_bg);
						}else{
							countDownBtn.setTextColor(context.getResources().getColor(R.color.white_text));
							countDownBtn.setBackgroundResource(R.drawable.relex_btn_bg);
						}
						// The badge text is the number followed by the localized days string, so
						// 15 days gives "15" plus that suffix.
						countDownBtn.setText(String.valueOf(dayLeft) + context.getResources().getString(R.string.days));
					}
				}
				followersView.setText(String.valueOf(major.getFollowers()));
			
		}
	}
	
	/**
	 * Static variant that fills caller-supplied views from a MajorEntry. It detects pending and
	 * expired by comparing dayLeft with MajorEntry constants, uses a different text colour for
	 * each state, and opens UniversityActivity straight away with the university id instead of
	 * fetching a link first.
	 */
	@Deprecated
	public static void loadValues(final Context context, final MajorEntry majorEntry, TextView masterView,TextView departmentView,TextView universityView,TextView deadlineView,TextView countDownBtn){
		if(majorEntry != null){
			masterView.setText(majorEntry.getName());
			departmentView.setText(majorEntry.getDepartment());
			
			SpannableString ss = new SpannableString(majorEntry.getUniversity());
			int length = majorEntry.getUniversity().length();
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			universityView.setText(ss);
			universityView.setMovementMethod(LinkMovementMethod.getInstance());
			universityView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UniversityActivity.class);
					intent.putExtra("cn.velrorix.majorbox.university.search.universityid", majorEntry.getUniversityId());
					context.startActivity(intent);
				}
			});
			
				// As in setValues, a null, empty or "0000-00-00" deadline shows "NA".
				if(majorEntry.getDeadline() !=null && !majorEntry.getDeadline().equals("") && !majorEntry.getDeadline().equals("0000-00-00")){
					deadlineView.setText(majorEntry.getDeadline());
				}else{
					deadlineView.setText("NA");
				}
			
				long dayLeft = majorEntry.getDayLeft();
			
				if(dayLeft == MajorEntry.PENDING){
					countDownBtn.setText(context.getResources().getString(R.string.pending));
					countDownBtn.setBackgroundResource(R.drawable.pending_btn_bg);
					countDownBtn.setTextColor(context.getResources().getColor(R.color.pending));
				}else{
					
					if(dayLeft == MajorEntry.EXPIRED){
						countDownBtn.setText(context.getResources().getString(R.string.expired));
						countDownBtn.setTextColor(context.getResources().getColor(R.color.item_deadline_deadline_expired));
						countDownBtn.setBackgroundResource(R.drawable.expired_btn_bg);
					}else{
						if(dayLeft < 10){
							countDownBtn.setTextColor(context.getResources().getColor(R.color.urgent));
							countDownBtn.setBackgroundResource(R.drawable.urgent_btn_bg);
						}else if(dayLeft<20){
							countDownBtn.setTextColor(context.getResources().getColor(R.color.warning));
							countDownBtn.setBackgroundResource(R.drawable.warning_btn_bg);
						}else{
							countDownBtn.setTextColor(context.getResources().getColor(R.color.relax));
							countDownBtn.setBackgroundResource(R.drawable.relex_btn_bg);
						}
						countDownBtn.setText(String.valueOf(dayLeft) + context.getResources().getString(R.string.days));
					}
				}
			
		}
	}
	
	@Deprecated
	public static void loadFollowers(TextView followersView,String followerText){
		followersView.setText(followerText);
	}
	
	
	public void setFollowers(int followers){
		followersView.setText(String.valueOf(followers));
	}
	
	@Deprecated
	public void setParent(ViewGroup parent){
		list = (ListView)parent;
		adapter = (MajorListAdapter) list.getAdapter();
	}
	public void setAdapter(MajorListAdapter adapter){
		this.adapter = adapter;
	}
	
	/**
	 * The whole Major goes to MajorActivity as a Serializable extra under this key.
	 */
	private void loadMajor() {
		if(mMajor != null){
			Intent intent = new Intent(context,MajorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("cn.velrorix.majorbox.MajorEntry.Serializable", mMajor);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// Handles three sources: the row content, and the dialog's cancel and confirm buttons,
		// which register this view as their listener in onLongClick.
		switch (view.getId()) {
		case R.id.item_content:
			loadMajor();
			break;
		case R.id.cancel:
			unfollowDialog.dismiss();
			break;
		case R.id.confirm:
			// The request starts before the dialog closes; the async task keeps running after the
			// dialog is gone.
			followDelete();
			unfollowDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(mMajor != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Inflated with no parent because the dialog hosts the view.
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_major_unfollow, null);
			TextView msgView = (TextView)view.findViewById(R.id.msg);
			Button confirmBtn = (Button)view.findViewById(R.id.confirm);
			Button cancelBtn = (Button)view.findViewById(R.id.cancel);
			cancelBtn.setOnClickListener(this);
			confirmBtn.setOnClickListener(this);
			msgView.setText(context.getResources().getString(R.string.major_unfollow_msg) + " " + mMajor.getMajor_name());
			builder.setView(view);
			unfollowDialog = builder.create();
			unfollowDialog.show();
		}
		// Returns true even when no major is set, which consumes the long press so no click fires
		// after it.
		return true;
	}
	
	/**
	 * Posts the major id to FOLLOW_DELETE. The local row is deleted only in onSuccess, so a failed
	 * request leaves the local list unchanged and shows an error toast instead.
	 */
	private void followDelete(){
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("major_id", String.valueOf(mMajor.getMajor_id()));
		new HttpAsyncTask<Object>(context, Object.class, HttpUrl.FOLLOW_DELETE,postValues) {
			@Override
			public void onSuccess(ArrayList<Object> data) {
				// A DAO is opened and closed for each successful unfollow, and the list is
				// refreshed only after the delete.
				MajorsDao majorsDao = new MajorsDao(DeadlineItemView.this.context);
				majorsDao.deleteMajorById(mMajor.getMajor_id());
				majorsDao.close();
				adapter.refreshList();
				Toast.makeText(DeadlineItemView.this.context, DeadlineItemView.this.getResources().getString(R.string.success_unfollow), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(int errno) {
				Toast.makeText(DeadlineItemView.this.context, DeadlineItemView.this.getResources().getString(R.string.error_fail_unfollow), Toast.LENGTH_SHORT).show();
			}
		}.execute(true);
	}
	
	/**
	 * Appends the id to the UNIVERSITY_VIEW URL and uses only the first result's link. An empty or
	 * null result opens nothing, and a failure shows a server error toast.
	 */
	private void showUniversityInfo(final int universityId){
		new HttpAsyncTask<University>(context, University.class,
				HttpUrl.UNIVERSITY_VIEW+universityId,null) {
			@Override
			public void onSuccess(ArrayList<University> data) {

				if(data != null && data.size() != 0){
				String university_link = data.get(0).getUniversity_link();
				Intent intent = new Intent(DeadlineItemView.this.context,UniversityActivity.class);
				intent.putExtra("cn.velrorix.majorbox.university.search.link",university_link);
				DeadlineItemView.this.context.startActivity(intent);
				}
			}

			@Override
			public void onFail(int errno) {
				Utility.shortToast(R.string.error_server);
			}
		}.execute();
	}
}
