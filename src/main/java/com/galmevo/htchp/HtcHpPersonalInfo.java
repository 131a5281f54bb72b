/*
 * Collects a user's contact details for a heat-pump device and submits them as a URL-encoded form
 * POST. The POST also carries the device serial, barcode, active fault and protection codes, a UTC
 * timestamp and an MD5 signature. On creation the activity resolves the device from the handle in
 * the launching intent and fills the serial and device-type labels. Pressing OK runs onClickOk,
 * which builds the form on the UI thread and sends it from a new thread. showResponseResult reads
 * the reply on that thread and passes it to postResultHandle, which parses a numeric result code
 * and either closes the page or shows a failure alert.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpFaultStat;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form page for the heat-pump personal-info upload; click dispatch and the shared main_color and
 * isPhoneUser come from BaseActivity.
 */
public class HtcHpPersonalInfo extends BaseActivity
{
    private EditText etName;
    private EditText etPhone;
    private EditText etPasswd;
    private EditText etEmail;
    private EditText etAddr;

    private TextView tvSn;
    private TextView tvDevType;
    private Button btOk;

    /**
     * Request fields shared between the UI thread, which fills them in onClickOk, and the worker
     * thread started afterwards, which encodes them.
     */
    List<NameValuePair> pairList = new ArrayList<NameValuePair>();

    private String[] devTypes;
    /**
     * Device handle taken from the intent extras, 0 when the key is absent; initView uses it to
     * look up devInfo.
     */
    private int handle;
    private DevInfo devInfo;

    private ImageView ivName;
    private ImageView ivPhone;
    private ImageView ivPasswd;
    private ImageView ivEmail;
    private ImageView ivAddr;
    private ImageView ivSn;
    private ImageView ivDevType;

