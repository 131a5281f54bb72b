/*
 * Plays back a camera's recordings through the native CLib library, one two-hour window at a time,
 * with a seek bar, hour buttons, a date picker and a switch to other cameras. onCreate asks the
 * library for the recording list, and the library answers through CallbackHandler with event 254.
 * Playback then starts from the two-hour window holding the last entry's end. Each picture event
 * (202) decodes the current frame into the ImageView and moves the seek bar, and a one-second
 * timer loop refreshes the bitrate, fps, viewer and size labels. Times are whole seconds since the
 * epoch, and TimeZero and TimeTwentyFour bound the selected local day that the window and hour
 * buttons are measured from. slave_handle is the camera every library call uses; switching cameras
 * rewrites it and reruns initViews.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.clib.VtapInfo;
import com.ixnezo.clib.VtapPicture;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AudioPlayer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for one camera at a time. Playback state is shared between UI clicks, library callbacks
 * and the timer handler: slave_handle, play_time, vtap_info and the seek-bar window fields.
 */
@SuppressLint("DefaultLocale")
public class VideoTFActivity extends BaseActivity{
    private Bundle Extras;
    private DevInfo dev;
    /**
     * Handle of the camera being played. It is passed to every CLib call and replaced when the
     * user switches cameras, so all playback state refers to whichever handle is current.
     */
    int slave_handle;
    /**
     * Last frame shown in cameraView, kept so it can be recycled after the next frame replaces it.
     */
    private Bitmap bitmap_backup;

    private TextView text_video_speed;
    private TextView text_video_quality;
    private TextView text_video_fps;
    private TextView text_video_time;
    private TextView text_video_people;
    TextView text_time_picker_date;
    private TextView text_title;
    TextView text_laoding;
    private LinearLayout camera_content;
    private Button btn_time_picker_time0;
    private Button btn_time_picker_time2;
    private Button btn_time_picker_time4;
    private Button btn_time_picker_time6;
    private Button btn_time_picker_time8;
    private Button btn_time_picker_time10;
    private Button btn_time_picker_time12;
    private Button btn_time_picker_time14;
    private Button btn_time_picker_time16;
    private Button btn_time_picker_time18;
    private Button btn_time_picker_time20;
    private Button btn_time_picker_time22;
    private RelativeLayout layout_controls_panel;
    private RelativeLayout layout_time_picker_panel;
    private RelativeLayout layout_info_panel;
    private TableLayout layout_video_info;
    SeekBar seekbar_progress;
    private TextView startLabel;
    private TextView endLabel;

    private boolean isShowControls;
    /**
     * Parses and prints full local date-times. getUTCTime depends on it, so it must be set before
     * initTime runs.
     */
    private SimpleDateFormat sdf;
    /**
     * Formats the hour-minute-second preview shown in the loading text while the seek bar moves.
     */
    SimpleDateFormat sdf_hms;
    /**
     * Latest stream info from the library. showStat refreshes it each second, and it is read for
     * has_establish and record_status.
     */
    VideoInfo video_info;
    private Bitmap bitmap;
    /**
     * Raw JPEG bytes of the last received frame, written out unchanged by onClickCapture.
     */
    private byte[] jpgdata;
    ImageView cameraView;
    AudioPlayer audio_player = null;
    Runnable runnable = null;
    /**
     * Time of the most recent frame in seconds since the epoch. onStart resumes from it, event 257
     * advances it, and initViews resets it to 0 so onStart starts nothing for a fresh camera.
     */
    private int play_time;
    /**
     * Date chosen in the date picker as year-month-day without zero padding, matching the yyyy-M-d
     * part of sdf so getUTCTime can parse it.
     */
    String select_time;
    /**
     * Recordings for the current query, each with begin_time and duration in seconds. It is null
     * until event 254 delivers a list, and null again after a date change or camera switch.
     */
    VtapInfo[] vtap_info;
    /**
     * Local midnight at the start of the selected day, in seconds. The hour buttons and
     * getWhatTimeByTimeStamp count from it.
     */
    private int TimeZero;
    /**
     * Midnight at the end of the selected day, in seconds. Frames at or after it don't move the
     * seek bar.
     */
    private int TimeTwentyFour;
    /**
     * First second of the two-hour window the seek bar shows.
     */
    int seek_bar_time_start;
    /**
     * Last second of the window, start plus 7199. setSeekProgress moves the window when a time
     * passes it.
     */
    private int seek_bar_time_end ;
    /**
     * Width of the seek-bar window in seconds, two hours.
     */
    private final int SEEK_BAR_TIME_AXIS = 7200;
    volatile boolean SeekTrackingTouch;   //拖动进度条时不更新进度
    /**
     * Other cameras that can be switched to. InitCameraHandles rebuilds it each time initViews
     * runs.
     */
    List<Obj> CameraHandles = new ArrayList<Obj>();

