/*
 * Signs a remembered account back in, either through LinkageManager when
 * ConfigUtils.is_support_linkage is set or through the CLib user API otherwise, and then opens the
 * screen that fits the account or its first device. onCreate fills the account and password fields
 * from stored linkage settings or from intent extras, and in the CLib branch first logs out any
 * session already open for that account. onClickLogin starts the login, shows a full-screen
 * loading popup and arms a 65-second timeout message on TimeOutHandler. Results arrive later
 * through CallbackHandler, which only reacts to events whose handle equals login_user_handle,
 * cancelling the timeout for each event it handles. A successful login either opens a page through
 * gotoPage or gotoPageByType, which hand a target class name to BridgeActivity, or first offers an
 * app update through UpdateService.
 */
package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountActivity extends BaseActivity
{
    //login timeout;
    private static final int LOGIN_TIMEOUT_DELAY = 65000;//milisecond

    private ImageView img_logo;
    private TextView text_account;
    private EditText edt_password;
    private Button btn_login;

    /**
     * CLib handle of the login in progress; CallbackHandler ignores every event whose obj_handle
     * differs from it, which ties callbacks to the current attempt.
     */
    int login_user_handle;
    /**
     * Filled from the "handle" extra (default 0); onCreate uses it for the first user lookup, and
     * the quick-config menu entry passes it on as "dev_handle".
     */
    int handle;
    private String username;

    /**
     * Reset to false by onClickLogin before each CLib login and set on the first pass through the
     * success branch of CallbackHandler, so that branch does its work at most once per attempt.
     */
    private boolean isRecvLoginEvent;

    /**
     * Full-screen loading overlay built in initTitle; it is shown while a login is pending and
     * dismissed on any result, on timeout and in onDestroy.
     */
    private PopupWindow mPopLogin;

    private boolean is_support_save_pwd = false;

    /**
     * Receives the delayed message that onClickLogin sends; any message that reaches this callback
     * means no result came in time, so it ends the session and reports a login error.
     */
    private Handler TimeOutHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // Linkage sessions are ended by account name, with spaces removed as in onClickLogin;
            // CLib sessions are ended by the handle saved in login_user_handle.
            if(ConfigUtils.is_support_linkage){
                String username = text_account.getText().toString().replaceAll(" ", "");//去掉空格
                LinkageManager.getInstance().userLogout(username);
            }else{
                CLib.ClUserLogout(login_user_handle);
            }
            dismissLoginPop();
            AlertToast.showAlert(SwitchAccountActivity.this, getString(R.string.sys_login_err));
            // Returning false passes the message on to Handler.handleMessage as well, which does
            // nothing in a plain Handler.
            return false;
        }
    });



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_switch_account);
        AppStyleManager.setEditTextStyle(this, edt_password);
        AppStyleManager.setBtnClickSelectorStyle(this, btn_login);
        initTitle();

        Resources res = getResources();
        // The corner-shape drawable is tinted with the app style colour and then used as the logo
        // background.
        GradientDrawable gdDrawable = (GradientDrawable) res.getDrawable(R.drawable.shape_ic_corner_space);
        gdDrawable.setColor(AppStyleManager.getStyleRGBColor(this));
        
        int padding = res.getDimensionPixelSize(R.dimen.padding_main);
        int control_large = res.getDimensionPixelSize(R.dimen.control_large);//logo水平居中
        // The logo becomes a control_large by control_large square, centred horizontally in its
        // RelativeLayout, with padding_main on every side.
        RelativeLayout.LayoutParams logo_params = (RelativeLayout.LayoutParams)img_logo.getLayoutParams();
        logo_params.width = control_large;
        logo_params.height = control_large;
        logo_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        
        img_logo.setImageResource(R.drawable.ic_iwuhome_logo);
        img_logo.setBackgroundDrawable(gdDrawable);
        img_logo.setLayoutParams(logo_params);
        img_logo.setPadding(padding, padding, padding, padding);
        if(ConfigUtils.is_support_linkage){
            // Linkage mode takes the account from the stored linkage user; a stored password is
            // filled in only when it is non-empty and password saving is supported.
            username = ConfigUtils.getLinakgeUser();
            String pwd = ConfigUtils.getLinkageUserPwd(username);
            if(!TextUtils.isEmpty(username)){
                text_account.setText(username);
            }
            if(!TextUtils.isEmpty(pwd) && is_support_save_pwd){
                edt_password.setText(pwd);
            }
        }else{
            // CLib mode reads optional "handle", "username" and "password" extras; null or empty
            // strings leave the fields untouched.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null)
            {
                bundle = new Bundle();
            }
            else
            {
                handle = bundle.getInt("handle", 0);
                username = bundle.getString("username");
                String password = bundle.getString("password");
                if (username != null && username.length() > 0)
                    text_account.setText(username);
                if (password != null && password.length() > 0)
                    edt_password.setText(password);
            }

            // The user is looked up by handle first and by username only when that fails. A found
            // user's own username wins over the extra: for example, if handle 0 finds nothing but
            // the name "abc" matches, the field shows user.username.
            UserInfo user = CLib.UserLookup(handle);
            if (user == null && username != null)
            {
                user = CLib.UserLookupbyUsername(username);
            }
            if (user != null)
            {
                text_account.setText(user.username);
            }
            else if (username != null)
                text_account.setText(username);
            // Ends any existing session for the found user so the login on this screen starts from
            // a logged-out state; nothing happens when no user was found.
            Logout(user);
        }
        setButtonEnableListener();
    }
    
    //自动填充密码
    private void fillPasswd(String username){
        if(is_support_save_pwd && username != null){
            String pwd = ConfigUtils.getLinkageUserPwd(username);
            edt_password.setText(pwd);
        }
    }
    
    // 在密码输入不为空的情况下提亮登陆按钮
    private void setButtonEnableListener(){
        // The button starts disabled and stays disabled while the password field is empty. Text
        // set earlier in onCreate enables it, since the watcher reports the field when attached.
        btn_login.setEnabled(false);
        // Each change in whether the password field is empty toggles the login button, so it is
        // enabled only while a password is present.
        TextInputWatcher.TextListener listener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                btn_login.setEnabled(!isEmpty);
            }
        };
        edt_password.addTextChangedListener(new TextInputWatcher(edt_password).setTextInputListener(listener));
    }

    @Override
    protected void onDestroy()
    {
        // The popup is dismissed before super.onDestroy so it is not left showing over a window
        // that is being torn down.
        dismissLoginPop();
        super.onDestroy();
    }

    @Override
    protected void initSubView()
    {
        // Binds the four views used elsewhere and sends clicks on the register, find-password and
        // login buttons through baseViewOnClickListerCallBack.
        super.initSubView();
        img_logo = (ImageView)this.findViewById(R.id.ImageView_page_switch_account_logo);
        text_account = (TextView)this.findViewById(R.id.TextView_page_switch_account_username);
        edt_password = (EditText)this.findViewById(R.id.EditText_page_switch_account_pwd);
        btn_login = (Button)this.findViewById(R.id.Button_page_switch_account_login);
        View btn_resgiter = this.findViewById(R.id.btn_resgiter);
        View btn_findpwd = this.findViewById(R.id.btn_findpwd);
        setSubViewOnClickListener(btn_resgiter);
        setSubViewOnClickListener(btn_findpwd);
        setSubViewOnClickListener(btn_login);
        if(ConfigUtils.is_support_linkage){
            btn_findpwd.setVisibility(View.GONE);//联动不需要找密码
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        // Dispatches on the clicked view's id after the base class has handled the click; ids not
        // listed here are ignored.
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId())
        {
            case R.id.btn_resgiter:
                onClickRegister();
                break;

            case R.id.btn_findpwd:
                onClickFindPwd();
                break;

            case R.id.Button_page_switch_account_login:
                onClickLogin();
                break;
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        // When both fields are already filled, a login starts on its own once the window is
        // attached. If CLib already reports that account as logged in, gotoPage is used with its
        // existing handle and no new login is made.
        if (text_account.getText().toString().length() > 0 && edt_password.getText().toString().length() > 0){//有默认的登录用户名和密码
            UserInfo user = CLib.UserLookupbyUsername(text_account.getText().toString().replaceAll(" ", ""));
            if (user != null && user.is_login){//已经有登录的用户
                gotoPage(user, user.UserHandle);
            } else{
                onClickLogin();
            }
         }
    }

    private void initTitle()
    {
        // The title button opens the phone login screen to switch to another account.
        addTitleButton(getString(R.string.switch_account), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onClickSwitchAccount();//点击切换账号
            }
        });

        List<MoreMenuData> list = new ArrayList<MoreMenuData>();
        
        // The menu holds a single entry offering the other language: Chinese when the current
        // language is "en", English otherwise.
        if(language.equals("en")){
            list.add(new MoreMenuData(R.drawable.more_menu_lang,
                getString(R.string.in_ch_cn)));
        }else{
            list.add(new MoreMenuData(R.drawable.more_menu_lang,
                getString(R.string.in_english)));
        }

        this.setMoreMenu(true, list, new CustomDialogInterface.OnClickListener()
        {

            public void onClick(CustomDialogInterface dialog, int id, CharSequence cur_str)
            {
                // Entries are matched by their label text against string resources, so the labels
                // built above must use the same resources.
                if (cur_str.equals(getString(R.string.quik_configer)))
                {
                    Intent intent = new Intent(SwitchAccountActivity.this,
                            QuikConfigerOne.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("dev_handle", handle);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                else if(cur_str.equals(getString(R.string.in_english))){
                    
                    // Saves the switched language, then restarts from SplashActivity and finishes
                    // this screen.
                    ConfigUtils.setLanguage(ConfigUtils.switchLanguage("en", getBaseContext()));
                    Intent intent = new Intent();
                    intent.setClass(SwitchAccountActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                    
                }else if(cur_str.equals(getString(R.string.in_ch_cn))){
                    
                    ConfigUtils.setLanguage(ConfigUtils.switchLanguage("zh", getBaseContext()));
                    Intent intent = new Intent();
                    intent.setClass(SwitchAccountActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        
        setTitle("");
        this.setBackButtonVisibility(true);
        View popLayout = this.getLayout(R.layout.pop_loading);
        // A width and height of -1 mean MATCH_PARENT, and focusable true lets the overlay take
        // input while it is shown.
        this.mPopLogin = new PopupWindow(popLayout, -1, -1, true);
    }
    
    final void onClickSwitchAccount() {
        startActivity(new Intent(this, PhoneLoginActivity.class));//点击切换账号跳转到手机登录界面
    }

    /**
     * Saves the user record, then opens the phone-user list page or, for other users, the first
     * device's page. A non-phone user with no devices stays on this screen. The "not_first_login"
     * flag is written in every case.
     */
    final void gotoPage(UserInfo user, int user_hadle)
    {
        SQLiteUtils.update_or_insert_user(this, user, true,
                user.getUserType());
        if (user.is_phone_user)
        {
            UIHelper.showWujiaListPage(this, user_hadle, isPhoneUser);
        }
        else
        {
            if (user.dev != null && user.dev.length > 0)
            {
                gotoPageByType(user.dev[0]);
            }
        }
        ihomePref.edit().putBoolean("not_first_login", true)
            .commit();
    }

    private final void showLoginPop()
    {
        // The isShowing check keeps a second call from showing the popup twice; it is anchored at
        // the centre of the decor view.
        if (this.mPopLogin != null && !this.mPopLogin.isShowing())
        {
            this.mPopLogin.showAtLocation(this.getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
        }
    }

    final void dismissLoginPop()
    {
        if (this.mPopLogin != null && this.mPopLogin.isShowing())
        {
            this.mPopLogin.dismiss();
        }
    }

    private void dissmissSoftKeyborad()
    {
        // Hides the keyboard through the login button's window token, so it works whichever field
        // has focus.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btn_login.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onClickRegister()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The "isRegister" flag tells the next screen this is a registration; linkage mode goes to
        // the captcha screen and CLib mode to the number entry screen.
        bundle.putBoolean("isRegister", true);
        if(ConfigUtils.is_support_linkage){
            intent.setClass(this, PhoneInputCaptchaActivity.class);
        }else{
            intent.setClass(this, PhoneInputNumActivity.class);
        }
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    public void onClickFindPwd()
    {
        Intent intent = new Intent(this, PhoneInputNumActivity.class);
        this.startActivity(intent);
    }

    public void onClickLogin()
    {
        dissmissSoftKeyborad();
        // Only the username has its spaces removed; the password is sent exactly as typed. An
        // empty username is reported before the password is checked.
        final String username = text_account.getText().toString().replaceAll(" ", "");
        String password = edt_password.getText().toString();

        if (username.length() <= 0)
            AlertToast.showAlert(this, getString(R.string.info_login_username));
        else if (password.length() <= 0)
            AlertToast.showAlert(this, getString(R.string.info_login_pwd));
        else
        {
            int ret;
            // Linkage mode refuses to log in again as the user LinkageManager already holds, and
            // stores the password first when saving is supported.
            if(ConfigUtils.is_support_linkage){
                
                /*
                 * 联动用户不能重复登陆
                 */
                if(username.equals(LinkageManager.getInstance().getUserName())){
                    AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
                    return;
                }
                if(is_support_save_pwd){
                    ConfigUtils.setLinkageUserPwd(username, password);
                }
                // A non-zero return is reported right away with a toast.
                ret = LinkageManager.getInstance().userLogin(username, password);//开始登陆
                if(ret != 0){
                    AlertToast.showAlert(this, getString(R.string.sys_login_err));
                }
                Log.Activity.d("userLogin ret:" + ret);
            }else{
                // ClUserLogin fills in user. A non-zero return with a non-zero UserHandle is
                // retried through ClUserRelogin on that handle; only a zero handle aborts the
                // attempt.
                UserInfo user = new UserInfo();
                isRecvLoginEvent = false;
                ret = CLib.ClUserLogin(user, username, password, 1);
                if (ret != 0)
                {
                    if (user.UserHandle == 0)
                    {
                        AlertToast.showAlert(this,
                                getString(R.string.sys_login_err));
                        return;
                    }
                    else
                    {
                        CLib.ClUserRelogin(user.UserHandle);
                    }
                }
                // The handle is stored before AddUser so events for this login already match in
                // CallbackHandler.
                login_user_handle = user.UserHandle;
                CLib.AddUser(user);
            }
            // The loading popup and timeout are armed after both branches. CallbackHandler undoes
            // both when a result event arrives, and TimeOutHandler does so when none arrives in
            // time.
            showLoginPop();
            TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
        }
    }

    /**
     * Ends the user's CLib session, drops it from CLib.UserList, and saves the record with an
     * empty password. Does nothing for null.
     */
    private void Logout(UserInfo user)
    {
        if (user != null)
        {
            CLib.ClUserLogout(user.UserHandle);
            // Removes only the first entry whose handle matches; the break stops the index loop
            // right after the removal, so the shifted indices are never read.
            for (int i = 0; i < CLib.UserList.size(); i++)
            {
                if (CLib.UserList.get(i).UserHandle == user.UserHandle)
                {
                    CLib.UserList.remove(i);
                    break;
                }
            }
            user.password = "";
            SQLiteUtils.update_or_insert_user(this, user, true,
                    user.getUserType());
        }
    }

    /**
     * Shows a login error dialog for a CLib error code. Each code listed selects its own message
     * string, and any other code falls back to the generic login error.
     */
    private void showErrorDialog(int code, final int obj_handle)
    {
        String msg = "";
        switch (code)
        {
            case 8:
                msg = getString(R.string.sys_dev_net_err);
                break;

            case 9:
                msg = getString(R.string.sys_dev_server_busy);
                break;

            case 1:
                msg = getString(R.string.sys_dev_err_sn);
                break;

            case 3:
                msg = getString(R.string.sys_dev_err_pwd);
                break;

            case 2:
                msg = getString(R.string.sys_dev_err_nikname);
                break;

            case 4:
                msg = getString(R.string.sys_dev_err_phone);
                break;

            case 5:
                msg = getString(R.string.bind_tip);
                break;

            case 6:
                msg = getString(R.string.bind_full);
                break;

            default:
                msg = getString(R.string.sys_login_err);
                break;
        }

        final CustomSlidDialog dialog = CustomSlidDialog
                .msgDefualtDialog(this);
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.info_login_err));
        dialog.setMsg(msg);
        dialog.setCanceledOnTouchOutside(true);
        // Code 5 gets two buttons. The first opens the bind request screen with the object handle,
        // LT_UNBIND and is_login false. Cancel logs the handle out, because CallbackHandler leaves
        // the session open for this code.
        if (code == 5)
        {
            dialog.setPositiveButton(getString(R.string.bind_apply),
                    new View.OnClickListener()
                    {

                        public void onClick(View v)
                        {
                            Intent intent = new Intent(
                                    SwitchAccountActivity.this,
                                    BindPhoneApplytActivity.class);
                            intent.putExtra("handle", obj_handle);
                            intent.putExtra("login_type",
                                    DevInfo.LT_UNBIND);
                            intent.putExtra("is_login", false);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            dialog.setNegativeButton(getString(R.string.common_cancle),
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            CLib.ClUserLogout(obj_handle);
                            dialog.dismiss();
                        }
                    });
        }
        else
            dialog.setPositiveButton(getString(R.string.common_ok),
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });

        dialog.show();
    }

    /**
     * Set before bindService so UpdateConn can hand the version to the binder once the service
     * connects.
     */
    String newVer;
    /**
     * Assigned in UpdateConn.onServiceConnected; the update button calls start on it, and
     * CallbackHandler checks isCancelled on it before offering a new update.
     */
    UpdateService.DownloadBinder binder;
    /**
     * Builds the update prompt with a "don't remind" checkbox. Both buttons close the dialog and
     * go on to gotoPage, so navigation continues whichever is chosen.
     */
    private void showUpdate(String msg, final int type, final UserInfo user,
            final int obj_handle)
    {

        View layout = getLayout(R.layout.update_dialog);
        TextView title_text = (TextView) layout
                .findViewById(R.id.update_dialog_title);
        final CheckBox mCheckBox = (CheckBox) layout
                .findViewById(R.id.update_dialog_checkBox);

        title_text.setTextSize(18);
        title_text.setText(msg);
        mCheckBox.setVisibility(View.VISIBLE);

        final CustomSlidDialog dialog = CustomSlidDialog
                .msgDefualtDialog(this);
        
        // The height is four times 56dp in pixels; for example, if 56dp converts to 112 px, the
        // dialog is 448 px tall.
        int maxHeight = ScreenUtil.dp2px(this, 56) * 4;//对话框高度为4个56dp
        dialog.setDialogRealHeight(maxHeight);

        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.update));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.setPositiveButton(getString(R.string.update_now),
                new View.OnClickListener()
                {

                    public void onClick(View v)
                    {

                        // A ticked checkbox stores the newest version under "no_remind" before the
                        // download starts.
                        if (mCheckBox.isChecked())
                        {
                            ihomePref.edit()
                                    .putString(	"no_remind",
                                            ""
                                                    + user.NewestVersionInfo.android_newest_version)
                                    .commit();
                        }
                        // Starts the download through the service binder, then closes the dialog
                        // and continues to the account's page.
                        binder.start();

                        dialog.dismiss();
                        AlertToast.showAlert(SwitchAccountActivity.this, getString(R.string.downloading_update));

                        gotoPage(user, obj_handle);
                    }
                });

        dialog.setNegativeButton(getString(R.string.remind_later), new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same "no_remind" handling as the update button, but without starting a download.
                if (mCheckBox.isChecked())
                    ihomePref
                            .edit()
                            .putString(
                                    "no_remind",
                                    ""
                                            + user.NewestVersionInfo.android_newest_version)
                            .commit();
                dialog.dismiss();
                gotoPage(user, obj_handle);
            }
        });
        dialog.show();
    }

    private ServiceConnection UpdateConn = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service)
        {
            // Casts the service's binder to UpdateService.DownloadBinder and passes it newVer,
            // which CallbackHandler set before binding.
            binder = (UpdateService.DownloadBinder) service;
            binder.setVersion(newVer);
        }
    };

    @Override
    public void CallbackHandler(int what, int obj_handle, int arg)
    {
        // The base class sees every event first; this screen then handles only events for the
        // login it started.
        super.CallbackHandler(what, obj_handle, arg);
        if (login_user_handle == obj_handle)
        {
            final UserInfo user = CLib.UserLookup(obj_handle);
            switch (what)
            {
                // Cancels the timeout and popup, then shows an error dialog from user.last_err.
                // The session stays open only for last_err 5, where the dialog's buttons decide;
                // otherwise, or when the user is gone, it is logged out.
                case 11:
                    TimeOutHandler.removeMessages(0);
                    dismissLoginPop();
                    if (user != null)
                    {
                        showErrorDialog(user.last_err, obj_handle);
                        if (user.last_err != 5)
                            CLib.ClUserLogout(obj_handle);
                    }
                    else
                    {
                        AlertToast.showAlert(this,
                                getString(R.string.sys_login_err));
                        CLib.ClUserLogout(obj_handle);
                    }
                    break;

                case 2:
                    TimeOutHandler.removeMessages(0);
                    dismissLoginPop();
                    // Only when the first device has sub_type 3 does this case show its own
                    // dialog; for anything else control falls through into case 3.
                    if(user != null && user.dev != null && user.dev.length > 0 && user.dev[0].sub_type == 3){//此类设备登录后提示进入快速配置界面
                        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
                        dialog.setCancelable(true);
                        dialog.setTitle(getString(R.string.quik_add_suc));
                        dialog.setMsg(getString(R.string.quik_add_config_tip));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SwitchAccountActivity.this, QuikConfigerOne.class);
                                Bundle bundle = new Bundle();
                                // The quick-config screen gets the device serial as "dev_sn".
                                bundle.putLong("dev_sn", user.dev[0].sn);
                                intent.putExtras(bundle);
                                startActivity(intent);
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
                        
                        // After the quick-config prompt the session is ended and the break skips
                        // case 3.
                        CLib.ClUserLogout(obj_handle);
                        break;
                    }
                // Reached directly or by falling through from case 2. The timeout is cancelled
                // first, and the isRecvLoginEvent flag drops repeats for the same attempt.
                case 3:
                    TimeOutHandler.removeMessages(0);
                    if (isRecvLoginEvent)
                    {
                        break;
                    }
                    isRecvLoginEvent = true;
                    if (user != null)
                    {
                        // Saves the user before routing; phone users go to the list page, others
                        // to their first device.
                        SQLiteUtils.update_or_insert_user(this, user, true,
                                user.getUserType());
                        if (user.is_phone_user)
                        {
                            dismissLoginPop();
                            UIHelper.showWujiaListPage(this, obj_handle,
                                    isPhoneUser);
                        }
                        else
                        {
                            if (user.dev != null && user.dev.length > 0)
                            {
                                // When the version check passes, the newer version is recorded and
                                // UpdateService is bound and started. The update dialog then shows
                                // and leads to gotoPage; otherwise the first device's page opens
                                // directly.
                                if (user.NewestVersionInfo != null
                                        && "public"
                                                .equals("ijhome")
                                        && ConfigUtils.getLocalVersion() < user.NewestVersionInfo.android_newest_version
                    					&& (ihomePref
                                        .getString("no_remind", "")
                                        .length() == 0 || !ihomePref
                                        .getString("no_remind", "")
                                        .equals("" + ConfigUtils.getLocalVersion()))
                                        && (binder == null || (binder != null && binder
                                                .isCancelled())))
                                {
                                    newVer = ""
                                            + user.NewestVersionInfo.android_newest_version;
                                    Intent intent = new Intent(this,
                                            UpdateService.class);
                                    bindService(intent, UpdateConn,
                                            BIND_AUTO_CREATE);
                                    startService(intent);
                                    // The message joins the lower-version text, with its "%s"
                                    // replaced by the newest version, the description string and
                                    // the Chinese update notes, separated by line breaks.
                                    showUpdate(
                                            getString(R.string.lowerversion).replace(	"%s",	user.NewestVersionInfo.android_newest_version+ "")
                                                    + "\n"
                                                    + getString(R.string.lowerversion_desp)
                                                    + "\n"
                                                    + user.NewestVersionInfo.desc_android_ch,
                                            0, user,
                                            obj_handle);
                                }
                                else
                                    gotoPageByType(user.dev[0]);
                            }
                        }
                    }
                    break;
                    
                case 2123:
                    // Cancels the popup and timeout, opens the linkage main page and finishes this
                    // screen.
                    Log.Activity.d("联动用户登录成功!");
                    dismissLoginPop();
                    TimeOutHandler.removeMessages(0);
                    /*跳转到联动主页面*/
                    UIHelper.showPage(this, LinkageTabActivity.class,  new Bundle());
                    finish();
                    break;
                    
                case 2122:
                    // The log line carries arg; the user sees only the generic login error toast.
                    Log.Activity.d("联动用户登录失败! err_no/callback_handle:" + arg);
                    dismissLoginPop();
                    TimeOutHandler.removeMessages(0);
                    AlertToast.showAlert(this, getString(R.string.sys_login_err));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Picks a target activity from dev.sub_type, puts its class name under "class" with the needed
     * handles, launches BridgeActivity with that bundle and finishes this screen. Does nothing for
     * a null device.
     */
    public void gotoPageByType(DevInfo dev)
    {
        if (dev != null)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            int dev_handle = dev.handle;
            int handle = 0;
            // Unlisted sub_types use MainPageActivity, just like sub_type 0; for example, sub_type
            // 16 opens AirPlugTabActivity.
            switch (dev.sub_type)
            {
                case 1:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class", IRTabActivity.class.getName());
                    break;
                case 0:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class", MainPageActivity.class.getName());
                    break;
                case 3:
                    // Sub_type 3 opens the tab page when the device has an infrared module, and
                    // otherwise the camera list with "isHostCamera" set.
                    if (dev.has_ir)
                    {// 003Y有红外模块则跳转到003YTab
                        bundle.putInt("handle", dev_handle);
                        bundle.putString("class",
                                Video003YTabActivity.class.getName());
                    }
                    else
                    {// 若没有则直接跳转到摄像机Activity
                        bundle.putInt("handle", dev_handle);
                        bundle.putBoolean(	"isHostCamera",	true);
                        bundle.putString("class",
                                CameraListActivity.class.getName());
                    }
                    break;
                case 8:
                    // The plug page needs the first entry of dev.objs as a Slave, passing its
                    // handle and name. When objs is null, a fresh Slave is used and the handle
                    // stays 0.
                    Slave plug = new Slave();
                    if (dev.objs != null)
                    {
                        plug = (Slave) dev.objs[0];
                        handle = plug.handle;
                    }

                    bundle.putInt("dev_handle", dev.handle);
                    bundle.putInt("handle", handle);
                    bundle.putString("name", plug.name);
                    bundle.putString("class",
                            PlugInforActivity.class.getName());
                    break;
                case 16:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class",
                            AirPlugTabActivity.class.getName());
                    break;
                case 48:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class", AppliAirConditionActivity.class.getName());
                    break;
                case 49://壁挂炉
                    // Sub_types 49 and 50 choose their screen by whether the device carries the
                    // model-specific data object.
                    if (dev.waterHeaterA9!=null) {
                        bundle.putInt("handle", dev_handle);
                        bundle.putString("class", AppliChiffoActivity.class.getName());
                    }else {
                        bundle.putInt("handle", dev_handle);
                        bundle.putString("class", AppliWaterHeaterActivity.class.getName());
                    }
                    break;
                case 50://油汀
                    if (dev.airHeaterYcyt != null) {
                        bundle.putInt("handle", dev_handle);
                        bundle.putString("class", AppliAirHeaterOilYcytActivity.class.getName());
                    }else {
                        bundle.putInt("handle", dev_handle);
                        bundle.putString("class", AppliAirHeaterActivity.class.getName());
                    }
                    break;
                case 51:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class", AppliAirCleanerActivity.class.getName());
                    break;
                case 52:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class", AppliEletricFanActivity.class.getName());
                    break;
                case 53:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class", AppliBathHeaterAUPUActivity.class.getName());
                    break;
                default:
                    bundle.putInt("handle", dev_handle);
                    bundle.putString("class", MainPageActivity.class.getName());
                    break;
            }
            intent.putExtras(bundle);
            // BridgeActivity gets the target class by name in "class" together with the handles,
            // and finish removes this login screen.
            intent.setClass(this, BridgeActivity.class);
            this.startActivity(intent);
            finish();
        }
    }
}
