/*
 * Creates a new scene or edits an existing one: a name, an icon and a list of SceneEven entries,
 * each tied to a device handle, sent to CLib on save. onCreate reads the device handle, scene
 * handle, scene_action and img_resv from the intent extras, and getViews sets up the name field
 * and list. In edit mode (scene_action 2), onResume reloads the scene from CLib.SceneListLookup
 * into array_events. SceneEventActivity results are appended to or written into that list.
 * EventsAdapter shows array_events as checkable rows for security scenes and as clickable rows
 * otherwise. A new scene's save finishes asynchronously through CallbackHandler. The save button's
 * clickable flag blocks repeat submits and is restored on the error paths.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.Scene;
import com.ixnezo.clib.SceneEven;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

public class SceneEditActivity extends BaseActivity
{
	/**
	 * Adapter over the activity's array_events. It reads and writes the outer state (scene,
	 * scene_action, udiManager, events_adapter), so each notifyDataSetChanged redraws rows from
	 * the current list contents and each entry's is_chosed and ac_values[0].
	 */
	class EventsAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;

		private EventsAdapter(Context c)
		{
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount()
		{
			// array_events is initialised at declaration, but the null guard still makes an unset
			// list show as an empty list rather than throw.
			return array_events == null ? 0 : array_events.size();
		}

		public Object getItem(int position)
		{
			return array_events.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view's tag. Visibility, text and
			// listeners are therefore set again on every bind, so a recycled row never keeps the
			// previous event's handlers.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.bar = (View) convertView.findViewById(R.id.rel_list_defualt);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				holder.txt_desp_line1 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.txt_desp_line2 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp2);
				holder.check_box     = (CheckBox) convertView.findViewById(R.id.check_box);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			SceneEven now = array_events.get(position);
			String info = "";
			holder.txt_desp_line1.setText(now.event_name);
			holder.txt_desp_line2.setVisibility(View.VISIBLE);

			// 根据安防场景和非安防场景来设置不同的额显示
			if( scene_action == 2 &&  (scene.img_resv == 3 || scene.img_resv == 4) ){
				holder.check_box.setVisibility(View.VISIBLE);
				info = OrganizSecurShow(holder, position, now);
				holder.txt_desp_line2.setText(info);
				addClickCheckBoxListener(holder, position, now);
			}
			else{
				holder.check_box.setVisibility(View.GONE);
				info = OrganizGeneralShow(holder, position, now);
				holder.txt_desp_line2.setText(info);
				addLongClickListener(holder, position, now);
				addClickListener(holder, position, now);
			}
			return convertView;
		}

		/**安防类组织显示*/
		private String OrganizSecurShow(ViewHolder holder, int position, SceneEven now){
			String info="";
			// An event whose Equipment can no longer be found is shown without status text.
			Equipment eq = (Equipment) CLib.ObjLookupByHandle(now.obj_handle);
			if (eq == null)
				return info;
			if (udiManager != null)
			{
				udiManager.setHolderImage(holder.img, eq);
			}
			else
				holder.img.setImageResource(Equipment.getEqImg(eq.dev_type));
			// With no alarm_info the row keeps its icon but gets empty text. An ac_values[0] other
			// than 1 or 2 leaves YY unreplaced and the checkbox untouched.
			if( eq.alarm_info != null ){
				if( eq.alarm_info.push_enable )
					info = getString(R.string.sceneedit_event_safe_desp2).replace("XX", getString(R.string.sceneedit_event_safe_on) );
				else
					info = getString(R.string.sceneedit_event_safe_desp2).replace("XX", getString(R.string.sceneedit_event_safe_off) );
				if( scene.img_resv == 3 ){
					if( now.ac_values[0] == 1 ){
						holder.check_box.setChecked(true);
						now.is_chosed = true;
						// After YY is filled, the chained replaces rewrite any short-form
						// ignore/off tokens to the on form. The text then agrees with the checked
						// state; the later branches do the same for their own state.
						info = info.replace("YY", getString(R.string.sceneedit_event_safe_on) ).replace(getString(R.string.sceneedit_event_safe_ignore1), getString(R.string.sceneedit_event_safe_on1) ).replace(getString(R.string.sceneedit_event_safe_off1), getString(R.string.sceneedit_event_safe_on1) );
					}
					else if( now.ac_values[0] == 2){
						holder.check_box.setChecked(false);
						now.is_chosed = false;
						info = info.replace("YY", getString(R.string.sceneedit_event_safe_ignore) ).replace(getString(R.string.sceneedit_event_safe_on1), getString(R.string.sceneedit_event_safe_ignore1) ).replace(getString(R.string.sceneedit_event_safe_off1), getString(R.string.sceneedit_event_safe_ignore1) );
					}
				}
				else if( scene.img_resv == 4 ){
					if( now.ac_values[0] == 1 ){
						holder.check_box.setChecked(false);
						now.is_chosed = false;
						info = info.replace("YY", getString(R.string.sceneedit_event_safe_ignore) ).replace(getString(R.string.sceneedit_event_safe_on1), getString(R.string.sceneedit_event_safe_ignore1) ).replace(getString(R.string.sceneedit_event_safe_off1), getString(R.string.sceneedit_event_safe_ignore1) );
					}
					else if( now.ac_values[0] == 2 ){
						holder.check_box.setChecked(true);
						now.is_chosed = true;
						info = info.replace("YY", getString(R.string.sceneedit_event_safe_off) ).replace(getString(R.string.sceneedit_event_safe_on1), getString(R.string.sceneedit_event_safe_off1) ).replace(getString(R.string.sceneedit_event_safe_ignore1), getString(R.string.sceneedit_event_safe_off1) );
					}
				}

			}
			return info;
		}
		/**其他常规类组织显示*/
		private String OrganizGeneralShow(ViewHolder holder, int position, SceneEven now){
			String info="";
			Equipment eq = null;
			switch( now.enent_type ){
				case 2:
					if (now.ev_type == 1)
					{
						if (now.ac_values[0] == 1)
						{
							info = getString(R.string.sceneedit_key_008_on);
						}
						else if (now.ac_values[0] == 2)
						{
							info = getString(R.string.sceneedit_key_008_off);
						}
						else
							info = getString(R.string.sceneedit_key_unknown);
						holder.img.setImageResource(R.drawable.device_008);
					}
					else if(now.ev_type == 2){
						if (now.ac_values[0] == 1)
						{
							info = getString(R.string.sceneedit_key_record_on);
						}
						else if (now.ac_values[0] == 2)
						{
							info = getString(R.string.sceneedit_key_record_off);
						}
						else
							info = getString(R.string.sceneedit_key_unknown);
						holder.img.setImageResource(R.drawable.device_003);
					}
					else if(now.ev_type == 4){
						if (now.ac_values[0] == 1)
						{
							info = getString(R.string.sceneedit_event_safe_on);
						}
						else if (now.ac_values[0] == 2)
						{
							info = getString(R.string.sceneedit_event_safe_off);
						}
						else
							info = getString(R.string.sceneedit_key_unknown);
						eq = (Equipment) CLib.ObjLookupByHandle(now.obj_handle);
						if( eq!= null )
						{
							if (udiManager != null)
								udiManager.setHolderImage(holder.img, eq);
							else
								holder.img.setImageResource(Equipment.getEqImg(eq.dev_type));
						}
					}
					break;
				case 1:
					eq = (Equipment) CLib.ObjLookupByHandle(now.obj_handle);
					if (eq != null)
					{
						if (now.action_num > 0)
						{
							Key akey[] = eq.key;
							int loop_index = 0;
							// Each of the first action_num values in ac_values is a key id,
							// matched against every key of the device. Matching names are
							// concatenated, each followed by a space. Example: ac_values {5, 7},
							// action_num 2 and keys with ids 5 and 7 give "name5 name7 ". For
							// dev_type 150 or 154 every key contributes KeyNameShowRFLamp for each
							// value, whatever its key_id.
							for (int j = 0; j < now.action_num; j++)
							{
								loop_index = now.ac_values[j];
								for (int i = 0; i < akey.length; i++)
								{
									Key dkey = akey[i];
									if( eq.dev_type == 150 || eq.dev_type == 154 ){
										info = info + dkey.KeyNameShowRFLamp(SceneEditActivity.this, loop_index) + " ";
									}
									else if (dkey.key_id == loop_index)
									{
										// A tab in the key name separates two language variants.
										// Index 1 is used when local_language is Chinese and index
										// 0 otherwise. onCreate sets local_language to Chinese.
										if (dkey.name.contains("\t"))// 如果包含制表符，证明是国家地区相关得按钮
										{
											if (local_language.equals(LOCAL_LANGUAGE_CHINESE))// 如果中文
												info = info + dkey.name.split("\\t")[1] + " ";
											else if (local_language.equals(LOCAL_LANGUAGE_ENGLISH))// 如果英文
												info = info + dkey.name.split("\\t")[0] + " ";
											else// 如果其他语言
												info = info +dkey.name.split("\\t")[0]+" ";
										}
										else if( eq.dev_type == 106 || eq.dev_type == 52 ){
											// For dev_type 106 or 52, key 34 is shown as the close
											// label. Any other key is named after initAirData has
											// filled its air_mod and air_temper fields.
											if( dkey.key_id == 34 )
												info = info + getString(R.string.eq_air_btn_close)+" ";
											else{
												dkey.initAirData(SceneEditActivity.this, dkey);
												info = info + dkey.KeyName2AirName(SceneEditActivity.this, dkey.air_mod, dkey.air_temper) + " ";
											}
										}
										else if( eq.dev_type == 152){
											info = info + dkey.KeyNameShowRFCurtain(SceneEditActivity.this, dkey) + " ";
										}
										else
											info = info + dkey.name + " ";
									}
								}
							}
						}
						else
						{
							// This toast is raised from inside getView, so it appears whenever
							// such a row is bound.
							AlertToast.showAlert(SceneEditActivity.this, getString(R.string.sceneedit_nokey_info));
						}
						if (udiManager != null)
							udiManager.setHolderImage(holder.img, eq);
						else
							holder.img.setImageResource(Equipment.getEqImg(eq.dev_type));
					}
					break;
				default:
					AlertToast.showAlert(SceneEditActivity.this, getString(R.string.sceneedit_unknown_type_info));
					break;
			}

			return info;
		}


		/**
		 * 添加点击事件
		 * @param holder
		 * @param position
		 * @param even
		 */
		private void addClickListener(ViewHolder holder, final int position, final SceneEven even)
		{
			// The edit screen receives the whole event plus event_action 2 and the row position as
			// event_idx. onActivityResult uses these to overwrite the entry at that index instead
			// of appending.
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent it = new Intent(SceneEditActivity.this, SceneEventActivity.class);
					Bundle bl = new Bundle();
					bl.putInt("handle", handle);
					bl.putInt("event_action", 2);
					bl.putInt("enent_type",even.enent_type );
					bl.putInt("ev_type",even.ev_type );
					bl.putInt("obj_handle", even.obj_handle);
					bl.putString("event_name", even.event_name);
					bl.putInt("action_num",even.action_num );
					bl.putIntArray("ac_values", even.ac_values);
					bl.putInt("event_idx", position);
					it.putExtras(bl);
					startActivityForResult(it, RS_SCENE_EVENT);
				}

			});
		}


		/**
		 * 添加checkBox点击事件
		 * @param holder
		 * @param position
		 * @param even
		 */
		private void addClickCheckBoxListener(final ViewHolder holder, int position, final SceneEven even)
		{
			// Toggling writes is_chosed and ac_values[0] using the same img_resv 3/4 mapping as
			// OrganizSecurShow. It then patches the current second line by token replacement.
			// notifyDataSetChanged rebinds the row, so OrganizSecurShow rebuilds the text from the
			// new ac_values.
			holder.check_box.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					if( holder.check_box.isChecked() ){
						even.is_chosed = true;
						if( scene.img_resv == 3 ){
							even.ac_values[0] = 1;
							// 同时把文字标题中的ignore改为on
							holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_ignore1), getString(R.string.sceneedit_event_safe_on1)).replace(getString(R.string.sceneedit_event_safe_off1), getString(R.string.sceneedit_event_safe_on1)));
						}
						else if( scene.img_resv == 4 ){
							even.ac_values[0] = 2;
							holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_ignore1), getString(R.string.sceneedit_event_safe_off1)).replace(getString(R.string.sceneedit_event_safe_on1), getString(R.string.sceneedit_event_safe_on1)));
						}
					}
					else{
						even.is_chosed = false;
						if( scene.img_resv == 3 ){
							even.ac_values[0] = 2;
							holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_on1), getString(R.string.sceneedit_event_safe_ignore1)).replace(getString(R.string.sceneedit_event_safe_off1), getString(R.string.sceneedit_event_safe_ignore1)));
						}
						else if( scene.img_resv == 4 ){
							even.ac_values[0] = 1;
							holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_off1), getString(R.string.sceneedit_event_safe_ignore1)).replace(getString(R.string.sceneedit_event_safe_on1), getString(R.string.sceneedit_event_safe_ignore1)));
						}
					}
					events_adapter.notifyDataSetChanged();
				}});
		}

		/**
		 * 添加长按事件
		 * @param holder
		 * @param position
		 * @param even
		 */
		private void addLongClickListener(ViewHolder holder, int position, final SceneEven even)
		{
			// The dialog offers a single delete item. Choosing it removes this SceneEven object
			// from array_events through ArrayList.remove(Object) and redraws the list. The scene
			// stays unchanged in CLib until the next save.
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					String title = even.event_name;
					String []items = new String[]{getString(R.string.sceneedit_action_del)};
					new CustomDialog(SceneEditActivity.this)
							.setTitle(title)
							.setCancelable(true)
							.setItems(items, new CustomDialogInterface.OnClickListener()
							{

								@Override
								public void onClick(CustomDialogInterface dialog, int which, CharSequence strName)
								{
									if (strName.equals(getString(R.string.sceneedit_action_del)))
									{
										array_events.remove(even);
										events_adapter.notifyDataSetChanged();
									}
									else
									{
										dialog.dismiss();
									}
									// The dialog is dismissed on both paths, so the dismiss in the
									// else branch only repeats this one.
									dialog.dismiss();
								}
							}).show();
					// Returning true consumes the long press, so no plain click fires afterwards.
					return true;
				}

			});
		}
	}

	private Bundle Extras;
	/**
	 * Device handle passed to every CLib lookup and to the child screens.
	 */
	int handle = 0;
	private int scene_handle = 0;
	/**
	 * Result of ClUDISpecialSceneAdd3. Values above 65535 are treated as the new scene's handle
	 * and looked up in CallbackHandler; anything else is passed to showRSErro.
	 */
	private int readyToSaveSceneHandle = -4095;
	/**
	 * 1 adds a new scene through ClUDISpecialSceneAdd3, and 2 modifies the scene at scene_handle
	 * through ClSceneModify.
	 */
	private int scene_action = 0;
	/**
	 * Read from the intent. Values 3 and 4 hide the add button and lock the name field; init also
	 * uses this value to preselect events.
	 */
	private int img_resv = 0;
	/**
	 * Stays 0 until a SceneEventActivity result sets it. Any nonzero value stops onResume from
	 * reloading the scene, which would otherwise overwrite the edited list.
	 */
	private int event_action = 0;
	private ProgressDialog pDialog;
	private String scene_name;
	private int scrollPos;
	private int scrollTop;
	Button btn_save;
	EditText edit_name;
	private ListView list_event;
	TextView txt_next_timer;
	ImageView img_add;
	ImageView img_icon;
	/**
	 * Used both as the request code and as the result code that onActivityResult checks before
	 * reading an event.
	 */
	private static final int RS_SCENE_EVENT = 100;
	private static final String LOCAL_LANGUAGE_CHINESE = "zh";
	private static final String LOCAL_LANGUAGE_ENGLISH = "en";
	private String local_language;

	EventsAdapter events_adapter;

	Scene scene;
	ArrayList<SceneEven> array_events = new ArrayList<SceneEven>();

	UserDefinedIconManager udiManager;

	public void TimersClick()
	{
		timerListPage();
	}

	/**
	 * The listener is attached at runtime, not via XML. A tap hands img_icon and the current scene
	 * to udiManager to pick an icon. In add mode scene has not been loaded by init.
	 */
	public void imgIconClick(View v)
	{
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (udiManager != null)
				{
					udiManager.setCurrentTask(img_icon, scene);
					udiManager.setIcon(SceneEditActivity.this, true);
				}
			}
		});
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	public void stopPDialog()
	{
		if (pDialog != null)
		{
			if (pDialog.isShowing())
			{
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Passes the device and scene handles so the timer list works on this scene.
	 */
	public void timerListPage()
	{
		Intent it = new Intent(SceneEditActivity.this, SceneTimerListActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("handle", handle);
		bl.putInt("scene_handle", scene_handle);
		it.putExtras(bl);
		startActivity(it);
	}

	/**
	 * event_action 1 tells onActivityResult to append the returned event rather than replace one.
	 */
	public void AddEventClick()
	{
		Intent it = new Intent(SceneEditActivity.this, SceneEventActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("handle", handle);
		bl.putInt("event_action", 1);
		it.putExtras(bl);
		startActivityForResult(it, RS_SCENE_EVENT);
	}

	/**
	 * Returns early on a failed login-type check or an already disabled button. Otherwise the
	 * button is disabled before any work, so repeated taps cannot submit twice.
	 */
	public void SaveSceneClick()
	{
		if (!DevInfo.checkLoginType(handle, SceneEditActivity.this, getBaseContext()))
			return;
		if (!btn_save.isClickable())
			return;
		btn_save.setClickable(false);
		scene_name = edit_name.getText().toString();
		if ((scene_name != null) && (scene_name.length() > 0))
		{
			// The add path only runs for a new scene that is not of security type 3 or 4, and
			// sends every event in list order.
			if( (scene_action == 1) && (img_resv != 3  && img_resv != 4) )
			{
				SceneEven[] event_array = new SceneEven[array_events.size()];
				for (int i = 0; i < array_events.size(); i++)
				{
					event_array[i] = array_events.get(i);
				}
				if (scene_name.equals(""))
				{
					AlertToast.showAlert(SceneEditActivity.this, getString(R.string.sceneedit_noname_info));
				}
				else
				{
					readyToSaveSceneHandle = CLib.ClUDISpecialSceneAdd3(handle, scene_handle,
							scene_name,0, array_events.size(), event_array);
					// A handle means the add was accepted, but the scene is not ready yet. A
					// progress dialog and a 3000 udiManager timer run until CallbackHandler type 4
					// finds the scene. Without udiManager, the type 802 callback closes the screen
					// instead.
					if (readyToSaveSceneHandle > 65535)
					{
						if (udiManager != null)
						{
							pDialog = ProgressDialog.show(SceneEditActivity.this, "", getString(R.string.handling));
							udiManager.startTimer(SceneEditActivity.this, 3000);
						}
					}
					else
					{
						// On an error code the message is shown, the button is re-enabled and the
						// screen closes.
						CLib.showRSErro(SceneEditActivity.this, readyToSaveSceneHandle);
						btn_save.setClickable(true);
						finish();
					}
				}
			}
			else if(scene_action == 2)
			{
				if( scene != null ){

					SceneEven[] event_array = null;

					// In security mode only checked events are sent. Example: three events with
					// only the second checked give an event_array of length 1. Other scenes send
					// the whole list.
					if( (scene.img_resv == 3  || scene.img_resv == 4) ){
						ArrayList<SceneEven>  select_events = new ArrayList<SceneEven>();
						for (int i = 0; i < array_events.size(); i++)
						{
							SceneEven now_event = array_events.get(i);
							if(now_event.is_chosed)
								select_events.add(now_event);
						}
						event_array = new SceneEven[select_events.size()];
						for (int i = 0; i < select_events.size(); i++)
						{
							event_array[i] = select_events.get(i);
						}
					}
					else{
						event_array = new SceneEven[array_events.size()];
						for (int i = 0; i < array_events.size(); i++)
						{
							event_array[i] = array_events.get(i);
						}
					}

					// A nonzero return is shown as an error. On 0 the modified icon is stored. The
					// screen closes in both cases.
					int ret = CLib.ClSceneModify(scene_handle, scene_name, scene.img_resv,
							event_array.length, event_array);
					if (ret != 0)
					{
						CLib.showRSErro(SceneEditActivity.this, ret);
						btn_save.setClickable(true);
					}
					else{
						if (udiManager != null)
						{
							udiManager.saveModifyIcon();
						}
					}
					finish();
				}

			}
		}
		else
		{
			AlertToast.showAlert(SceneEditActivity.this, getString(R.string.sceneedit_noname_info));
			btn_save.setClickable(true);
		}

	}

	/**
	 * Cached child views of one list row, stored as the row view's tag.
	 */
	public class ViewHolder
	{
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		CheckBox check_box;
	}

	/**
	 * Extras must be read before getViews, which uses img_resv and scene_action to configure the
	 * name field and timer views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_scene_edit);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			scene_handle = Extras.getInt("scence_handle", 0);
			scene_action = Extras.getInt("scene_action", 0);
			img_resv = Extras.getInt("img_resv", 0);
			if( img_resv == 3  || img_resv == 4 ){
				img_add.setVisibility(View.GONE);
			}
			else
				img_add.setVisibility(View.VISIBLE);
		}
		getViews();
		udiManager = UserDefinedIconManager.getInstance(this, handle);

		imgIconClick(img_icon);

		local_language = LOCAL_LANGUAGE_CHINESE;

	}

	/**
	 * In edit mode the scene is reloaded only while no event result is pending. The next-timer
	 * text is refreshed on every resume. The cursor is then moved to the end of the name.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(scene_action == 1){
			edit_name.setText(edit_name.getText().toString());
		}
		else if(scene_action == 2){
			// After adding or editing an event, skip the reload. init would clear array_events and
			// lose the unsaved change. The timer text is refreshed on every resume.
			if( event_action == 0 ){
				init();
			}
			refreshTimer();
		}
		edit_name.setSelection(edit_name.getText().toString().length());
	}

	/**
	 * The timer text, add button and save button are registered with the base class. Their taps
	 * arrive in baseViewOnClickListerCallBack.
	 */
	protected void initSubView()
	{
		super.initSubView();

		txt_next_timer = (TextView)findViewById(R.id.txt_next_timer);
		edit_name = (EditText) findViewById(R.id.edit_sceneedit_name);
		img_add = (ImageView) findViewById(R.id.img_sceneedit_add);
		btn_save = (Button) findViewById(R.id.btn_sceneedit_save);
		img_icon = (ImageView) findViewById(R.id.img_sceneedit_icon);
		list_event = (ListView) findViewById(R.id.listview_sceneedit_list);

		setSubViewOnClickListener(txt_next_timer);
		setSubViewOnClickListener(img_add);
		setSubViewOnClickListener(btn_save);
	}

	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId())
		{
		case R.id.txt_next_timer:
			TimersClick();
			break;
		case R.id.img_sceneedit_add:
			AddEventClick();
			break;
		case R.id.btn_sceneedit_save:
			SaveSceneClick();
			break;

		default:
			break;
		}
	}

	/**
	 * The name-length watcher is added only when CLib info and its limit exist. The adapter is
	 * created here, so this must run before init or any notifyDataSetChanged. The timer title
	 * button exists only in edit mode; otherwise the timer text is hidden.
	 */
	private void getViews()
	{
		if(ConfigUtils.getCLibInfo()!=null&&ConfigUtils.getCLibInfo().limit!=null)
			edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_scene_name_len));
		
		edit_name.setFilters(new InputFilter[]{ new EditTextEnterFilter(this.getApplicationContext(), edit_name.getText().toString()) });
		if( (img_resv == 3) || (img_resv == 4) ){
			edit_name.setClickable(false);
			edit_name.setFocusable(false);
		}
		else{
			edit_name.setClickable(true);
			edit_name.setFocusable(true);
		}

		list_event.setDivider(null);
		events_adapter = new EventsAdapter(this);
		list_event.setAdapter(events_adapter);

		if (scene_action == 2)
		{
			addTitleButton(R.drawable.com_access_timer, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (DevInfo.checkLoginType(handle, SceneEditActivity.this, getBaseContext()))
					{
						timerListPage();
					}
				}
			});
		}else{
			txt_next_timer.setVisibility(View.GONE);
		}
	}

	/**
	 * Icon-picker results are forwarded to udiManager first. Only the RS_SCENE_EVENT result code
	 * is then read as an event. A result with that code must carry extras, since data.getExtras()
	 * is used without a check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(udiManager != null)
			udiManager.setIconResult(SceneEditActivity.this, requestCode, resultCode, data);

		if (resultCode == RS_SCENE_EVENT)
		{
			event_action = 0;
			SceneEven new_event = new SceneEven();
			Bundle bl = data.getExtras();
			event_action = bl.getInt("event_action", 0);
			new_event.enent_type = bl.getInt("dq_event_type", 0);
			new_event.ev_type = bl.getInt("dq_ev_type", 0);
			new_event.obj_handle = bl.getInt("dq_dev_handle", 0);// 设备句柄
			new_event.event_name = bl.getString("dq_event_name");
			new_event.action_num = bl.getInt("dq_action_num", 0);
			new_event.ac_values = bl.getIntArray("dq_ac_values");
			int idx = bl.getInt("event_idx", 0);
			// event_action 1 appends the event. event_action 2 copies the fields into the existing
			// entry at event_idx, which must be a valid index. Updating in place keeps that
			// object's is_chosed. Example: editing row 2 returns event_idx 2, so
			// array_events.get(2) is overwritten.
			if (event_action == 1)
			{
				array_events.add(new_event);
			}
			else if (event_action == 2)
			{
				SceneEven now = array_events.get(idx);
				if (now != null)
				{
					now.enent_type = new_event.enent_type;
					now.ev_type = new_event.ev_type;
					now.obj_handle = new_event.obj_handle;
					now.event_name = new_event.event_name;
					now.action_num = new_event.action_num;
					now.ac_values = new_event.ac_values;
				}
		}
		events_adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Finds this scene in the device's scene list and sets the next-timer text. With no timers it
	 * shows the no-timer string, with next_time 0 the off string, and otherwise a formatted
	 * duration after the next-time label.
	 */
	private void refreshTimer()
	{
			Scene info_temp = null;
		Scene[] slist = CLib.SceneListLookup(handle);
		if( slist != null )
		{
			for (int i = 0; i < slist.length; i++)
			{
				info_temp = slist[i];
				if (info_temp.scene_handle == scene_handle)
				{
					break;
				}
			}
			if (info_temp != null)
			{
				if( info_temp.timer == null || info_temp.timer.length == 0)
				{
					txt_next_timer.setText(getString(R.string.scenetimer_no_timer));
				}
				else if((info_temp.next_time == 0)  )
				{
					txt_next_timer.setText(getString(R.string.scenetimer_off));
	         	}
				else
			{
					txt_next_timer.setText(getString(R.string.sceneedit_next_time) + TimeUtils.durationFormat(getBaseContext(), info_temp.next_time, true));

				}
		}
	}
			}


	/**
	 * 初始化数据
	 */
	private void init(){
		Scene info_temp = new Scene();
		Scene[] slist= CLib.SceneListLookup(handle);
		if(null != slist)
		{
			for (int i = 0; i < slist.length; i++) {
				info_temp = slist[i];
				if (info_temp.scene_handle == scene_handle){
					scene = slist[i];
					break;
				}
			}
		}
		if (scene != null){
			if(array_events != null)
				array_events.clear();
			SceneEven   now = new SceneEven();
			for (int i = 0; i < scene.events.length; i++) {
				now = scene.events[i];
				if (now.enent_type == 2 && now.ev_type!=4 ){
					Slave sl = (Slave) CLib.ObjLookupByHandle(now.obj_handle);
					if(sl != null)
						now.event_name = sl.name;
				}
				else if(now.enent_type == 1 || (now.enent_type== 2 && now.ev_type==4)){
					Equipment eq = (Equipment) CLib.ObjLookupByHandle(now.obj_handle);
					if(eq != null)
					{
						now.event_name = eq.name;
						// Preselection follows the same mapping the adapter uses: with img_resv 3
						// a first value of 1 is checked, with img_resv 4 a first value of 2.
						if( img_resv == 3 ){
							if( now.ac_values != null && now.ac_values[0] == 1 )
								now.is_chosed = true;
						}
						else if ( img_resv == 4 ){
							if( now.ac_values != null && now.ac_values[0] == 2 )
								now.is_chosed = true;
						}
					}
				}

				array_events.add(now);

			}
			edit_name.setText(scene.scene_name);
			// In edit mode udiManager shows the scene's icon, possibly a user-defined one.
			// Otherwise the default image for scene.img_resv is set as the background.
			if (udiManager != null && scene_action == 2)
			{
				udiManager.setView(img_icon, scene);
			}
			else{
				//如果不是自定义图标，则直接在这里设置默认图标
				img_icon.setBackgroundResource(Scene.getDefaultSceneImg(scene.img_resv));
			}
		}
		else if (udiManager != null && scene_action == 2){
			udiManager.setView(img_icon, scene);
		}

		// Scroll position is restored before the list redraws with the rebuilt events.
		list_event.setSelectionFromTop(scrollPos, scrollTop);
		events_adapter.notifyDataSetChanged();
	}
	/**
	 * Type 4 refreshes the timer text. In add mode it also completes a pending save once
	 * CLib.SceneLookup finds readyToSaveSceneHandle: the dialog closes, the temporary icon is
	 * saved, the timer stops and the screen closes. 802 closes with a success toast only when
	 * there is no udiManager. 803 undoes the pending-save state and re-enables save. 804 to 809
	 * only show toasts, and 801 refreshes the timer text.
	 */
	@Override
	public void CallbackHandler(int type, int par1, int par2)
	{
		super.CallbackHandler(type, par1, par2);
		switch( type ){
		case 4:
			refreshTimer();
			if( udiManager != null )
			{
				if( scene_action == 1 ){
					Scene temp_scene = CLib.SceneLookup(handle, readyToSaveSceneHandle);
					if( temp_scene != null  ){
						stopPDialog();
						udiManager.saveTempIcon(temp_scene);
						udiManager.stopTimer();
						AlertToast.showAlert(SceneEditActivity.this, getString(R.string.scene_addok));
						finish();
					}
				}
			}
			break;
		case 802:
			if( udiManager == null )
			{
			AlertToast.showAlert(this, getString(R.string.scene_addok));
			finish();
			}

			break;
		case 803:
			stopPDialog();
			if( udiManager != null )
				udiManager.stopTimer();
			AlertToast.showAlert(this, getString(R.string.scene_addfail));
			btn_save.setClickable(true);
			break;
		case 804:
			AlertToast.showAlert(this, getString(R.string.scene_delok));
			break;
		case 805:
			AlertToast.showAlert(this, getString(R.string.scene_delfail));
			break;
		case 806:
			AlertToast.showAlert(this, getString(R.string.scene_modok));
			break;
		case 807:
			AlertToast.showAlert(this, getString(R.string.scene_modfail));
			break;
		case 808:
			AlertToast.showAlert(this, getString(R.string.scene_execok));
			break;
		case 809:
			AlertToast.showAlert(this, getString(R.string.scene_execfail));
			break;
		case 801:
			refreshTimer();
			break;
		default:
			break;
		}
	}
}
