/*
 * Shows live video from one camera handled by the native CLib library, with overlay panels for
 * picture quality, PTZ movement, recording, audio, appliance keys and colour settings. onStart
 * starts the stream for slave_handle, and CallbackHandler reacts to library events: event 202
 * pulls a JPEG frame into the ImageView and starts a one-second loop through TimerHandler that
 * refreshes the record label and the statistics. Event 203 starts audio playback. Touches and
 * clicks reach the two base-class callbacks, which dispatch by view id to handlers that either
 * send commands to CLib for slave_handle or toggle panels. slave_handle, video_info and jpgdata
 * are shared by nearly every method: switching cameras replaces slave_handle, showRecord replaces
 * video_info, and most actions do nothing but show an alert until video_info.has_establish is
 * true.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoParam;
import com.ixnezo.clib.VideoSaturation;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AudioPlayer;
import com.ixnezo.utils.AudioRecorder;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LocationUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MediaScanner;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("DefaultLocale")
public class VideoActivity extends BaseActivity {
	
	private View view_info; 
	private ListView list_control;
	private ImageView cameraView;
	private LinearLayout camera_content;
	private RelativeLayout layout_controls_panel;//视频通道控制面板
	private RelativeLayout layout_info_panel;//视频信息显示面板
	private RelativeLayout layout_diy_fps_panel;//自定义帧率控制面板
	private LinearLayout layout_diy_resolution_panel;//自定义分辨率控制面板
	private LinearLayout layout_quality;//视频质量按钮
	private Button layout_capture;//截图按钮
	private Button layout_flip;//翻转按钮
	private LinearLayout layout_eqcontrol;//设备控制按钮
	private LinearLayout layou_switch;//设备控制按钮
	private LinearLayout layout_ptz;//PTZ按钮
	private RelativeLayout layout_cloud_left;//云台控制面板
	private RelativeLayout layout_cloud_right;//云台控制面板
	private RelativeLayout layout_cloud_up;//云台控制面板
	private RelativeLayout layout_cloud_down;//云台控制面板
	private RelativeLayout layout_speek;
	private LinearLayout layout_video_record;
	private LinearLayout layout_mute;
	private LinearLayout layout_voice;
	private LinearLayout layout_quality_panel;//视频质量面板
	private RelativeLayout LinearLayout_video_diy_panel;
	
	private Button btn_quality_hd;
	private Button btn_quality_sd;
	private Button btn_quality_ld;
	private Button btn_quality_720P;
	private Button btn_quality_diy;
	
	private Button btn_diy_resolution_320_240;
	private Button btn_diy_resolution_640_480;
	private Button btn_diy_resolution_1280_720;
	private Button btn_diy_fps_5;
	private Button btn_diy_fps_10;
	private Button btn_diy_fps_15;
	private Button btn_diy_fps_20;
	private Button btn_diy_fps_25;
	private Button btn_diy_fps_30;
	
	private TextView Text_vide_current_quality;
	private TextView text_laoding;//视频加载中提示文字
	private TextView text_video_speed;
	private TextView text_video_quality;
	private TextView text_video_fps;
	private TextView text_video_people;
	private TextView text_date_time;
	private TextView text_video_title;
	private TextView text_mute;
	private TextView text_speek_btn;
	private TextView Text_video_record;
	
	private LinearLayout LinearLayout_page_video_advanced;
	private LinearLayout LinearLayout_video_advanced_set_panel;
	private LinearLayout LinearLayout_video_scene_set_panel;
	private TextView TextView_page_video_scene_diy_saturation;
	private TextView TextView_page_video_scene_diy_brightness;
	private TextView TextView_page_video_scene_diy_compensate;
	private TextView TextView_page_video_scene_diy_contrast;
	
	private Button Button_page_video_scene;
	private Button Button_page_video_ok;
	private Button Button_page_video_cancel;
	
	private Button Button_page_video_ptz_speed;
	private RelativeLayout RelativeLayout_video_ptz_speed_control;
	
	private SeekBar seekBarPtzSpeed;
	private SeekBar seekBarBrightness;
	private SeekBar seekBarCompensate;
	private SeekBar seekBarContrast;
	private SeekBar seekBarSaturation;
	
	/**
	 * Tracks which overlay is up so that a tap on the picture can decide what to hide or show;
	 * isShowCloud is checked before isShowControls in onClickImage.
	 */
	private boolean isShowControls;
	private boolean isShowCloud;
	/**
	 * Software flip flag; showVideo rotates each frame by 180 degrees only while this is true and
	 * the camera cannot flip itself.
	 */
	private boolean flip = false;
	/**
	 * Set in initViews from Slave.has_video_flip; when true, onClickFlip sends the flip to the
	 * library instead of toggling the flag above.
	 */
	private boolean support_camera_flip = false;
	
	
	/**
	 * Replaced on every showRecord call; while it is null or has_establish is false, the action
	 * handlers show the video_no_image alert instead of acting.
	 */
	private VideoInfo video_info;
	/**
	 * bitmap is the frame just decoded; bitmap_backup is the one currently set on cameraView, and
	 * it is recycled before the next frame is decoded.
	 */
	private Bitmap bitmap;
	private Bitmap bitmap_backup;
	/**
	 * Raw bytes of the latest frame from ClVideoGetPicture; capture writes them unchanged, and
	 * saveLastImg decodes them again.
	 */
	private byte[]  jpgdata;
	private DevInfo dev;
	private Obj video_obj;
	private SoundUtls soundUtls;
	private GestureDetector detector;	
	

	
	/**
	 * Created lazily on event 203 and set back to null on stop and on camera switch, so the next
	 * event 203 starts playback for the current handle.
	 */
	AudioPlayer audio_player = null;
	/**
	 * The self-reposting one-second refresh task; it is created once, on the first frame, and
	 * removed in onDestroy.
	 */
	Runnable runnable = null;
	private AudioRecorder audio_recorder = null;
	private ListViewAdapter eq_adapter;
	
	private SimpleDateFormat DATE_FORMAT_PART = new SimpleDateFormat("HH:mm", Locale.getDefault());

	/**
	 * mList and mGist run in parallel: entry i of mGist holds the learned keys of equipment i of
	 * mList. initData fills both.
	 */
	private ArrayList<Equipment> mList = new ArrayList<Equipment>();  
	private ArrayList<ArrayList<Key>> mGist =new ArrayList<ArrayList<Key>>();//按键集合
	/**
	 * Other online video objects the switch button can move to; rebuilt by InitCameraHandles on
	 * every initViews.
	 */
	List<Obj> CameraHandles = new ArrayList<Obj>();
	private int cYear;
	private int cMonth;
	private int cDay;
	private String fDay;
	private String fName;
	private String fDate;
	private String fMonth;
	/**
	 * Resolution last picked in the custom quality panel; the fps buttons send a custom quality
	 * only when this pair is 320x240, 640x480 or 1280x720, so at the start (0x0) they send
	 * nothing.
	 */
	private int set_width;
	private int set_height;
	
	/**
	 * Capability flags read from the Slave object; onClickAdvanced uses them to show or hide the
	 * scene and PTZ speed entries.
	 */
	private boolean mHasColorSetting = false;
	private boolean mHasRollSpeedCtrl = false;
	
	/**
	 * Handle of the camera being shown; every CLib call in this class passes it, and onClickSwitch
	 * changes it.
	 */
	int slave_handle;
	
	// 定时刷新录像状态和视频统计信息
	Handler TimerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			int event = b.getInt("event");
			int obj_handle = b.getInt("obj_handle");
			if ( event == 0 && obj_handle == 0 ) {
				showRecord();
				showStat();
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The click sound pool is set up here because baseViewOnClickListerCallBack plays sound 1
		// for most clicks.
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		// When the extras are missing, slave_handle keeps its default of 0; it has to be set
		// before getDevInfo, which looks the device up by this handle.
		Bundle b = this.getIntent().getExtras();
		if ( b != null ) 
			slave_handle = b.getInt("handle",0);
		dev = getDevInfo();
		System.out.println("-----create dev:"+dev);
		// The handle from the extras only serves the device lookup; the handle used from here on
		// is the one DevInfo derives from the found device.
		slave_handle = DevInfo.getSlavehandle1FromDev(dev);
		setContentView(R.layout.page_video);
		
		// Full screen with the screen kept on for as long as the video page is open.
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN|LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitleVisibility(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The frame view is built in code and made the only child of camera_content; showVideo and
		// initViews draw into this cameraView.
		cameraView = new ImageView(this);
		camera_content.removeAllViews();
		camera_content.addView(cameraView, params);
		// initViews needs cameraView to exist, because it may display the camera's last saved
		// image right away.
		initViews();
		
		audio_recorder = AudioRecorder.getInstance();
		
		checkHasColorAndRollSpeedCtrl(slave_handle);
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		// After this call, CallbackHandler handles event 202 by fetching and drawing a picture and
		// event 203 by starting audio.
		CLib.ClVideoStart(slave_handle,slave_handle);
		// Fetches video_info at once so the record label and the has_establish checks reflect the
		// library state.
		showRecord();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		// Stopping the player and clearing the field makes the next event 203 after a restart
		// create a fresh player.
		CLib.ClVideoStop(slave_handle);
		if ( audio_player != null ) {
			audio_player.stopPlaying();
			audio_player = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// A push-to-talk session still held when the page is destroyed is stopped and released, in
		// the same order as on finger release in onTouchSpeek.
		if ( audio_recorder != null && audio_recorder.isRecording() ) {
			audio_recorder.stopRecording();
			CLib.ClAudioReleaseSpeed(slave_handle);
		}
		// Stores the latest frame as this camera's last image, which initViews shows the next time
		// while waiting for video.
		saveLastImg();
		if ((bitmap != null) && (!bitmap.isRecycled())) {  
			bitmap.recycle();  
			bitmap = null;  
		}
		if ((bitmap_backup != null) && (!bitmap_backup.isRecycled())) {  
			bitmap_backup.recycle();  
			bitmap_backup = null;  
		}
		// Removing the runnable ends the one-second loop, which otherwise keeps reposting itself
		// on TimerHandler.
		if ( runnable != null || TimerHandler != null )
		TimerHandler.removeCallbacks(runnable);
	}

	@Override
	protected void initSubView() {
		
		super.initSubView();
		// Binds every panel and button of page_video; the handlers below use these fields
		// directly.
		camera_content = (LinearLayout) findViewById(R.id.LinearLayout_page_video_camera_content);
		layout_controls_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_video_camera_controls);
		layout_info_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_info_panel);
		layout_quality = (LinearLayout) findViewById(R.id.LinearLayout_page_video_quality);
		layout_capture = (Button) findViewById(R.id.button_page_video_capture);
		layout_ptz = (LinearLayout) findViewById(R.id.LinearLayout_page_video_ptz);
		layout_flip = (Button) findViewById(R.id.button_page_video_flip);
		text_video_title = (TextView) findViewById(R.id.TextView_page_video_title);
		text_video_speed = (TextView) findViewById(R.id.TextView_page_video_speed);
		text_video_quality = (TextView) findViewById(R.id.TextView_page_video_quality);
		text_video_fps = (TextView) findViewById(R.id.TextView_page_video_fps);
		text_video_people = (TextView) findViewById(R.id.TextView_page_video_people);
		text_date_time = (TextView) findViewById(R.id.TextView_page_video_date_time);
		layout_cloud_left = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_left);
		layout_cloud_right = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_right);
		layout_cloud_up = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_up);
		layout_cloud_down = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_down);
		layout_quality_panel = (LinearLayout) findViewById(R.id.LinearLayout_video_camera_quality_panel);
		layout_eqcontrol = (LinearLayout) findViewById(R.id.LinearLayout_page_video_eqcontrol);
		layout_video_record = (LinearLayout) findViewById(R.id.LinearLayout_page_video_record);
		layout_mute = (LinearLayout) findViewById(R.id.LinearLayout_page_video_mute);
		layout_voice = (LinearLayout) findViewById(R.id.LinearLayout_page_video_voice);
		Text_video_record = (TextView) findViewById(R.id.TextView_page_video_record);
		
		btn_quality_diy = (Button) findViewById(R.id.Button_page_video_quality_diy);
		btn_quality_720P = (Button) findViewById(R.id.Button_page_video_quality_720P);
		btn_quality_hd = (Button) findViewById(R.id.Button_page_video_quality_hd);
		btn_quality_sd = (Button) findViewById(R.id.Button_page_video_quality_sd);
		btn_quality_ld = (Button) findViewById(R.id.Button_page_video_quality_ld);
		
		view_info = (View) findViewById(R.id.TableLayout_page_video_info);
		list_control = (ListView) findViewById(R.id.list_eq_control);
				
		layout_diy_resolution_panel = (LinearLayout)findViewById(R.id.LinearLayout_video_camera_quality_diy_resolution_panel);
		layout_diy_fps_panel = (RelativeLayout)findViewById(R.id.RelativeLayout_video_camera_quality_diy_fps_panel);
		Text_vide_current_quality = (TextView)findViewById(R.id.TextView_page_video_current_quality);
		layou_switch = (LinearLayout)findViewById(R.id.LinearLayout_page_video_switch);
		layout_speek = (RelativeLayout)findViewById(R.id.RelativeLayout_page_video_record);
		text_speek_btn = (TextView)findViewById(R.id.TextView_page_video_voice);
		text_mute = (TextView)findViewById(R.id.TextView_page_video_mute);
		text_laoding = (TextView)findViewById(R.id.TextView_page_video_laoding);
		
		btn_diy_resolution_320_240 = (Button)findViewById(R.id.Button_page_video_quality_diy_resolution_320_240);
		btn_diy_resolution_640_480 = (Button)findViewById(R.id.Button_page_video_quality_diy_resolution_640_480);
		btn_diy_resolution_1280_720 = (Button)findViewById(R.id.Button_page_video_quality_diy_resolution_1280_720);
		btn_diy_fps_5 = (Button)findViewById(R.id.Button_page_video_quality_diy_fps_5);
		btn_diy_fps_10 = (Button)findViewById(R.id.Button_page_video_quality_diy_fps_10);
		btn_diy_fps_15 = (Button)findViewById(R.id.Button_page_video_quality_diy_fps_15);
		btn_diy_fps_20 = (Button)findViewById(R.id.Button_page_video_quality_diy_fps_20);
		btn_diy_fps_25 = (Button)findViewById(R.id.Button_page_video_quality_diy_fps_25);
		btn_diy_fps_30 = (Button)findViewById(R.id.Button_page_video_quality_diy_fps_30);
		LinearLayout_page_video_advanced = (LinearLayout)findViewById(R.id.LinearLayout_page_video_advanced); 
				
		LinearLayout_video_advanced_set_panel = (LinearLayout)findViewById(R.id.LinearLayout_video_advanced_set_panel);
		LinearLayout_video_scene_set_panel = (LinearLayout)findViewById(R.id.LinearLayout_video_scene_set_panel);	
				
		LinearLayout_video_diy_panel = (RelativeLayout)findViewById(R.id.LinearLayout_video_diy_panel);
		
		Button_page_video_ok = (Button)findViewById(R.id.Button_page_video_ok);
		Button_page_video_cancel = (Button)findViewById(R.id.Button_page_video_cancel);
		
		RelativeLayout_video_ptz_speed_control = (RelativeLayout)findViewById(R.id.RelativeLayout_video_ptz_speed_control);
		
		Button_page_video_ptz_speed = (Button)findViewById(R.id.Button_page_video_ptz_speed);
		Button_page_video_scene = (Button)findViewById(R.id.Button_page_video_scene);
		
		seekBarPtzSpeed = (SeekBar)findViewById(R.id.seekerbar_ptz_speed_control);
		seekBarBrightness = (SeekBar)findViewById(R.id.seekerbar_brightness);
		seekBarCompensate = (SeekBar)findViewById(R.id.seekerbar_compensate);
		seekBarContrast = (SeekBar)findViewById(R.id.seekerbar_contrast);
		seekBarSaturation = (SeekBar)findViewById(R.id.seekerbar_saturation);
		
		TextView_page_video_scene_diy_compensate = (TextView)findViewById(R.id.TextView_page_video_scene_diy_compensate);
		TextView_page_video_scene_diy_brightness = (TextView)findViewById(R.id.TextView_page_video_scene_diy_brightness);
		TextView_page_video_scene_diy_saturation = (TextView)findViewById(R.id.TextView_page_video_scene_diy_saturation);
		TextView_page_video_scene_diy_contrast = (TextView)findViewById(R.id.TextView_page_video_scene_diy_contrast);
		
		View LinearLayout_page_video_back = (View) findViewById(R.id.LinearLayout_page_video_back);
		View Button_page_video_ptzspeed_set_ok = (View) findViewById(R.id.Button_page_video_ptzspeed_set_ok);
		View Button_page_video_scene_diy = (View) findViewById(R.id.Button_page_video_scene_diy);
		View Button_page_video_scene_indoor = (View) findViewById(R.id.Button_page_video_scene_indoor);
		View Button_page_video_scene_outdoor = (View) findViewById(R.id.Button_page_video_scene_outdoor);
		// The custom scene button is kept hidden, so the scene panel offers only the indoor and
		// outdoor presets.
		Button_page_video_scene_diy.setVisibility(View.GONE);
		
		
		// Touch listeners go to views that need separate down and up events: the picture (fling
		// gestures), the four PTZ pads, the press-and-hold talk area and the resolution buttons.
		setSubViewOnTouchListener(camera_content); 
		setSubViewOnTouchListener(layout_cloud_left); 
		setSubViewOnTouchListener(layout_cloud_down); 
		setSubViewOnTouchListener(layout_cloud_right); 
		setSubViewOnTouchListener(layout_cloud_up); 
		setSubViewOnTouchListener(layout_speek); 
		
		setSubViewOnTouchListener(btn_diy_resolution_320_240); 
		setSubViewOnTouchListener(btn_diy_resolution_640_480); 
		setSubViewOnTouchListener(btn_diy_resolution_1280_720); 
		

		// camera_content gets a click listener as well as a touch listener: the touch feeds the
		// gesture detector for PTZ flings, and the click toggles the panels.
		setSubViewOnClickListener(camera_content); 
		setSubViewOnClickListener(LinearLayout_page_video_back); 
		setSubViewOnClickListener(layout_quality); 
		setSubViewOnClickListener(layout_capture); 
		setSubViewOnClickListener(layout_ptz); 
		setSubViewOnClickListener(layout_flip); 
		setSubViewOnClickListener(layout_eqcontrol); 
		setSubViewOnClickListener(layout_video_record); 
		setSubViewOnClickListener(layout_mute); 
		setSubViewOnClickListener(layout_voice); 
		setSubViewOnClickListener(btn_quality_diy); 
		setSubViewOnClickListener(btn_quality_720P); 
		setSubViewOnClickListener(btn_quality_hd); 
		setSubViewOnClickListener(btn_quality_sd); 
		setSubViewOnClickListener(btn_quality_ld); 
		setSubViewOnClickListener(btn_diy_fps_5); 
		setSubViewOnClickListener(btn_diy_fps_10); 
		setSubViewOnClickListener(btn_diy_fps_15); 
		setSubViewOnClickListener(btn_diy_fps_20); 
		setSubViewOnClickListener(btn_diy_fps_25); 
		setSubViewOnClickListener(btn_diy_fps_30); 
		setSubViewOnClickListener(layou_switch); 
		setSubViewOnClickListener(LinearLayout_page_video_advanced); 
		setSubViewOnClickListener(Button_page_video_ptz_speed); 
		setSubViewOnClickListener(Button_page_video_ptzspeed_set_ok); 
		setSubViewOnClickListener(Button_page_video_scene); 
		setSubViewOnClickListener(Button_page_video_scene_diy); 
		setSubViewOnClickListener(Button_page_video_scene_indoor); 
		setSubViewOnClickListener(Button_page_video_scene_outdoor); 
		setSubViewOnClickListener(Button_page_video_ok); 
		setSubViewOnClickListener(Button_page_video_cancel); 
		
	}

	
	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
	
		super.baseOnTouchListenerCallBack(v, event);
		// Dispatches by view id; the boolean results of the individual handlers are discarded
		// here.
		int id = v.getId();
		if ( id == R.id.LinearLayout_page_video_camera_content ) {
			onTouchImage(v,event);
		}
		else if ( id == R.id.RelativeLayout_page_video_cloud_left ) {
			onTouchPtzLeft(v,event);
		}
		else if ( id == R.id.RelativeLayout_page_video_cloud_down ) {
			onTouchPtzDown(v,event);
		}
		else if ( id == R.id.RelativeLayout_page_video_cloud_right ) {
			onTouchPtzRight(v,event);
		}
		else if ( id == R.id.RelativeLayout_page_video_cloud_up ) {
			onTouchPtzUp(v,event);
		}
		else if ( id == R.id.RelativeLayout_page_video_record ) {
			onTouchSpeek(v,event);
		}
		else if ( id == R.id.Button_page_video_quality_diy_resolution_320_240 ) {
			onTouchResolution_320_240(v,event);
		}
		else if ( id == R.id.Button_page_video_quality_diy_resolution_640_480 ) {
			onTouchResolution_640_480(v,event);
		}
		else if ( id == R.id.Button_page_video_quality_diy_resolution_1280_720 ) {
			onTouchResolution_1280_720(v,event);
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// Every click except those on the picture and the back button plays click sound 1.
		if ( id != R.id.LinearLayout_page_video_camera_content && id != R.id.LinearLayout_page_video_back)
			soundUtls.playSound(1);
		if ( id == R.id.LinearLayout_page_video_camera_content ) {
			onClickImage(v);
		}
		else if ( id == R.id.LinearLayout_page_video_back ) {
			onClickBack();
		}
		else if ( id == R.id.LinearLayout_page_video_quality ) {
			onClickQualitySet();
		}
		else if ( id == R.id.button_page_video_capture ) {
			onClickCapture();
		}
		else if ( id == R.id.LinearLayout_page_video_ptz ) {
			// setAllDisVisble(null) closes every popup; passing a panel instead keeps that one so
			// its own handler can toggle it.
			setAllDisVisble(null);
			onClickPTZ();
		}
		else if ( id == R.id.button_page_video_flip ) {
			onClickFlip();
		}
		else if ( id == R.id.LinearLayout_page_video_eqcontrol ) {
			setAllDisVisble(list_control);
			onClickEqcontrol();
		}
		else if ( id == R.id.LinearLayout_page_video_record ) {
			setAllDisVisble(null);
			onClickVideoRecord();
		}
		else if ( id == R.id.LinearLayout_page_video_mute ) {
			setAllDisVisble(null);
			onClickMute();
		}
		else if ( id == R.id.LinearLayout_page_video_voice ) {
			setAllDisVisble(null);
			onClickVoiceBtn();
		}
		else if ( id == R.id.Button_page_video_quality_diy ) {
			onClickQualityDiy();
		}
		else if ( id == R.id.Button_page_video_quality_720P ) {
			onClickQuality720P();
		}
		else if ( id == R.id.Button_page_video_quality_hd ) {
			onClickQualityHD();
		}
		else if ( id == R.id.Button_page_video_quality_sd ) {
			onClickQualitySD();
		}
		else if ( id == R.id.Button_page_video_quality_ld ) {
			onClickQualityLD();
		}
		else if ( id == R.id.Button_page_video_quality_diy_fps_5 ) {
			onClickQualityDiyFps_5();
		}
		else if ( id == R.id.Button_page_video_quality_diy_fps_10 ) {
			onClickQualityDiyFps_10();
		}
		else if ( id == R.id.Button_page_video_quality_diy_fps_15 ) {
			onClickQualityDiyFps_15();
		}
		else if ( id == R.id.Button_page_video_quality_diy_fps_20 ) {
			onClickQualityDiyFps_20();
		}
		else if ( id == R.id.Button_page_video_quality_diy_fps_25 ) {
			onClickQualityDiyFps_25();
		}
		else if ( id == R.id.Button_page_video_quality_diy_fps_30 ) {
			onClickQualityDiyFps_30();
		}
		else if ( id == R.id.LinearLayout_page_video_switch ) {
			onClickSwitch();
		}
		else if ( id == R.id.LinearLayout_page_video_advanced ) {
			setAllDisVisble(LinearLayout_video_advanced_set_panel);
			onClickAdvanced();
		}
		else if ( id == R.id.Button_page_video_ptz_speed ) {
			onClickPtzSpeed();
		}
		else if ( id == R.id.Button_page_video_ptzspeed_set_ok ) {
			onClickptzSpeedSetOk();
		}
		else if ( id == R.id.Button_page_video_scene ) {
			onClickScene();
		}
		else if ( id == R.id.Button_page_video_scene_indoor ) {
			onClickSceneIndoor();
		}
		else if ( id == R.id.Button_page_video_scene_diy ) {
			onClickSceneDiy();
		}
		else if ( id == R.id.Button_page_video_scene_outdoor ) {
			onClickSceneOutdoor();
		}
		else if ( id == R.id.Button_page_video_ok) {
			onClickColorSetOk();
		}
		else if ( id == R.id.Button_page_video_cancel ) {
			onClickColorSetCancel();
		}
	}
	
	private void onClickQualitySet(){
		// The quality panel opens only once the stream is established; all other popups are closed
		// first.
		if(video_info!=null&&video_info.has_establish){
			setAllDisVisble(layout_quality_panel);
			onClickQuality(); 
		} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A repeat count of 0 means only the first back event of a held key saves the image; super
		// still performs the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			saveLastImg();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	final void initViews(){

		// The loading text stays visible until a frame is decoded in showVideo or a stored last
		// image is found below.
		text_laoding.setVisibility(View.VISIBLE);
			if(isPhoneUser)
				video_obj = CLib.ObjLookupByHandle(slave_handle);
			else
				video_obj = UserManager.sharedUserManager().findObjectByHandle(slave_handle);
			// A camera logged in on the device login page is only in the library's user list.
			if ( video_obj == null )
				video_obj = CLib.ObjLookupByHandle(slave_handle);

		// Hiding both panels here resets the overlay state on every call, including after a camera
		// switch.
		HiddenControlPanel();//隐藏控制面板
		HiddenCloudPanel();//隐藏云台面板
		support_camera_flip = false;

		// Must run after video_obj is resolved above, because the flags are read from that object.
		checkHasColorAndRollSpeedCtrl(slave_handle);
		detector = new GestureDetector(this, new MyOnGestureListener());
		if ( video_obj != null ) {
			// Type 2 objects lose PTZ, recording, audio and the 720P and custom quality buttons,
			// and the three remaining quality buttons get the mjpeg labels.
			if ( video_obj.type == 2 ) {
				layout_ptz.setVisibility(View.GONE);
				layout_video_record.setVisibility(View.GONE);
				layout_mute.setVisibility(View.GONE);
				layout_voice.setVisibility(View.GONE);
				btn_quality_diy.setVisibility(View.GONE);
				btn_quality_720P.setVisibility(View.GONE);
				btn_quality_hd.setText(getString(R.string.video_quality_mjpeg_hd));
				btn_quality_sd.setText(getString(R.string.video_quality_mjpeg_general));
				btn_quality_ld.setText(getString(R.string.video_quality_mjpeg_intelligent));
			} 
			else if ( video_obj.type == 1 ) {
				Slave s = (Slave)video_obj;
				if ( s.has_video_flip )
					support_camera_flip = true;
				else
					support_camera_flip = false;
				if ( s.has_video_record )
					layout_video_record.setVisibility(View.VISIBLE);
				else
					layout_video_record.setVisibility(View.GONE);
				if ( s.has_ptz )
					layout_ptz.setVisibility(View.VISIBLE);
				else
					layout_ptz.setVisibility(View.GONE);
				layout_mute.setVisibility(View.GONE);
				layout_voice.setVisibility(View.GONE);
				btn_quality_720P.setVisibility(View.VISIBLE);
				// The custom quality button stays hidden for type 1 even though its label is set
				// on the next line.
				btn_quality_diy.setVisibility(View.GONE);				
				btn_quality_diy.setText(getString(R.string.video_quality_264_Diy));
				btn_quality_720P.setText(getString(R.string.video_quality_264_720P));
				btn_quality_hd.setText(getString(R.string.video_quality_264_HD));
				btn_quality_sd.setText(getString(R.string.video_quality_264_SD));
				btn_quality_ld.setText(getString(R.string.video_quality_264_LD));
				dev = s.dev_info;
			}
			// The appliance control button appears only if HasAppliances finds at least one
			// learned key.
			if(HasAppliances())
				layout_eqcontrol.setVisibility(View.VISIBLE);
			else
				layout_eqcontrol.setVisibility(View.GONE);

			// The title comes from the device type's list title, else the object's name, else the
			// name WuDev builds from the handle, which goes to text_title.
			if (dev != null ) {
				WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				text_video_title.setText(wudev.getDevListItemTitle(this,dev));
			} 
			else if ( video_obj != null ) {
				text_video_title.setText(video_obj.name);
			} 
			else {
				text_title.setText(WuDev.getWuDevName(slave_handle, isPhoneUser));
			}
			// The switch button is shown only when at least one other online camera was collected.
			InitCameraHandles();
			if(CameraHandles.size()>0)
				layou_switch.setVisibility(View.VISIBLE);
			else
				layou_switch.setVisibility(View.GONE);

			// Showing the stored last image hides the loading text at once, so the previous
			// picture is seen until the first live frame replaces it.
			String last_img = Slave.getLastImgPath(this, video_obj.handle, video_obj.sn);
			if ( last_img != null && !last_img.equals("") ) {
				bitmapUtils.display(cameraView, last_img);
				text_laoding.setVisibility(View.GONE);
			}
		}
	}
	private boolean HasAppliances(){
		// Looks the device up again by slave_handle and scans its equipment range
		// objs[idx_equipment] up to objs[idx_equipment + num_equipment - 1]; the result is true as
		// soon as any key of any equipment is marked learned.
		DevInfo dev = CLib.DevLookup(slave_handle);
		boolean has_confired = false;
		
		if ( dev != null ) {
			for ( int i=dev.idx_equipment; i < dev.idx_equipment + dev.num_equipment; i++ ) {
				Equipment eq = (Equipment) dev.objs[i];
				
				for ( int k=0; k < eq.key_count; k++ ) {
					if(eq.key[k].had_learned){
						has_confired = true;
						// This break only leaves the key loop; the outer loop goes on, which does
						// not change the result because has_confired can only turn true. For
						// example, with two equipments where only key 0 of the second is learned,
						// the result is true.
						break;
					}
				}
			}
		}
		return has_confired;
	} 
	private void InitCameraHandles(){
		// The list is rebuilt from scratch each time, so cameras that went offline drop out.
		CameraHandles.clear();
		// Phone users search every device of the user found by the handle, falling back to the
		// library's user list; other users search the master device of every known user.
		if ( isPhoneUser ) {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if ( user == null ) 
				user = CLib.UserLookup(slave_handle);
			if ( user != null && user.dev != null ) {
				for ( int i=0; i < user.dev.length; i++ ) {
					addCamerHandlesByDev(user.dev[i]);
				}
			}
		} else {
			addCameraHandlesByAllUsers();
		}
	}
	
	private void addCamerHandlesByDev(DevInfo d){
		if ( d != null ) {
			// Slave objects qualify only if they have video; USB video objects need no such check.
			// Both must have status 2 and a handle other than the one being shown.
			for ( int k=0; k < d.num_slave; k++ ) {
				Obj o = d.objs[d.idx_slave + k];
				if ( o.has_video() ) {
					if(o.status == 2&&slave_handle!=o.handle)
						CameraHandles.add(o);
				}
			}
			for ( int j=0; j < d.num_usb_video; j++ ) {
				Obj o = d.objs[d.idx_usb_video + j];
				if(o.status == 2&&slave_handle!=o.handle)
					CameraHandles.add(o);
			}
		}
	}
	
	private void addCameraHandlesByAllUsers(){
		// Called right after the list is cleared, so the guard passes on that path.
		if(CameraHandles.size() == 0){
			ArrayList<UserInfo> uarray = UserManager.sharedUserManager().getAllUserInfo();
			if ( uarray != null ) {
				for ( UserInfo u : uarray ) {
					if ( u != null ) {
						DevInfo dev = u.getMasterDeviceInfo();//选择主设备dev
						addCamerHandlesByDev(dev);
					}
				}
			}
		}
	}
	
	private void ShowControlPanel(){
		
		// Showing the controls also shows the statistics table through HiddenSpeedTexts(false).
		layout_controls_panel.setVisibility(View.VISIBLE);
		layout_info_panel.setVisibility(View.VISIBLE);
		isShowControls = true;
		HiddenSpeedTexts(false);
	}
	
	private void HiddenControlPanel(){
		
		// Hiding the controls closes every popup that belongs to them, including the talk area and
		// the advanced, scene, custom and PTZ speed panels, so they all start closed next time.
		list_control.setVisibility(View.GONE);
		layout_controls_panel.setVisibility(View.GONE);
		layout_info_panel.setVisibility(View.GONE);
		layout_quality_panel.setVisibility(View.GONE);

		HiddenDiyQualityPanel();
		
		isShowControls = false;
		HiddenSpeedTexts(true);
		layout_speek.setVisibility(View.GONE);
		LinearLayout_video_diy_panel.setVisibility(View.GONE);
		LinearLayout_video_scene_set_panel.setVisibility(View.GONE);
		LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		RelativeLayout_video_ptz_speed_control.setVisibility(View.GONE);
	}
    
	private void HiddenSpeedTexts(boolean flag){
		
		// flag true hides the statistics table and false shows it.
		int visible;
		if ( flag ) 
			visible = View.GONE;
		else
			visible = View.VISIBLE;
		view_info.setVisibility(visible);
	}
	
	private void ShowCloudPanel(){
		
		layout_cloud_left.setVisibility(View.VISIBLE);
		layout_cloud_right.setVisibility(View.VISIBLE);
		layout_cloud_up.setVisibility(View.VISIBLE);
		layout_cloud_down.setVisibility(View.VISIBLE);
		isShowCloud = true;
	}
	
	private void HiddenCloudPanel(){
		
		layout_cloud_left.setVisibility(View.GONE);
		layout_cloud_right.setVisibility(View.GONE);
		layout_cloud_up.setVisibility(View.GONE);
		layout_cloud_down.setVisibility(View.GONE);
		isShowCloud = false;
	}

	/**
	 * Also clears the pressed state of the resolution buttons and hides the quality panel, so
	 * reopening it means picking a resolution again.
	 */
	private void HiddenDiyQualityPanel(){
		
		layout_diy_resolution_panel.setVisibility(View.GONE);
		layout_diy_fps_panel.setVisibility(View.GONE);
		btn_diy_resolution_320_240.setPressed(false);
		btn_diy_resolution_640_480.setPressed(false);
		btn_diy_resolution_1280_720.setPressed(false);
		layout_quality_panel.setVisibility(View.GONE);
	}
	
	public void onClickImage(View v) {
		
		// A tap while the PTZ pads are up only hides the pads; the controls stay hidden because
		// onClickPTZ hid them. Otherwise a tap toggles the controls.
		if ( isShowCloud ) 
			HiddenCloudPanel();
		else
		if ( isShowControls )
			HiddenControlPanel();
		else 
			ShowControlPanel();
			
	}
	
	public boolean onTouchImage(View v, MotionEvent event) {
		
		// Feeds the gesture detector, whose onFling turns swipes into PTZ rolls.
		return detector.onTouchEvent(event);
	}
	
	public void onClickBack(){
		
		// Saves the latest frame before closing, as the back key does in onKeyDown.
		saveLastImg();
		finish();
	}
	
	public void onClickQuality(){
		
		// Toggles the quality panel; hiding goes through HiddenDiyQualityPanel so the custom
		// resolution and fps panels close with it.
		if ( layout_quality_panel.getVisibility() == View.VISIBLE ){
			HiddenDiyQualityPanel();
		}
		else
			layout_quality_panel.setVisibility(View.VISIBLE);
	}
	
	private String getCalendar(){
		
		// Builds an eight-digit year, month, day string, padding month and day to two digits:
		// month 3 and day 7 give 03 and 07 after the year. It also updates the date fields as a
		// side effect.
		Calendar c = Calendar.getInstance();
		cYear = c.get(Calendar.YEAR);
		cMonth = 1 + c.get(Calendar.MONTH);
		cDay = c.get(Calendar.DAY_OF_MONTH);
		if(cMonth<10)
			fMonth = "0"+cMonth;
		else
			fMonth = Integer.toString(cMonth);
		if(cDay<10)
			fDay = "0"+cDay;
		else
			fDay = Integer.toString(cDay);
		fDate = cYear + fMonth + fDay;
		return fDate;
	}
	
	public void onClickCapture(){
		
		// The file holds the raw bytes of the latest frame, so a software flip is not applied to
		// the capture.
		if(video_info!=null&&video_info.has_establish){
			FileUtils creatdir=new FileUtils(this);
			if(creatdir.hasSD()) {
				// Files go to ihome/<yyyyMMdd>/cap<milliseconds>.jpg; without an SD card nothing
				// is written and no alert is shown.
				fName = "cap" + System.currentTimeMillis() + ".jpg";
				String path = "ihome/" + getCalendar();
				creatdir.createSDDir(path);
				String image = path + "/" + fName;
				try {
					creatdir.createSDFile(image);
					creatdir.WriteSDFile(image, jpgdata);
				} catch (IOException e) {
					e.printStackTrace();
					// On a write error the method returns early, so no success alert is shown and
					// the advanced panels stay as they were.
					return;
				}
				// Asks the media scanner to scan the SD root so the new image can be found by
				// other apps.
				new com.ixnezo.utils.MediaScanner(this).scanFile("file://"+creatdir.getSDPATH(), "");
				AlertToast.showAlert(this,getString(R.string.video_cut_image_ok));
				hiddenAdcancedAndChildPanel();
			}
		} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
	}
	
	public void onClickPTZ(){
		
		// The PTZ pads replace the control panel; a tap on the picture hides them again.
		if(video_info!=null&&video_info.has_establish){
			HiddenControlPanel();//隐藏控制面板
			ShowCloudPanel();
		} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
	}
	
	public boolean onTouchPtzLeft(View v,MotionEvent event){
		
		// Press-and-hold control: finger down starts a continuous roll with the pair (1,0) and
		// finger up stops it. The other pads send (2,0), (0,3) and (0,4) in the same way.
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
			CLib.ClVideoPtzRollStart(slave_handle, 1, 0);
		else
		if ( event.getAction() == MotionEvent.ACTION_UP )
			CLib.ClVideoPtzRollStop(slave_handle);
		return false;
	}
	
	public boolean onTouchPtzRight(View v,MotionEvent event){
		
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
			CLib.ClVideoPtzRollStart(slave_handle, 2, 0);
		else
		if ( event.getAction() == MotionEvent.ACTION_UP )
			CLib.ClVideoPtzRollStop(slave_handle);
		return false;
	}
	
	public boolean onTouchPtzUp(View v,MotionEvent event){
		
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
			CLib.ClVideoPtzRollStart(slave_handle, 0, 3);
		else
		if ( event.getAction() == MotionEvent.ACTION_UP )
			CLib.ClVideoPtzRollStop(slave_handle);
		return false;
	}

	public boolean onTouchPtzDown(View v,MotionEvent event){
		
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
			CLib.ClVideoPtzRollStart(slave_handle, 0, 4);
		else
		if ( event.getAction() == MotionEvent.ACTION_UP )
			CLib.ClVideoPtzRollStop(slave_handle);
		return false;
	}
	
	public void onClickFlip(){
		
		// A camera that supports flipping is told to flip; otherwise the local flag is toggled,
		// and showVideo applies it from the next frame on.
		if(video_info!=null&&video_info.has_establish){
			if ( support_camera_flip ) {
				CLib.ClVideoFlip(slave_handle);
			}
			else 
				flip = !flip;
			hiddenAdcancedAndChildPanel();
		} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
	}
	
	public void onClickEqcontrol(){
		
		// Toggles the appliance list; it is rebuilt each time it is shown.
		if (list_control.getVisibility() == View.VISIBLE)
			list_control.setVisibility(View.GONE);
		else
			showEqControl();
	}
	
	private void showEqControl(){
		
		// The data and the adapter are rebuilt on every opening, so the list reflects the keys
		// learned at that moment.
		list_control.setVisibility(View.VISIBLE);
		list_control.setDivider(null);
		initData();
		eq_adapter = new ListViewAdapter(this,mList,mGist);
		list_control.setAdapter(eq_adapter);
		eq_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Phone users look the handle up as a device. Other users resolve it to a user and take that
	 * user's master device, or else the device in the library's list that holds the object.
	 * Returns null when neither is found.
	 */
	public DevInfo getDevInfo() {
		DevInfo d = null;
		System.out.println("----dev hanle:"+Integer.toHexString(slave_handle));
		if ( isPhoneUser ) {
			d = CLib.DevLookup(slave_handle);
		}
		else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(slave_handle);
			if ( userInfo != null ) {
				d = userInfo.getMasterDeviceInfo();
			}
			// A camera logged in on the device login page is only in the library's user list.
			if ( d == null )
				d = CLib.DevLookupbyObjectHandle(slave_handle);
		}
		return d;
	}
	
	public void initData(){
		
		// Reads the device through getDevInfo, so this also works for users who are not phone
		// users.
		DevInfo dev = getDevInfo();
		
		if ( dev != null ) {
			// The lists are cleared and refilled rather than replaced, so any holder of these same
			// list objects sees the new content after notifyDataSetChanged.
			if (mList != null)
				mList.clear();
			if(mGist != null)
				mGist.clear();
			for ( int i=dev.idx_equipment; i < dev.idx_equipment + dev.num_equipment; i++ ) {
				ArrayList<Key> key_list = new ArrayList<Key>();
				Equipment eq = (Equipment) dev.objs[i];
				if (key_list != null)
					key_list.clear();
				for ( int k=0; k < eq.key_count; k++ ) {
					Key key = eq.key[k];
					if(key.had_learned){
						// Only equipment types 50 to 152, plus 154, are listed, and types 120 and
						// 121 are left out.
						if((eq.dev_type>=50&&eq.dev_type<=152)||eq.dev_type==154){
							if(eq.dev_type!=120 &&
									eq.dev_type!=155&&
									eq.dev_type!=121){	
								key.img = key.getKeyLightIcon(this, eq.dev_type, key);
								key.eq_handle = eq.handle;		
								// Key names depend on the type: for 52 and 106, key 34 gets the
								// close label and other keys an air-conditioner name from their
								// mode and temperature; 150 and 154 get the light-switch label;
								// 152 gets a curtain name; other types keep their existing names.
								if(eq.dev_type==52||eq.dev_type==106){
									if(key.key_id==34)
										key.name = getString(R.string.eq_air_btn_close);
									else{
										key.initAirData(this, key);
										key.name = key.KeyName2AirName(this, key.air_mod, key.air_temper);
									}
								} else{
									if(eq.dev_type==150||eq.dev_type==154){
										key.name = getString(R.string.eq_light_switch);
									} else{
										if(eq.dev_type==152)
											key.name = key.KeyNameShowRFCurtain(this,key);
									
									}
								}
								key_list.add(key);
								// This code never clears has_learned, so the size check below is
								// what leaves out equipment without listed keys in this pass.
								eq.has_learned=true;
							}
						}
					}
				}
				if ( eq.has_learned && key_list.size() > 0 ) { 
					mList.add(eq);
					mGist.add(key_list);
				}
			}
		}
		
	}

	public void onClickVideoRecord(){

		// Recording is toggled only if checkLoginType allows it for this handle.
		if(DevInfo.checkLoginType(slave_handle, this, getBaseContext())){
			if ( video_info != null && video_info.has_establish ) {
				// The flag is flipped and sent to the library while holding the lock on the
				// video_info object; showRecord afterwards fetches a new video_info, so the label
				// follows the library's state.
				synchronized (video_info) {
					video_info.record_enable = !video_info.record_enable;
					CLib.ClVideoRecTimerTurn(slave_handle,video_info.record_enable);
					if(video_info.record_enable)
						AlertToast.showAlert(this,getString(R.string.timer_status_open));
					else
						AlertToast.showAlert(this,getString(R.string.timer_status_close));
				}
				showRecord();
			} 
			else
				AlertToast.showAlert(this,getString(R.string.video_no_image));
		}
	}
	
	public void onClickMute(){
		
		if(video_info!=null&&video_info.has_establish){
			// Mute works only after event 203 has created the player; before that the button does
			// nothing.
			if ( audio_player != null ) {
				if ( audio_player.getMute() ){
					audio_player.setMute(false);
					text_mute.setText(getString(R.string.video_mute_open));
				}
				else{
					audio_player.setMute(true);
					text_mute.setText(getString(R.string.video_mute_close));
				}
			}
		} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
	}
	
	
	public boolean onTouchSpeek(View v,MotionEvent event){
		
		if(video_info!=null&&video_info.has_establish){
			// Push-to-talk: on press the speaking slot is requested and then recording starts; on
			// release or cancel recording stops and the slot is released. The isRecording checks
			// keep a second press from starting twice.
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				if ( audio_recorder != null && !audio_recorder.isRecording() ) {
					CLib.ClAudioRequestSpeek(slave_handle);
					audio_recorder.startRecording(slave_handle);
				}
				text_speek_btn.setText(getString(R.string.video_speek_btn_pressed));
			}
			else
			if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
				if ( audio_recorder != null && audio_recorder.isRecording() ) {
					audio_recorder.stopRecording();
					CLib.ClAudioReleaseSpeed(slave_handle);
				}
				text_speek_btn.setText(getString(R.string.video_speek_btn_nomarl));	
			}
		} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
		return false;
	}
	
	public void onClickVoiceBtn(){
		// Toggles the press-and-hold talk area.
		if(layout_speek.getVisibility() == View.VISIBLE)
			layout_speek.setVisibility(View.GONE);
		else
			layout_speek.setVisibility(View.VISIBLE);
	}
	
	public void setAllDisVisble(View v){
		
		// Closes each popup except the view passed in; the advanced panel is hidden without a
		// visibility check, and its child scene and PTZ speed panels are not touched here.
		if(v!=layout_speek)
			if(layout_speek.getVisibility() == View.VISIBLE)
				layout_speek.setVisibility(View.GONE);
		if(v!=layout_quality_panel)
			if(layout_quality_panel.getVisibility() == View.VISIBLE)
				HiddenDiyQualityPanel();
		if(v!=list_control)
			if(list_control.getVisibility() == View.VISIBLE)
				list_control.setVisibility(View.GONE);
		if(v!=LinearLayout_video_advanced_set_panel){
			LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		}
	}
	
	public void onClickQualityDiy(){
		
		// Only hides the custom resolution panel.
		layout_diy_resolution_panel.setVisibility(View.GONE);
	}	
	
	public void onClickQuality720P(){
		
		// Preset quality 3 with zero size and fps; showStat maps stat.quality values 3, 2, 1 and 0
		// to the 720P, HD, SD and LD labels in the same way. A result of 0 shows the success
		// alert.
		if(CLib.ClVideoSetQuality(slave_handle,3, 0, 0, 0) == 0)
			AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
		else
			AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		// The quality panel closes whether or not the call succeeded.
		layout_quality_panel.setVisibility(View.GONE);
	}
	
	public void onClickQualityHD(){
		
		if(CLib.ClVideoSetQuality(slave_handle,2, 0, 0, 0) == 0)
			AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
		else
			AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		layout_quality_panel.setVisibility(View.GONE);
	}
	
	public void onClickQualitySD(){
		
		if(CLib.ClVideoSetQuality(slave_handle,1, 0, 0, 0) == 0)
			AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
		else
			AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		layout_quality_panel.setVisibility(View.GONE);
	}
	
	public void onClickQualityLD(){
		
		if(CLib.ClVideoSetQuality(slave_handle,0, 0, 0, 0) == 0)
			AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
		else
			AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		layout_quality_panel.setVisibility(View.GONE);
	}
	
	private void initDiyFps(int width,int height){
		
		int fps[] = null;

		VideoParam[] video_param = ConfigUtils.getCLibInfo().limit.video_param;
		if(video_param!=null){
			// The last VideoParam whose size matches wins; with no table or no match, fps stays
			// null and every fps button is shown.
			for(int i=0;i<video_param.length;i++){
				VideoParam vdParam = video_param[i];
				if(width==vdParam.width&&height==vdParam.height){
					fps = vdParam.fps;
				}
			}
		}
		
		if(fps !=null){
			btn_diy_fps_5.setVisibility(View.GONE);
			btn_diy_fps_10.setVisibility(View.GONE);
			btn_diy_fps_15.setVisibility(View.GONE);
			btn_diy_fps_20.setVisibility(View.GONE);
			btn_diy_fps_25.setVisibility(View.GONE);
			btn_diy_fps_30.setVisibility(View.GONE);
			// Only listed rates among 5, 10, 15, 20, 25 and 30 show their buttons, and other
			// values are ignored. For example, fps {5, 15, 40} leaves only the 5 and 15 buttons
			// visible.
			for(int k=0;k<fps.length;k++){
				switch (fps[k]) {
				case 5:
					btn_diy_fps_5.setVisibility(View.VISIBLE);
					break;
				case 10:
					btn_diy_fps_10.setVisibility(View.VISIBLE);
					break;
				case 15:
					btn_diy_fps_15.setVisibility(View.VISIBLE);
					break;
				case 20:
					btn_diy_fps_20.setVisibility(View.VISIBLE);
					break;
				case 25:
					btn_diy_fps_25.setVisibility(View.VISIBLE);
					break;
				case 30:
					btn_diy_fps_30.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else{
			btn_diy_fps_5.setVisibility(View.VISIBLE);
			btn_diy_fps_10.setVisibility(View.VISIBLE);
			btn_diy_fps_15.setVisibility(View.VISIBLE);
			btn_diy_fps_20.setVisibility(View.VISIBLE);
			btn_diy_fps_25.setVisibility(View.VISIBLE);
			btn_diy_fps_30.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean onTouchResolution_320_240(View v,MotionEvent event){
	
		boolean ret_value = true;
		
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			
		}
		else
		if ( event.getAction() == MotionEvent.ACTION_UP ) {
			// Acts on finger release: tapping the resolution that is already open closes the fps
			// panel, while any other tap records 320x240, fills the fps buttons for it and marks
			// only this button as pressed.
			if(set_width==320&&set_height==240&&layout_diy_fps_panel.getVisibility() == View.VISIBLE){
				layout_diy_fps_panel.setVisibility(View.GONE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}			
			else{		
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				set_width = 320;
				set_height = 240;
				initDiyFps(set_width,set_height);
				btn_diy_resolution_320_240.setPressed(true);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}
		}
		else
			ret_value = false;
		return ret_value;
	}
	
	public boolean onTouchResolution_640_480(View v,MotionEvent event){
		
		boolean ret_value = true;
		
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			
		}
		else
		if ( event.getAction() == MotionEvent.ACTION_UP ) {
			// The same toggle as for 320x240: a second tap on 640x480 while its fps panel is open
			// closes the panel.
			if(set_width==640&&set_height==480&&layout_diy_fps_panel.getVisibility() == View.VISIBLE){
				layout_diy_fps_panel.setVisibility(View.GONE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}			
			else{		
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				set_width = 640;
				set_height = 480;
				initDiyFps(set_width,set_height);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(true);
				btn_diy_resolution_1280_720.setPressed(false);
			}
		}
		else
			ret_value = false;
		return ret_value;
	}
	
	public boolean onTouchResolution_1280_720(View v,MotionEvent event){
		
		boolean ret_value = true;
		
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			
		}
		else
		if ( event.getAction() == MotionEvent.ACTION_UP ) {
			// The same toggle for 1280x720; selecting it refreshes the fps buttons from the table
			// for that size.
			if(set_width==1280&&set_height==720&&layout_diy_fps_panel.getVisibility() == View.VISIBLE){
				layout_diy_fps_panel.setVisibility(View.GONE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}			
			else{		
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				set_width = 1280;
				set_height = 720;
				initDiyFps(set_width,set_height);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(true);
			}
		}
		else
			ret_value = false;
		return ret_value;
	}

	public void onClickQualityDiyFps_5(){
		
		// Sends preset 0 with the chosen size at 5 fps; without one of the three recorded sizes
		// nothing is sent, but the panel still closes.
		if((set_width==320&& set_height==240)||(set_width==640&&set_height==480)||(set_width==1280&&set_height==720)){//帧率		
			if(CLib.ClVideoSetQuality(slave_handle,0, set_width, set_height,5) == 0)
				AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
			else
				AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		}
		HiddenDiyQualityPanel();//隐藏控制面板
	}
	
	public void onClickQualityDiyFps_10(){
		
		// Same as the 5 fps handler, sending 10 fps for the recorded size.
		if((set_width==320&& set_height==240)||(set_width==640&&set_height==480)||(set_width==1280&&set_height==720)){//帧率		
			if(CLib.ClVideoSetQuality(slave_handle,0, set_width, set_height,10) == 0)
				AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
			else
				AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		}
		HiddenDiyQualityPanel();//隐藏控制面板
	}
	
	public void onClickQualityDiyFps_15(){
		
		// Same as the 5 fps handler, sending 15 fps.
		if((set_width==320&& set_height==240)||(set_width==640&&set_height==480)||(set_width==1280&&set_height==720)){//帧率		
			if(CLib.ClVideoSetQuality(slave_handle,0, set_width, set_height,15) == 0)
				AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
			else
				AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		}
		HiddenDiyQualityPanel();//隐藏控制面板
	}
	
	public void onClickQualityDiyFps_20(){
		
		// Same as the 5 fps handler, sending 20 fps.
		if((set_width==320&& set_height==240)||(set_width==640&&set_height==480)||(set_width==1280&&set_height==720)){//帧率		
			if(CLib.ClVideoSetQuality(slave_handle,0, set_width, set_height,20) == 0)
				AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
			else
				AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		}
		HiddenDiyQualityPanel();//隐藏控制面板
	}
	
	public void onClickQualityDiyFps_25(){
		
		// Same as the 5 fps handler, sending 25 fps.
		if((set_width==320&& set_height==240)||(set_width==640&&set_height==480)||(set_width==1280&&set_height==720)){//帧率		
			if(CLib.ClVideoSetQuality(slave_handle,0, set_width, set_height,25) == 0)
				AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
			else
				AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		}
		HiddenDiyQualityPanel();//隐藏控制面板
	}
	
	public void onClickQualityDiyFps_30(){

		// Same as the 5 fps handler, sending 30 fps.
		if((set_width==320&& set_height==240)||(set_width==640&&set_height==480)||(set_width==1280&&set_height==720)){//帧率		
			if(CLib.ClVideoSetQuality(slave_handle,0, set_width, set_height,30) == 0)
				AlertToast.showAlert(this,getString(R.string.video_setquality_ok));
			else
				AlertToast.showAlert(this,getString(R.string.video_setquality_fail));
		}
		HiddenDiyQualityPanel();//隐藏控制面板
	}
	
	public void onClickSwitch(){
		
		if(CameraHandles!=null){
			// No candidates shows a centred alert, one candidate switches at once, and several
			// open a picker dialog.
			if(CameraHandles.size() == 0)
				AlertToast.showAlertCenter(this, getString(R.string.video_switch_no_camera));
			else if(CameraHandles.size() == 1){
				// Switch order: stop the old stream, save its last image while video_obj still
				// points at the old camera, stop audio, then change the handle. initViews then
				// resolves the new object and restarts from its stored image before streaming
				// starts.
				CLib.ClVideoStop(slave_handle);
				saveLastImg();
				if ( audio_player != null ) {
					audio_player.stopPlaying();
					audio_player = null;
				}
				slave_handle = CameraHandles.get(0).handle;
				initViews();
				CLib.ClVideoStart(slave_handle, slave_handle);
				showRecord();
			}
			else if(CameraHandles.size() > 1){
				String name[]=new String[CameraHandles.size()];
				for(int i=0;i<name.length;i++)
					name[i]=CameraHandles.get(i).name;
				new CustomDialog(this).setTitle(getString(R.string.choose_video_switch))
				    .setIcon(android.R.drawable.ic_dialog_info)
				    .setCancelable(true)
				    .setItems(name, new CustomDialogInterface.OnClickListener() {						
						@Override
						public void onClick(CustomDialogInterface dialog, int which,
								CharSequence selectName) {
							CLib.ClVideoStop(slave_handle);
							saveLastImg();
							if ( audio_player != null ) {
								audio_player.stopPlaying();
								audio_player = null;
							}
							// which indexes CameraHandles as it was when the dialog was built,
							// since the names were taken from it in the same order.
							slave_handle = CameraHandles.get(which).handle;
							initViews();
							CLib.ClVideoStart(slave_handle, slave_handle);
							showRecord();
						}
						
					}).show();
			}
		}
	}

	private void showVideo() {//图像界面
		// Called for each frame event; a null picture leaves the current image on screen.
		jpgdata = CLib.ClVideoGetPicture(slave_handle);
		if ( jpgdata != null ) {
			// The bitmap shown so far is recycled before the new one is decoded.
			if ((bitmap_backup != null) && (!bitmap_backup.isRecycled())) {  
				bitmap_backup.recycle();  
				bitmap_backup = null;  
	    	}
			bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
			if ( bitmap != null ) {
				if(text_laoding.getVisibility() == View.VISIBLE)
					text_laoding.setVisibility(View.GONE);
	
				// For the software flip, the frame is rotated 180 degrees into a new bitmap; the
				// decoded original is recycled and the rotated copy becomes the backup recycled on
				// the next frame.
				if ( !support_camera_flip && flip ) {
					Matrix m = new Matrix();
					m.reset();
					m.setRotate(180);
					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), m, true);
					cameraView.setImageBitmap(b);
					if ((bitmap != null) && (!bitmap.isRecycled())) {  
						bitmap.recycle();  
						bitmap = null;  
					}
					bitmap_backup = b;
				}
				else {
					cameraView.setImageBitmap(bitmap);
					bitmap_backup = bitmap;
				}
				
			}
		}
	}

	private void ve_get_picture(){

		showVideo();
		
		// The refresh loop starts with the first frame only. The task reposts itself every 1000 ms
		// before sending its message, so it keeps running until onDestroy removes it.
		if ( runnable == null ) {
			runnable = new Runnable() {
				public void run() {
					TimerHandler.postDelayed(runnable,1000);
					Message message = TimerHandler.obtainMessage();
					Bundle b = new Bundle(); 
					b.putInt("event",0); 
					b.putInt("obj_handle",0); 
					b.putInt("callback_handle",0); 
					message.setData(b);
					TimerHandler.sendMessage(message); 
				}
			};
			TimerHandler.postDelayed(runnable,1000);
		}
	}
	
	private void ve_get_sound(){// playSound
		// Playback starts only once per player; onStop and onClickSwitch clear the field so that
		// it can start again.
		if ( audio_player == null ) {
			audio_player = AudioPlayer.getInstance();
			audio_player.startPlaying(slave_handle);
		}
	}
	
	@SuppressLint("DefaultLocale")
	private String formatBitrate(int bitrate){
		
		// The fraction digit is truncated, not rounded: 1,234,567 gives "1.2 Mbps", 56,789 gives
		// "56.7 Kbps", 1,050,000 gives "1.0 Mbps" and 999 gives "999 bps".
		if ( bitrate >= 1000000 ) {// Mbps
			return String.format("%d.%d Mbps", bitrate/1000000, (bitrate % 1000000) / 100000);
		}
		else
		if ( bitrate >= 1000 ) {// kbps
			return String.format("%d.%d Kbps", bitrate/1000, (bitrate % 1000) / 100);
		}
		else {
			return String.format("%d bps", bitrate);
		}
	}
	
	final void showRecord(){
		// Replaces video_info with fresh library data for the time zone from PlugTimer; when the
		// result is null the label keeps its old text.
		video_info = CLib.ClVideoGetInfo(slave_handle,PlugTimer.getZone());
		if ( video_info != null ) {
			// When recording is on, the label offers the close action, and when it is off, the
			// open action.
			if(video_info.record_enable)
				Text_video_record.setText(getString(R.string.video_record_close));
			else
				Text_video_record.setText(getString(R.string.video_record_open));
		}
	}
	
	final void showStat(){
		
		// Runs once a second from TimerHandler; a null result leaves every label unchanged.
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if ( stat != null ) {
			// speed
			text_video_speed.setText(formatBitrate(stat.bitrate));
			
			// fps
			text_video_fps.setText(stat.fps + " FPS");
			
			// people
			text_video_people.setText(""+(stat.client_count > 0 ? stat.client_count : 1));

			// quality
			text_video_quality.setText(String.format("%dx%d", stat.width, stat.height));

			// The TCP colour is only ever applied here and never reset, so the labels keep it once
			// a TCP stream has been seen.
			if ( stat.is_tcp ) {
				colorUtils.SetTextColor(text_video_speed, R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_fps, R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_people, R.color.video_quality_tcp);
				colorUtils.SetTextColor(text_video_quality, R.color.video_quality_tcp);
			}
			
			// The mute and talk buttons are shown once the stream reports audio or speak support;
			// nothing in this method hides them again.
			if(video_info!=null&&video_info.has_establish){
				if ( video_info.has_audio ) {
					if(layout_mute.getVisibility()!=View.VISIBLE){
						layout_mute.setVisibility(View.VISIBLE);
					}
				}
				if ( video_info.has_audio_speek ) {
					if(layout_voice.getVisibility()!=View.VISIBLE){
						layout_voice.setVisibility(View.VISIBLE);
					}
				}
				// H.264 streams use the 264 labels; other streams use the mjpeg labels for
				// qualities 0 to 2, and both use the 720P label for 3. Custom quality takes
				// precedence over the quality value.
				if(video_info.is_h264){
					if(stat.is_custom_quality){
						Text_vide_current_quality.setText(R.string.video_quality_264_Diy);
					} else{
						switch (stat.quality) {
						case 0:
							Text_vide_current_quality.setText(R.string.video_quality_264_LD);
							break;
						case 1:
							Text_vide_current_quality.setText(R.string.video_quality_264_SD);
							break;
						case 2:
							Text_vide_current_quality.setText(R.string.video_quality_264_HD);
							break;
						case 3:
							Text_vide_current_quality.setText(R.string.video_quality_264_720P);
							break;
						default:
							break;
						}
					}
				} else{
					if(stat.is_custom_quality){
						Text_vide_current_quality.setText(R.string.video_quality_264_Diy);
					} else{
						switch (stat.quality) {
						case 0:
							Text_vide_current_quality.setText(R.string.video_quality_mjpeg_intelligent);
							break;
						case 1:
							Text_vide_current_quality.setText(R.string.video_quality_mjpeg_general);
							break;
						case 2:
							Text_vide_current_quality.setText(R.string.video_quality_mjpeg_hd);
							break;
						case 3:
							Text_vide_current_quality.setText(R.string.video_quality_264_720P);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void CallbackHandler(int event,int obj_handle,int callback_handle){
		
		super.CallbackHandler(event,obj_handle,callback_handle);
		// Event 4 rebuilds the appliance list, 202 handles a frame, 203 starts audio, 251 shows
		// that someone else is talking, and 208/252 and 209/253 show the success and failure
		// messages for colour and roll speed.
		switch ( event ) {
		case 4:
			initData();
			if ( eq_adapter != null )
				eq_adapter.notifyDataSetChanged();
			break;
		case 202:
			ve_get_picture();
			break;
		case 203:
			ve_get_sound();
			break;
		case 208:
			AlertToast.showAlert(this,getString(R.string.vedio_set_color_ok));
			break;
		case 252:
			AlertToast.showAlert(this,getString(R.string.vedio_set_color_fault));
			break;
		case 209:
			AlertToast.showAlert(this,getString(R.string.vedio_set_roll_speed_ok));
			break;
		case 253:
			AlertToast.showAlert(this,getString(R.string.vedio_set_roll_speed_fault));
			break;
		case 251:
			AlertToast.showAlertCenter(this,getString(R.string.info_video_others_talking));
			break;		
		default:
			break;
		}
	}


	final void saveLastImg() {

		// Nothing is saved before the first frame has arrived or when no video object was
		// resolved.
		if ( jpgdata == null || video_obj == null )
			return ;
		
		FileUtils tools = new FileUtils(this);
		if ( tools.hasSD() ) {
			if ( tools.createSDDir(tools.pathForSlaveLastImage())) {
				String path = tools.filenaleForSlaveLastImage(video_obj.handle,video_obj.sn);

				// The file name comes from the object's handle and serial; an empty name aborts
				// the save.
				if ( path == null || path.equals("") ) 
					return ;
				
				// The JPEG bytes are decoded and written back through WriteSDFileByBitmap; a frame
				// that does not decode saves nothing.
				Bitmap b = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
				if ( b == null )
					return ;

				try {
					tools.createSDFile(path);
					tools.WriteSDFileByBitmap(path, b);
					if ( !b.isRecycled() )
						b.recycle();
					// The cache entry for the object's last-image path is cleared so the next
					// display of it loads the new file.
					if (video_obj != null) {
						bitmapUtils.clearCache(
								Slave.getLastImgPath(getApplicationContext(),
										video_obj.handle, video_obj.sn));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
    	
        // Scales the whole bitmap by separate x and y factors: 640x480 to 320x240 gives 0.5 and
        // 0.5.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
    
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A fling is ignored for type 2 objects, before the stream is established, without PTZ
			// support, while the advanced panel is open, or when the horizontal movement is under
			// 20 px; so a purely vertical swipe does nothing.
			if ( video_obj != null && video_obj.type == 2 )
				return true;
			if ( video_info != null && video_info.has_establish ) {
				if ( !video_info.has_ptz )
					return true;
				
				if ( LinearLayout_video_advanced_set_panel.getVisibility() == View.VISIBLE )
					return true;
				
				if ( Math.abs(e1.getX() - e2.getX()) < 20 )
					return true;
				
				int hdir = 0;
				int vdir = 0;
				
				Log.Video.w("onFling: e1="+e1.getX()+", e2="+e2.getX()+", diff="+(e1.getX() - e2.getX()));
				
				// Distances are start minus end. A horizontal move over 50 px sends 2 when the
				// finger moved left and 1 when it moved right; a vertical move over 50 px sends 4
				// when the finger moved up and 3 when it moved down. For example, a
				// start-minus-end of x = -60 and y = 80 gives (1, 4).
				if ( e1.getX() - e2.getX() > 50 ) 
					hdir = 2;
				else
				if ( e1.getX() - e2.getX() < -50 ) 
					hdir = 1;
				
				if ( e1.getY() - e2.getY() > 50 ) 
					vdir = 4;
				else 
				if ( e1.getY() - e2.getY() < -50 ) 
					vdir = 3;
				
				// A horizontal move of 20 to 50 px with a small vertical move still reaches this
				// call, with (0, 0).
				CLib.ClVideoPtzRoll(slave_handle, hdir, vdir);
					
				return false;
			}
			
			return true;
		}
    }

    /**
     * Forwards the GL surface life-cycle and per-frame drawing to the library.
     */
    class DemoRenderer implements GLSurfaceView.Renderer {

	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			
	    	Log.Video.e("onSurfaceCreated");
	    	CLib.ClVideoSurfaceCreated();
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			
	    	Log.Video.e("onSurfaceChanged, width = "+w+", height = " + h);
			CLib.ClVideoSurfaceChanged(w, h);
		}

	    public void onDrawFrame(GL10 gl) {
	    	
	    	Log.Video.e("onDrawFrame");
	    	CLib.ClVideoSurfaceDrawFrame();
	    }
    }
    
    /**
     * A GLSurfaceView that installs DemoRenderer, so the library does the drawing on the GL
     * thread.
     */
    class DemoGLSurfaceView extends GLSurfaceView {
    	
    	private DemoRenderer mRenderer = new DemoRenderer();

        public DemoGLSurfaceView(Context context ) {
        	
            super(context);
            
            setRenderer(mRenderer);
        }
    }    
    private void checkHasColorAndRollSpeedCtrl(int handle) {
		// caps of colour and roll speed
		this.mHasColorSetting = false;
		// Both flags are cleared first, so a missing object leaves both features off; the values
		// come from video_obj, not from the handle argument.
		this.mHasRollSpeedCtrl = false;
		Slave s = (Slave) video_obj;
		if ( s != null ) {
			this.mHasColorSetting = s.has_v4l2_color_setting;
			this.mHasRollSpeedCtrl = s.has_roll_speed_ctrl;
		}
	}
    
    public void onClickAdvanced(){
    	
    	if(video_info!=null&&video_info.has_establish){
	    	// Opens the advanced panel only when it is gone; otherwise the panel closes together
	    	// with its scene, custom and speed sub-panels.
	    	if ( View.GONE == LinearLayout_video_advanced_set_panel.getVisibility() ) {
	    		// Unsupported entries are hidden before the panel is shown, and supported ones are
	    		// shown again.
	    		if(!mHasColorSetting) {
	    			this.Button_page_video_scene.setVisibility(View.GONE);
	    		} else {
	    			this.Button_page_video_scene.setVisibility(View.VISIBLE);
	    		}
	    		if(!mHasRollSpeedCtrl) {
	    			this.Button_page_video_ptz_speed.setVisibility(View.GONE);
	    		} else {
	    			this.Button_page_video_ptz_speed.setVisibility(View.VISIBLE);
	    		}
	    		showAdcancedPanel();
	    	}
	    	else {
	    		hiddenAdcancedAndChildPanel();
	    	}
    	} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
    }
    
    public void onClickPtzSpeed(){
    	if(video_info!=null&&video_info.has_establish){
	    	// Toggles the PTZ speed sub-panel; opening it closes the scene panel.
	    	if ( View.GONE == RelativeLayout_video_ptz_speed_control.getVisibility() ) {
	    		showPtzRollSpeedPanel();
	    	}
	    	else {
	    		hiddenPtzRollSpeedPanel();
	    	}
    	} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
    }
    
    public void onClickptzSpeedSetOk(){
    	
    	if(video_info!=null&&video_info.has_establish){
	    	// Only a speed between 0 and 100 is sent; the panels close either way.
	    	int speed = seekBarPtzSpeed.getProgress();
			boolean valid = true;
			{
				if ( speed > 100 ) {
					valid = false;
				}
				if ( speed < 0 ) {
					valid = false;
				}
			}
			if ( valid ) {
				CLib.ClVideoSetRollSpeed(slave_handle, speed);
			}
			hiddenAdcancedAndChildPanel();
    	} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
    }
    
    public void onClickScene(){
    	
    	if(video_info!=null&&video_info.has_establish){
	    	if ( View.GONE == LinearLayout_video_scene_set_panel.getVisibility() ) {
	    		showScenePanel();
	    	}
	    	else {
	    		hiddenSceneAndChildPanel();
	    	}
    	} else
			AlertToast.showAlert(this,getString(R.string.video_no_image));
    }
    
    /**
     * 室内/室外 场景颜色配置
     */
    private static class ColorSetIndoor {
    	/**
    	 * The indoor and outdoor presets differ only in brightness, 0 against -15; the other
    	 * values are the same.
    	 */
    	public static int brightnessVal = 0; // 亮度
    	public static int contrastVal = 32;  // 对比度
    	public static int gainVal = 0; // 补偿 
    	public static int saturationVal = 48; // 饱和度
    }
    
    private static class ColorSetOutdoor {
    	public static int brightnessVal = (-15); // 亮度
    	public static int contrastVal = 32; // 对比度
    	public static int gainVal = 0; // 补偿 
    	public static int saturationVal = 48; // 饱和度
    }
    
    public void onClickSceneIndoor() {
    	// Sends the indoor preset and closes the advanced panels; the result arrives later as
    	// event 208 or 252.
    	VideoSaturation obj = new VideoSaturation();
    	obj.brightnessVal = ColorSetIndoor.brightnessVal;
    	obj.contrastVal = ColorSetIndoor.contrastVal;
    	obj.gainVal = ColorSetIndoor.gainVal;
    	obj.saturationVal = ColorSetIndoor.saturationVal;
    	CLib.ClVideoSetSaturation(slave_handle, obj);
    	hiddenAdcancedAndChildPanel();
    }
    
    public void onClickSceneOutdoor() {
    	// Same as the indoor preset, with the outdoor values.
    	VideoSaturation obj = new VideoSaturation();
    	obj.brightnessVal = ColorSetOutdoor.brightnessVal;
    	obj.contrastVal = ColorSetOutdoor.contrastVal;
    	obj.gainVal = ColorSetOutdoor.gainVal;
    	obj.saturationVal = ColorSetOutdoor.saturationVal;
    	CLib.ClVideoSetSaturation(slave_handle, obj);
    	hiddenAdcancedAndChildPanel();
    }

    public void onClickSceneDiy(){
    	
    	// Toggles the custom colour panel.
    	if(LinearLayout_video_diy_panel.getVisibility() == View.VISIBLE){
    		hiddenDiyPanel();
    	} else{
    		showDiyPanel();
    	}
    }
    
    public void onClickColorSetOk(){
    	VideoSaturation obj = new VideoSaturation();
    	// The brightness seek bar is offset by 64: progress 50 sends -14. Values outside
    	// brightness -64 to 64, gain 0 to 100, contrast 0 to 64 or saturation 0 to 128 send
    	// nothing, but the panels still close.
    	obj.brightnessVal = seekBarBrightness.getProgress()-64;
    	obj.contrastVal = seekBarContrast.getProgress();
    	obj.gainVal = seekBarCompensate.getProgress();
    	obj.saturationVal = seekBarSaturation.getProgress();
    	
    	boolean valid = true;
		{
			if ( obj.brightnessVal < -64 ) 
				valid = false;
			if ( obj.brightnessVal > 64 ) 
				valid = false;
			if ( obj.gainVal < 0 ) 
				valid = false;
			if ( obj.gainVal > 100 ) 
				valid = false;
			if ( obj.contrastVal < 0 ) 
				valid = false;
			if ( obj.contrastVal > 64 ) 
				valid = false;
			if ( obj.saturationVal < 0 ) 
				valid = false;
			if ( obj.saturationVal > 128 ) 
				valid = false;
		}
		if ( valid ) {
			CLib.ClVideoSetSaturation(slave_handle, obj);
		}
    
    	hiddenAdcancedAndChildPanel();
    	
    }
    
    public void onClickColorSetCancel(){
    	
    	// Discards the seek bar values by closing the panels; the next opening reloads them from
    	// the stats.
    	hiddenAdcancedAndChildPanel();
    }
    
    private void showAdcancedPanel() {
		
    	// Passes the advanced button's screen x and the control panel's screen y minus the panel
    	// height to LocationUtils.setLayout. For example, a button at x 300, a control panel at y
    	// 1600 and a height of 400 give (300, 1200).
    	int[] A = new int[2];
    	LinearLayout_page_video_advanced.getLocationOnScreen(A);
    	int[] B = new int[2];
    	layout_controls_panel.getLocationOnScreen(B);
    	int layout_height = LocationUtils.getHeight(LinearLayout_video_advanced_set_panel);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, layout_height);
		LinearLayout_video_advanced_set_panel.setLayoutParams(params);
		LinearLayout_video_advanced_set_panel.requestLayout();
    	LocationUtils.setLayout(LinearLayout_video_advanced_set_panel, A[0], B[1]-layout_height);
    	LinearLayout_video_advanced_set_panel.setVisibility(View.VISIBLE);
	}
    
    private void hiddenAdcancedAndChildPanel() {
		
    	// Closes the whole chain: the advanced panel, the scene panel with its custom panel, and
    	// the PTZ speed panel.
    	LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
    	hiddenSceneAndChildPanel();
    	hiddenPtzRollSpeedPanel();
	}

    private void showScenePanel() {
		
    	// Only one sub-panel is open at a time, so the speed panel closes before the scene panel
    	// opens.
    	hiddenPtzRollSpeedPanel();
		
    	int[] A = new int[2];
    	LinearLayout_video_advanced_set_panel.getLocationOnScreen(A);
    	int layout_width = LocationUtils.getWidth(LinearLayout_video_advanced_set_panel);
    	
    	// The scene panel goes at the advanced panel's x plus its width and at the same y, so it
    	// sits beside it.
    	LocationUtils.setLayout(LinearLayout_video_scene_set_panel, A[0]+layout_width, A[1]);
    	LinearLayout_video_scene_set_panel.setVisibility(View.VISIBLE);
	}

    private void hiddenSceneAndChildPanel() {
		
    	LinearLayout_video_scene_set_panel.setVisibility(View.GONE);
    	hiddenDiyPanel();
	}

    private void showDiyPanel() {
		
    	int[] A = new int[2];
    	LinearLayout_video_scene_set_panel.getLocationOnScreen(A);
    	int layout_width = LocationUtils.getWidth(LinearLayout_video_scene_set_panel);
    	// The custom panel goes beside the scene panel, at its x plus its width.
    	LocationUtils.setLayout(LinearLayout_video_diy_panel, A[0]+layout_width, A[1]);
    	LinearLayout_video_diy_panel.setVisibility(View.VISIBLE);
    	
    	// 获取当前参数
		VideoStat stat = CLib.ClVideoGetStat(this.slave_handle);
		if ( stat != null ) {
    		VideoSaturation obj = stat.vedioSaturation;
    		if ( obj != null ) {
    			// The current values are loaded from the stats; brightness gets the same +64
    			// offset that onClickColorSetOk removes, so a stored -14 shows as 50.
    			int brightnessVal = obj.brightnessVal+64;
    			int gainVal = obj.gainVal;
    			int contrastVal = obj.contrastVal;
    			int saturationVal = obj.saturationVal;
    			
    			this.seekBarBrightness.setProgress(brightnessVal);
    			this.seekBarCompensate.setProgress(gainVal);
    			this.seekBarContrast.setProgress(contrastVal);
    			this.seekBarSaturation.setProgress(saturationVal);
    			
    			String compensate="补偿("+String.valueOf(gainVal)+")";  
    	        String brightness="亮度("+String.valueOf(brightnessVal)+")";  
    	        String contrast="对比度("+String.valueOf(contrastVal)+")";  
    	        String saturation="饱和度("+String.valueOf(saturationVal)+")";
    	        
    	        this.TextView_page_video_scene_diy_compensate.setText(compensate);
    	        this.TextView_page_video_scene_diy_brightness.setText(brightness);
    	        this.TextView_page_video_scene_diy_saturation.setText(saturation);
    	        this.TextView_page_video_scene_diy_contrast.setText(contrast);
    	        
    		}
    	}
	}

    private void hiddenDiyPanel() {
    	
    	LinearLayout_video_diy_panel.setVisibility(View.GONE);
	}
    
    private void showPtzRollSpeedPanel() {
    	
    	// Closes the scene chain so that only the speed panel is open.
    	hiddenSceneAndChildPanel();
		
    	int[] A = new int[2];
    	
    	Button_page_video_ptz_speed.getLocationOnScreen(A);
    	int layout_width = LocationUtils.getWidth(LinearLayout_video_advanced_set_panel);
    	
    	// Placed at the speed button's x plus the advanced panel's width, and the seek bar starts
    	// at the current roll speed from the stats.
    	LocationUtils.setLayout(RelativeLayout_video_ptz_speed_control, A[0]+layout_width, A[1]);
    	RelativeLayout_video_ptz_speed_control.setVisibility(View.VISIBLE);
    	
		VideoStat stat = CLib.ClVideoGetStat(this.slave_handle);
		if ( stat != null ) {
    		this.seekBarPtzSpeed.setProgress(stat.rollSpeed);
		}
	}

    private void hiddenPtzRollSpeedPanel() {
		
    	RelativeLayout_video_ptz_speed_control.setVisibility(View.GONE);
	}
}
