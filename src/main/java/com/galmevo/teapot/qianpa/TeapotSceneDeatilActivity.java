/*
 * Shows the preset description for one teapot scene. onCreate reads "scene_id", which defaults to
 * 1 when extras exist but lack the key and stays 0 when there are no extras, and sets the title to
 * that scene's name. initSubView then picks the matching entry from the default scene detail
 * string array.
 */
package com.galmevo.teapot.qianpa;

import android.os.Bundle;

import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.view.JustifyTextView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

@SuppressWarnings("unused")
public class TeapotSceneDeatilActivity extends BaseActivity
{
	private Bundle Extras;
	private int scene_id = 0;
	private String[] strs_details;
	private JustifyTextView jtxt_scene_deatil;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Extras = getIntent().getExtras();
		if (Extras != null) {
			this.scene_id = Extras.getInt("scene_id",1);
		}
		setContentView(R.layout.page_tea_scene_detail);
		setTitleVisibility(true);
		String scene_name = TeapotQpDev.getSceneNameById(scene_id, null);
		setTitle(scene_name);
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		strs_details = this.getResources().getStringArray(R.array.tea_scene_details_defualts);
		jtxt_scene_deatil = (JustifyTextView)findViewById(R.id.txt_tea_scene_deatil);
		// scene_id is 1-based
		if(scene_id > 0 && strs_details.length>=scene_id && strs_details[scene_id-1]!= null){
			// Example: scene_id 3 shows strs_details[2]; an id of 0, or one larger than the array
			// length, leaves the text view unchanged.
			jtxt_scene_deatil.setText(strs_details[scene_id-1]);
		}
	}

}
