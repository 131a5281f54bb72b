/*
 * Lets the user pick phone users for the gateway from the phone's contacts and SIM entries, then
 * configures the chosen ones on the device. onStart starts a ReadContactThread that reads
 * contacts, then SIM entries, strips each number to digits, drops repeats and passes the growing
 * list to refreshAddContact. refreshAddContact swaps that list into mDataSource on the UI thread,
 * and onStop stops the reader. Tapping a row toggles it. The OK title button runs
 * finishSelectContact, which checks the 16-user limit, sends each new pick to the device and
 * returns the picks to the caller.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HpPhoneUser;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RFGWVaseAddByContactActivity extends BaseActivity implements RFGWVaseItemAdapter.OnVaseItemClickListener {
    private ListView    mLvContact      = null;
    RFGWVaseItemAdapter mAdapter        = null;

    /**
     * Numbers already configured, taken from the "selected_number" extra. They count toward the
     * 16-user limit and mark matching rows as already added.
     */
    private List<String> mExistPhoneNumber  = new ArrayList<String>();

    /**
     * Set by the reader once the contact cursor yields a row. If it is still false when a refresh
     * runs on the UI thread, the page is replaced by RFGWVaseUnPermissionActivity.
     */
    boolean hasPermission = false;
    private DevInfo mDevInfo    = null;
    /**
     * Digit-only numbers the current read has already listed. A number shared by two contacts, or
     * by a contact and a SIM entry, therefore appears only once.
     */
    private Set<String> mAddedPhoneNumber   = new HashSet<String>();
    private List<RFGWVaseItem> mDataSource  = new ArrayList<RFGWVaseItem>();
    private ReadContactThread mReadContactThread = null;
    private int mHandle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_rfgw_vase_add_contact);
        setTitleVisibility(true);
        setTitle(getString(R.string.gw_vase_contact));
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelectContact();
            }
        });
    }

    private void getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle");
            String[] numbers = bundle.getStringArray("selected_number");
            if (null != numbers && numbers.length > 0) {
                mExistPhoneNumber.addAll(Arrays.asList(numbers));
            }
            mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            // When no device matches the handle, the page shows the offline alert and finishes.
            if (null == mDevInfo) {
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                finish();
            }
        }
    }

    final void finishSelectContact() {
        ArrayList<HpPhoneUser> selected = new ArrayList<HpPhoneUser>();
        for (RFGWVaseItem item:mDataSource) {
            // Items already on the gateway are counted in mExistPhoneNumber and kept out, so the
            // result holds only the new picks.
            if (!item.isAdded && item.isSelect)
                selected.add(item.phoneUser);
        }
        // the gateway holds at most 16 phone users
        if (mExistPhoneNumber.size() + selected.size() > 16) {
            // For example, 14 existing numbers plus 3 new picks gives 17, so the alert shows,
            // nothing is sent and the page stays open.
            AlertToast.showAlert(this, getString(R.string.gw_vase_user_over));
        } else {
            // Picks are configured one at a time. The return code is only logged and does not
            // remove a pick from the result list.
            for(HpPhoneUser u:selected) {
                int ret = CLib.ClHpGwConfigPhoneUser(mHandle, u.name, u.phome_number);
                Log.Activity.i("zzz ClHpGwConfigPhoneUser contact ret = " + ret + ",name : " + u.name + " ,phone : " + u.phome_number);
            }
            // The caller receives the new picks under "selected_item" with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("selected_item", selected);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is read again on every start, so contacts that changed while the page was
        // hidden appear when it returns.
        startReadContact();
    }

    private void startReadContact() {
        // Stops any earlier reader first so two threads never fill mAddedPhoneNumber at once.
        if (mReadContactThread != null) {
            mReadContactThread.stopThread();
        }
        mReadContactThread = new ReadContactThread();
        mReadContactThread.start();
    }

    private void stopReadContact() {
        if (mReadContactThread != null) {
            mReadContactThread.stopThread();
            mReadContactThread = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopReadContact();
    }

    private void refreshAddContact(List<RFGWVaseItem> items) {
        // Adapter and activity changes must run on the UI thread; the reader calls this from its
        // worker thread with the rows it has read so far, copied here before it reads on.
        final List<RFGWVaseItem> rows = new ArrayList<RFGWVaseItem>(items);
        RFGWVaseAddByContactActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A refresh that runs before any contact row was read is treated as missing
                // contacts permission, and the page is swapped for the no-permission page.
                if (!hasPermission) {
                    Intent intent = new Intent(RFGWVaseAddByContactActivity.this, RFGWVaseUnPermissionActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                // The whole list is replaced rather than appended, because each refresh carries
                // every row read so far.
                mDataSource.clear();
                mDataSource.addAll(rows);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mLvContact = (ListView)subFindViewById(R.id.list_vase_contact);

        mAdapter = new RFGWVaseItemAdapter(this, mDataSource);
        mAdapter.setOnItemClickListener(this);
        mLvContact.setAdapter(mAdapter);
    }

    @Override
    public void onVaseItemClick(RFGWVaseItem item, boolean checkboxEvevt) {
        // The flag is flipped on the shared item object that finishSelectContact later scans.
        item.isSelect = !item.isSelect;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        // These event codes trigger a fresh device lookup that is passed to checkStatus; other
        // events reach only the base handler.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                checkStatus(event, obj_handle, mDevInfo);
                break;
        }
    }

    private class ReadContactThread extends Thread {
        /**
         * Every third new row triggers a partial refresh. For example, 7 numbers give refreshes
         * after rows 3 and 6, plus the final one with all 7.
         */
        private static final int THRESHOLD_NOTIFY_DATA = 3;
        /**
         * Cleared by stopThread. Both outer loops check it before each row, so a stopped reader
         * finishes the current contact's numbers, skips the rest and still posts its final
         * refresh.
         */
        private boolean isRun = true;
        // The rows are read into this copy, taken on the UI thread that starts the reader; the
        // adapter's list takes them over on the UI thread.
        private final List<RFGWVaseItem> items = new ArrayList<RFGWVaseItem>(mDataSource);
        private void stopThread() {
            isRun = false;
            Thread.interrupted();
        }
        @Override
        public void run() {
            ContentResolver res = getContentResolver();
            Cursor cursor = res.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            int count = 0;
            if (null != cursor) {
                // Both lists restart here whenever the contacts query returns a cursor, so each
                // read builds the rows from scratch.
                items.clear();
                mAddedPhoneNumber.clear();
                while (isRun && cursor.moveToNext()) {
                    hasPermission = true;
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (TextUtils.isEmpty(displayName))
                        continue;
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Each contact's numbers come from a second query on the phone table, filtered
                    // by that contact's _ID.
                    Cursor cur_phone = res.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+id, null, null);
                    while (cur_phone.moveToNext()) {
                        // Every non-digit is removed, so "+86 139-1234-5678" becomes
                        // "8613912345678". Duplicates and existing numbers are compared in this
                        // digit-only form.
                        String phone =cur_phone.getString(cur_phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\D", "");
                        if (TextUtils.isEmpty(phone) || mAddedPhoneNumber.contains(phone))
                            continue;
                        // The last argument is whether this number is already in
                        // mExistPhoneNumber; the third is always false here.
                        RFGWVaseItem item = RFGWVaseItem.buildContactSelectItem(displayName,phone,false,mExistPhoneNumber.contains(phone));
                        items.add(item);
                        mAddedPhoneNumber.add(phone);
                        count++;
                        if (count % THRESHOLD_NOTIFY_DATA == 0)
                            refreshAddContact(items);
                    }
                    cur_phone.close();
                }
                cursor.close();
            }
            // SIM entries are read after the contacts, from the icc/adn provider's "display_name"
            // and "data1" columns. Numbers already listed from contacts are skipped.
            Cursor cursor_sim_phone = res.query(Uri.parse("content://icc/adn"), null, null, null, null);
            if (null != cursor_sim_phone) {
                while (isRun && cursor_sim_phone.moveToNext()) {
                    String displayName = cursor_sim_phone.getString(cursor_sim_phone.getColumnIndex("display_name"));
                    String phone = cursor_sim_phone.getString(cursor_sim_phone.getColumnIndex("data1")).replaceAll("\\D", "");
                    if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(phone) || mAddedPhoneNumber.contains(phone))
                        continue;
                    RFGWVaseItem item = RFGWVaseItem.buildContactSelectItem(displayName,phone,false,mExistPhoneNumber.contains(phone));
                    items.add(item);
                    mAddedPhoneNumber.add(phone);
                    count++;
                    if (count % THRESHOLD_NOTIFY_DATA == 0)
                        refreshAddContact(items);
                }
                cursor_sim_phone.close();
            }
            // The final refresh always runs, so the list shows every row even when the count is
            // not a multiple of three. A read that found no contact rows ends on the permission
            // check.
            refreshAddContact(items);
        }
    }
}
