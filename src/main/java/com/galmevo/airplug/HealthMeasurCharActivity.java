/*
 * Shows a member's health-measurement history as one line chart per measured quantity, with a tap
 * on a chart opening the detailed list for that quantity. onCreate reads the member from the
 * intent extras and sends a query to CLib. When CallbackHandler receives event 1105,
 * getMeasureData fetches the records and setCharVal turns them into chart series. Building the
 * charts runs in a fixed order: initChars creates nine empty charts, the records fill at most six
 * points each, then setRange drops empty charts and sets each Y axis. The adapter draws the
 * remaining charts and keeps a per-row scroll base in mPointBase; the date pickers narrow the
 * query for a later search.
 */
package com.galmevo.airplug;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HealthMeasureData;
import com.ixnezo.clib.HealthMeasureQuery;
import com.ixnezo.clib.HealthPointData;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Coordinates;
import com.ixnezo.utils.Coordinates.mPointBaseListener;
import com.ixnezo.utils.Coordinates.pointData;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;

public class HealthMeasurCharActivity extends BaseActivity{
	private Bundle Extras ;
	/**
	 * Copied from the intent extras in onCreate and passed unchanged to HealthMeasurDataActivity
	 * when a chart is tapped.
	 */
	int dev_handle ;
	int member_id ;
	String name;
	private ListView char_list;
	int height;
	boolean sex;
	int age;
	TextView date_start;
	TextView date_end;
	/**
	 * Created only in onCreate, and only when extras exist, with the member id set; the two date
	 * listeners write begin_time and end_time into this same object, so they assume onCreate found
	 * extras.
	 */
	HealthMeasureQuery query;
	private MeasurListAdapter myCharAdapter ;
	private TextView text_no_content;
	private RelativeLayout layout_no_content;
	/**
	 * Raw records from the last ClMeasureListGet call; setCharVal clamps some of their fields in
	 * place.
	 */
	HealthMeasureData[] measure_data;
	/**
	 * Stays null until the first records arrive, which is why getCount treats null as zero rows.
	 */
	ArrayList<HealthPointData> PointDataList; 
	/**
	 * Indexes into PointDataList in the order initChars adds the charts; they only hold between
	 * initChars and setRange, because setRange removes empty charts and shifts the later ones
	 * down.
	 */
	static final int WEIGHT =0;
	static final int FAT =1;
	static final int WATER =2;
	static final int MUSCEL =3;
	static final int VISUAL_FAT =4;
	static final int PRESSUR =5;
	static final int PLUS =6;
	static final int BLOOD_SURGA =7;
	static final int BLOOD_OXYGN =8;
	/**
	 * Per-row scroll base for each chart, indexed by adapter position; -1 means not yet set, and
	 * initChars resets all nine entries.
	 */
	float[] mPointBase;
	/**
	 * Holds the views of one chart row; initViewHolder leaves every field null when given a null
	 * view.
	 */
	public class ViewHolder{
		Coordinates coordinates;
		TextView title;
		ImageView img;
		RelativeLayout bar;
		public void initViewHolder(View view){
			if(view !=null ){
				title = (TextView)view.findViewById(R.id.list_style7_title);
				img  =(ImageView)view.findViewById(R.id.list_style7_title_img);
				bar =(RelativeLayout)view.findViewById(R.id.rel_list_defualt);
				coordinates = (Coordinates)view.findViewById(R.id.list_style7_coordinates);
			}
		}
	}
	/**
	 * Binds the list, the two date labels and the empty-state views, and registers only the search
	 * button, whose id baseViewOnClickListerCallBack checks.
	 */
	@Override
	protected void initSubView() {
		char_list = (ListView)findViewById(R.id.listview_measure_page);
		date_start = (TextView)findViewById(R.id.date_set_measure_page_start);
		date_end = (TextView)findViewById(R.id.date_set_measure_page_end);
		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);
		setSubViewOnClickListener(findViewById(R.id.date_set_measure_page_search));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
			if(null != v)
			{
				switch (v.getId()) {
	    	    case R.id.date_set_measure_page_search:
	    	    	onClickSerch(v);
					break;
	    	    	}
				}	
				
	}
	/**
	 * Re-sends the member query using whatever begin and end times the date listeners stored in
	 * query; the records come back through CallbackHandler, not from this call.
	 */
	public void onClickSerch(View view){
		if(date_start.getText().toString().isEmpty()||
		   date_end.getText().toString().isEmpty()){
		   AlertToast.showAlert(this, getString(R.string.health_emputy_date));
				}
		CLib.ClMeasureQuery(dev_handle, query );
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_measure_data);
		setTitleVisibility(true);
		setTitle(this.getString(R.string.health_measure_his));
		Extras = this.getIntent().getExtras();
		// Hides the empty-state layout at start; no code here ever makes it visible again.
		showLayoutNoContent(false,getString(R.string.health_no_data));
		if (null != Extras) {
				dev_handle = Extras.getInt("handle", 0);
				member_id = Extras.getInt("id", 0);
				name = Extras.getString("name");
				height = Extras.getInt("height");
				sex = Extras.getBoolean("sex");
				age = Extras.getInt("age");
				query = new HealthMeasureQuery();
				query.fm_id = member_id;
				// Only starts the request; the chart data is filled later when CallbackHandler
				// sees event 1105.
				CLib.ClMeasureQuery(dev_handle,query);
				myCharAdapter = new MeasurListAdapter(this);
				char_list.setAdapter(myCharAdapter);
				
				}
		// Replaces the title set above with the member name followed by the history title.
		setTitle(this.name + '-' + getString(R.string.health_measure_his));
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	
	}
	/**
	 * Draws one chart row per entry of PointDataList; it reads the activity's list and mPointBase
	 * directly, so notifyDataSetChanged after setCharVal is enough to refresh it.
	 */
	class MeasurListAdapter extends BaseAdapter{

		private final LayoutInflater mInflater;
		private final Context mContext;
		private MeasurListAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			}
		public int getCount() {
			return PointDataList == null ? 0 :PointDataList.size();
		}

		public Object getItem(int position) {
			return PointDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, then configures that
		 * row's Coordinates from the chart at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup arg2) {
				ViewHolder ht = new ViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_health_chart, null);
				ht.initViewHolder(convertView);
				convertView.setTag(ht);
				HealthPointData char_data = PointDataList.get(position);
				// The first series uses the first paint; only the blood-pressure chart, found by
				// comparing its title string, gets a second series in the second paint.
				ht.coordinates.addPointData(char_data.points,char_data.paints[0]);
				if(char_data.char_name.equals(getString(R.string.health_press_data))){
					ht.coordinates.addPointData(char_data.points_another,char_data.paints[1]);
				}
				ht.coordinates.setScaleXY(1, 1);
				// X axis runs from 0 to 6 in steps of one, which matches the cap of six points per
				// series in setCharVal.
				ht.coordinates.setXAxisValue(0,6, 1);
				ht.title.setText(char_data.char_name);
				ht.img.setVisibility(View.GONE);
				// min, max and grap were computed by setRange for this chart.
				ht.coordinates.setYAxisValue(char_data.min,char_data.max,char_data.grap);
				ht.coordinates.setTitleHeight(20);
				ht.coordinates.setAxisNamePrickleXY(	char_data.XYname[0], 
												char_data.XYname[1], 
												char_data.XYname[2], 
												char_data.XYname[3]);
				ht.coordinates.setCoordinatesPadding(0, 0, 0, 0);
				// Start scrolled near the newest points when a chart has more than fits
				if(mPointBase[position]==-1 && char_data.points!=null &&char_data.points.size()>6)
					mPointBase[position]=char_data.points.size()-3;
				// Restores the scroll base saved for this position, so a row redrawn later keeps
				// the position the user scrolled to.
				ht.coordinates.setmPointBase(mPointBase[position]);
				// The listener writes any change back into mPointBase at this position.
				ht.coordinates.setmPointBaseListener(mPointBaseListener, position);
				addClickListener(ht, position);
				addLongClickListener(ht, position);
				ht.coordinates.setmPointBase(mPointBase[position]);
			return convertView;
			}
		
			private void addLongClickListener(final ViewHolder ht, int position) {
			}
			/**
			 * Tapping a chart opens the detail screen with the same member extras, the chart's
			 * type value and a combined "member-chart" title.
			 */
			private void addClickListener(final ViewHolder viewHolder, final int position) { 			
				viewHolder.coordinates.setOnClickListener(new View.OnClickListener()
				{ 
				public void onClick(View v)
						{ 
						Intent subIntent = new Intent(HealthMeasurCharActivity.this,HealthMeasurDataActivity.class);    
						subIntent.putExtra("handle",dev_handle);
						subIntent.putExtra("id",member_id);
						subIntent.putExtra("height",height);
						// The value read back here is the one given as the first constructor
						// argument in initChars (1, 2, 3, 5 or 6), which matches the record hdt
						// values tested in setCharVal.
						subIntent.putExtra("type",PointDataList.get(position).hdt);
						subIntent.putExtra("sex",sex);
						subIntent.putExtra("age",age);
						subIntent.putExtra("name", name +'-' +PointDataList.get(position).char_name);
						startActivity(subIntent); 
						} 
				}); 
		}
		
	}
	/**
	 * Opens a date picker preset to today; the picked date goes to dateListener and becomes the
	 * query's begin time.
	 */
	public void OnClickDateSetStart(View v){
		 new DatePickerDialog(this,dateListener,
					Calendar.getInstance().get(Calendar.YEAR),
					Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
	}
	/**
	 * Same as the start picker but feeds dateListener2, which sets the end time.
	 */
	public void OnClickDateSetEnd(View v){
		 new DatePickerDialog(this,dateListener2,
					Calendar.getInstance().get(Calendar.YEAR),
					Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
	}
	public DatePickerDialog.OnDateSetListener dateListener =  new DatePickerDialog.OnDateSetListener() {     			
		@Override
		public void onDateSet(DatePicker arg0, int setYear, int setMonth, int setDay) {
			// DatePicker months are zero-based, hence the +1; the parts are not zero-padded (month
			// index 0 gives "1"), which the "yyyy-M-d" pattern below accepts.
			String monthStr = (setMonth + 1)+"";
			String dayStr = setDay + "";
			String sDate = setYear+"-"+monthStr+"-"+dayStr;
			date_start.setText(sDate);
			query.begin_time = Timer.getTime(sDate, "yyyy-M-d");
		}
	}; 
	public DatePickerDialog.OnDateSetListener dateListener2 =  new DatePickerDialog.OnDateSetListener() {     			
		@Override
		public void onDateSet(DatePicker arg0, int setYear, int setMonth, int setDay) {
			// Same formatting as dateListener, but the result goes into end_time.
			String monthStr = (setMonth + 1)+"";
			String dayStr = setDay + "";
			String sDate = setYear+"-"+monthStr+"-"+dayStr;
			date_end.setText(sDate);
			query.end_time = Timer.getTime(sDate, "yyyy-M-d");
		}
	}; 
	/**
	 * Builds the nine charts in the order the index constants assume; the string array gives the X
	 * axis name and unit and the Y axis name and unit, passed to setAxisNamePrickleXY in that
	 * order.
	 */
	public void initChars(){
		PointDataList = new ArrayList <HealthPointData>();
		HealthPointData data1 = new HealthPointData(1,getString(R.string.health_weight_data), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_weight_unit),"kg"});
		 PointDataList.add(data1);
		 HealthPointData data2 = new HealthPointData(2,getString(R.string.health_fat_data), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_fat_unit),"%"});
		 PointDataList.add(data2);
		 HealthPointData data3 = new HealthPointData(2,getString(R.string.health_water_data),new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_water_unit),"%"});
		 PointDataList.add(data3);
		 HealthPointData data5 = new HealthPointData(2,getString(R.string.health_mu_data), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_muscle_unit),"kg"});
		 PointDataList.add(data5);
		 HealthPointData data6 = new HealthPointData(2,getString(R.string.health_v_fat_data), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_v_fat_unit),"lev"});
		 PointDataList.add(data6);
		 HealthPointData data8 = new HealthPointData(3,getString(R.string.health_press_data), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_press_unit),"mmHg"});
		 PointDataList.add(data8);
		 HealthPointData data9 = new HealthPointData(3,getString(R.string.health_plus_data), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_plus_unit),getString(R.string.health_plus_num)});
		 PointDataList.add(data9);
		 HealthPointData data10 = new HealthPointData(5,getString(R.string.health_blood_sugar), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_sugar_unit),"mmol/L"});
		 PointDataList.add(data10);
		 
		 // The blood-oxygen chart is the ninth entry, index 8, matching BLOOD_OXYGN.
		 HealthPointData data11 = new HealthPointData(6,getString(R.string.health_blood_oxygn), new String[]{"" + getString(R.string.health_date_unit),"day","" + getString(R.string.health_oxygn_unit),"%"});
		 PointDataList.add(data11);
		 // One scroll base per chart, all set to -1, so a chart with more than six points can be
		 // placed near its newest points the first time it is drawn.
		 mPointBase = new float[]{-1,-1,-1,-1,-1,-1,-1,-1,-1};
	}
	// Returns {max, min} of the point values, truncated to int
	public int[] getLimite(ArrayList<pointData> Points ){
		// A null list leaves both entries at 0. For values 62.4, 63.9 and 61.0 the loop keeps 63.9
		// and 61.0, and the casts return {63, 61}.
		int[] range = new int[2];
		if(Points!=null ){
			float max = Points.get(0).Data;
			float min = max;
	    	for(int j = 0 ; j<Points.size();j++){
	    		float tem = Points.get(j).Data ;
	    		// Using else-if is enough because min and max both start at the first value, so a
	    		// value cannot be above max and below min at the same time.
	    		if(tem>max) max = tem;
	    		else if(tem<min)min =tem;
	    	}
			range[0] = (int)max;
			range[1] = (int)min;
	    }
		return range;
	}
	// Drops charts without points and sets the Y axis range and step of the others
	public void setRange(){
		// These hold the last computed range and are written into the current chart at the end of
		// each pass.
		int max = 0;
		int min = 0;
		float grap =0;
		int []range;
		int[]range_bp;
		if(this.PointDataList!=null ){
			
    		
    		// Walks backwards so that removing a chart with no points does not shift the entries
    		// still to be visited.
    		for(int i = PointDataList.size()-1 ; i>=0; i--){
    			if(PointDataList.get(i).points ==null || PointDataList.get(i).points.size()==0 ){
    				PointDataList.remove(i);
    				continue;
    			}
    			ArrayList<pointData> Points =PointDataList.get(i).points;
    			ArrayList<pointData> another_Points =PointDataList.get(i).points_another;
    			String type =PointDataList.get(i).char_name ;
		    	if(type.equals(getString(R.string.health_weight_data))){
		    		// The top is raised by one, then increased until the span ends in 0, 2 or 5,
		    		// and the step is a tenth of the span. For values {63, 61}: max 64, span 3,
		    		// raised to a span of 5, so the step is 0.5; a starting span of 12 stops at
		    		// once with step 1.2.
		    		range = getLimite(Points);
		    		max = range[0]+1;
		    		min = range[1];
		    		while((max-min)%10 !=0 && (max-min)%10 !=2 && (max-min)%10 !=5)max++;
		    		grap = (max -min)/(float)10;
		    	}
		    	else if(type.equals(getString(R.string.health_fat_data))  )
		    	{
		     		// Body fat, body water and blood sugar all use a fixed 0 to 100 axis in steps
		     		// of 10, whatever the data.
		     		max = 100;
		     		min =0;
			    	grap = 10;
			    }
		    	
		    	else if(type.equals(getString(R.string.health_mu_data))){
			    	// Like weight but without the rounding loop, so the step is any tenth of the
			    	// span; for {40, 36}, max 41 gives a step of 0.5.
			    	range = getLimite(Points);
		    		max = range[0]+1;
		    		min = range[1];
			    	grap = (max -min)/(float)10;
		    	}
		    	else if(type.equals(getString(R.string.health_water_data))){
    		     	max = 100;
    		     	min =0;
 		    		grap = 10;
		    	}
		    	else if(type.equals(getString(R.string.health_v_fat_data))){
		    		// Adds one to a top below 15, gives the axis a top of at least 10, pulls the
		    		// bottom down to at most ten below the top but not under 0, then lowers it by
		    		// one if it is still positive. For {9, 8} this gives 10 and 0; for {20, 18} it
		    		// gives 20 and 9, with a step of 1.
		    		range = getLimite(Points);
		    		max = range[0];
		    		min = range[1];
		    		max = (max <(15)) ?(max+1):max; 
		    		max = (max <10) ? 10 :max; 
		    		min = (min >(max -10)) ? ((max-10)>=0?(max-10):0) :min; 
		    		min=(min >0) ?(min-1) : min;
		    		grap = 1;
			     }
		    	else if(type.equals(getString(R.string.health_press_data)) )
		    	{
		    		// Spans both blood-pressure series: the larger of the two maxima plus 10
		    		// headroom, and the smaller of the two minima, in steps of 5.
		    		range = getLimite(Points);
		    		range_bp = getLimite(another_Points);
		    		max = (range[0]>range_bp[0]) ? range[0]:range_bp[0];
		    		min = (range[1]<range_bp[1]) ? range[1]:range_bp[1];
		    		max = max+10;
		    		grap = 5;
		    	}
		    	else if(type.equals(getString(R.string.health_plus_data))){
		    		// The step doubles to 2 once the span exceeds 10, so {80, 65} gives max 81,
		    		// span 16 and step 2.
		    		range = getLimite(Points);
		    		max = range[0]+1;
		    		min = range[1];
		    		grap = (max -min>10)?2:1;
		    	}
		    	else if(type.equals(getString(R.string.health_blood_sugar)) ){
		    		max = 100;
		    		min =0;
		    		grap = 10;
		    	}
		    	else if(type.equals(getString(R.string.health_blood_oxygn)) ){
		    		// Same rule as muscle: max plus one, data minimum, and a tenth of the span as
		    		// the step.
		    		range = getLimite(Points);
		    		max = range[0]+1;
		    		min = range[1];
		    		grap = (max -min)/(float)10;
		    	}
		    	else {
		    		// A chart whose title matches none of the names above gets a zero range.
		    		max = 0;
		    		min = 0;
		    		grap = 0;
		    	}
	    		
	    		
	    		// Stored on the chart so getView can pass it to setYAxisValue.
	    		this.PointDataList.get(i).max = max;
	    		this.PointDataList.get(i).min = min;
	    		this.PointDataList.get(i).grap = grap;
	    		}
	    	}
	}
	/**
	 * Rebuilds all charts from scratch on each call, so earlier points never carry over. Each
	 * record adds at most one point to each chart its hdt type feeds, and only while that series
	 * has fewer than six points, so the first six matching records are kept.
	 */
	public void  setCharVal(HealthMeasureData[] datas ){
		pointData data;
		 initChars();
		 for(int j=0;j<datas.length;j++){
			  HealthMeasureData data_cur = datas[j];
			  // The date label is the record time formatted as month-day.
			  String time_show = Timer.getTime(data_cur.mtime, "M-d",application);
			  int type = data_cur.hdt;
			  int member_id = data_cur.fm_id;
			  if(data_cur.hdt == 1){
				  data = new pointData();
				  data.Date = time_show ;
				  data.type =type;
				  data.fm_id = member_id;
				  // Raw values are divided by ten for plotting after clamping, so a raw weight of
				  // 655 plots as 65.5 and anything over 3000 plots as 300.
				  if(data_cur.weight>3000) data_cur.weight =3000;
				  else if(data_cur.weight< 0)data_cur.weight =0;
				  data.Data = data_cur.weight / 10.0f;
				  data.name =  getString(R.string.health_weight_unit);
				  if(PointDataList.get(WEIGHT).points ==null )PointDataList.get(WEIGHT).points = new ArrayList<pointData>();
				  if(PointDataList.get(WEIGHT).points.size()<6 )PointDataList.get(WEIGHT).points.add(data);
			  }
			  else if(data_cur.hdt == 2){
				  // One record of type 2 feeds four charts at once: body fat, body water, muscle
				  // and visceral fat, each with its own clamp and its own six-point cap.
				  if(PointDataList.get(FAT).points ==null )PointDataList.get(FAT).points = new ArrayList<pointData>();
				  if(PointDataList.get(FAT).points.size()<6 ){
					    data = new pointData();
				  		data.Date = time_show ;
				  		data.type =type;
				  		data.fm_id = member_id;
				  		if(data_cur.fat>1000) data_cur.fat =1000;
				  		else if(data_cur.fat< 0)data_cur.fat =0;
				  		data.Data = data_cur.fat / 10.0f;
				  		data.name =  getString(R.string.health_fat_unit);
				  		PointDataList.get(FAT).points.add(data);
				  	}
				  if(PointDataList.get(WATER).points ==null )PointDataList.get(WATER).points = new ArrayList<pointData>();
				  if(PointDataList.get(WATER).points.size()<6 ){
					    data = new pointData();
					    data.Date = time_show ;
					    data.type =type;
					    data.fm_id = member_id;
					    if(data_cur.water>1000) data_cur.water =1000;
					    else if(data_cur.water< 0)data_cur.water =0;
					    data.Data = data_cur.water / 10.0f;
					    data.name =  getString(R.string.health_water_unit);
					    PointDataList.get(WATER).points.add(data);
				   }
				  if(PointDataList.get(MUSCEL).points ==null )PointDataList.get(MUSCEL).points = new ArrayList<pointData>();
				  if(PointDataList.get(MUSCEL).points.size()<6 ){
					    data = new pointData();  
					    data.Date = time_show ;
					    data.type =type;
					    data.fm_id = member_id;
					    if(data_cur.muscle>3000) data_cur.muscle =3000;
					    else if(data_cur.muscle< 0)data_cur.muscle =0;
					    data.Data = data_cur.muscle / 10.0f;
					    data.name =  getString(R.string.health_muscle_unit);
					    PointDataList.get(MUSCEL).points.add(data);
					    }
				  if(PointDataList.get(VISUAL_FAT).points ==null )PointDataList.get(VISUAL_FAT).points = new ArrayList<pointData>();
				  if(PointDataList.get(VISUAL_FAT).points.size()<6 ){
					    data = new pointData();
					    data.Date = time_show ;
					    data.type =type;
					    data.fm_id = member_id;
					    // The visceral-fat clamp is lower, so after dividing by ten the plotted
					    // value stays between 0 and 15.
					    if(data_cur.visual_fat>150) data_cur.visual_fat =150;
					    else if(data_cur.visual_fat< 0)data_cur.visual_fat =0;
					    data.Data = data_cur.visual_fat / 10.0f;
					    data.name =  getString(R.string.health_v_fat_unit);
					    PointDataList.get(VISUAL_FAT).points.add(data);
					    }
			  }
			  else if(data_cur.hdt == 3){
				  
				  // A type 3 record feeds the high-pressure series, the second low-pressure series
				  // of the same chart, and the pulse chart.
				  if(PointDataList.get(PRESSUR).points ==null ){
					  PointDataList.get(PRESSUR).points = new ArrayList<pointData>();
				  }
				  if(PointDataList.get(PRESSUR).points.size()<6 ){
				    data = new pointData();
				    data.Date = time_show ;
				    data.type =type;
				    data.fm_id = member_id;
				    // Only negatives are clamped here; there is no upper limit as there is for the
				    // body-composition values.
				    if(data_cur.pressure_high<0) data_cur.pressure_high =0;
				    data.Data = data_cur.pressure_high/ 10.0f;
				    data.name =  getString(R.string.health_l_press_unit);
				    PointDataList.get(PRESSUR).points.add(data);
				}
				  
				  if(PointDataList.get(PRESSUR).points_another ==null ){
					  PointDataList.get(PRESSUR).points_another = new ArrayList<pointData>();
				  }
				  if(PointDataList.get(PRESSUR).points_another.size()<6 ){
						    data = new pointData();  
						    data.Date = time_show ;
						    data.type =type;
						    data.fm_id = member_id;
						    if(data_cur.pressure_low<0) data_cur.pressure_low =0;
						    data.Data = data_cur.pressure_low/ 10.0f;
						    data.name =  getString(R.string.health_h_press_unit);
					    PointDataList.get(PRESSUR).points_another.add(data);}
				  
				  if(PointDataList.get(PLUS).points ==null )PointDataList.get(PLUS).points = new ArrayList<pointData>();
				  if(PointDataList.get(PLUS).points.size()<6 ){
					    data = new pointData();
					    data.Date = time_show ;
					    data.type =type;
					    data.fm_id = member_id;
					    if(data_cur.plus<0) data_cur.plus =0;
					    // The divisor here is the int 10, not 10.0f as elsewhere in this method.
					    data.Data =( data_cur.plus / 10);
					    data.name =  getString(R.string.health_plus_unit);
				    PointDataList.get(PLUS).points.add(data);
				  }
				 
				  }
			  
			  else if(data_cur.hdt == 4){
				    }
			  else if(data_cur.hdt == 5 ){
				    // Blood sugar is clamped to 0 to 300 raw, so it plots between 0 and 30.
				    if(PointDataList.get(BLOOD_SURGA).points ==null )PointDataList.get(BLOOD_SURGA).points = new ArrayList<pointData>();
				    if(PointDataList.get(BLOOD_SURGA).points.size()<6 ){
					    data = new pointData();
					    data.Date = time_show ;
					    data.type =type;
					    data.fm_id = member_id;
					    if(data_cur.blood_sugar<0) data_cur.blood_sugar =0;
					    else if(data_cur.blood_sugar> 300) data_cur.blood_sugar =300;
					    data.Data =( data_cur.blood_sugar / 10.0f);
					    data.name =  getString(R.string.health_sugar_unit);
					    PointDataList.get(BLOOD_SURGA).points.add(data);
					    }
			  }
			  else if(data_cur.hdt == 6 ){
				    // Blood oxygen uses the same 0 to 300 raw clamp and the same division by ten.
				    if(PointDataList.get(BLOOD_OXYGN).points ==null )PointDataList.get(BLOOD_OXYGN).points = new ArrayList<pointData>();
				    if(PointDataList.get(BLOOD_OXYGN).points.size()<6 ){
					    data = new pointData();
					    data.Date = time_show ;
					    data.type =type;
					    data.fm_id = member_id;
					    if(data_cur.blood_oxygen<0) data_cur.blood_oxygen =0;
					    else if(data_cur.blood_oxygen> 300) data_cur.blood_oxygen =300;
					    data.Data =( data_cur.blood_oxygen / 10.0f);
					    data.name =  getString(R.string.health_oxygn_unit);
					    PointDataList.get(BLOOD_OXYGN).points.add(data);
					    }
			  }
		  }
		  // Must run last: it removes the charts that got no points, after which the index
		  // constants no longer match positions.
		  setRange();
	}

	/**
	 * Called from CallbackHandler on event 1105; when CLib returns null, nothing is changed and
	 * the list is not refreshed.
	 */
	protected void getMeasureData(){
		
		measure_data = CLib.ClMeasureListGet(dev_handle);
		if(measure_data != null ){
				  setCharVal(measure_data);
				  // Hides the empty-state layout only when at least one chart has data; otherwise
				  // its visibility is left as it was.
				  if(null != PointDataList && 0 != PointDataList.size())
				  {
					  showLayoutNoContent(false,getString(R.string.health_no_data));
				  }
				  myCharAdapter.notifyDataSetChanged();
			  	}
	}
	/**
	 * When state is true, shows the empty-state layout and replaces its text only if str is not
	 * null; when false, hides the layout and ignores str.
	 */
	private void showLayoutNoContent(boolean state, String str)
	{
		if(true == state)
		{
			layout_no_content.setVisibility(View.VISIBLE);
			if(null != str)
			{
				text_no_content.setText(str);
			}
		}
		else
		{
			layout_no_content.setVisibility(View.GONE);
		}
	}
	@Override
	public void CallbackHandler(int recv_handle, int recv_result, int data_len) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", recv_handle, recv_result, data_len));
		// Calls the base activity's handler first, then handles the two events that belong to this
		// screen.
		super.CallbackHandler(recv_handle, recv_result, data_len);
		Log.Annotation.e("Recv a Handle  mesage, event = " + recv_handle);
		switch(recv_handle) {
		// The measurement list is ready to be read from CLib.
		case 1105:
			getMeasureData();
			break;
		// Only shows a no-data toast; the charts already on screen are kept.
		case 1106:
			AlertToast.showAlert(this, getString(R.string.health_no_data));
			break;
		default:
			break;
		}
	}
	/**
	 * Called by each row's Coordinates with its adapter position, and stores the new base so the
	 * scroll survives the next redraw of that row.
	 */
	private mPointBaseListener mPointBaseListener = new mPointBaseListener() {
		
		@Override
		public void onmPointBaseChanged(int position, float base) {
			mPointBase[position]=base;					
		}
	};
}