    /**
     * Reads the handle from the intent and uses it to look up the device. It then replaces
     * slave_handle with that device's camera handle, so getDevInfo must run before the overwrite.
     * camera_content is only assigned in initSubView, which has to have run before it is used
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tf_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitleVisibility(false);
        Extras = this.getIntent().getExtras();
        if(Extras != null){
            slave_handle = Extras.getInt("handle", 0);
        }
        dev = getDevInfo();
        slave_handle=DevInfo.getSlavehandle1FromDev(dev);

        // Sends the list query before the views are built; the answer arrives later as event 254.
        // A start time of 0 is used here, while a picked date passes that day's midnight instead.
        CLib.ClQueryVtapList(slave_handle,0);

        cameraView = new ImageView(this);
        LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        camera_content.removeAllViews();
        camera_content.addView(cameraView,tmpParams);

        initViews();
    }

    /**
     * Restarts playback from the last frame time after onStop stopped it. On a first start
     * play_time is 0, so nothing starts until the recording list arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(play_time>0) {
            CLib.ClVtapStart(slave_handle, play_time, 2);
            setVtapTimeLabels(play_time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the stream and audio whenever the screen leaves view; onStart picks up again at
     * play_time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopPlayVideo();
    }

    /**
     * Frees both frame bitmaps and removes the one-second stats runnable so it stops re-posting
     * itself after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
        if(bitmap_backup!=null && !bitmap_backup.isRecycled()){
            bitmap_backup.recycle();
            bitmap_backup=null;
        }
        if(runnable!=null || TimerHandler!=null) {
            TimerHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Sets audio_player to null after stopping it, so the next sound event (203) creates and
     * starts a new player.
     */
    private void stopPlayVideo(){
        CLib.ClVtapStop(slave_handle);
        if(audio_player != null) {
            audio_player.stopPlaying();
            audio_player = null;
        }
    }