    /**
     * Endpoint that the worker thread in onClickOk posts the form to.
     */
    String url = "".length() == 0 ? "http://htc-service.example/cgi-bin/htc" : "http://203.0.113.45/cgi-bin/htc";
    /**
     * Binds the form widgets and registers the OK button with the base class, whose click callback
     * routes to baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView()
    {
        btOk = (Button)findViewById(R.id.button_ok);
        etName = (EditText)findViewById(R.id.name_et);
        etPhone = (EditText)findViewById(R.id.phone_et);
        etPasswd = (EditText)findViewById(R.id.passwd_et);
        etEmail = (EditText)findViewById(R.id.email_et);
        etAddr = (EditText)findViewById(R.id.addr_et);

        tvSn = (TextView)findViewById(R.id.sn_tv);
        tvDevType = (TextView)findViewById(R.id.dev_type_tv);

        ivName = (ImageView)findViewById(R.id.name_img);
        ivPhone = (ImageView)findViewById(R.id.phone_img);
        ivPasswd = (ImageView)findViewById(R.id.passwd_img);
        ivEmail = (ImageView)findViewById(R.id.email_img);
        ivAddr = (ImageView)findViewById(R.id.addr_img);
        ivSn = (ImageView)findViewById(R.id.sn_img);
        ivDevType = (ImageView)findViewById(R.id.dev_type_img);

        setSubViewOnClickListener(findViewById(R.id.button_ok));
    }

    /**
     * Builds and sends the upload, or shows an alert and returns early when the device record is
     * unusable, the barcode is not bound, or signing fails.
     */
    private void onClickOk()
    {
        String name;
        String phone;
        String passwd;
        String email;
        String addr;
        String sn;
        String dev_type;
        String time;
        HtcHp hp_info = null;

        // All four checks are needed before the cast below; any missing link or a non-HtcHp
        // payload stops with the cannot-find-device alert.
        if ((devInfo == null) || (devInfo.com_udp_info == null) || (devInfo.com_udp_info.device_info == null) || !(devInfo.com_udp_info.device_info instanceof HtcHp)) {
            AlertToast.showAlert(HtcHpPersonalInfo.this, this.getString(R.string.cant_find_device));
            return;
        }
        hp_info = (HtcHp)devInfo.com_udp_info.device_info;
        // Entries are indexed by fault position: fault bits use their own index and protection
        // bits use index plus 9.
        String[] breakdown_codes = getResources().getStringArray(R.array.htchp_breakdown_codes);
        // A barcode of exactly 17 characters counts as bound; any other length falls to the unbind
        // alert at the end.
        if ((hp_info == null) || ((hp_info != null) && (hp_info.tb_sn.length() == 17))) {
            name = etName.getText().toString();
            phone = etPhone.getText().toString();
            passwd = etPasswd.getText().toString();
            email = etEmail.getText().toString();
            addr = etAddr.getText().toString();
            sn = "" + devInfo.sn;
            dev_type = tvDevType.getText().toString();
            // The same time string goes into both the form and the signature input, so the two
            // must match.
            time = TimeUtils.getUtcTimer();

            ArrayList<Integer> faults = new ArrayList<Integer>();
            // Each index i of the list from getSetBits is treated as a bit position. It is kept
            // when the entry at i is 1 and i is listed in faultValidBit. The break adds each
            // position at most once.
            if (hp_info.fault_stat.dev_fault != 0) {
                ArrayList<Integer> bits = MyUtils.getSetBits(hp_info.fault_stat.dev_fault);
                for (int i=0; i<bits.size(); ++i) {
                    for (int j=0; j<HtchpFaultStat.faultValidBit.length; ++j) {
                        if ((bits.get(i) == 1) && (i == HtchpFaultStat.faultValidBit[j])) {
                            faults.add(i);
                            break;
                        }
                    }
                }
            }

            // For example, a valid protection position 2 adds 11, so breakdown_codes[11] is sent.
            if (hp_info.fault_stat.dev_guard != 0) {
                ArrayList<Integer> bits = MyUtils.getSetBits(hp_info.fault_stat.dev_guard);
                for (int i=0; i<bits.size(); ++i) {
                    for (int j=0; j<HtchpFaultStat.protectValidBit.length; ++j) {
                        if ((bits.get(i) == 1) && (i == HtchpFaultStat.protectValidBit[j])) {
                            // protection codes follow the fault codes in the breakdown code list
                            faults.add(i + 9);
                            break;
                        }
                    }
                }
            }

            // The signature input is the device serial, barcode, time and a fixed suffix,
            // concatenated without separators and hashed as UTF-8 bytes.
            String auth_str = sn + hp_info.tb_sn + time + "AUTH_SALT_PLACEHOLDER";
            byte[] auth = null;
            try {
                // Any exception from encoding or hashing aborts with the failure alert before
                // anything is sent.
                auth = MyCrypt.encodeByMd5(auth_str.getBytes("UTF-8"), ((auth_str.getBytes("UTF-8")).length));
            } catch (Exception e) {
                e.printStackTrace();
                AlertToast.showAlert(HtcHpPersonalInfo.this, this.getString(R.string.htchp_breakdow_appl_fail));
                return;
            }
            if (auth == null) {
                AlertToast.showAlert(HtcHpPersonalInfo.this, this.getString(R.string.htchp_breakdow_appl_fail));
                return;
            }

            NameValuePair req_op = new BasicNameValuePair("req_op", "upload");
            NameValuePair dev_sn = new BasicNameValuePair("dev_sn", sn);
            NameValuePair dev_type_name = new BasicNameValuePair("dev_type", dev_type);
            NameValuePair barcode = new BasicNameValuePair("barcode", hp_info.tb_sn);
            NameValuePair username = new BasicNameValuePair("username", name);
            NameValuePair phone_value = new BasicNameValuePair("phone", phone);
            NameValuePair email_value = new BasicNameValuePair("email", email);
            NameValuePair address = new BasicNameValuePair("address", addr);
            NameValuePair errCodes = null;

            // Multiple codes are comma-joined, e.g. faults [1, 11] give "codes[1],codes[11]". With
            // no faults an empty error_code is still sent, so the field is always present.
            if (faults.size() > 0) {
                if (faults.size() == 1) {
                    errCodes = new BasicNameValuePair("error_code", breakdown_codes[faults.get(0)]);
                } else {
                    String codes = breakdown_codes[faults.get(0)];
                    for (int i=1; i<faults.size(); ++i) {
                        codes += "," + breakdown_codes[faults.get(i)];
                    }
                    errCodes = new BasicNameValuePair("error_code", codes);
                }
            } else {
                errCodes = new BasicNameValuePair("error_code", "");
            }
            NameValuePair utc_time = new BasicNameValuePair("time", time);
            // The digest is sent as lower-case hex.
            NameValuePair auth_value = new BasicNameValuePair("auth", MyCrypt.byte2hex(auth).toLowerCase());
            // Clearing first keeps repeated OK presses from accumulating pairs; the add order
            // below is the field order in the encoded body.
            pairList.clear();
            pairList.add(req_op);
            pairList.add(dev_sn);
            pairList.add(dev_type_name);
            pairList.add(barcode);
            pairList.add(username);
            pairList.add(phone_value);
            pairList.add(email_value);
            pairList.add(address);
            pairList.add(errCodes);
            pairList.add(utc_time);
            pairList.add(auth_value);

            // The request runs off the main thread. A failure posts its alert back through
            // runOnUiThread because AlertToast works with views.
            new Thread() {
                public void run ()
                {
                    try {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairList);
                        HttpPost pos = new HttpPost(url);
                        pos.setEntity(entity);
                        HttpClient client = new DefaultHttpClient();
                        HttpResponse resp = client.execute(pos);
                        showResponseResult(resp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertToast.showAlert(HtcHpPersonalInfo.this, HtcHpPersonalInfo.this.getString(R.string.htchp_breakdow_appl_fail));
                            }
                        });
                    }
                }
            }.start();
        } else {
            AlertToast.showAlert(HtcHpPersonalInfo.this, this.getString(R.string.htchp_personal_unbind));
            return;
        }
    }

    /**
     * Runs on the worker thread and concatenates the body's lines with the line breaks dropped. It
     * forwards the text as message 0 under key "result" for the UI-thread handler. Read errors are
     * only printed, so they produce no alert.
     */
    final void showResponseResult (HttpResponse response)
    {
        if (null == response) {
            return;
        }
        HttpEntity httpEntity = response.getEntity();
        InputStream urlContent = null;
        try {
            urlContent = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlContent));
            String sResponse = "";
            String readLine = "";
            while ((readLine = reader.readLine()) != null) {
                sResponse += readLine;
            }
            if (postResultHandle != null) {
                Message msg = new Message();
                Bundle data  = new Bundle();
                data.putString("result", sResponse);
                msg.what = 0;
                msg.setData(data);
                postResultHandle.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the callback runs there and
     * may show alerts or call finish.
     */
    private Handler postResultHandle = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case 0:
                String result = msg.getData().getString("result");
                if (null == result) {
                    break;
                }

                // Only the first comma-separated segment of the reply is examined.
                String[] temp = result.split(",");
                if ((temp == null) || ((temp != null) && temp.length <= 0)) {
                    break;
                }

                // The segment is split on colons and the second piece, with quotes removed, is
                // read as the result code. For example {"ret":0,"msg":"ok"} gives segment {"ret":0
                // and code 0.
                String[] body = temp[0].split(":");
                if ((body != null) && (body.length >= 2)) {
                    String code = (body[1].replace("\"", "")).trim();
                    // Stays -1 when the code is not an integer, so unparsable replies are handled
                    // as failures.
                    int rsp_err = -1;
                    try {
                        rsp_err = Integer.valueOf(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.Activity.e("htchp 错误申报，服务器返回错误,返回值为 " + result);
                    }
                    if (rsp_err != 0) {
                        AlertToast.showAlert(HtcHpPersonalInfo.this, HtcHpPersonalInfo.this.getString(R.string.htchp_breakdow_appl_fail));
                        break;
                    }
                    // A result code of 0 means the upload was accepted, and the page closes.
                    finish();
                } else {
                    AlertToast.showAlert(HtcHpPersonalInfo.this, HtcHpPersonalInfo.this.getString(R.string.htchp_breakdow_appl_fail));
                    break;
                }
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Ignores null views and ids other than the OK button.
     */
    protected void baseViewOnClickListerCallBack(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.button_ok:
            onClickOk();
            break;
        default:
            break;
        }
    }

    /**
     * Order matters: the layout must exist before views are used, and handle and devTypes must be
     * set before initView reads them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_htchp_personal_info);
        getIntentData();
        initData();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The default of 0 applies only when the extras exist but lack the key.
        this.handle = bundle.getInt("handle", 0);
    }

    private void initData() {
        devTypes = getResources().getStringArray(R.array.htchp_dev_types);
    }

    /**
     * Sets the title, tints every field icon with the theme colour, and then fills the read-only
     * device labels.
     */
    private void initView() {
        this.setTitle(getString(R.string.htchp_person_info_title));

        ivName.setColorFilter(main_color);
        ivPhone.setColorFilter(main_color);
        ivPasswd.setColorFilter(main_color);
        ivEmail.setColorFilter(main_color);
        ivAddr.setColorFilter(main_color);
        ivSn.setColorFilter(main_color);
        ivDevType.setColorFilter(main_color);

        // If the lookup fails, the labels keep their layout text and devInfo stays null, so OK
        // later shows the cannot-find-device alert.
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if ((devInfo != null) && (devInfo.com_udp_info != null)) {
            HtcHp hp_info = (HtcHp) devInfo.com_udp_info.device_info;
            tvSn.setText(hp_info.tb_sn);
            // The device-type code indexes the htchp_dev_types array; a code at or beyond its
            // length shows the unknown-type string.
            if (hp_info.other_info.dev_info < devTypes.length) {
                tvDevType.setText(devTypes[hp_info.other_info.dev_info]);
            } else {
                tvDevType.setText(getString(R.string.htchp_dev_type_unkown));
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    protected void onStart() {
        super.onStart();
    }
}
