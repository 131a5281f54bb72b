/*
 * Edits the settings of one teapot scene, picked by the "handle" and "tea_scene_id" intent extras,
 * and sends the result to the device. onCreate resolves the scene name and, for new (id 0) or
 * custom (id >= 5000) scenes, loads the description kept in local preferences. onStart takes the
 * scene's current parameters from the device info, or defaults for the id, into sceneParam, and
 * setData turns them into rows in mData that TimerListAdapter draws. Tapping a row opens a wheel
 * or text dialog that writes into sceneParam or the name and description fields, then rebuilds the
 * rows. Saving sends the scene, and CallbackHandler stores the description and closes the screen
 * once event 4 follows a success event 1297.
 */
package com.galmevo.teapot.qianpa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.JustifyTextView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class TeaPotSceneEditActivity extends BaseActivity {
    /**
     * Dialog kinds for showEditNameDialog: type 1 edits the scene name (sname) and type 2 edits
     * the custom description (sDiyDetail).
     */
    private static final int EDIT_DIALOG_TYPE_NAME = 1;// 专用茶
    private static final int EDIT_DIALOG_TYPE_DIYDETAIL = 2;
    /**
     * Name of the private SharedPreferences file that holds custom scene descriptions, keyed by
     * getDiyDetailKey.
     */
    private static final String PREF_DEATIL = "QPCP_DiyDetail";
    
    /**
     * Dialog kinds for showChooseDialog; each kind decides which list the wheel shows and how the
     * chosen index is turned back into a sceneParam field.
     */
    private static final int SHOW_CHOOSE_DIALOG_METHOD = 1;
    private static final int SHOW_CHOOSE_DIALOG_ADD_WATER = 2;
    private static final int SHOW_CHOOSE_DIALOG_HEAT_TEMPER = 3;
    private static final int SHOW_CHOOSE_DIALOG_WATER_TIME = 4;
    private static final int SHOW_CHOOSE_DIALOG_THEMAL_TEMPER = 5;
    private static final int SHOW_CHOOSE_DIALOG_THEMAL_TIME = 6;
    private static final int SHOW_CHOOSE_DIALOG_POWER = 7;
    
    /**
     * Intent extras are kept so gotoDeatilPage can forward them, with handle and tea_scene_id
     * still inside, plus an added scene_id.
     */
    private Bundle Extras;

    private ListView lv_timer_list;
    
    private TimerListAdapter myTimerAdapter;
    /**
     * Rows of the list, one map per row with the keys title, img, desp, desp1 and enable;
     * addItemMap fills it and the adapter reads it directly.
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private QianpaTeaInfo teaInfo;
    
    /**
     * Colour for the choose dialog's title and buttons; the row click listener sets it just before
     * showChooseDialog reads it.
     */
    int color_2;
    
    // 茶壶设备的句柄
    int handle = 0;
    
    /**
     * sname is both the screen title and the name sent on save; sDiyDetail is the description
     * text; creatTime is set in seconds when Save is pressed.
     */
    String sname;
    String sDiyDetail;
    int creatTime;
    
    /**
     * Starting value only; getDevInfo replaces it in onStart before any row is built from it.
     */
    QianPaTeaSceneparam sceneParam = TeapotQpDev.setSceneDefualtParams();
    
    private SharedPreferences sPreferencesDetail;
    
    /**
     * 0 means a new scene, 1 to 7 are built-in scenes with their own layouts, other ids below 5000
     * are tea scenes, and 5000 or more are custom scenes.
     */
    int tea_scene_id = 0;
    
    @Override
    protected void initSubView() {
        // setData calls notifyDataSetChanged on this adapter, so it has to exist before the first
        // setData from onStart.
        lv_timer_list = (ListView) this.findViewById(R.id.lv_timer_list);
        
        myTimerAdapter = new TimerListAdapter(this);
        lv_timer_list.setAdapter(myTimerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the description lookup below, which reads from it.
        sPreferencesDetail = this.getSharedPreferences(PREF_DEATIL, Context.MODE_PRIVATE);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            tea_scene_id = Extras.getInt("tea_scene_id", 0);
        }
        // The item may be null, for example for a new scene; the name is derived from the id
        // together with whatever item was found.
        QianpaTeaSenceItem item = TeapotQpDev.getSceneById(tea_scene_id, isPhoneUser, handle);
        
        sname = TeapotQpDev.getSceneNameById(tea_scene_id, item); 

        // 自定义场景（id >= 5000 或新建时为 0）的说明保存在本地
        if (tea_scene_id >= 5000 || tea_scene_id == 0) {
            // An empty key means the device or the scene entry was not found, and then no
            // description is loaded. For id 0, creatTime is still 0 here, so only an entry with
            // create_time 0 would match.
            String key =  getDiyDetailKey();
            if (key != null && (!key.equals(""))) {
                sDiyDetail = TeapotQpDev.getDiyDespDetail(this, sPreferencesDetail, key);
            }
        } 
      
        // The layout has to be set before the title button and title are added.
        setContentView(R.layout.plug_timer_list);
        addSaveBtn();
        setTitle(sname);
    }
    
    
    
    private void addSaveBtn() {
        addTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new item is built from the current edits each time. Its create time (current
                // Unix seconds) is also kept in creatTime so that getSceneItem can find a new
                // scene (id 0) by create time when the device replies.
                QianpaTeaSenceItem item = new QianpaTeaSenceItem();
                item.scene_id = tea_scene_id;
                item.name = sname;
                // com_param refers to the same object as sceneParam, so the index set in the
                // switch below still ends up in the item that is sent.
                item.com_param=sceneParam;
                creatTime =(int)(System.currentTimeMillis()/1000);
                item.create_time = creatTime;
                
                // Built-in ids 1 to 7 map to fixed indexes (for example 2 gives 45 and 6 gives 2);
                // every other id uses id - 3, so id 10 gives 7 and id 5001 gives 4998.
                switch (tea_scene_id) {
                case 1:
                    sceneParam.index = 1;
                    break;
                case 2:
                    sceneParam.index = 45;
                    break;
                case 3:
                    sceneParam.index = 2;
                    break;
                case 4:
                    sceneParam.index = 3;
                    break;  
                case 5:
                    sceneParam.index = 4;
                    break;
                case 6:
                    sceneParam.index = 2;
                    break;
                case 7:
                    sceneParam.index = 3;
                    break;
                default:
                    sceneParam.index = tea_scene_id - 3;
                }
                    
               
                // The device answers through CallbackHandler; the screen closes only there, not
                // here.
                QianpaTeaInfo.QpcpSceneModify(handle, item);
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The scene parameters are loaded again each time the screen becomes visible, including on
        // return from the detail page.
        getDevInfo();
       
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    
    /**
     * Key format is the formatted serial, the scene id and the create time joined by underscores,
     * for example "<sn>_5001_123456". It returns "" when either lookup fails, and callers skip
     * that case.
     */
    private String getDiyDetailKey() {
        DevInfo dev = TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);
        QianpaTeaSenceItem item = getSceneItem();
        if (dev != null && item != null) {
            return MyUtils.FormatSn(dev.sn) + "_" + item.scene_id + "_" +  item.create_time;
        } else {
            return "";
        }
       
    }
    
    private QianpaTeaSenceItem getSceneItem() {
        System.out.println("-DSD酸--tea_scene_id； " + tea_scene_id);
        
        // The fetched tea info is kept in the teaInfo field as well as being scanned here.
        teaInfo = TeapotQpDev.getTeaInfo(isPhoneUser, handle);
        
        // Only the first scene.num entries are scanned and null entries are skipped. A nonzero id
        // matches on scene_id; id 0 matches on create_time against creatTime. The first match
        // wins, and null means no match.
        if (teaInfo != null && teaInfo.scene != null && teaInfo.scene.num > 0) { 
            for (int i = 0 ; i < teaInfo.scene.num; i++) {
                QianpaTeaSenceItem item = teaInfo.scene.scene[i];
                if (item != null) {
                    if (tea_scene_id != 0) {
                        System.out.println("--风动旛动-item.scene_id； " + item.scene_id);
                        if (item.scene_id == tea_scene_id) {
                            return teaInfo.scene.scene[i];
                        }
                        
                    } else {
                        if (item.create_time == creatTime) {
                            return teaInfo.scene.scene[i];
                        }
                    }
                }
            }
        }
        return null;
    }
    
    
    private void getDevInfo() {
        // 取设备当前的编辑设置值
        QianpaTeaSenceItem item = getSceneItem();
        
        // The item's own parameter object is used, so later wheel edits change that object in
        // place.
        if (item != null) {
            sceneParam = item.com_param;
        } else {
            sceneParam = null;
        }
        
        // This guarantees sceneParam is non-null before the row builders read its fields, whether
        // the item was missing or had no com_param.
        if (sceneParam == null) {
            sceneParam = TeapotQpDev.setSceneDefualtParamsById(tea_scene_id);
        }
        
        setData();
    }

    /**
     * The rows are cleared and rebuilt every time. Ids 1 to 7 get their own layouts, nonzero ids
     * below 5000 use setTeaData, and 0 or 5000+ use setDIYData. Each builder also forces
     * sceneParam.action, so the action that is saved follows the scene type.
     */
    protected void setData() {
        if (mData != null) {
            mData.clear();
        }
        switch (tea_scene_id) {
        case 2: // 养生茶
            setTeaYangsheng();
            break;
        case 1: // 加热水
            setHeatWaterData();
            break;
        case 3: // 泡牛奶
            setPowdMilkData();
            break;
        case 7: // 花茶
            setTeaFlowerData();
            break;
        case 4: // 蒸早点
            setSteamZaodianData();
            break;
        case 5: // 煮粽子
            setBoilGaodianData();
            break;
        case 6: // 蒸鸡蛋
            setSteamAggData();
            break;
        default:
        	if (tea_scene_id < 5000 && tea_scene_id != 0) {
		        setTeaData();
        	} else {
        		setDIYData();
        	}
            break;
        }
      
        myTimerAdapter.notifyDataSetChanged();
    }
    
    // 养生茶
    private void setTeaYangsheng() {
    	// A row whose enable flag is false gets a disabled bar, so its click listener does not
    	// fire; here the header and method rows are read-only.
    	addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
    	addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1),
                null, false);
    	addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_yangshengcha), false);
    	addItemMap(getString(R.string.tea_scene_desp), 0, null, 
    			TeapotQpDev.getSceneDetailById(tea_scene_id), true);
        addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟",
                null, true);
        addItemMap(getString(R.string.tea_scene_save_temp), 0, sceneParam.thermal_temp
                + getString(R.string.appli_temper_unit), null, true);
        if (sceneParam.thermal_time == 0) {
            addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温",
                    null, true);
        } else {
            addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时",
                    null, true);
        }
        
        // Power is kept in hundreds of watts: a stored 3 is shown as "300W".
        addItemMap(getString(R.string.tea_param_power), 0, sceneParam.power  + "00W", null, true);
	
        sceneParam.action = 1;
    }
    
	
    /**
     * Only this layout shows the water-inlet time and heating temperature rows, and only here is
     * the header enabled, so the name can be edited.
     */
    private void setDIYData() {
    	addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, true);
    	// 功能类：
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1),
                null, false);
        addItemMap(getString(R.string.tea_scene_desp), 0, null, sDiyDetail, true);
        addItemMap(getString(R.string.tea_scene_inwater_time), 0, sceneParam.water_time 
                + getString(R.string.timeformat_second, false), null, true);
        addItemMap(getString(R.string.tea_scene_hot_temp), 0, sceneParam.temp 
                + getString(R.string.appli_temper_unit), null, true);
        addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟",
                null, true);
        addItemMap(getString(R.string.tea_scene_save_temp), 0, sceneParam.thermal_temp
                + getString(R.string.appli_temper_unit), null, true);
        if (sceneParam.thermal_time == 0) {
            addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温",
                    null, true);
        } else {
            addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时",
                    null, true);
        }
        
        addItemMap(getString(R.string.tea_param_power), 0, sceneParam.power  + "00W", null, true);
        sceneParam.action = 1;
    }
	
    /**
     * The hot-time row shows the default time for this id rather than sceneParam.time, and appears
     * only when the loaded time is nonzero. After the rows are added, power, temp, water_time and
     * time are overwritten, so a save always sends these fixed values for tea scenes.
     */
    private void setTeaData() {
        addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
    
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1),
                null, false);
        addItemMap(getString(R.string.tea_scene_desp), 0, null, 
        		TeapotQpDev.getSceneDetailById(tea_scene_id), true);
       
        if (sceneParam.time != 0) {
            addItemMap(getString(R.string.tea_scene_hot_time), 0, TeapotQpDev.getDefultTeaTime(tea_scene_id) + "分钟",
                    null, false);
        }
        
        addItemMap(getString(R.string.tea_scene_save_temp), 0, sceneParam.thermal_temp
                + getString(R.string.appli_temper_unit), null, true);
        if (sceneParam.thermal_time == 0) {
            addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温",
                    null, true);
        } else {
            addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时",
                    null, true);
        }
        
        // This fixed label matches the power = 2 written below (2 hundred watts).
        addItemMap(getString(R.string.tea_param_power), 0, "200W", null, false);
        
        sceneParam.action = 1;
        
        sceneParam.power = 2;
        sceneParam.temp = 100;
        sceneParam.water_time = 100;
        sceneParam.time = TeapotQpDev.getDefultTeaTime(tea_scene_id);
        
      }
    
    
    // 花茶
    private void setTeaFlowerData() {
        // The power row is a fixed, non-editable label here, and sceneParam.power is left as
        // loaded.
        addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
       
      
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1),
                null, false);
        addItemMap(getString(R.string.tea_scene_desp), 0, null, 
        		TeapotQpDev.getSceneDetailById(tea_scene_id), true);
        addItemMap(getString(R.string.tea_scene_hot_time), 0, sceneParam.time + "分钟",
                null, true);
        addItemMap(getString(R.string.tea_scene_save_temp), 0, sceneParam.thermal_temp
                + getString(R.string.appli_temper_unit), null, true);
        if (sceneParam.thermal_time == 0) {
            addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温",
                    null, true);
        } else {
            addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时",
                    null, true);
        }
        
        addItemMap(getString(R.string.tea_param_power), 0, "200W", null, false);
        
        sceneParam.action = 1;
       
    }

    // 煮粽子
    private void setBoilGaodianData() {
        // Cooking scenes use action 2 and have only the cook-time row editable.
        addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
     
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2),
                null, false);
        addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_zongzi), false);
        addItemMap(getString(R.string.tea_scene_cook_time), 0, sceneParam.time + "分钟",
                null, true);
      
        sceneParam.action = 2;
    }

    // 蒸早点
    private void setSteamZaodianData() {
        addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
       
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2),
                null, false);
        addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_pastry), false);
        addItemMap(getString(R.string.tea_scene_cook_time), 0, sceneParam.time + "分钟",
                null, true);
     
        sceneParam.action = 2;
    }

    // 加热水
    private void setHeatWaterData() {
        // Only the keep-warm rows can be edited for heating water.
        addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
      
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1),
                null, false);
        addItemMap(getString(R.string.tea_scene_save_temp), 0, sceneParam.thermal_temp
                + getString(R.string.appli_temper_unit), null, true);
        if (sceneParam.thermal_time == 0) {
            addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温",
                    null, true);
        } else {
            addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时",
                    null, true);
        }
        sceneParam.action = 1;
      
    }

    // 蒸蛋
    private void setSteamAggData() {
        addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
       
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(2),
                null, false);
        addItemMap(getString(R.string.tea_scene_alert), 0, null, getString(R.string.tea_scene_alert_egg), false);
        addItemMap(getString(R.string.tea_scene_desp), 0, null, 
        		TeapotQpDev.getSceneDetailById(tea_scene_id), true);
        // The stored time is shown through getEggCookTime, so the preset values 3, 6 and 8 appear
        // as their preset labels.
        addItemMap(getString(R.string.tea_scene_cook_time), 0, 
                getEggCookTime(sceneParam.time), null, true);
      
        sceneParam.action = 2;
    }

    // 泡牛奶
    private void setPowdMilkData() {
        addItemMap(sname, TeapotQpDev.getSceneimgIdById(tea_scene_id), null, null, false);
       
        addItemMap(getString(R.string.tea_scene_method), 0, TeapotQpDev.getSceneActionDesp(1),
                null, false);
        addItemMap(getString(R.string.tea_scene_desp), 0, null, 
        		TeapotQpDev.getSceneDetailById(tea_scene_id), true);
        addItemMap(getString(R.string.tea_scene_save_temp), 0, sceneParam.thermal_temp
                + getString(R.string.appli_temper_unit), null, true);
        if (sceneParam.thermal_time == 0) {
            addItemMap(getString(R.string.tea_scene_save_time), 0, "不保温",
                    null, true);
        } else {
            addItemMap(getString(R.string.tea_scene_save_time), 0, sceneParam.thermal_time + "小时",
                    null, true);
        }
        sceneParam.action = 1;
       
    }

    /**
     * An img of 0 means no picture. A nonzero img also marks the row as the name row for the click
     * handler. enable controls the arrow and whether the row can be clicked.
     */
    private void addItemMap(String title, int img, String desp, String desp1, boolean enable) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("title", title);
        map.put("img", img);
        map.put("desp", desp);
        map.put("desp1", desp1);
        map.put("enable", enable);

        mData.add(map);
    }

   
   
    @Override
    public void CallbackHandler(int event, int handle, int reason_id) {
        super.CallbackHandler(event, handle, reason_id);
        // Events for other device handles are ignored.
        if (this.handle == handle) {
            System.out.println("-senceEdit--event: " + event);
         
            switch (event) {
            // Event 4 finishes the screen only if the event just before it for this handle was
            // 1297, because every other event clears isControlOk. The description is stored for
            // any scene whose key resolves at that point.
            case 4:
                if (isControlOk) {
	                String k =  getDiyDetailKey();
	                if (k != null && (!k.equals(""))) {
	                    TeapotQpDev.saveDiyDespDetail(this, sPreferencesDetail, k, sDiyDetail);
	                }
                    finish();
                }
                break;
            case 1297:
	            checkStatus(event, handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
	            isControlOk = true;
	            AlertToast.showAlert(this, "操作成功");
	            break;
            case 1298:
                isControlOk = false;
                checkStatus(event, handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
                AlertToast.showAlert(this, "操作失败");
                break;
            case 62: // 自定义达到最大个数
            	isControlOk = false;
                AlertToast.showAlert(this, "已达自定义最大个数！");
                break;
            default:
                isControlOk = false;
                break;
            }
        }
    }

    private boolean isControlOk = false;

    /**
     * The value passed in is the header row's title, which is sname. The local color_2 hides the
     * field of the same name.
     */
    final void showEditNameDialog(String value, final int type) {
        int color_2 = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if (type == EDIT_DIALOG_TYPE_NAME) {
            dialog.setEditText(value);
            dialog.setEditHintText("请输入您的专用茶名称");
            // The name watcher is built with 31 and the description watcher with 1024.
            dialog.addEditTextWatcher(new EditTextWatcher(31));
            dialog.setTitle("您的专用茶名称");
        } else if (type == EDIT_DIALOG_TYPE_DIYDETAIL) {
            dialog.setEditHintText("请自定义模式说明");
            dialog.setEditText(sDiyDetail);
            dialog.addEditTextWatcher(new EditTextWatcher(1024));
            dialog.setTitle("自定义说明");
        }
        dialog.setTitleTextColor(color_2);
        dialog.setButtonTextColor(color_2);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color_2);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setLineColor(color_2);
        dialog.setTitleSize(
                ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)),
                2);
        dialog.setDialogBackgound(getResources().getDrawable((R.color.white)));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getTypeString();
                if (type == EDIT_DIALOG_TYPE_NAME) {
                    // An empty name is rejected with a toast and the dialog stays open; an empty
                    // description is accepted.
                    if (name == null || name.length() <= 0) {
                        AlertToast.showAlert(TeaPotSceneEditActivity.this,
                                TeaPotSceneEditActivity.this.getString(R.string.slave_input_name));
                        return;
                    }
                    sname = name;
                } else if (type == EDIT_DIALOG_TYPE_DIYDETAIL) {
                    sDiyDetail = name;
                }

                // The rows are rebuilt so the header shows the new name or the description row
                // shows the new text.
                setData();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * A time of 0 gives the cancel label, and any other value gives "N小时", for example 2 gives
     * "2小时".
     */
    private String themalTimeDesp(int time) {
        if (time == 0) {
            return getString(R.string.tea_xiaodu_canel);
        } else {
            return time + "小时";
        }
    }
    
    /**
     * Turns the stored egg time into a label: 3, 6 and 8 give the three preset strings, 0 gives
     * the "not set" string, and other values give "N分钟". For example, 6 gives the egg_7 label.
     */
    private String getEggCookTime(int time) {
        String sTime = "";
        switch (time) {
        case 3:
            sTime = getString(R.string.tea_scene_egg_5);
            break;
        case 6:
            sTime = getString(R.string.tea_scene_egg_7);
            break;
        case 8:
            sTime = getString(R.string.tea_scene_egg_10);
            break;
        case 0:
            sTime = getString(R.string.tea_scene_set_no);
            break;
        default:
            sTime = time + "分钟";
            break;
        }
     
        return sTime;
    }
    
    /**
     * Gives the inverse of getParamTimeByWheelCuritems, an index into getWaterTime's list. For
     * example, id 2 with time 15 gives 15 - 10 = 5, which is "15分钟". For eggs the presets take
     * indexes 0 to 2 and minutes 1 to 10 take 3 to 12, so time 4 gives 4 + 2 = 6.
     */
    public int getWaterTimeCurIndex() {
        int cur = 0;
        switch (tea_scene_id) {
        case 2: // 养生茶
        	cur = sceneParam.time - 10;
        	break;
        case 5: // 煮粽子
        	cur = sceneParam.time - 5;
        	break;
        case 4: // 蒸早点
        case 7: // 花茶
        	cur = sceneParam.time - 1;
        	break; 
        case 6: // 蒸蛋
        	switch (sceneParam.time) {
		    case 3:
		    	cur = 0;
		    	break;
		    case 6:
		    	cur = 1;
		    	break;
		    case 8:
		    	cur = 2;
		    	break;
		    default:
		    	cur = sceneParam.time + 2;
		    }
        	break;
        default:
        	cur = sceneParam.time - 1;
        	
        }
      
        return cur;
    } 
        
    // 用于调节倒计时的时间段
    public ArrayList<String> getWaterTime() {
        // Ranges by scene: id 2 is 10 to 30 minutes, id 5 is 5 to 30, id 4 is 1 to 60, id 7 is 1
        // to 10, id 6 is three presets then 1 to 10, and any other id is 1 to 60.
        ArrayList<String> al = new ArrayList<String>();
        switch (tea_scene_id) {
        case 2: // 养生茶
        	for (int i = 10; i <= 30; i++) {
        		al.add(i + "分钟");
        	}
        	break;
        case 5: // 煮粽子
        	for (int i = 5; i <= 30; i++) {
	    		al.add(i + "分钟");
	    	}
        	break;
        case 4: // 蒸早点
        	for (int i = 1; i <= 60; i++) {
	    		al.add(i + "分钟");
	    	}
        	break;
        case 7: // 花茶
        	for (int i = 1; i <= 10; i++) {
        		al.add(i + "分钟");
	    	}
        	break; 
        case 6: // 蒸蛋
        	al.add(getString(R.string.tea_scene_egg_5));
        	al.add(getString(R.string.tea_scene_egg_7));
        	al.add(getString(R.string.tea_scene_egg_10));
        	for (int i = 1; i <= 10; i++) {
        		al.add(i + "分钟");
        	}
        	break;
        default:
        	for (int i = 1; i <= 60; i++) {
        		al.add(i + "分钟");
        	}
        }  
        return al;
    }
    
    // 根据滚轮选中项换算存到设备中的时间
    final int getParamTimeByWheelCuritems(int curItem) {
        // The offsets match getWaterTime's lists: id 5 with index 0 gives 5 minutes, and eggs with
        // index 2 give 8 or with index 6 give 4.
        int time = 0;
        switch (tea_scene_id) {
        case 2: // 养生茶
        	time = curItem + 10;
        	break;
        case 5: // 煮粽子
        	time = curItem + 5;
        	break;
        case 4: // 蒸早点
        case 7: // 花茶
        	time = curItem + 1;
        	break; 
        case 6: // 蒸蛋
        	if (curItem == 0) {
        		time = 3;
	    	} else if (curItem == 1) {
	    		time = 6;
	    	} else if (curItem == 2) {
	    		time = 8;
	    	} else {
	    		time = curItem - 2;
	    	}
        	break;
        default:
        	time = curItem + 1;
        }  
        return time;
    }

    /**
     * The adapter reads the activity's mData directly, with no copy, so every change to mData must
     * be followed by notifyDataSetChanged, which setData does.
     */
    class TimerListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final Context mContext;

        private TimerListAdapter(Context c) {
            this.mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are recycled through the ViewHolder tag. Each field therefore sets visibility
         * in both branches, so state from the row that used the view before does not carry over.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
           
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_tea_sceneedit, null);
                holder = new ViewHolder();
                holder.initViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = mData.get(position);
            if (map != null) {
                // The map key "desp" is shown in right_desp and "desp1" in desp_detail, not in the
                // holder's desp1 field.
                if (map.get("desp") != null) {
                    holder.right_desp.setText(map.get("desp") + "");
                    holder.right_desp.setVisibility(View.VISIBLE);
                } else {
                    holder.right_desp.setVisibility(View.GONE);
                }

                if (map.get("desp1") != null) {
                    holder.desp_detail.setText(map.get("desp1") + "");
                    holder.desp_detail.setVisibility(View.VISIBLE);
                } else {
                    holder.desp_detail.setVisibility(View.GONE);
                }

                if (map.get("title") != null) {
                    holder.title.setText(map.get("title") + "");
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }

                if (map.get("img") != null && ((Integer) map.get("img")).intValue() != 0) {
                    holder.img.setImageResource((Integer) map.get("img"));
                    holder.img.setVisibility(View.VISIBLE);
                } else {
                    holder.img.setVisibility(View.GONE);
                }

                // INVISIBLE keeps the arrow's space so rows line up. A disabled bar does not fire
                // its click listener, which makes the row read-only.
                if (map.get("enable") != null && ((Boolean) map.get("enable")) == true) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.bar.setEnabled(true);
                } else {
                    holder.arrow.setVisibility(View.INVISIBLE);
                    holder.bar.setEnabled(false);
                }

                // The listener is attached again on every bind so a recycled view acts on its
                // current row's map.
                addClickListener(map, holder, position);
            }
            return convertView;
        }

        /**
         * Rows are dispatched by comparing their title with resource strings, after first checking
         * for a picture: a nonzero img means the name header.
         */
        private void addClickListener(final Map<String, Object> map, ViewHolder holder,
                final int pos) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This sets the field that showChooseDialog then uses for its title and button
                    // colours.
                    color_2 = getResources().getColor(R.color.dark);
                    String title = (String) map.get("title");
                    if (map.get("img") != null && ((Integer) map.get("img")).intValue() != 0) {
                        // 专用茶昵称
                        showEditNameDialog(title, EDIT_DIALOG_TYPE_NAME);
                    } else if (title.equals(getString(R.string.tea_scene_method))) {
                        showChooseDialog(SHOW_CHOOSE_DIALOG_METHOD, title);
                    } else if (title.equals(getString(R.string.tea_scene_inwater_time))) {
                        showChooseDialog(SHOW_CHOOSE_DIALOG_ADD_WATER, title);
                    } else if (title.equals(getString(R.string.tea_scene_hot_temp))) {
                        showChooseDialog(SHOW_CHOOSE_DIALOG_HEAT_TEMPER, title);
                    } else if (title.equals(getString(R.string.tea_scene_hot_time))
                    		|| title.equals(getString(R.string.tea_scene_cook_time))) {
                        showChooseDialog(SHOW_CHOOSE_DIALOG_WATER_TIME, title);
                    } else if (title.equals(getString(R.string.tea_scene_save_temp))) {
                        showChooseDialog(SHOW_CHOOSE_DIALOG_THEMAL_TEMPER, title);
                    } else if (title.equals(getString(R.string.tea_scene_save_time))) {
                        showChooseDialog(SHOW_CHOOSE_DIALOG_THEMAL_TIME, title);
                    } else if (title.equals(getString(R.string.tea_param_power))) {
                        showChooseDialog(SHOW_CHOOSE_DIALOG_POWER, title);
                    } else if (title.equals(getString(R.string.tea_scene_desp))) {
                    	// New and custom scenes edit their description here; built-in scenes open
                    	// the read-only detail page instead.
                    	if (tea_scene_id >= 5000 || tea_scene_id == 0) {
                    		showEditNameDialog(title, EDIT_DIALOG_TYPE_DIYDETAIL);
                    	} else {
                    		gotoDeatilPage(tea_scene_id);
                    	}
                    }
                }
            });
        }
        
        /**
         * Shows one wheel with the hour and minute wheels hidden. Each kind fills the list and
         * sets the selected index from sceneParam; on OK the selected index is turned back with
         * the same offset, then the rows are rebuilt. Cancel leaves sceneParam as it was.
         */
        protected void showChooseDialog(final int dialogType, final String title) {
            LayoutInflater inflater = (LayoutInflater) TeaPotSceneEditActivity.this.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.plug_time_layout, null);

            final WheelView wheel = (WheelView) view.findViewById(R.id.desp);
            wheel.setCyclic(false);
            wheel.setLabel("");
            wheel.SetTimerWheel(-1);
            final WheelView hWheel = (WheelView) view.findViewById(R.id.hour);
            final WheelView mWheel = (WheelView) view.findViewById(R.id.mins);
            hWheel.setVisibility(View.GONE);
            mWheel.setVisibility(View.GONE);
            ArrayList<String> wheelData = new ArrayList<String>();
            switch (dialogType) {
            case SHOW_CHOOSE_DIALOG_METHOD:
                wheelData.add(getString(R.string.tea_action_shaoshui));
                wheelData.add(getString(R.string.tea_action_xiaodu));
               
                wheel.setAdapter(new StringWheelAdapter(wheelData, 1));
                if (sceneParam.action == 1) {
                	wheel.setCurrentItem(0);
                } else if (sceneParam.action == 2) {
                	wheel.setCurrentItem(1);
                }
                break;
            case SHOW_CHOOSE_DIALOG_ADD_WATER:
                // Five choices, 5 to 25 seconds: water_time 15 gives index 2, and index 2 gives
                // back 15.
                for (int i = 1; i <= 5; i++) {
                    wheelData.add(i * 5 + "秒");
                }
                wheel.setAdapter(new StringWheelAdapter(wheelData, 1));
                wheel.setCurrentItem((sceneParam.water_time / 5) - 1);

                break;
            case SHOW_CHOOSE_DIALOG_HEAT_TEMPER:
                // 90 to 100 ℃, with index = temp - 90, so 95 gives index 5.
                for (int i = 0; i <= 10; i++) {
                    wheelData.add(i + 90 + "℃");
                }
                wheel.setAdapter(new StringWheelAdapter(wheelData, 1));
                wheel.setCurrentItem(sceneParam.temp - 90);

                break;

            case SHOW_CHOOSE_DIALOG_WATER_TIME:
                wheel.setAdapter(new StringWheelAdapter(getWaterTime(), 1));
                wheel.setCurrentItem(getWaterTimeCurIndex());
               
                break;
            case SHOW_CHOOSE_DIALOG_THEMAL_TEMPER:
            	ArrayList<String> ws = new ArrayList<String>();
            	// Custom scenes (5000+) offer 40 to 100 ℃ and the others 40 to 70, including new
            	// scenes with id 0. The index is thermal_temp - 40, so 55 gives index 15.
            	if (tea_scene_id >= 5000) {
            		for (int i = 40; i <= 100; i++) {
                        ws.add(i + "℃");
                    }
            	} else {
        	        for (int i = 40; i <= 70; i++) {
        	            ws.add(i + "℃");
        	        }
                }
                wheel.setAdapter(new StringWheelAdapter(ws, 1));
                wheel.setCurrentItem(sceneParam.thermal_temp - 40);
                break;
            case SHOW_CHOOSE_DIALOG_THEMAL_TIME:
                // Index 0 is "no keep-warm" and index n is n hours, so thermal_time is simply the
                // index. This matches setData showing "不保温" for 0.
                wheelData.add(getString(R.string.tea_xiaodu_canel));
             
                for (int i = 1; i <= 8; i++) {
                    wheelData.add(i + "小时");
                }
                wheel.setAdapter(new StringWheelAdapter(wheelData, 1));
                wheel.setCurrentItem(sceneParam.thermal_time);
            
                break;
            case SHOW_CHOOSE_DIALOG_POWER:
                if (tea_scene_id == 2) { // 养生茶的功率范围不同
	                // The index is power - 1, so 100W is index 0; stored power 3 selects "300W".
	                for (int i = 1; i <= 4; i++) {
	                    wheelData.add(i + "00W");
	                }
              } else {
                for (int i = 1; i <= 9; i++) {
                    wheelData.add(i +"00W");
                }
              }
                wheel.setAdapter(new StringWheelAdapter(wheelData, 1));
                wheel.setCurrentItem(sceneParam.power - 1);
            
            default:
                break;
            }

            final CustomDialog dialog = new CustomDialog(TeaPotSceneEditActivity.this);
            dialog.setCancelable(true);
            dialog.setTitle("选择" + title);
            dialog.setCancelable(true);
            dialog.setView(view);
            dialog.setOutsideCancelable(true);
            dialog.setTitleLineVisible(true);
            dialog.setTitleColor(color_2);
            dialog.setBtnTextColor(color_2);
           
            dialog.setBgRid(R.color.white);
            dialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick(CustomDialogInterface dialog, int which, CharSequence word) {
                    switch (dialogType) {
                    case SHOW_CHOOSE_DIALOG_METHOD:
                        // The second option (index 1) maps to action 2 and the first to action 1,
                        // the reverse of the selection made above.
                        if (wheel.getCurrentItems() == 1) {
                            sceneParam.action = 2;
                        } else {
                        	sceneParam.action = 1;
                        }
                        break;
                    case SHOW_CHOOSE_DIALOG_ADD_WATER:
                        sceneParam.water_time = (wheel.getCurrentItems() + 1) * 5;
                        break;
                    case SHOW_CHOOSE_DIALOG_HEAT_TEMPER:
                        sceneParam.temp = wheel.getCurrentItems() + 90;
                        break;

                    case SHOW_CHOOSE_DIALOG_WATER_TIME:
                    	// Uses the same per-scene offsets as the list built by getWaterTime.
                    	sceneParam.time = getParamTimeByWheelCuritems(wheel.getCurrentItems());
                        break;
                    case SHOW_CHOOSE_DIALOG_THEMAL_TEMPER:
                        sceneParam.thermal_temp = wheel.getCurrentItems() + 40;
                        break;
                    case SHOW_CHOOSE_DIALOG_THEMAL_TIME:
                        sceneParam.thermal_time = wheel.getCurrentItems();
                        break;
                    case SHOW_CHOOSE_DIALOG_POWER:
                    	sceneParam.power = wheel.getCurrentItems() + 1;
                        break;
                    }
                    setData();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(getString(R.string.common_cancle),
                    new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomDialogInterface dialog, int which,
                                CharSequence word) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
        
        protected void gotoDeatilPage(int k) {
            // scene_id is added into the kept Extras bundle itself, so the bundle also carries
            // handle and tea_scene_id to the detail page.
            Intent intent = new Intent(TeaPotSceneEditActivity.this, TeapotSceneDeatilActivity.class);
            TeaPotSceneEditActivity.this.Extras.putInt("scene_id", k);
            intent.putExtras(TeaPotSceneEditActivity.this.Extras);
            startActivity(intent);
        }
    }

    /**
     * Holds one row's views, found once per inflated view; the adapter writes title, right_desp,
     * desp_detail, img, arrow and bar.
     */
    public class ViewHolder {
        TextView title;
        TextView desp1;
        TextView desp2;
        TextView right_desp;
        JustifyTextView desp_detail;

        ImageView arrow;
        ImageView img;
        RelativeLayout bar;

        public void initViewHolder(View convertView) {
            // With a null view the fields stay null.
            if (convertView != null) {
                title = (TextView) convertView.findViewById(R.id.txt_list_teascene_desp1);
                desp1 = (TextView) convertView.findViewById(R.id.txt_list_teascene_desp2);
                desp2 = (TextView) convertView.findViewById(R.id.txt_list_teascene_desp3);
                right_desp = (TextView) convertView.findViewById(R.id.txt_list_teascene_state);
                desp_detail = (JustifyTextView) convertView.findViewById(R.id.txt_list_teascene_desp_detail);
                arrow = (ImageView) convertView.findViewById(R.id.img_item_choose);
                img = (ImageView) convertView.findViewById(R.id.img_list_teascene);
                bar = (RelativeLayout) convertView.findViewById(R.id.rel_list_teascene);

            }
        }
    }

}