    /**
     * Resolves the device for the current slave_handle. Phone users look it up directly. Others go
     * through the user manager's master device, then fall back to the library's object lookup.
     * Returns null if none is found.
     */
    public DevInfo getDevInfo() {
        DevInfo dev = null;
        if (isPhoneUser) {
            dev = CLib.DevLookup(slave_handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(slave_handle);
            if (userInfo != null) {
                dev = userInfo.getMasterDeviceInfo();
            }
            // A camera logged in on the device login page is only in the library's user list.
            if (dev == null) {
                dev = CLib.DevLookupbyObjectHandle(slave_handle);
            }
        }
        return dev;
    }

    /**
     * Binds every view this screen uses and routes clicks from the back, capture, date, time,
     * switch and hour-button views to baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        text_title = (TextView) findViewById(R.id.TextView_page_tf_video_title);
        camera_content = (LinearLayout)findViewById(R.id.LinearLayout_page_tf_video_camera_content);
        seekbar_progress = (SeekBar) findViewById(R.id.SeekBar_page_tf_video_progress);
        text_laoding = (TextView) findViewById(R.id.TextView_page_tf_video_laoding);
        text_video_speed = (TextView)findViewById(R.id.TextView_page_tf_video_speed);
        text_video_quality = (TextView)findViewById(R.id.TextView_page_tf_video_quality);
        text_video_fps = (TextView)findViewById(R.id.TextView_page_tf_video_fps);
        text_video_people = (TextView)findViewById(R.id.TextView_page_tf_video_people);
        text_video_time = (TextView)findViewById(R.id.TextView_page_tf_video_date_time);
        text_time_picker_date = (TextView)findViewById(R.id.TextView_page_tf_video_time_picker_date);
        btn_time_picker_time0 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time0);
        btn_time_picker_time2 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time2);
        btn_time_picker_time4 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time4);
        btn_time_picker_time6 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time6);
        btn_time_picker_time8 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time8);
        btn_time_picker_time10 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time10);
        btn_time_picker_time12 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time12);
        btn_time_picker_time14 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time14);
        btn_time_picker_time16 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time16);
        btn_time_picker_time18 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time18);
        btn_time_picker_time20 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time20);
        btn_time_picker_time22 = (Button)findViewById(R.id.LinearLayout_page_tf_video_time_picker_time22);
        layout_controls_panel = (RelativeLayout)findViewById(R.id.RelativeLayout_page_tf_video_controls);
        layout_time_picker_panel = (RelativeLayout)findViewById(R.id.RelativeLayout_page_tf_video_time_picker_panel);
        layout_info_panel = (RelativeLayout)findViewById(R.id.RelativeLayout_page_tf_video_info_panel);
        layout_video_info = (TableLayout)findViewById(R.id.TableLayout_page_tf_video_info);
        startLabel = (TextView)findViewById(R.id.txt_start_time) ;
        endLabel = (TextView)findViewById(R.id.txt_stop_time);

        View LinearLayout_back = findViewById(R.id.LinearLayout_page_tf_video_back);
        View LinearLayout_capture = findViewById(R.id.LinearLayout_page_tf_video_capture);
        View LinearLayout_date_picker = findViewById(R.id.LinearLayout_page_tf_video_time_picker_date);
        View LinearLayout_time = findViewById(R.id.LinearLayout_page_tf_video_time);
        View LinearLayout_switch= findViewById(R.id.LinearLayout_page_tf_video_switch);

        setSubViewOnClickListener(LinearLayout_back);
        setSubViewOnClickListener(camera_content);
        setSubViewOnClickListener(LinearLayout_capture);
        setSubViewOnClickListener(LinearLayout_date_picker);
        setSubViewOnClickListener(LinearLayout_time);
        setSubViewOnClickListener(LinearLayout_switch);
        setSubViewOnClickListener(btn_time_picker_time0);
        setSubViewOnClickListener(btn_time_picker_time2);
        setSubViewOnClickListener(btn_time_picker_time4);
        setSubViewOnClickListener(btn_time_picker_time6);
        setSubViewOnClickListener(btn_time_picker_time8);
        setSubViewOnClickListener(btn_time_picker_time10);
        setSubViewOnClickListener(btn_time_picker_time12);
        setSubViewOnClickListener(btn_time_picker_time14);
        setSubViewOnClickListener(btn_time_picker_time16);
        setSubViewOnClickListener(btn_time_picker_time18);
        setSubViewOnClickListener(btn_time_picker_time20);
        setSubViewOnClickListener(btn_time_picker_time22);
    }

    /**
     * Dispatches a click by view id to its handler; ids not listed are ignored once the base class
     * has handled them.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if(id==R.id.LinearLayout_page_tf_video_back){
            onClickBack();
        }else if(id==R.id.LinearLayout_page_tf_video_camera_content){
            onClickImage();
        }else if(id==R.id.LinearLayout_page_tf_video_capture){
            onClickCapture();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_date){
            onClickDatePick();
        }else if(id==R.id.LinearLayout_page_tf_video_time){
            onClickTimePick();
        }else if(id==R.id.LinearLayout_page_tf_video_switch){
            onClickVideoSwitch();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time0){
            onClickTimePicker0();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time2){
            onClickTimePicker2();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time4){
            onClickTimePicker4();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time6){
            onClickTimePicker6();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time8){
            onClickTimePicker8();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time10){
            onClickTimePicker10();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time12){
            onClickTimePicker12();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time14){
            onClickTimePicker14();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time16){
            onClickTimePicker16();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time18){
            onClickTimePicker18();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time20){
            onClickTimePicker20();
        }else if(id==R.id.LinearLayout_page_tf_video_time_picker_time22){
            onClickTimePicker22();
        }
    }

    /**
     * Resets per-camera state for the current slave_handle: title, panels, date formats, seek-bar
     * listener, day bounds for now and the switch list. It runs on create and after each camera
     * switch. So it sets play_time to 0, clears vtap_info and disables the seek bar until a new
     * list is drawn. It also puts the loading text back on screen and fetches fresh video info in
     * the PlugTimer zone.
     */
    final void initViews(){
        play_time = 0;
        Obj slave = null;
        if(isPhoneUser){
            slave = CLib.ObjLookupByHandle(slave_handle);
        }else {
            slave = UserManager.sharedUserManager().findObjectByHandle(slave_handle);
        }

        DevInfo slave_dev = null;
        // Only an object of type 1 is cast to Slave and supplies device info for the title.
        if(slave!=null && slave.type==1) {
            slave_dev = ((Slave) slave).dev_info;
        }

        // The title falls back from the device type's list title, to the object's name, to the
        // name WuDev finds for the handle.
        if(slave_dev != null){
            WuDev dev_type = ShareData.getDevTypeCallback().getDevTypeClass(slave_dev);
            text_title.setText(dev_type.getDevListItemTitle(VideoTFActivity.this, slave_dev));
        }else{
            if(slave != null){
                text_title.setText(slave.name);
            }else{
                text_title.setText(WuDev.getWuDevName(slave_handle, isPhoneUser));
            }
        }

        HiddenControlPanel();

        // sdf is set here, before initTime further down, because getUTCTime parses with it.
        sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.getDefault());
        sdf_hms = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        seekbar_progress.setEnabled(false);
        InitCameraHandles();

        seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Converts the release point to seconds as start + progress × (SEEK_BAR_TIME_AXIS /
            // max). With a max of 720 each step is 10 seconds, so progress 360 seeks to start +
            // 3600, one hour in. setSeekProgress always uses 10 seconds per step, so the two map
            // alike when the max is 720. Clearing SeekTrackingTouch lets showVideo move the bar
            // again.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                text_laoding.setVisibility(View.GONE);
                int progress = seekbar_progress.getProgress();
                int seoffset=SEEK_BAR_TIME_AXIS/seekbar_progress.getMax();
                int seek_playtime = seek_bar_time_start + progress * seoffset;
                CLib.ClVtapStart(slave_handle, seek_playtime, 2);
                SeekTrackingTouch = false;
                Log.Video.e("onStopTrackingTouch");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                SeekTrackingTouch = true;
                Log.Video.e("onStartTrackingTouch");
            }

            // Shows the time under the thumb in the loading text, using the same mapping. This
            // also fires for progress set by code, so the text follows playback, and showVideo
            // hides it again on the next frame.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                int thistime=seek_bar_time_start+(progress)*(SEEK_BAR_TIME_AXIS/seekbar_progress.getMax());
                text_laoding.setText(""+sdf_hms.format(new Date((long) thistime * 1000)));
                text_laoding.setVisibility(View.VISIBLE);
                Log.Video.e("onProgressChanged, progress = " + progress);
            }
        });

        // Day bounds start at today; a picked date, or a recording outside the day passed to
        // getNearestTime, moves them.
        initTime((int)(System.currentTimeMillis() / 1000));
        this.initTimePicker();
        SeekTrackingTouch = false;

        vtap_info = null;
        // Puts back the plain drawable in place of the recordings bitmap drawn for a previous
        // camera.
        seekbar_progress.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_selector));
        text_laoding.setText(getString(R.string.info_video_loading));
        text_laoding.setVisibility(View.VISIBLE);
        video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
    }

    /**
     * Shows the controls and info panels. The time picker panel is left as it was, since
     * onClickTimePick toggles it separately.
     */
    private void ShowControlPanel(){
        layout_controls_panel.setVisibility(View.VISIBLE);
        layout_info_panel.setVisibility(View.VISIBLE);
        layout_video_info.setVisibility(View.VISIBLE);
        isShowControls = true;
    }

    /**
     * Hides all four panels, including the time picker.
     */
    private void HiddenControlPanel(){
        layout_time_picker_panel.setVisibility(View.INVISIBLE);
        layout_controls_panel.setVisibility(View.INVISIBLE);
        layout_info_panel.setVisibility(View.INVISIBLE);
        layout_video_info.setVisibility(View.INVISIBLE);
        isShowControls = false;
    }

    public void onClickBack(){
        finish();
    }

    /**
     * Builds today's local date as the year followed by a two-digit month and day; month 3, day 7
     * gives the year then 0307. It names the capture folder.
     */
    private String getCalendar(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String month_str = "";
        if (month < 10) {
            month_str = "0" + month;
        } else {
            month_str = Integer.toString(month);
        }
        String day_str;
        if (day < 10) {
            day_str = "0" + day;
        } else {
            day_str = Integer.toString(day);
        }
        return year + month_str + day_str;
    }

    /**
     * Tapping the video toggles the panels according to isShowControls.
     */
    public void onClickImage(){
        if(isShowControls){
            HiddenControlPanel();
        }else{
            ShowControlPanel();
        }
    }
    /**
     * Saves the last received frame's JPEG bytes unchanged to ihome/<date>/cap<millis>.jpg on the
     * SD card, but only while video_info reports an established stream. On an IOException it
     * returns without the success toast. Without an SD card nothing is shown.
     */
    public void onClickCapture(){
        if (video_info != null && video_info.has_establish) {
            FileUtils file_u = new FileUtils(this);
            if (file_u.hasSD()) {
                String picname = "cap" + System.currentTimeMillis()
                        + ".jpg";
                String makedirname = "ihome/" + getCalendar();
                file_u.createSDDir(makedirname);
                String filename = makedirname + "/" + picname;
                try {
                    file_u.createSDFile(filename);
                    file_u.WriteSDFile(filename, jpgdata);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                AlertToast.showAlert(this, getString(R.string.video_cut_image_ok));
            }
        } else {
            AlertToast.showAlert(this, getString(R.string.video_no_image));
        }

    }
    public void onClickDatePick(){
        SelectDate();
    }
    /**
     * The hour panel can be toggled only when there is no video info or record_status is not 1.
     * Status 1 is the state in which camera switching shows the no_tf_card text.
     */
    public void onClickTimePick(){
        if(video_info==null || video_info.record_status!=1){
            if(layout_time_picker_panel.getVisibility() != View.VISIBLE){
                layout_time_picker_panel.setVisibility(View.VISIBLE);
            }else{
                layout_time_picker_panel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when the library knows no device for the handle, or the device's login type
     * isn't LT_UNBIND. Only cameras that pass stay in the switch list.
     */
    private boolean checkLoginType(int handle) {
        DevInfo dev = CLib.DevLookup(handle);
        return dev == null || dev.login_type != DevInfo.LT_UNBIND;
    }

    /**
     * Rebuilds the switch list. Phone users scan the devices of the user found for slave_handle,
     * and others scan every user's master device. If that user or its device array is missing, it
     * returns with the list empty.
     */
    private void InitCameraHandles() {
        CameraHandles.clear();
        if (isPhoneUser) {
            UserInfo user = CLib.UserLookup(slave_handle);
            if (user == null || user.dev == null)
                return;
            for (int i = 0; i < user.dev.length; i++) {
                addCamerHandlesByDev(user.dev[i]);
            }
        } else {
            addCameraHandlesByAllUsers();
        }
    }

    private void addCameraHandlesByAllUsers() {
        ArrayList<UserInfo> allUserInfo = UserManager.sharedUserManager().getAllUserInfo();
        if (allUserInfo == null) {
            return;
        }
        for (UserInfo userInfo : allUserInfo) {
            if (userInfo != null) {
                addCamerHandlesByDev(userInfo.getMasterDeviceInfo());
            }
        }
    }

    /**
     * Slaves sit in dev.objs from idx_slave for num_slave entries, each cast to Slave. A slave is
     * listed if it has video, status 2 and video recording, and passes checkLoginType. The current
     * camera is left out, so the list holds only others.
     */
    private void addCamerHandlesByDev(DevInfo dev) {
        if (dev == null) {
            return;
        }
        for(int k = 0; k < dev.num_slave; k++){
            Slave slave = (Slave) dev.objs[dev.idx_slave + k];
            if (slave.has_video()
                    && slave.status == 2
                    && slave.has_video_record && checkLoginType(slave.handle)) {
                if  (slave_handle != slave.handle) {
                    CameraHandles.add(slave);
                }
            }
        }
    }

    /**
     * With no other cameras it only shows a toast, with one it switches at once, and with several
     * it asks in a dialog. A switch stops the stream and audio, clears the image, takes the new
     * handle and reruns initViews. It then queries the new camera's list, unless record_status is
     * 1, where the no_tf_card text is shown instead. initViews rebuilds CameraHandles, so the old
     * camera can appear in the list and the new one drops out.
     */
    public void onClickVideoSwitch(){
        if(CameraHandles != null){
            if(CameraHandles.size() == 0) {
                AlertToast.showAlertCenter(this, getString(R.string.video_switch_no_camera));
            } else if(CameraHandles.size() == 1) {
                CLib.ClVtapStop(slave_handle);
                if(audio_player != null) {
                    audio_player.stopPlaying();
                    audio_player = null;
                }
                cameraView.setImageBitmap(null);
                slave_handle = CameraHandles.get(0).handle;
                initViews();
                if(video_info!=null && video_info.record_status==1){
                    text_laoding.setText(getString(R.string.no_tf_card));
                    text_laoding.setVisibility(View.VISIBLE);
                }else{
                    CLib.ClQueryVtapList(slave_handle,0);
                }
            } else if(CameraHandles.size() > 1) {
                String select_camera[] = new String[CameraHandles.size()];
                for (int i = 0; i < select_camera.length; i++) {
                    select_camera[i] = CameraHandles.get(i).name;
                }
                new CustomDialog(this)
                        .setTitle(getString(R.string.choose_video_switch))
                        .setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
                        .setItems(select_camera, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                                CLib.ClVtapStop(slave_handle);
                                if(audio_player != null) {
                                    audio_player.stopPlaying();
                                    audio_player = null;
                                }
                                cameraView.setImageBitmap(null);
                                // which indexes CameraHandles directly because the dialog's names
                                // were built from it in the same order.
                                slave_handle = CameraHandles.get(which).handle;
                                initViews();
                                if(video_info!=null && video_info.record_status==1){
                                    text_laoding.setText(getString(R.string.no_tf_card));
                                    text_laoding.setVisibility(View.VISIBLE);
                                }else{
                                    CLib.ClQueryVtapList(slave_handle,0);
                                }
                            }
                        })
                        .show();

            }
        }
    }

    /**
     * Opens the date picker on today's date; dateListener handles the choice.
     */
    public void SelectDate(){
        new DatePickerDialog(this, dateListener, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * On a picked date it stops playback, drops the old list and greys out the bar. It then moves
     * the day bounds to that day's midnight and asks for recordings from it, and the list arrives
     * as event 254. DatePicker months start at 0, hence monthOfYear+1.
     */
    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            CLib.ClVtapStop(slave_handle);
            vtap_info = null;
            seekbar_progress.setEnabled(false);
            // vtap_info is null here, so this only disables every hour button; the date text it
            // writes from the old TimeZero is overwritten just below.
            initTimePicker();
            select_time = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
            int begin_time = getUTCTime(select_time + " 00:00:00");
            text_time_picker_date.setText(select_time);
            text_laoding.setText(getString(R.string.info_video_loading));
            text_laoding.setVisibility(View.VISIBLE);
            initTime( begin_time);
            CLib.ClQueryVtapList(slave_handle, begin_time);
        }
    };

    /**
     * Sets TimeZero and TimeTwentyFour to the local day holding time, by formatting it to a date
     * and parsing that day's 00:00:00 and 24:00:00.
     */
    final void initTime(int time){
        TimeZero = getTimeZero(time);
        TimeTwentyFour = getTimeTwentyFour(time);
    }

    private int getTimeZero(int time){
        String timestamp = new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).format(new Date((long) time * 1000));
        return getUTCTime(timestamp + " 00:00:00");
    }

    /**
     * SimpleDateFormat is lenient by default, so hour 24 parses as 00:00 of the next day. The
     * result is one day after getTimeZero's, 86400 seconds on a day without a clock change.
     */
    private int getTimeTwentyFour(int time){
        String timestamp = new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).format(new Date((long) time * 1000));
        return getUTCTime(timestamp + " 24:00:00");
    }

    /**
     * Returns the start of the two-hour window, an even hour from TimeZero, that holds start_time
     * + duration. If start_time lies outside the current day, it first moves the day bounds to
     * that day. An end past midnight is pulled back to 23:59:59. With TimeZero at midnight, a
     * start of 05:30 lasting 30 minutes ends at 06:00, which is 6 hours and even, so 06:00. An end
     * of 07:10 gives 7, which is odd, so also 06:00.
     */
    private int getNearestTime(int start_time, int duration){
        int end_time = start_time + duration;
        if(start_time > TimeTwentyFour || start_time < TimeZero){
            initTime(start_time);
        }
        if(end_time > TimeTwentyFour){
            end_time = TimeTwentyFour - 1;
        }
        int temp_m = (end_time - TimeZero)/3600;
        if((temp_m%2) == 0)
        {
            return temp_m*3600 + TimeZero;
        } else {
            return (temp_m-1)*3600 + TimeZero;
        }
    }

    /**
     * Parses a local date-time with sdf and returns whole seconds since the epoch; a string that
     * doesn't parse gives 0.
     */
    final int getUTCTime(String time){
        int utcTime = 0;
        try {
            utcTime = (int) (sdf.parse(time).getTime() / 1000);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return utcTime;
    }

    /**
     * Returns the hour of the selected day, 0 to 23, that time falls in, counted from TimeZero.
     * Times before TimeZero give 0 and times after the day give 23.
     */
    private int getWhatTimeByTimeStamp(int time){
        for(int i = 23; i>=0; i--){
            if(time>= TimeZero + i*3600){
                return i;
            }
        }
        return 0;
    }

    /**
     * Enables the hour button for an even hour from 0 to 22; any other value is ignored.
     */
    private void setTimePickerEnable(int time){
        switch(time){
            case 0:
                btn_time_picker_time0.setEnabled(true);
                break;
            case 2:
                btn_time_picker_time2.setEnabled(true);
                break;
            case 4:
                btn_time_picker_time4.setEnabled(true);
                break;
            case 6:
                btn_time_picker_time6.setEnabled(true);
                break;
            case 8:
                btn_time_picker_time8.setEnabled(true);
                break;
            case 10:
                btn_time_picker_time10.setEnabled(true);
                break;
            case 12:
                btn_time_picker_time12.setEnabled(true);
                break;
            case 14:
                btn_time_picker_time14.setEnabled(true);
                break;
            case 16:
                btn_time_picker_time16.setEnabled(true);
                break;
            case 18:
                btn_time_picker_time18.setEnabled(true);
                break;
            case 20:
                btn_time_picker_time20.setEnabled(true);
                break;
            case 22:
                btn_time_picker_time22.setEnabled(true);
                break;
        }
    }

    /**
     * Writes TimeZero's date into the date label and disables all twelve hour buttons. It then
     * re-enables those that vtap_info covers. A recording from 05:10 lasting two hours spans hours
     * 5 to 7, which enables the 4 and 6 buttons.
     */
    final void initTimePicker(){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
        text_time_picker_date.setText(sdf1.format(new Date((long) TimeZero * 1000)));
        btn_time_picker_time0.setEnabled(false);
        btn_time_picker_time2.setEnabled(false);
        btn_time_picker_time4.setEnabled(false);
        btn_time_picker_time6.setEnabled(false);
        btn_time_picker_time8.setEnabled(false);
        btn_time_picker_time10.setEnabled(false);
        btn_time_picker_time12.setEnabled(false);
        btn_time_picker_time14.setEnabled(false);
        btn_time_picker_time16.setEnabled(false);
        btn_time_picker_time18.setEnabled(false);
        btn_time_picker_time20.setEnabled(false);
        btn_time_picker_time22.setEnabled(false);
        // Enables every hour button covered by each recording. Only even indices have a button, so
        // an odd index is mapped down to the even button of its two-hour window.
        if(vtap_info!= null) {
            for (VtapInfo info : vtap_info) {
                if (info == null) continue;
                int firsttime = getWhatTimeByTimeStamp(info.begin_time);
                int lasttime = getWhatTimeByTimeStamp(info.begin_time + info.duration);
                for(int i = firsttime; i<=lasttime ;i++){
                    setTimePickerEnable(i - i % 2);
                }
            }
        }
    }

    /**
     * Sets a two-hour window from start_time and redraws the bar from vtap_info. A recording that
     * starts before the window but still runs at its start is clipped. One starting 600 s early
     * with a 1800 s duration is drawn from the window start with 1200 s. Recordings that end
     * before the window are dropped, and the thumb is then put back at the start.
     */
    private void initSeekBar(int start_time){
        seek_bar_time_start = start_time;
        seek_bar_time_end = seek_bar_time_start + SEEK_BAR_TIME_AXIS - 1;
        List<VtapInfo> vtap_list = new ArrayList<VtapInfo>();
        if(vtap_info!= null && vtap_info.length >0) {
            vtap_list.clear();
            for(int i = 0; i < vtap_info.length; i++){
                VtapInfo info = vtap_info[i];
                if (info == null) continue;
                if(info.begin_time >= seek_bar_time_start){
                    VtapInfo new_info = new VtapInfo();
                    new_info.begin_time = info.begin_time;
                    new_info.duration = info.duration;
                    vtap_list.add(new_info);
                } else if(info.begin_time+info.duration >= seek_bar_time_start){
                    VtapInfo new_info = new VtapInfo();
                    new_info.begin_time = seek_bar_time_start;
                    new_info.duration = info.duration - (seek_bar_time_start - info.begin_time);
                    vtap_list.add(new_info);
                }
            }
        }
        drawSeekProgressBg(vtap_list);
        setSeekProgress(0);
    }

    /**
     * Moves the thumb to time at 10 seconds per step. A time past the window end first shifts the
     * window to the two-hour block holding it. With a window of 06:00 to 07:59:59, time 08:00:05
     * moves the window to 08:00 and sets progress 5/10 = 0. A negative result is clamped to 0 by
     * SeekBar.
     */
    private void setSeekProgress(int time){
        if(time>seek_bar_time_end){
            initSeekBar(getNearestTime(time, 0));
        }
        seekbar_progress.setProgress((time-seek_bar_time_start)/10);
    }

    /**
     * Paints a grey band 2 dp above and below the bar's middle across its full width, then a teal
     * span per recording. It then enables the bar and installs the bitmap as its progress
     * drawable. The bar must already be laid out, since Bitmap.createBitmap throws for a zero
     * width or height.
     */
    private void drawSeekProgressBg(List<VtapInfo> vtap_list) {
        int height = seekbar_progress.getHeight();
        int width = seekbar_progress.getWidth();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int offset = MyUtils.dip2px(this, 2);
        // 画进度条
        Paint first_paint = new Paint();
        first_paint.setColor(Color.rgb(0xc9, 0xc9, 0xc9));
        int x_offset_left = 0;
        int y_offset_outside = (height/2) - offset;
        int y_offset_inside = (height/2) + offset;
        int x_offset_right = width;
        canvas.drawRect(x_offset_left, y_offset_outside, x_offset_right, y_offset_inside, first_paint);
        if(vtap_list!=null) {
            Paint second_paint = new Paint();
            second_paint.setColor(Color.rgb(0x51, 0xc4, 0xd4));
            float scale = ((float)width)/seekbar_progress.getMax();
            for (int i = 0; i < vtap_list.size(); i++) {
                VtapInfo info = vtap_list.get(i);
                // Entries clipped by initSeekBar start exactly at the window start, so they pass
                // this check.
                if (info == null || info.begin_time < seek_bar_time_start) continue;
                int time = info.begin_time;
                // Pixel x is the seconds from the window start ÷ (SEEK_BAR_TIME_AXIS / max,
                // integer division) × (width / max). With width 720 and max 720, one hour in lands
                // at 3600 ÷ 10 × 1 = 360.
                float x = (float) (time - seek_bar_time_start) / (SEEK_BAR_TIME_AXIS / seekbar_progress.getMax()) * scale;
                float w = (float) info.duration / (SEEK_BAR_TIME_AXIS / seekbar_progress.getMax()) * scale + x;
                canvas.drawRect(x, y_offset_outside, w, y_offset_inside, second_paint);
            }
            seekbar_progress.setEnabled(true);
            Drawable drawable =new BitmapDrawable(bitmap);
            seekbar_progress.setProgressDrawable(drawable);
        }
    }

    /**
     * Each hour button opens the two-hour window at TimeZero plus that hour, starts playback from
     * its start and updates the time labels.
     */
    public void onClickTimePicker0(){
        initSeekBar(TimeZero + 0*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker2(){
        initSeekBar(TimeZero + 2*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker4(){
        initSeekBar(TimeZero + 4*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker6(){
        initSeekBar(TimeZero + 6*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker8(){
        initSeekBar(TimeZero + 8*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker10(){
        initSeekBar(TimeZero + 10*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker12(){
        initSeekBar(TimeZero + 12*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker14(){
        initSeekBar(TimeZero + 14*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker16(){
        initSeekBar(TimeZero + 16*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker18(){
        initSeekBar(TimeZero + 18*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    public void onClickTimePicker20(){
        initSeekBar(TimeZero + 20*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }
    @SuppressLint("DefaultLocale")
    public void onClickTimePicker22(){
        initSeekBar(TimeZero + 22*3600);
        CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
        setVtapTimeLabels(seek_bar_time_start);
    }

    /**
     * Pulls the current frame from the library and stores its bytes and time. If a list is known,
     * a frame before the first entry's start or after the last entry's end is dropped, though
     * play_time has already been updated. Otherwise the bar moves, the labels show the frame time
     * and the JPEG is decoded into the ImageView.
     */
    @SuppressLint("DefaultLocale")
    private void showVideo(){
        VtapPicture pic = CLib.ClVtapGetPicture(slave_handle);
        if(pic != null){
            jpgdata = pic.pic;
            if(jpgdata != null){
                play_time = pic.pic_time;
                if(vtap_info!= null && vtap_info.length >0) {
                    VtapInfo info = vtap_info[vtap_info.length - 1];
                    if (info == null || play_time < vtap_info[0].begin_time) return;
                    if (play_time > info.begin_time + info.duration) return;
                }
                // Frames at or after TimeTwentyFour skip setSeekProgress, so the window isn't
                // moved into the next day from here, and the bar stays still while the user drags.
                if (play_time < TimeTwentyFour && !SeekTrackingTouch) {
                    setSeekProgress(play_time);
                    if(text_laoding.getVisibility()==View.VISIBLE){
                        text_laoding.setVisibility(View.GONE);
                    }
                }
                setVtapTimeLabels(play_time);
                text_video_time.setText(sdf.format(new Date((long) play_time * 1000)));
                // The bitmap shown last is recycled once the next one is decoded and displayed, so
                // only one decoded frame is kept. bitmap_backup and bitmap point at the same object
                // once a decode succeeds.
                bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
                if(bitmap != null){
                    cameraView.setImageBitmap(bitmap);
                    if(bitmap_backup!=null && !bitmap_backup.isRecycled()){
                        bitmap_backup.recycle();
                    }
                    bitmap_backup=bitmap;
                }
            }
        }
    }

    /**
     * Shows the frame for this picture event and, on the first one only, starts a loop. The
     * runnable re-posts itself every second and sends a message that TimerHandler routes to
     * showStat. It keeps running until onDestroy removes it, across stops and camera switches.
     */
    private void ve_get_picture(){
        showVideo();
        if(runnable==null) {
            runnable = new Runnable() {
                public void run() {
                    TimerHandler.postDelayed(runnable, 1000);
                    Message msg = TimerHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("event", 0);
                    b.putInt("obj_handle", 0);
                    b.putInt("callback_handle", 0);
                    msg.setData(b);
                    TimerHandler.sendMessage(msg);
                }
            };
            TimerHandler.postDelayed(runnable, 1000);
        }
    }
    /**
     * Creates and starts the player on the first sound event after playback starts or audio was
     * stopped; later events leave it running.
     */
    private void ve_get_sound(){
        if(audio_player == null){
            audio_player = AudioPlayer.getInstance();
            audio_player.startPlaying(slave_handle);
        }
    }

    /**
     * Formats with one truncated decimal: 1536000 gives 1.5 Mbps, 1999 gives 1.9 Kbps, and
     * anything below 1000 prints as whole bps.
     */
    private String formatBitrate(int bps) {
        if (bps >= 1000000)
            return String.format("%d.%d Mbps", bps / 1000000, (bps % 1000000) / 100000);
        if (bps >= 1000)
            return String.format("%d.%d Kbps", bps / 1000, (bps % 1000) / 100);
        return String.format("%d bps", bps);
    }

    /**
     * Handles the timer's own messages, event 0 with object handle 0, by refreshing the stats;
     * other messages get no handling here.
     */
    Handler TimerHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            int event = b.getInt("event");
            int obj_handle = b.getInt("obj_handle");
            if (event == 0 && obj_handle == 0) {
                showStat();
            }
            return false;
        }
    });

    /**
     * Reads the stream stats and, when there are any, refreshes video_info and the speed, fps,
     * viewer-count and resolution labels. The viewer count shows at least 1. The TCP colour is
     * applied only when is_tcp is set.
     */
    final void showStat() {
        VideoStat stat = CLib.ClVideoGetStat(slave_handle);
        if (stat == null)
            return;
        video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
        text_video_speed.setText(formatBitrate(stat.bitrate));
        text_video_fps.setText(stat.fps + " FPS");
        text_video_people.setText(""+(stat.client_count > 0 ? stat.client_count : 1));
        text_video_quality.setText(String.format("%dx%d",
                stat.width, stat.height));
        if (stat.is_tcp) {
            colorUtils.SetTextColor(text_video_speed, R.color.video_quality_tcp);
            colorUtils.SetTextColor(text_video_fps, R.color.video_quality_tcp);
            colorUtils.SetTextColor(text_video_people, R.color.video_quality_tcp);
            colorUtils.SetTextColor(text_video_quality, R.color.video_quality_tcp);
        }
    }
    /**
     * Rounds play_time down to an even UTC hour since the epoch, so 13:25 UTC becomes 12:00 UTC.
     * It prints that instant in local time as the start label, and two hours later, wrapping past
     * 24, as the end label; 22:00 gives 00:00. The end label reuses the start's minutes, which are
     * non-zero in zones offset by a part hour.
     */
    private void setVtapTimeLabels(int play_time) {
        // 图表按照每次2小时的时间刻度展示
        int offset = 60 * 60;

        int index = play_time / 60 / 60 / 2 * 2;
        int startTime = index * offset;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(startTime * 1000L));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String startLable = (String.format("%02d:%02d", hour, minute));
        startLabel.setText(startLable);

        hour = (hour + 2) % 24;
        String endLabel1 = String.format("%02d:%02d", hour, minute);
        endLabel.setText(endLabel1);
    }

    /**
     * Library events for the current camera arrive here after the base class has seen them.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle,
                                   int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case 202: // picture
                ve_get_picture();
                break;
            case 203: // sound
                ve_get_sound();
                break;
            case 254: // record list ready
                System.out.println("VE_VTAP_GET_LIST_OK");
                // The list is read from the library once it signals ready. The last entry's end
                // picks the first window, and playback starts at that window's start. The hour
                // buttons are then refreshed from the new list. A missing or empty list shows the
                // no-record text instead.
                vtap_info =CLib.ClGetVtapListData(slave_handle);
                if(vtap_info!= null && vtap_info.length >0) {
                    initSeekBar(getNearestTime(vtap_info[vtap_info.length-1].begin_time,
                            vtap_info[vtap_info.length-1].duration));
                    CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
                    setVtapTimeLabels(seek_bar_time_start);
                    initTimePicker();
                    for(VtapInfo info : vtap_info) {
                        System.out.println(
                                info.begin_time + ", "
                                        + sdf.format(new Date((long) info.begin_time * 1000)));
                    }
                }else{
                    text_laoding.setText(getString(R.string.vedio_no_record));
                    text_laoding.setVisibility(View.VISIBLE);
                }
                break;
            case 255: // record list failed
                text_laoding.setText(getString(R.string.get_record_failed));
                text_laoding.setVisibility(View.VISIBLE);
                break;
            case 257: // continue one minute later
                // Skips 60 seconds past the last frame time and restarts playback there.
                play_time += 60;
                CLib.ClVtapStart(slave_handle,play_time,2);
                break;
        }
    }
}
