/*
 * Shows one major's details as a list of titled rows. onCreate reads the major id from the
 * arguments and builds the fixed row order and the tag-to-title map. onCreateView makes the
 * adapter over the shared keyList. onResume starts the download until a reply has succeeded, and
 * after that only reattaches the adapter. On reply, loadMajor fills majorMap from the first Major
 * and appends to keyList, in basicKeyset order, only the tags that have content; it then sets the
 * adapter and passes the follower count to the hosting MajorActivity. The adapter builds each row
 * from keyList, transMap and majorMap, and the link row opens its address.
 */
package cn.velrorix.majorbox.major.info;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailFragment extends Fragment {

	/**
	 * MajorActivity stores the id under its own constant, so this string must stay equal to
	 * MajorActivity.MAJOR_ID_KEY or getArguments will not find the id.
	 */
	public static final String MAJOR_ID_KEY = "cn.velrorix.majorbox.RecommendFragment.majorid";

	/**
	 * Each tag keys both transMap (the row title) and majorMap (the row content), and keyList
	 * holds tags, so a tag is the identity of one row.
	 */
	private static final String TOEFLTAG = "TOEFL_min";
	private static final String IELTSTAG = "IELTS_min";
	private static final String GRETAG = "GRE_min";
	private static final String GMATTAG = "GMAT_min";
	private static final String GPATAG = "GPA_min";
	private static final String EXPERIENCETAG = "experience_name";
	private static final String AIMSTAG = "aims";
	private static final String PROSPECTSTAG = "prospects";
	private static final String LEADERSTAG = "leaders";
	private static final String CHARACTERISTICSTAG = "characteristics";
	private static final String ADMISSIONREQUIREMENTSTAG = "admission_requirements";
	private static final String GRADUATEREQUIREMENTSTAG = "graduate_requirements";
	private static final String APPLICATIONMATERIALSTAG = "application_materials";
	private static final String FEETAG = "fee";
	private static final String CURRICULUMTAG = "curriculum";
	private static final String CONTACTSTAG = "contacts";
	private static final String REMARKTAG = "remark";
	private static final String OTHERTAG = "other";
	private static final String LINKTAG = "link";
	private static final String NOTICETAG = "notice";
	
	private Context context;
	
	/**
	 * Fixes the row order: rows appear in this order, with empty ones skipped.
	 */
	private String[] basicKeyset;
	private HashMap<String, String> transMap;
	/**
	 * Stays null until the first non-empty reply, which is why getView checks it before reading.
	 */
	private HashMap<String, String> majorMap;//要设置的专业内容
	/**
	 * The adapter keeps this same list object, so tags added in onSuccess show once setAdapter
	 * runs, without building a new adapter.
	 */
	private ArrayList<String> keyList = new ArrayList<String>();
	
	private ListView listView;
	private String majorId;
	
	private Major mMajor;
	
	private DetailsListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		context = getActivity();
		
		// The arguments must be set before this fragment is created; MajorActivity calls
		// setArguments before it adds the fragment.
		majorId = getArguments().getString(MAJOR_ID_KEY);
		
		basicKeyset = new String[] {TOEFLTAG, IELTSTAG, GRETAG, GMATTAG, GPATAG, EXPERIENCETAG, AIMSTAG, 
				PROSPECTSTAG, LEADERSTAG, CHARACTERISTICSTAG, ADMISSIONREQUIREMENTSTAG, GRADUATEREQUIREMENTSTAG, 
				APPLICATIONMATERIALSTAG, FEETAG, CURRICULUMTAG, CONTACTSTAG, REMARKTAG, OTHERTAG, LINKTAG, NOTICETAG};
		
		transMap = new HashMap<String, String>();
		transMap.put(TOEFLTAG, context.getResources().getString(R.string.toefl_require));
		transMap.put(IELTSTAG, context.getResources().getString(R.string.ielts_require));
		transMap.put(GRETAG, context.getResources().getString(R.string.gre_require));
		transMap.put(GMATTAG, context.getResources().getString(R.string.gmat_require));
		transMap.put(GPATAG, context.getResources().getString(R.string.gpa_require));
		transMap.put(EXPERIENCETAG, context.getResources().getString(R.string.experience_require));
		transMap.put(AIMSTAG, context.getResources().getString(R.string.aims));
		transMap.put(PROSPECTSTAG, context.getResources().getString(R.string.prospects));
		transMap.put(LEADERSTAG, context.getResources().getString(R.string.leaders));
		transMap.put(CHARACTERISTICSTAG, context.getResources().getString(R.string.characteristics));
		transMap.put(GRADUATEREQUIREMENTSTAG, context.getResources().getString(R.string.graduate_requirements));
		transMap.put(ADMISSIONREQUIREMENTSTAG, context.getResources().getString(R.string.admission_requirements));
		transMap.put(APPLICATIONMATERIALSTAG, context.getResources().getString(R.string.application_materials));
		transMap.put(FEETAG, context.getResources().getString(R.string.fee));
		transMap.put(CURRICULUMTAG, context.getResources().getString(R.string.curriculum));
		transMap.put(CONTACTSTAG, context.getResources().getString(R.string.contacts));
		transMap.put(REMARKTAG, context.getResources().getString(R.string.remark));
		transMap.put(OTHERTAG, context.getResources().getString(R.string.other));
		transMap.put(LINKTAG, context.getResources().getString(R.string.link));
		transMap.put(NOTICETAG, context.getResources().getString(R.string.notice));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("oncreateview");
		View view = inflater.inflate(R.layout.fragment_detail, container, false);
		
		listView = (ListView) view.findViewById(R.id.detail_list);
		// The adapter is built here while keyList is still empty, but it is attached to the list
		// only after data has arrived.
		adapter = new DetailsListAdapter(context, keyList);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mMajor is set only by a non-empty reply, so every resume before that starts a new
		// request; after that a resume only reattaches the adapter.
		if(mMajor == null)
			loadMajor();
		else listView.setAdapter(adapter);
	}
	
	public void loadMajor(){
		// The request address is MAJOR_VIEW with the id text appended; for example, id "42" gives
		// MAJOR_VIEW + "42".
		new HttpAsyncTask<Major>(context, Major.class, HttpUrl.MAJOR_VIEW + majorId, null, true) {
			
			@Override
			public void onSuccess(ArrayList<Major> data) {
				// An empty or missing reply leaves mMajor null, so the next onResume asks again.
				if (data == null || data.size() == 0) {
					return;
				}else{
					mMajor = data.get(0);
					
					//创建专业内容的map以作对照
					// Text fields go in as they are: a missing one stays null and gets no row.
					majorMap = new HashMap<String, String>();
					// The minimum scores and experience are turned into strings so that all values
					// share one map; the filter below parses them back to numbers.
					majorMap.put(TOEFLTAG, String.valueOf(mMajor.getTOEFL_min()));
					majorMap.put(IELTSTAG, String.valueOf(mMajor.getIELTS_min()));
					majorMap.put(GRETAG, String.valueOf(mMajor.getGRE_min()));
					majorMap.put(GMATTAG, String.valueOf(mMajor.getGMAT_min()));
					majorMap.put(GPATAG, String.valueOf(mMajor.getGPA_min()));
					majorMap.put(EXPERIENCETAG, String.valueOf(mMajor.getExperience_min()));
					majorMap.put(AIMSTAG, mMajor.getAims());
					majorMap.put(PROSPECTSTAG, mMajor.getProspects());
					majorMap.put(LEADERSTAG, mMajor.getLeaders());
					majorMap.put(CHARACTERISTICSTAG, mMajor.getCharacteristics());
					majorMap.put(GRADUATEREQUIREMENTSTAG, mMajor.getGraduate_requirements());
					majorMap.put(ADMISSIONREQUIREMENTSTAG, mMajor.getAdmission_requirements());
					majorMap.put(APPLICATIONMATERIALSTAG, mMajor.getApplication_materials());
					majorMap.put(FEETAG, mMajor.getFee());
					majorMap.put(CURRICULUMTAG, mMajor.getCurriculum());
					majorMap.put(CONTACTSTAG, mMajor.getContacts());
					majorMap.put(REMARKTAG, mMajor.getRemark());
					majorMap.put(OTHERTAG, mMajor.getOther());
					majorMap.put(LINKTAG, mMajor.getLink());
					majorMap.put(NOTICETAG, mMajor.getNotice());
					
					//将有内容的专业信息存入要显示的列表中
					for(int i = 0; i<basicKeyset.length; i++){
						String key = basicKeyset[i];
						String value = majorMap.get(key);
						// The five scores and experience get a row only when their value parses to
						// more than zero; a GRE of "0" drops the row, while "320" keeps it.
						if(key.equals(TOEFLTAG) || key.equals(IELTSTAG) || key.equals(GRETAG) || key.equals(GMATTAG) || 
								key.equals(GPATAG) || key.equals(EXPERIENCETAG)){
							if(value!= null && !value.equals("") && Float.parseFloat(value) > 0)
								keyList.add(key);
						}
						else if(value != null && !"".equals(value))
							keyList.add(key);
					}
					
					// The adapter is attached only after keyList is complete, so the ListView
					// reads the final count.
					listView.setAdapter(adapter);
					// This cast assumes the host is always MajorActivity.
					MajorActivity majorActivity =(MajorActivity)getActivity();
					// None once the screen has gone (closed or rotated) before the reply came.
					if (majorActivity != null)
					majorActivity.setFollows(mMajor.getFollowers());
				}
			}
			
			@Override
			public void onFail(int code) {
				
			}
		}.execute();
	}
	
	/**
	 * 用于ListView的适配器
	 *
	 */
	public class DetailsListAdapter extends BaseAdapter{

		/**
		 * The same list reference the fragment passes in, so the rows follow what loadMajor
		 * appends.
		 */
		private ArrayList<String> keyArray;
		
		public DetailsListAdapter(Context context, ArrayList<String> keyArray) {
			this.keyArray = keyArray;
		}
		
		@Override
		public int getCount() {
			if(keyArray == null)
				return 0;
			return keyArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A fresh row is inflated and its two TextViews cached in a ViewHolder stored as the
			// tag; a recycled row takes its holder back from the tag instead of searching again.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_detail, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final String key = keyArray.get(position);
			holder.titleView.setText(transMap.get(key));
			String content = null;
			if(majorMap != null){
				content = majorMap.get(key);
			}
			if (content != null) {
				// Only the five scores fall back to no_require when empty or at most zero;
				// experience is not in this check, so a value like "2" is shown as it is.
				if(key.equals(TOEFLTAG) || key.equals(IELTSTAG) || key.equals(GRETAG) || key.equals(GMATTAG) || 
						key.equals(GPATAG)){
					if(content.equals("") || Float.parseFloat(content) <= 0)
						content =context.getResources().getString(R.string.no_require);
				}
				else{
					if(content.equals(""))
						content =context.getResources().getString(R.string.no_detail);
				}
				
			} else{
				// A tag with no content in majorMap, including the case where majorMap is still
				// null, shows no_detail.
				content =context.getResources().getString(R.string.no_detail);
			}

			holder.contentView.setText(content);
			
			// The listener is set or cleared on every call, because a recycled view may still
			// carry the link listener from an earlier row.
			if(key.equals(LINKTAG)) 
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The link is read from majorMap at click time and parsed as a Uri; if no app
					// handles ACTION_VIEW for it, the ActivityNotFoundException becomes a toast.
					String link =  majorMap.get(key);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri url = Uri.parse(link);
					intent.setData(url);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, R.string.error_fail_start_activity, Toast.LENGTH_SHORT).show();
					}
				}
			});
			else
			convertView.setOnClickListener(null);
			
			return convertView;
		}
		
		class ViewHolder{
			TextView titleView;
			TextView contentView;
		}

	}

}
