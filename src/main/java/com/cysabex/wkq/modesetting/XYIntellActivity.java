/*
 * Lists the day groups of one smart-mode layout and opens the period editor for the group the user
 * taps. It saves the cached schedule to one device or to several. The layout type and the device
 * handle or handle array arrive as extras, and they are passed on to XYPeriodListActivity together
 * with a weekIndex. Saving reads SmartModeCache, which the caller must fill before starting this
 * screen.
 */
package com.cysabex.wkq.modesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.XYWkqSmartMode;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.SoundUtls;
import com.cysabex.wkq.KeyValue;
import com.cysabex.wkq.R;
import com.cysabex.wkq.SimpleListAdapter;
import com.cysabex.wkq.XYBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class XYIntellActivity extends XYBaseActivity
{
    private List<KeyValue> list = new ArrayList<KeyValue>();
    int                    intellType;
    private String[]       key;

    private SimpleListAdapter adapter;
    private ListView          lv;
    private int               listSize;
    SoundUtls   soundUtls;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // oprType 0 means one device in handle; any other value means a batch in handleArr, and
        // every later branch follows the same split.
        oprType = intent.getIntExtra("oprType", 0);
        if(oprType==0)
        {
            handle = intent.getIntExtra("handle", 0);
        }
        else
        {
            handleArr = intent.getIntArrayExtra("handleArr");
        }
        intellType = intent.getIntExtra("intellType", 0);//0：1+7模式；1：5+2模式
        setContentView(R.layout.activity_listview);
        setTitle(R.string.intell_mode);
        
	 	refreshData();
        // The listener uses soundUtls, which is assigned just below; this works because a click
        // can only arrive after onCreate returns.
        addTitleButton(getString(R.string.common_save), new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onSaveSmartModeConfig();
                soundUtls.playSound(1);
            }
        });
        soundUtls = new SoundUtls();
    	soundUtls.initRCKeySoundPool(getBaseContext());
    	soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }
    
    final void onSaveSmartModeConfig()
    {
        // Defaults are filled before getModeData builds the payload, so each day whose first point
        // has end_index 0 is sent as a whole-day period.
        SmartModeCache.getInstance().setDefIfNeed(xywkq);
        XYWkqSmartMode smartMode = SmartModeCache.getInstance().getModeData();
        if (oprType == 0)
        {
            int ret = CLib.ClXyConfigSmartMode(handle, smartMode);
            // With one device, the screen closes only when the call returns 0; any other result
            // leaves it open.
            if (ret == 0)
            {
                ActivityManagement.getInstance().finishActivity(XYIntellActivity.class);
                finish();
            }
        }
        else
        {
            // In batch mode, each return value is ignored and the screen always closes afterwards.
            for (int i = 0; i < handleArr.length; i++)
            {
                CLib.ClXyConfigSmartMode(handleArr[i], smartMode);
            }
            ActivityManagement.getInstance().finishActivity(XYIntellActivity.class);
            finish();
        }
    }
    
    @Override
    protected void initSubView()
    {
        super.initSubView();
        lv = (ListView)findViewById(R.id.lv);
        // intellType 0, 1 and 2 pick the one_seven, five_two and five_one_one label arrays; each
        // label becomes one list row with an empty value.
        switch (intellType) {
		case 0:
			key = getResources().getStringArray(R.array.one_seven);
			break;
		case 1:
			key = getResources().getStringArray(R.array.five_two);
			break;
		case 2:
			key = getResources().getStringArray(R.array.five_one_one);
			break;
		default:
			break;
		}
        listSize = key.length;
        
        for(int i = 0; i < listSize; i++)
        {
            list.add(new KeyValue(key[i], ""));
        }
        adapter = new SimpleListAdapter(list, this,true);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3)
            {
            	
                // Reuses this activity's own intent, so extras already on it travel along and the
                // ones set below overwrite them.
                Intent intent = getIntent();
                intent.setClass(getApplicationContext(), XYPeriodListActivity.class);
                intent.putExtra("oprType", oprType);
                if(oprType==0)
                {
                    intent.putExtra("handle", handle);
                }
                else
                {
                    intent.putExtra("handleArr", handleArr);
                }
                intent.putExtra("intellType", intellType);

                // weekIndex is the first day of the tapped group. Type 0 passes the row position
                // directly. Type 1 sends 0 or 5, and type 2 sends 0, 5 or 6. These match the days
                // whose points SmartModeCache copies into the rest of each group. A row outside
                // these cases sends no weekIndex.
                switch (intellType) {
				case 0:
					intent.putExtra("weekIndex", pos);
					break;
				case 1:
					switch (pos) {
					case 0:
						//周一到周五
						intent.putExtra("weekIndex", 0);
						break;
					case 1:
						//周六周日
						intent.putExtra("weekIndex", 5);
						break;
					default:
						break;
					}
					
					break;
				case 2:
					switch (pos) {
					case 0:
						//周一到周五
						intent.putExtra("weekIndex", 0);
						break;
					case 1:
						//周六
						intent.putExtra("weekIndex", 5);
						break;
					case 2:
						//周日
						intent.putExtra("weekIndex", 6);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
                startActivity(intent);// start activity
                
            }
        });
        
        
    }

}
