/*
 * Shows, for each test-score item, the user's rank among other applicants, with a chart of
 * applicant backgrounds above the list. onCreateView inflates the layout and calls load, which
 * starts a RankAsyncTask when no rank data is held yet. doInBackground fetches JSON, checks it for
 * an error message and fills the shared rankMap, backgrounds and users fields. onPostExecute keeps
 * the items where the user has a nonzero value, adds the background chart as a header, sets a
 * RankListAdapter and, on the first load, stores each shown item's average in the history
 * database. Each row then reads rankMap, users and rangeTable, so these must be filled before the
 * adapter is set.
 */
package cn.velrorix.majorbox.others;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.database.MajorsDBHelper;
import cn.velrorix.majorbox.entries.HistoryEntry;
import cn.velrorix.majorbox.network.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.HorizontalBarChartView;
import cn.velrorix.majorbox.views.LineChartView;
import cn.velrorix.majorbox.views.PieChartView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends ListFragment {
	public static final String TAG = "RankFragment";
	
	//bundle
	public static final String RANK_ACTION_KEY = "cn.velrorix.majorbox.RankFragment.action";
	
	//intent action
	public static final String PROGRESSINITIAL = "cn.velrorix.majorbox.RankFragment.PROGRESSINITIAL";
	
	//json tag
	public static final String MAXTAG = "max";
	public static final String MINTAG = "min";
	public static final String AVGTAG = "avg";
	public static final String COUNTTAG = "count";
	public static final String RANKTAG = "rank";
	public static final String USERSTAG = "users";
	public static final String YOURSTAG = "user";
	public static final String BACKGROUNDTAG = "background";
	public static final String BACKGROUNDNAMETAG = "background_name";
	public static final String BACKGROUNDIDTAG = "background_id";
	public static final String BACKGROUNDCOUNTTAG = "count";
	public static final String TOEFLTAG = "TOEFL";
	public static final String IELTSTAG = "IELTS";
	public static final String GRETAG = "GRE";
	public static final String GMATTAG = "GMAT";
	public static final String GPATAG = "GPA";
	public static final String EXPERIENCETAG = "experience";

	/**
	 * Read from the arguments in onCreate and may be null; it forms the request path and becomes
	 * the dbId under which history is stored and read.
	 */
	public String majorId;
	public RankListAdapter rankAdapter;
	public Context context;
	public String[] rankItems;
	/**
	 * Item name to a map of JSON tag to string value. It is written on the worker thread in
	 * doInBackground and read on the UI thread in onPostExecute and getView. It stays null until a
	 * fetch parses, and becomes null again when parsing throws.
	 */
	public HashMap<String, HashMap<String,String>> rankMap;
	public HashMap<String, RangeValue> rangeTable;
	public boolean isReloadPage;
	public int loadCounter;
	public String users; // number of ranked users
	/**
	 * Stays true until the first successful onPostExecute, so history is written once per fragment
	 * instance.
	 */
	public boolean isFirstLoad;
	/**
	 * Background name to count, filled while parsing; it is never cleared, so a repeated fetch
	 * merges into the earlier entries.
	 */
	public HashMap<String, String> backgrounds;
	public HorizontalBarChartView backgroundsView;
	public TextView noDataView;
	public ListView listView;
	
	public class RangeValue{
		public float max;
		public float min;
		
		/**
		 * The constructor takes min first and max second, the reverse of the field order.
		 */
		public RangeValue(float min, float max){
			this.max = max;
			this.min = min;
		}
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState); 
	     Log.d(TAG, "on create");
	     
		 context = getActivity();
		 Bundle arguments = getArguments();
		 majorId = arguments.getString("cn.velrorix.majorbox.RecommendFragment.majorid");
		 if(majorId != null){
			 Log.i(TAG, "majorId" + majorId);
		 }
		 
		 // This order sets the row order of the list, because onPostExecute walks this array to
		 // build the adapter items.
		 rankItems = new String[]{TOEFLTAG,IELTSTAG,GRETAG,GMATTAG,GPATAG,EXPERIENCETAG};
		 backgrounds = new HashMap<String, String>();
		 
		 //initialize range
		 rangeTable = new HashMap<String, RangeValue>();
		 // Bounds for each item's history line chart; every entry of rankItems has one, so
		 // getView's lookup finds a value for any row.
		 rangeTable.put(TOEFLTAG, new RangeValue(80, 120));
		 rangeTable.put(IELTSTAG, new RangeValue(6, 9));
		 rangeTable.put(GRETAG, new RangeValue(280, 340));
		 rangeTable.put(GMATTAG, new RangeValue(600, 800));
		 rangeTable.put(GPATAG, new RangeValue(2.5f, 4.3f));
		 rangeTable.put(EXPERIENCETAG, new RangeValue(0, 5));
		 
		 
		 isFirstLoad = true;
		 

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Log.d(TAG, "on create view");
		 
		 View rankView = inflater.inflate(R.layout.fragment_rank, container, false);
		 listView = (ListView) rankView.findViewById(android.R.id.list);
		 noDataView = (TextView) rankView.findViewById(R.id.no_data);
		 // The fetch runs asynchronously, so its onPostExecute, which calls getListView, runs
		 // after this view has been returned and attached.
		 load();
		 
return rankView;
	}
	
	// this function will be called every time the fragment needs refresh
	public void load(){
		
		isReloadPage = true;
		loadCounter = 0;
		
		// A second call with data already present does not fetch again; it re-adds the stored
		// chart header to the current list view, for example when the view is recreated.
		if(rankMap == null){
			String userId = Utility.getLocalValue(context, "user_id");
			RankAsyncTask rankTask = new RankAsyncTask(context, majorId);
			rankTask.execute(new String[]{"user/rankbymajor/" + userId + "/" + majorId});
		}else if(backgroundsView != null){
			listView.addHeaderView(backgroundsView);

		}

	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) { 
		super.onListItemClick(l, v, position, id);
	}
	
	public class RankListAdapter extends ArrayAdapter<String> {
		private ArrayList<String> itemArray;
		private int startPosition;
		private String dbId;
		
		/**
		 * dbId is the key under which each row's history is read from the database.
		 */
		public RankListAdapter(Context context, ArrayList<String> itemArray, String dbId){
			super(context, 0, itemArray);
			this.itemArray = itemArray;
			this.dbId = dbId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if(convertView == null){
				
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_rank, parent, false);
				
				holder.layoutView = (LinearLayout) convertView.findViewById(R.id.rank_layout);
				holder.maxView = (TextView) convertView.findViewById(R.id.max);
				holder.minView = (TextView) convertView.findViewById(R.id.min);
				holder.avgView = (TextView) convertView.findViewById(R.id.avg);
				holder.rankView = (TextView) convertView.findViewById(R.id.rank);
				holder.pieChartView = (PieChartView) convertView.findViewById(R.id.pie_chart);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.lineChartView = (LineChartView) convertView.findViewById(R.id.line_chart);

				convertView.setTag(holder);
				Log.e(TAG, "holder create");
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			String itemName = itemArray.get(position);

			
			// The map is never null here: onPostExecute puts an item into itemArray only when
			// rankMap has an entry for it with a user value.
			HashMap<String, String> map = rankMap.get(itemName);
			
			holder.titleView.setText(itemName);
			holder.titleView.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));

			holder.rankView.setText("No. " + map.get(RANKTAG));
			holder.maxView.setText(map.get(MAXTAG));
			holder.minView.setText(map.get(MINTAG));
			holder.avgView.setText(map.get(AVGTAG));
			
			// The slice is rank / users of a full circle: rank 3 of 12 users gives 3 / 12 * 360 =
			// 90 degrees. A last-place rank such as 12 of 12 gives exactly 360, which is replaced
			// with 1.
			double rank = Double.parseDouble(map.get(RANKTAG));
			double  rankUsers = Double.parseDouble(users);
			float degreeAngle = (float)(rank/rankUsers) * 360;
			if(degreeAngle == 360){
				degreeAngle = 1;
			}
			
			holder.pieChartView.setValues(degreeAngle);
			
			//use item name to find marks
			final MajorsDBHelper mDB = new MajorsDBHelper(context);

			// The history is read from the database again each time a row is bound, including for
			// recycled views.
			ArrayList<HistoryEntry> historyList = mDB.getItemHistory(dbId, itemName);
			mDB.close();
			
			Log.e("history list size", String.valueOf(historyList.size()));

			RangeValue rangeValue = rangeTable.get(itemName);
			holder.lineChartView.setHistoryValues(historyList, rangeValue.max, rangeValue.min);
			

			
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout layoutView;
			TextView titleView;
			TextView maxView;
			TextView minView;
			TextView avgView;
			TextView rankView;
			PieChartView pieChartView;
			LineChartView lineChartView;
		}
		
	}
	
	
	public class RankAsyncTask extends HttpAsyncTask{

	    private String dbId;
		
		public RankAsyncTask(Context context, String dbId){
			super(context);
			this.dbId = dbId;
		}

		@Override
		protected void onPreExecute() {
	        Log.i("HttpAsyncTask", "pre excecute");
	        super.onPreExecute();	

		}
		
		@Override
		protected String doInBackground(String... params) {
			String status;
			Log.i("HttpAsyncTask", "do in background");
			String jsonStr = getJSONString(params[0], null);
			
			ArrayList<HashMap<String,String>> errorCheckMapArray = extractJSONToList(jsonStr);
			// An empty parse result gets one empty map, so getErrorMsg always receives at least
			// one element.
			if(errorCheckMapArray.size() == 0){
				errorCheckMapArray.add(new HashMap<String,String>());
			}
	    	
	    	errorMsg = getErrorMsg(errorCheckMapArray);
	    	if(errorMsg != null){
	    		status = "FAIL";
	    	}else{
	    		// extractJSONToMap returns null on a JSONException, so status can be SUCCESS while
	    		// rankMap is null; onPostExecute checks for this.
	    		rankMap = extractJSONToMap(jsonStr, MAXTAG, MINTAG, AVGTAG, RANKTAG, YOURSTAG, COUNTTAG);
	    		status = "SUCCESS";
	    	}

			
			return status;
		}
		
		public HashMap<String,HashMap<String,String>> extractJSONToMap(String jsonStr, String ... tags){
			
			String[] rankItem = new String[]{TOEFLTAG, IELTSTAG, GRETAG, GMATTAG, GPATAG, EXPERIENCETAG};


			HashMap<String, HashMap<String,String>> itemMapList = new HashMap<String, HashMap<String,String>>();
			
			try{
				JSONArray jsonArray = new JSONArray(jsonStr);
				Log.i("HttpAsyncTask", "jsonarraysize:" + String.valueOf(jsonArray.length()));
				
				// Only the first array element is read; it must hold the background array, the
				// item objects and the users field.
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				JSONArray backgroundArray = jsonObject.getJSONArray(BACKGROUNDTAG);
				// Each background adds its name and count; a repeated name overwrites the earlier
				// count.
				for(int j = 0; j < backgroundArray.length(); j++){
					JSONObject backgroundObj = backgroundArray.getJSONObject(j);
					backgrounds.put(backgroundObj.getString(BACKGROUNDNAMETAG), backgroundObj.getString(BACKGROUNDCOUNTTAG));
				}
				
				for(int i = 0; i < rankItem.length; i++){
					// Items that are absent or null in the response get no key, and absent tags
					// inside an item get no key in its map.
					if(!jsonObject.isNull(rankItem[i])){
						JSONObject itemObject = jsonObject.getJSONObject(rankItem[i]);
						HashMap<String,String> itemMap = new HashMap<String,String>();
						for(int j = 0; j < tags.length; j++){
							if(!itemObject.isNull(tags[j])){
								itemMap.put(tags[j], itemObject.getString(tags[j]));
							}
						}
						itemMapList.put(rankItem[i], itemMap); //if the json has no some item, the key will not exist
					}
				}
				// The users count is read last; if it is missing, the exception discards the item
				// maps, but backgrounds keeps what was already added.
				users = jsonObject.getString(USERSTAG);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
			return itemMapList;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// result is either SUCCESS or FAIL, as set in doInBackground.
			if(result.equals("SUCCESS")){
				//keep only the items where the user's own value is not zero
				ArrayList<String> itemArray = new ArrayList<String>();

					for(String item: rankItems){
						HashMap<String, String> itemMap = rankMap == null ? null : rankMap.get(item);
						// items missing from the response have no entry
						if(itemMap == null || itemMap.get(YOURSTAG) == null){
							continue;
						}
						// A user value of "0" leaves the item out, while "7.5" keeps it; a value
						// that is not a number throws NumberFormatException.
						float userValue = Float.parseFloat(itemMap.get(YOURSTAG));
						if(userValue != 0){
							itemArray.add(item);
						}
					}
				
				rankAdapter = new RankListAdapter(context, itemArray, dbId);
				
				// backgrounds is created in onCreate, so this branch runs on every successful
				// load.
				if(backgrounds != null){
					backgroundsView = new HorizontalBarChartView(context, backgrounds);
					// The header is added before setListAdapter because older ListView versions
					// reject headers added after an adapter.
					// Once the user has left, the view is gone and there is no list to add it to.
					if(getView() != null)
					getListView().addHeaderView(backgroundsView);
				}
				
				setListAdapter(rankAdapter);
				
				// Each shown item's average is stored under dbId, which is majorId for this
				// fragment. This builds the history that getView later charts.
				if(isFirstLoad && rankMap != null){
					//save the rank map to history db
					MajorsDBHelper historyDb = new MajorsDBHelper(context);
					for(String key: itemArray){
						HashMap<String, String> map = rankMap.get(key);
						HistoryEntry newEntry = new HistoryEntry(dbId, key, map.get(AVGTAG));
						historyDb.addHistory(newEntry);
					}
					historyDb.close();
				}
				
				
				// It is cleared even when rankMap was null, so a failed parse on the first load
				// means no history is saved by this instance.
				isFirstLoad = false;
			}
		}

	}

}
