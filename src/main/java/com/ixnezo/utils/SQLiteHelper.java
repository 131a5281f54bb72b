/*
 * Stores an Android app's saved logins, local device users, per-device ring settings, alarm logs
 * and per-phone notice messages in two private SQLite files, ihome.db and log.db, reached through
 * one shared instance from getInstance. Every public method opens the database it needs, runs its
 * statements and closes it again, so the db_ihome and db_log fields hold an open handle only
 * during a call. Tables must exist before they are read: create_main_db makes the fixed tables,
 * initLog makes one log table per device serial, and create_msg_table, createCmtTable and
 * createCmtReprtIdTable make tables named after a phone number. The notice methods without a phone
 * argument use the username field that create_msg_table last set, so that call must come first.
 * Rows are read back by column position, so the column order in each CREATE statement is part of
 * the contract with the readers.
 */
package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.common.RingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLiteHelper {
    // key
    public static final long MD5_PWD_KEY = 123456789123L;

    // db
    public static final String db_name_ihome = "ihome.db";

    // table
    public static final String table_user = "user";
    /**
     * Holds users kept on the device; see putLoacalUserContentValues for how each row is filled.
     */
    public static final String table_localuser = "local_user";
    /**
     * One row per device serial holding the chosen ring name and uri; read and written by
     * getRingItem, saveRingItem and removeRingItem.
     */
    public static final String store_notify_info = "store_notify_info";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SQLiteHelper _instance;

    static {
        _instance = null;
    }

    // db
    private final String db_name_log;
    /**
     * Open only between an open_db_log call and the matching close_db_log, which sets it back to
     * null.
     */
    private SQLiteDatabase db_log;
    /**
     * Open only between open_db_ihome and close_db_ihome; the private helpers insert_user,
     * update_user and existTabbleRow use it without opening it, so their callers must open it
     * first.
     */
    private SQLiteDatabase db_ihome;
    // table_user
    private final String table_user_username;
    private final String table_user_password;
    private final String table_user_sn_or_phone;
    private final String table_user_current;
    private final String table_is_phone_user;
    private final String table_user_dev_type;
    // log
    private final String table_log_alarm_time;
    private final String table_log_alarm_duration;
    private final String table_log_alarm_type;
    private final String table_log_alarm_uuid;
    private final String table_log_alarm_alarmid;
    private final String table_log_alarm_isread;
    private final String table_log_arlam_name;
    private final String table_log_alarm_msg;
    private final String table_phone_uuid;
    private final String table_phone_uuid_str;
    // local_user
    private final String table_localuser_username;
    private final String table_localuser_nickname;
    private final String table_localuser_password;
    private final String table_localuser_devsn;
    private final String table_localuser_venderid;
    private final String table_localuser_dev_type;
    private final String table_localuser_pad;
    // store_notify_info
    private final String dev_sn;
    private final String ring_name;
    private final String sys_index;
    private final String app_index;
    private final String uri;


    // table_name
    private final String table_name;
    /**
     * Phone number given to the most recent create_msg_table call; the notice methods that take no
     * phone argument build their table name as "user_" plus this value, so it is null until
     * create_msg_table has run.
     */
    private String username;

    //report
    private final String table_report_name;
    private final String table_report_id;
    private final String table_dev_sn;
    private final String table_cmt_sn;
    private final String table_notice;
    private final String table_details;
    private final String table_msg_type;
    private final String table_msg_format;
    private final String table_read;
    private final String table_receipt_time;


    /**
     * Only sets column and file names. The read methods fetch columns by position, so these names
     * can be changed without breaking them, but an existing database keeps its old column names
     * and ContentValues writes would then miss them.
     */
    public SQLiteHelper() {
        db_name_log = "log.db";
        db_log = null;
        db_ihome = null;

        table_user_username = "username";
        table_user_password = "password";
        table_user_sn_or_phone = "sn_or_phone";
        table_user_current = "current";
        table_is_phone_user = "is_phone_user";
        table_user_dev_type = "dev_type";

        table_log_alarm_time = "time";
        table_log_alarm_duration = "duration";
        table_log_alarm_type = "type";
        table_log_alarm_uuid = "uuid";
        table_log_alarm_alarmid = "alarmid";
        table_log_alarm_isread = "isread";
        table_log_arlam_name = "name";
        table_log_alarm_msg = "msg";
        table_phone_uuid = "phone_uuid";
        table_phone_uuid_str = "phone_uuid_str";

        table_localuser_username = "username";
        table_localuser_nickname = "nickname";
        table_localuser_password = "password";
        table_localuser_devsn = "sn";
        table_localuser_venderid = "venderid";
        table_localuser_dev_type = "dev_type";
        table_localuser_pad = "pad";

        dev_sn = "dev_sn";
        ring_name = "ring_name";
        sys_index = "sys_index";
        app_index = "app_index";
        uri = "uri";
        // Prefix for per-phone message tables, e.g. phone 13800000000 gives the table
        // user_13800000000; it is not the user table.
        table_name = "user_";
        //report
        table_report_name = "report_";
        table_report_id ="report_id";
        table_notice ="notice";
        table_details ="details_url";
        table_read ="read";
        table_receipt_time ="receipt_time";
        table_cmt_sn = "cmt_sn";
        table_dev_sn = "dev_sn";
        table_msg_type="type";
        table_msg_format="format";

    }

    /**
     * Lazily creates the shared instance on the first call; later calls return that same object.
     */
    public static SQLiteHelper getInstance() {
        if (_instance == null) {
            _instance = new SQLiteHelper();
        }
        return _instance;
    }

    /**
     * openOrCreateDatabase creates ihome.db on first use, so opening never fails just because the
     * file is missing.
     */
    private void open_db_ihome(Context context) {
        db_ihome = context.openOrCreateDatabase(db_name_ihome,
                Context.MODE_PRIVATE, null);
    }

    private void open_db_log(Context context) {
        db_log = context.openOrCreateDatabase(db_name_log, Context.MODE_PRIVATE,
                null);
    }

    /**
     * Creates the four fixed ihome.db tables; IF NOT EXISTS makes repeat calls harmless and leaves
     * existing tables and data untouched. In the user table the columns run id, username,
     * password, is_phone_user, sn_or_phone, current, dev_type, which are positions 0 to 6 used by
     * every user reader below.
     */
    public void create_main_db(Context context) {
        open_db_ihome(context);
        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_user + "(id integer primary key,"
                + table_user_username + " varchar(16),"
                + table_user_password + " char(128),"
                + table_is_phone_user + " char(1),"
                + table_user_sn_or_phone + " char(12),"
                + table_user_current + " char(1),"
                + table_user_dev_type + " integer" + ");");

        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_phone_uuid + "(id integer primary key,"
                + table_phone_uuid_str + " varchar" + ");");

        // local_user column positions are id 0, username 1, nickname 2, password 3, sn 4, venderid
        // 5, dev_type 6, pad 7; getLocalDevType and add_all_local_users read by these numbers.
        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_localuser + "(id integer primary key,"
                + table_localuser_username + " varchar(16),"
                + table_localuser_nickname + " varchar(16),"
                + table_localuser_password + " char(128),"
                + table_localuser_devsn + " char(12),"
                + table_localuser_venderid + " char(128),"
                + table_localuser_dev_type + " integer,"
                + table_localuser_pad + " char(128)" + ");");

        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + store_notify_info + "(id integer primary key,"
                + this.dev_sn + " char(12),"
                + this.ring_name + " varchar(16),"
                + this.sys_index + " integer,"
                + this.app_index + " integer,"
                + this.uri + " char(128)" + ");");

        // The handle is closed right away; every other method reopens the file itself.
        close_db_ihome();

    }

    /**
     * Clearing the field after close lets the next open start from a null handle.
     */
    private void close_db_ihome() {
        if (db_ihome != null) {
            db_ihome.close();
        }
        db_ihome = null;
    }

    private void close_db_log() {
        if (db_log != null) {
            db_log.close();
        }
        db_log = null;
    }

    /**
     * Builds one UserInfo per local_user row holding only the device serial, device type, password
     * and extended type. The body runs under the instance lock, which serializes it with the other
     * synchronized blocks of this class.
     */
    public ArrayList<UserInfo> getLocalDevType(Context context) {
        ArrayList<UserInfo> local_user_list = new ArrayList<UserInfo>();

        synchronized (this) {
            open_db_ihome(context);

            String sql = "SELECT * FROM " + table_localuser + ";";
            Cursor cursor = db_ihome.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                UserInfo user = new UserInfo();
                user.local_devsn = cursor.getLong(4);
                user.local_devtype = cursor.getInt(6);
                // The stored password is decrypted with the row's sn column as the key.
                user.password = MyCrypt.decrypt_passwd(user.local_devsn,
                        cursor.getString(3));

                String pad = cursor.getString(7);
                // The pad column is read as text and parsed as an int; an empty value maps to
                // extended type 255, so a row written with pad "" reads back as 255 and a row
                // written with 3 reads back as 3.
                if (pad.length() == 0) {
                    user.local_devExtType = 255;
                } else {
                    user.local_devExtType = Integer.parseInt(pad);
                }

                local_user_list.add(user);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            close_db_ihome();
        }
        return local_user_list;

    }

    /**
     * Registers each local_user row with the UserManager singleton and then fills the matching
     * UserManager entry with the stored nickname, serial, vendor id, device type and extended
     * type.
     */
    public void add_all_local_users(Context context) {
        open_db_ihome(context);

        String sql = "SELECT * FROM " + table_localuser + ";";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String username = cursor.getString(1);
            String pwd = null;
            // The decryption key is chosen by the same rule putLoacalUserContentValues uses when
            // writing: a username that is a serial or phone number is parsed as the long key, any
            // other name uses MD5_PWD_KEY.
            if (MyUtils.isSn(username) || MyUtils.isPhoneNumber(username)) {
                pwd = MyCrypt.decrypt_passwd(Long.parseLong(username), cursor.getString(3));
            } else {
                pwd = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cursor.getString(3));
            }
            int type = cursor.getInt(6);
            UserManager.sharedUserManager().addUser(username, pwd);
            // addUser is followed by a lookup so the extra fields go onto the object UserManager
            // holds; if the lookup finds nothing the row only contributes its name and password.
            UserInfo user = UserManager.sharedUserManager().findUserByName(
                    username);
            if (user != null) {
                user.local_nickname = cursor.getString(2);
                user.local_devsn = cursor.getLong(4);
                user.local_vendorid = cursor.getString(5);
                user.local_devtype = cursor.getInt(6);

                String pad = cursor.getString(7);
                if (pad.length() == 0) {
                    user.local_devExtType = 255;
                } else {
                    user.local_devExtType = Integer.parseInt(pad);
                }

            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        close_db_ihome();
    }

    /**
     * Asks sqlite_master how many tables carry the trimmed name and returns true when the count is
     * above zero. An empty or null name returns false without a query, and any exception is
     * printed and also gives false; the cursor is closed in every path.
     */
    public boolean tabIsExist(String tabName, SQLiteDatabase mDatabase) {
        boolean result = false;
        if (TextUtils.isEmpty(tabName)) {
            return result;
        }

        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = mDatabase.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The existence check lets this run before create_main_db has made the table, in which case it
     * does nothing but open and close the file.
     */
    public void del_all_localuser(Context context) {
        open_db_ihome(context);
        if (tabIsExist(table_localuser, db_ihome)) {

            db_ihome.execSQL("DELETE FROM local_user");
        }
        close_db_ihome();
    }

    /**
     * Appends one local_user row per list entry without checking for existing rows with the same
     * username, so calling it twice stores duplicates; an empty list inserts nothing.
     */
    public void insert_localuser(Context context,
                                 List<UserInfo> local_user_list) {
        open_db_ihome(context);


        for (int i = 0; i < local_user_list.size(); i++) {
            UserInfo user = local_user_list.get(i);
            System.out.println("idx=" + i + ",username=" + user.username);

            ContentValues value = new ContentValues();
            putLoacalUserContentValues(user, value);

            db_ihome.insert(table_localuser, null, value);
        }


        close_db_ihome();
    }

    /**
     * Returns false only for a null user; otherwise the row is inserted into local_user and true
     * is returned. The tableName argument is not used in the statement.
     */
    public boolean insert_localuser(Context context, UserInfo local_user, String tableName) {
        boolean ret = false;
        if (local_user == null)
            return ret;

        open_db_ihome(context);

        ContentValues value = new ContentValues();
        putLoacalUserContentValues(local_user, value);

        db_ihome.insert(table_localuser, null, value);

        close_db_ihome();

        ret = true;
        return ret;
    }


    /**
     * Rewrites every local_user row whose username equals the given user's, and returns true only
     * when at least one such row existed before the update; with no match nothing is inserted and
     * false is returned.
     */
    public boolean update_localuser(Context context, UserInfo local_user) {
        boolean ret = false;
        if (local_user == null)
            return ret;

        open_db_ihome(context);
        if (existTabbleRow(table_localuser, table_localuser_username, local_user.username)) {
            ContentValues value = new ContentValues();
            putLoacalUserContentValues(local_user, value);

            db_ihome.update(table_localuser, value, table_localuser_username + " = ?", new String[]{String.valueOf(local_user.username)});

            ret = true;
        }

        close_db_ihome();

        return ret;
    }

    /**
     * Runs a parameterized select on the given column and reports whether at least one row
     * matched; it relies on db_ihome already being open, which update_localuser ensures.
     */
    private boolean existTabbleRow(String tableName, String columnName, String columnValue) {
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append(columnName)
                .append(" from ").append(tableName)
                .append(" where ").append(columnName).append("=?;");
        Cursor mCursor = db_ihome.rawQuery(sql.toString(), new String[]{String.valueOf(columnValue)});
        boolean ret = mCursor.getCount() >= 1;
        mCursor.close();
        return ret;
    }

    /**
     * Fills a local_user row from a UserInfo. The password key follows the serial or phone rule
     * read back by add_all_local_users. When the user has a master device, its sn, sub_type and
     * ext_type supply the device columns; otherwise the user's own local_devsn, local_devtype and
     * local_devExtType are stored.
     */
    private void putLoacalUserContentValues(UserInfo local_user, ContentValues value) {
        value.put(table_localuser_username, local_user.username);
        if (MyUtils.isSn(local_user.username) || MyUtils.isPhoneNumber(local_user.username))
            value.put(table_localuser_password, MyCrypt.encrypt_passwd(
                    Long.parseLong(local_user.username), local_user.password));
        else
            value.put(table_localuser_password, MyCrypt.encrypt_passwd(
                    MD5_PWD_KEY, local_user.password));
        value.put(table_localuser_venderid, local_user.vendor_id);

        DevInfo mDevInfo = local_user.getMasterDeviceInfo();
        if (mDevInfo != null) {
            value.put(table_localuser_nickname, local_user.local_nickname);
            value.put(table_localuser_devsn, mDevInfo.sn);
            value.put(table_localuser_dev_type, mDevInfo.sub_type);
            value.put(table_localuser_pad, mDevInfo.ext_type);
        } else {
            value.put(table_localuser_nickname, local_user.local_nickname);
            value.put(table_localuser_devsn, local_user.local_devsn);
            value.put(table_localuser_dev_type, local_user.local_devtype);
            value.put(table_localuser_pad, local_user.local_devExtType);
        }
    }

    /**
     * Reads every user row into UserInfo objects marked as logged in, with last_err set to 1 for
     * phone rows and 0 for the others.
     */
    public ArrayList<UserInfo> get_all_old_user(Context context) {
        open_db_ihome(context);

        ArrayList<UserInfo> user_list = new ArrayList<UserInfo>();
        String sql = "SELECT * FROM " + table_user + ";";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            String u_name = cursor.getString(1);
            String passwd = cursor.getString(2);
            String sn_or_phone = cursor.getString(4);
            boolean isCurrent = false;
            if (cursor.getInt(5) == 0) {

            } else {
                isCurrent = true;
            }
            boolean is_phone = false;
            if (cursor.getInt(3) == 0) {
                is_phone = false;
            } else {
                is_phone = true;
            }
            user.username = u_name;
            user.last_err = is_phone ? 1 : 0;
            user.is_login = true;
            // A sn_or_phone value equal to the formatted serial 0 marks a phone account with no
            // device. For such a phone row the key is the username with a 0 appended, e.g.
            // 13800000000 gives key 138000000000; a non-phone row of this kind gets an empty
            // password.
            if (sn_or_phone.equals(MyUtils.FormatSn(0L))) {
                if (is_phone) {
                    user.password = MyCrypt.decrypt_passwd(
                            Long.parseLong(user.username + "0"), passwd);
                } else {
                    user.password = "";
                }
                user.is_phone_user = true;
            } else {
                // For a real serial the user gets one DevInfo built from the stored serial. The
                // password decrypted just above is then replaced by one decrypted with the serial
                // as key when the username is itself a serial, or with MD5_PWD_KEY otherwise, and
                // that value is copied to the device.
                if (is_phone) {
                    user.password = MyCrypt.decrypt_passwd(
                            Long.parseLong(sn_or_phone), passwd);
                } else {
                    user.password = "";
                }
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = Long.parseLong(sn_or_phone);
                if (MyUtils.isSn(user.username)) {
                    user.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
                } else {
                    user.password = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cursor.getString(2));
                }
                dev.password = user.password;
                user.dev[0] = dev;
            }

            user_list.add(user);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        close_db_ihome();
        return user_list;
    }

    /**
     * Called only from update_or_insert_user with db_ihome open. Returns false without writing
     * when a phone user's name is not a phone number or a device user has no device; the password
     * is encrypted with the phone number or the first device's serial as key.
     */
    private boolean insert_user(UserInfo user, boolean current, int dev_type) {
        boolean ret = false;
        ContentValues value = new ContentValues();
        value.put(table_user_username, user.username);

        if (current) {
            value.put(table_user_current, 1);
            // The current flag is cleared on all rows before this row is added with current 1, so
            // get_current_user sees this user; this happens before the validity checks below, so
            // it also runs when the method then returns false.
            db_ihome.execSQL("UPDATE user SET current = 0 WHERE current = 1");
        } else {
            value.put(table_user_current, 0);
        }
        value.put(table_user_dev_type, dev_type);

        if (user.is_phone_user) {
            if (!MyUtils.isPhoneNumber(user.username)) {
                return ret;
            }
            value.put(table_is_phone_user, 1);
            value.put(table_user_sn_or_phone, user.username);
            value.put(table_user_password, MyCrypt.encrypt_passwd(
                    Long.parseLong(user.username), user.password));
        } else {
            value.put(table_is_phone_user, 0);
            if (user.dev == null || user.num_dev <= 0) {
                return ret;
            }
            // The raw serial number is stored here, while update_user and the lookup in
            // update_or_insert_user use the FormatSn form of the serial.
            value.put(table_user_sn_or_phone, user.dev[0].sn);
            value.put(table_user_password, MyCrypt.encrypt_passwd(
                    user.dev[0].sn, user.password));
        }

        db_ihome.insert(table_user, null, value);

        return true;
    }

    /**
     * Same field mapping as insert_user but rewrites the rows whose sn_or_phone equals the phone
     * number or the formatted first-device serial; it also needs db_ihome open and clears the
     * current flag of other rows first when current is true.
     */
    private boolean update_user(UserInfo user, boolean current, int dev_type) {
        boolean ret = false;
        ContentValues value = new ContentValues();
        value.put(table_user_username, user.username);
        if (current) {
            value.put(table_user_current, 1);
            db_ihome.execSQL("UPDATE user SET current = 0 WHERE current = 1");
        } else {
            value.put(table_user_current, 0);
        }
        value.put(table_user_dev_type, dev_type);

        if (user.is_phone_user) {
            if (!MyUtils.isPhoneNumber(user.username)) {
                return ret;
            }
            value.put(table_is_phone_user, 1);
            value.put(table_user_sn_or_phone, user.username);
            value.put(table_user_password, MyCrypt.encrypt_passwd(
                    Long.parseLong(user.username), user.password));
            db_ihome.update(table_user, value, "sn_or_phone = ?", new String[]{String.valueOf(user.username)});
        } else {
            value.put(table_is_phone_user, 0);
            if (user.dev == null || user.num_dev <= 0) {
                return ret;
            }
            String usn = MyUtils.FormatSn(user.dev[0].sn);
            value.put(table_user_password, MyCrypt.encrypt_passwd(
                    user.dev[0].sn, user.password));
            value.put(table_user_sn_or_phone, usn);
            db_ihome.update(table_user, value, "sn_or_phone = ?", new String[]{String.valueOf(usn)});
        }

        return true;
    }

    /**
     * Picks the lookup key (username for phone users, formatted first-device serial for device
     * users), then updates when a user row already carries that key and inserts otherwise. A null
     * user or one with is_login false returns false before the database is touched.
     */
    public boolean update_or_insert_user(Context context, UserInfo user,
                                         boolean current, int dev_type) {
        // 判断是否是update或是insert操作
        boolean ret = false;
        if (user == null || !user.is_login) {
            return ret;
        }

        open_db_ihome(context);
        String u = "";
        if (user.is_phone_user) {
            u = user.username;
        } else {
            if (user.dev == null || user.num_dev <= 0) {
                return ret;
            }
            u = MyUtils.FormatSn(user.dev[0].sn);
        }

        String sql = "SELECT * FROM " + table_user + " WHERE "
                + table_user_sn_or_phone + " = ?;";
        // getCount runs the query here, so the choice between update and insert is made on the
        // rows present before either write.
        Cursor cursor = db_ihome.rawQuery(sql, new String[]{String.valueOf(u)});
        if (cursor.getCount() > 0) {
            ret = update_user(user, current, dev_type);
        } else {
            ret = insert_user(user, current, dev_type);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_ihome();

        return ret;
    }

    /**
     * Returns every user row as a UserInfo. Device rows (is_phone_user 0) get one DevInfo whose
     * serial is the decryption key; phone rows are skipped when the stored name is not a phone
     * number. is_login mirrors the current column.
     */
    public ArrayList<UserInfo> get_alluser(Context context) {
        // 则返回所有用户
        open_db_ihome(context);

        ArrayList<UserInfo> user_list = new ArrayList<UserInfo>();

        String sql = "SELECT * FROM " + table_user + ";";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.username = cursor.getString(1);
            if (cursor.getInt(3) == 0) {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cursor.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn,
                        cursor.getString(2));
                dev.password = user.password;
                dev.sub_type = cursor.getInt(6);
                user.dev[0] = dev;
            } else {
                if (!MyUtils.isPhoneNumber(user.username)) {
                    continue;
                }
                user.password = MyCrypt.decrypt_passwd(
                        Long.parseLong(user.username), cursor.getString(2));
                user.is_phone_user = true;
            }
            if (cursor.getInt(5) == 0) {
                user.is_login = false;
            } else {
                user.is_login = true;
            }
            user_list.add(user);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_ihome();

        return user_list;
    }

    /**
     * Returns the ring name and uri stored for the serial; when no row matches, a fresh RingItem
     * with its default fields comes back instead of null. Columns are looked up by name here
     * rather than by position.
     */
    public RingItem getRingItem(Context context, long sn) {
        open_db_ihome(context);
        String sql = "SELECT * FROM " + SQLiteHelper.store_notify_info + " WHERE  " + dev_sn + " = ? ;";
        Cursor cursor = db_ihome.rawQuery(sql, new String[]{String.valueOf(sn)});
        RingItem item = new RingItem();
        if (cursor.moveToNext()) {
            item.name = cursor.getString(cursor.getColumnIndex(ring_name));
            item.uri = cursor.getString(cursor.getColumnIndex(uri));
        }
        close_db_ihome();
        return item;
    }

    /**
     * getRingItem opens and closes the database itself, so it has to run before open_db_ihome
     * here; called afterwards its close would leave db_ihome null for the writes below.
     */
    public boolean saveRingItem(Context context, long devSn, RingItem ringItem) {
        // A missing row and a row with an empty uri both count as new and lead to an insert; only
        // a non-empty stored uri leads to an update.
        boolean isNew = TextUtils.isEmpty(getRingItem(context, devSn).uri) ? true : false;
        open_db_ihome(context);
        boolean ret = false;
        ContentValues value = new ContentValues();
        value.put(ring_name, ringItem.name);
        // sys_index and app_index are always written as -1 by this method.
        value.put(sys_index, -1);
        value.put(app_index, -1);
        value.put(uri, ringItem.uri);
        if (isNew) {
            value.put(dev_sn, devSn);
            db_ihome.insert(store_notify_info, null, value);
        } else {
            db_ihome.update(store_notify_info, value, dev_sn + " = ? ", new String[]{String.valueOf(devSn)});
        }

        close_db_ihome();
        ret = true;
        return ret;
    }

    public boolean removeRingItem(Context context, long sn) {
        open_db_ihome(context);
        boolean ret = false;
        // delete returns the number of removed rows, so true means at least one row for the serial
        // existed.
        int sqlReuslt = db_ihome.delete(store_notify_info, dev_sn + " = ? ", new String[]{String.valueOf(sn)});
        if (sqlReuslt > 0)
            ret = true;
        close_db_ihome();
        return ret;
    }

    /**
     * Deletes the user rows keyed by phone number or by formatted first-device serial, the same
     * key update_or_insert_user looks up; true is returned whether or not a row matched.
     */
    public boolean remove_user(Context context, UserInfo user) {
        // 删除数据库中用户
        open_db_ihome(context);
        String u = "";
        if (user.is_phone_user) {
            u = user.username;
        } else {
            if (user.dev == null || user.num_dev <= 0) {
                return false;
            }
            u = MyUtils.FormatSn(user.dev[0].sn);
        }

        db_ihome.delete(table_user, table_user_sn_or_phone + " = ?",
                new String[]{u});
        close_db_ihome();
        return true;
    }

    /**
     * Selects rows with is_phone_user 1, so every row takes the phone branch below; rows whose
     * name fails the phone number check are left out.
     */
    public ArrayList<UserInfo> get_phone_user(Context context) {
        // 则返回所有手机用户,表内record is_phone_user = 1
        open_db_ihome(context);
        ArrayList<UserInfo> user_list = new ArrayList<UserInfo>();
        String sql = "SELECT * FROM " + table_user + " WHERE "
                + this.table_is_phone_user + " = 1;";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.username = cursor.getString(1);
            if (cursor.getInt(3) == 0) {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cursor.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn,
                        cursor.getString(2));
                dev.password = user.password;
                dev.sub_type = cursor.getInt(6);
                user.dev[0] = dev;
            } else {
                if (!MyUtils.isPhoneNumber(user.username)) {
                    continue;
                }
                user.password = MyCrypt.decrypt_passwd(
                        Long.parseLong(user.username), cursor.getString(2));
                user.is_phone_user = true;
            }
            if (cursor.getInt(5) == 0) {
                user.is_login = false;
            } else {
                user.is_login = true;
            }
            user_list.add(user);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_ihome();
        return user_list;
    }

    /**
     * Selects rows with is_phone_user 0, so every row takes the device branch and is rebuilt with
     * one DevInfo keyed by the stored serial.
     */
    public ArrayList<UserInfo> get_device_user(Context context) {
        // 则返回所有设备用户,表内record is_phone_user = 0
        open_db_ihome(context);
        ArrayList<UserInfo> user_list = new ArrayList<UserInfo>();
        String sql = "SELECT * FROM " + table_user + " WHERE "
                + table_is_phone_user + " = 0;";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.username = cursor.getString(1);
            if (cursor.getInt(3) == 0) {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cursor.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn,
                        cursor.getString(2));
                dev.password = user.password;
                dev.sub_type = cursor.getInt(6);
                user.dev[0] = dev;
            } else {
                if (!MyUtils.isPhoneNumber(user.username)) {
                    continue;
                }
                user.password = MyCrypt.decrypt_passwd(
                        Long.parseLong(user.username), cursor.getString(2));
                user.is_phone_user = true;
            }
            if (cursor.getInt(5) == 0) {
                user.is_login = false;
            } else {
                user.is_login = true;
            }
            user_list.add(user);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_ihome();
        return user_list;
    }

    /**
     * Returns null when no row has current 1. The loop rebuilds the user for each matching row, so
     * if several rows were flagged the last one read is returned. Unlike get_alluser, the device
     * sub_type is not copied here.
     */
    public UserInfo get_current_user(Context context) {
        UserInfo user = null;

        open_db_ihome(context);
        String sql = "SELECT * FROM " + table_user + " WHERE "
                + table_user_current + " = 1;";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            user = new UserInfo();
            user.username = cursor.getString(1);
            if (cursor.getInt(3) == 0) {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cursor.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn,
                        cursor.getString(2));
                dev.password = user.password;
                user.dev[0] = dev;
            } else {
                if (!MyUtils.isPhoneNumber(user.username)) {
                    continue;
                }
                user.password = MyCrypt.decrypt_passwd(
                        Long.parseLong(user.username), cursor.getString(2));
                user.is_phone_user = true;
            }
            if (cursor.getInt(5) == 0) {
                user.is_login = false;
            } else {
                user.is_login = true;
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_ihome();
        return user;
    }


    /**
     * Creates the log table for one device, named "sn_" plus the formatted serial, in log.db.
     * Columns are id 0, uuid 1, isread 2, type 3, alarmid 4, time 5, duration 6, name 7, msg 8,
     * the positions get_logs reads.
     */
    public void initLog(Context context, long sn) {
        String table_name = MyUtils.FormatSn(sn);

        open_db_log(context);
        String sql = "CREATE TABLE IF NOT EXISTS " + "sn_"
                + table_name
                + "(id integer primary key,"
                + table_log_alarm_uuid
                + " integer,"
                + table_log_alarm_isread
                + " integer,"
                + table_log_alarm_type
                + " integer,"
                + table_log_alarm_alarmid
                + " integer,"
                + table_log_alarm_time
                + " integer,"
                + table_log_alarm_duration
                + " integer,"
                + table_log_arlam_name
                + " varchar,"
                + table_log_alarm_msg
                + " varchar"
                + ");";
        db_log.execSQL(sql);

        close_db_log();
    }


    /**
     * A null array returns before anything is created. Otherwise initLog runs first, opening and
     * closing log.db itself, so the table exists before this method reopens the file; an empty
     * array then only creates the table.
     */
    public void insertLogs(Context context, long sn, AlarmMsg[] msgs) {
        String table_name = MyUtils.FormatSn(sn);
        if (msgs == null)
            return;
        initLog(context, sn);
        open_db_log(context);
        for (int i = 0; i < msgs.length; i++) {
            AlarmMsg msg = msgs[i];
            ContentValues value = new ContentValues();
            value.put(table_log_alarm_uuid, msg.alarm_uuid);
            value.put(table_log_alarm_isread, msg.is_read ? 1 : 0);
            value.put(table_log_alarm_type, msg.alarm_type);
            value.put(table_log_alarm_alarmid, msg.alarm_id);
            value.put(table_log_alarm_time, msg.alarm_time);
            value.put(table_log_alarm_duration, msg.alarm_duration);
            value.put(table_log_arlam_name, msg.alarm_name);
            value.put(table_log_alarm_msg, msg.alarm_msg);
            // Each message becomes a new row; nothing stops the same uuid from being stored twice.
            db_log.insert("sn_" + table_name, null, value);
        }
        close_db_log();
    }

    /**
     * Reads the device's log rows newest first by the time column. The table must already exist
     * through initLog or insertLogs, because SQLite rejects a select on a missing table.
     */
    public ArrayList<AlarmMsg> get_logs(Context context, long sn) {
        open_db_log(context);

        String table_name = MyUtils.FormatSn(sn);
        String sql = "SELECT * FROM " + "sn_" + table_name
                + " ORDER BY "
                + this.table_log_alarm_time
                + " DESC;";
        Cursor cursor = db_log.rawQuery(sql, null);
        ArrayList<AlarmMsg> msgs = new ArrayList<AlarmMsg>();
        while (cursor.moveToNext()) {
            AlarmMsg msg = new AlarmMsg();
            msg.alarm_uuid = cursor.getInt(1);
            msg.is_read = cursor.getInt(2) == 0 ? false : true;
            msg.alarm_type = cursor.getInt(3);
            msg.alarm_id = cursor.getInt(4);
            msg.alarm_time = cursor.getInt(5);
            msg.alarm_duration = cursor.getInt(6);
            msg.alarm_name = cursor.getString(7);
            msg.alarm_msg = cursor.getString(8);

            msgs.add(msg);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        close_db_log();

        return msgs;
    }

    /**
     * Counts rows whose isread is 0 by running the select and taking the cursor's row count.
     */
    public int get_unread_logs(Context context, long sn) {
        open_db_log(context);
        String table_name = MyUtils.FormatSn(sn);
        String sql = "SELECT * FROM " + "sn_" + table_name
                + " WHERE "
                + table_log_alarm_isread
                + " = 0;";
        Cursor cursor = db_log.rawQuery(sql, null);
        int num = cursor.getCount();
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_log();
        return num;
    }

    /**
     * Counts unread rows that also match both the alarm id and the alarm type; the int arguments
     * are placed into the SQL text directly.
     */
    public int get_unread_logs(Context context, long sn, int send_alarmid,
                               int send_alarm_type) {
        open_db_log(context);
        String table_name = MyUtils.FormatSn(sn);
        String sql = "SELECT * FROM " + "sn_" + table_name
                + " WHERE "
                + table_log_alarm_isread
                + " = 0 AND "
                + table_log_alarm_alarmid + " = " + send_alarmid
                + " AND "
                + table_log_alarm_type + " = " + send_alarm_type + ";";
        Cursor cursor = db_log.rawQuery(sql, null);
        int num = cursor.getCount();
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_log();

        return num;
    }

    /**
     * Removes the rows whose uuid column equals the given value.
     */
    public void delete_log(Context context, long sn, int uuid) {
        open_db_log(context);
        String table_name = MyUtils.FormatSn(sn);
        db_log.delete("sn_" + table_name, table_log_alarm_uuid + " = ?",
                new String[]{"" + uuid});
        close_db_log();
    }

    /**
     * Removes the rows matched on the alarmid column instead of uuid.
     */
    public void delete_log_by_local_id(Context context, long sn, int alarmid) {
        open_db_log(context);
        String table_name = MyUtils.FormatSn(sn);
        db_log.delete("sn_" + table_name, table_log_alarm_alarmid + " = ?",
                new String[]{"" + alarmid});
        close_db_log();
    }

    /**
     * The uuid argument is compared with the alarmid column in both statements. The count of
     * unread matches is taken from the cursor before the UPDATE runs, so the return value is the
     * number of rows that went from unread to read, e.g. two unread and one read row with that id
     * give 2.
     */
    public int set_log_read(Context context, long sn, int uuid) {
        String table_name = MyUtils.FormatSn(sn);
        open_db_log(context);

        String sql = "SELECT * FROM " + "sn_" + table_name
                + " WHERE "
                + table_log_alarm_isread
                + " = 0 AND "
                + table_log_alarm_alarmid + " = " + uuid + ";";
        Cursor cursor = db_log.rawQuery(sql, null);
        int num = cursor.getCount();
        db_log.execSQL("UPDATE sn_" + table_name + " SET "
                + table_log_alarm_isread + " = 1 WHERE "
                + table_log_alarm_alarmid + " = " + uuid);
        if (!cursor.isClosed()) {
            cursor.close();
        }

        close_db_log();
        return num;
    }

    /**
     * Marks every unread row of the device's log table as read; no count is returned.
     */
    public void set_all_log_read(Context context, long sn) {
        String table_name = MyUtils.FormatSn(sn);
        open_db_log(context);
        db_log.execSQL("UPDATE sn_" + table_name + " SET "
                + table_log_alarm_isread + " = 1 WHERE " + table_log_alarm_isread + " = 0");
        close_db_log();
    }

    /**
     * Remembers the phone number in the username field for the notice methods below, then creates
     * user_ plus that phone with report_id in position 1 and dev_sn in position 2. If
     * createCmtTable made the same table first, IF NOT EXISTS keeps its layout instead.
     */
    public void create_msg_table(Context context, String phone) {
        open_db_ihome(context);
        this.username = phone;
        String sql = "CREATE TABLE IF NOT EXISTS " + table_name + phone
                + "(id integer primary key,"
                + table_report_id + " char(8),"
                + table_dev_sn + " char(8),"
                + table_notice + " char(128),"
                + table_details + " char(1024),"
                + table_msg_type + " char(4),"
                + table_msg_format + " char(4),"
                + table_read + " char(1),"
                + table_receipt_time + " char(32)"
                + ");";
        db_ihome.execSQL(sql);

        close_db_ihome();
    }

    /**
     * Reads the current username's message table by column position; the cursor rows are collected
     * in query order and then reversed, so the last row returned comes first in the list.
     */
    public ArrayList<NoticeNode> get_all_notice(Context context) {
        ArrayList<NoticeNode> report_list = new ArrayList<NoticeNode>();
        synchronized (this) {
            open_db_ihome(context);

            String sql = "SELECT * FROM " + table_name + username + ";";
            Cursor cursor = db_ihome.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                NoticeNode item = new NoticeNode();
                item.id = cursor.getInt(0);
                item.username = username;
                item.reportId = cursor.getLong(1);
                item.sn = cursor.getLong(2);
                item.notice = cursor.getString(3);
                item.detailsUrl = cursor.getString(4);
                item.noticeType = cursor.getInt(5);
                item.noticeFormat = cursor.getInt(6);
                item.read = cursor.getInt(7);
                item.receiptTime = cursor.getString(8);
                report_list.add(item);
            }
            cursor.close();
            close_db_ihome();
        }
        Collections.reverse(report_list);
        return report_list;

    }

    /**
     * Writes into the table selected by the username field, so create_msg_table must have set it;
     * the dev_sn column name means this fits the layout create_msg_table made.
     */
    public void insert(Context context, NoticeNode node) {
        synchronized (this) {
            open_db_ihome(context);
            ContentValues value = new ContentValues();
            value.put(table_report_id, node.reportId);
            value.put(table_dev_sn, node.sn);
            value.put(table_notice, node.notice);
            value.put(table_details, node.detailsUrl);
            value.put(table_msg_type,node.noticeType);
            value.put(table_msg_format, node.noticeFormat);
            value.put(table_read, node.read);
            value.put(table_receipt_time, node.receiptTime);
            db_ihome.insert(table_name  + username, null, value);
            close_db_ihome();
        }
    }

    /**
     * Sets the read value on every row whose report_id equals the given id in the current
     * username's table.
     */
    public void update(Context context, int report_id, int read) {
        synchronized (this) {
            open_db_ihome(context);
            ContentValues value = new ContentValues();
            value.put(table_read, read);
            String[] args = {report_id+""};

            db_ihome.update(table_name  + username, value, table_report_id + "=?", args);
            close_db_ihome();
        }

    }

    /**
     * Collects every report_id of the current username's table and returns the largest, or 0 when
     * the table is empty; for stored ids 3, 9 and 5 it returns 9.
     */
    public int getMaxReportId(Context context) {
        int maxId = 0;
        ArrayList<Integer> arrReportId;
        synchronized (this) {
            open_db_ihome(context);
            String sql = "SELECT "+table_report_id + " FROM " + table_name  + username + ";";

            Cursor cursor = db_ihome.rawQuery(sql, null);
            arrReportId = new ArrayList<Integer>();
            while(cursor.moveToNext()) {

                arrReportId.add(cursor.getInt(0));
            }


            cursor.close();
            close_db_ihome();
        }
        if (arrReportId == null || arrReportId.size() == 0)
            return maxId;
        maxId = Collections.max(arrReportId);
        return maxId;
    }

    /**
     * Row count of the current username's message table, counted through the cursor.
     */
    public int getSize(Context context) {
        synchronized (this) {
            open_db_ihome(context);
            String sql = "SELECT id " + "FROM " + table_name  + username + ";";
            Cursor cursor = db_ihome.rawQuery(sql, null);
            int nSize = cursor.getCount();
            cursor.close();
            close_db_ihome();
            return nSize;
        }
    }

    /**
     * Removes the rows with the given report_id from the current username's table.
     */
    public void delete(Context context, int report_id) {
        synchronized (this) {
            open_db_ihome(context);
            String[] args = {report_id + ""};
            db_ihome.delete(table_name  + username, table_report_id + "=?", args);
            close_db_ihome();

        }
    }

    /**
     * Uses the username argument, not the field, to build the table name. DROP TABLE without IF
     * EXISTS fails when the table is missing.
     */
    public void deleteTable(Context context, String username) {
        synchronized (this) {
            open_db_ihome(context);
            db_ihome.execSQL("DROP TABLE " + table_name + username);
            close_db_ihome();

        }
    }

    /**
     * Drops whatever table name is passed in, which must exist.
     */
    public void DelTable(Context context, String table) {
        synchronized (this) {
            open_db_ihome(context);
            db_ihome.execSQL("DROP TABLE " + table);
            close_db_ihome();

        }
    }


    /**
     * Builds the same user_ plus phone table as create_msg_table but with report_id as integer and
     * cmt_sn in position 2; whichever of the two runs first for a phone fixes the layout.
     */
    public void createCmtTable(Context context, String phone) {
        open_db_ihome(context);
        String sql = "CREATE TABLE IF NOT EXISTS " + table_name + phone
                + "(id integer primary key,"
                + table_report_id + " integer,"
                + table_cmt_sn + " char(16),"
                + table_notice + " char(128),"
                + table_details + " char(1024),"
                + table_msg_type + " char(4),"
                + table_msg_format + " char(4),"
                + table_read + " char(1),"
                + table_receipt_time + " char(32)"
                + ");";
        db_ihome.execSQL(sql);

        close_db_ihome();
    }

    /**
     * Same reading and reversing as get_all_notice but for the given phone; position 2 is read
     * into sn whether that column is dev_sn or cmt_sn.
     */
    public ArrayList<NoticeNode> getAllCmtMsg(Context context, String phone) {
        ArrayList<NoticeNode> report_list = new ArrayList<NoticeNode>();
        synchronized (this) {
            open_db_ihome(context);

            String sql = "SELECT * FROM " + table_name + phone + ";";
            Cursor cursor = db_ihome.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                NoticeNode item = new NoticeNode();
                item.id = cursor.getInt(0);
                item.username = phone;
                item.reportId = cursor.getLong(1);
                item.sn = cursor.getLong(2);
                item.notice = cursor.getString(3);
                item.detailsUrl = cursor.getString(4);
                item.noticeType = cursor.getInt(5);
                item.noticeFormat = cursor.getInt(6);
                item.read = cursor.getInt(7);
                item.receiptTime = cursor.getString(8);
                report_list.add(item);
            }
            cursor.close();
            close_db_ihome();
        }
        Collections.reverse(report_list);
        return report_list;

    }

    /**
     * Returns the phone_uuid_str value of the last row the query yields, or null when the table is
     * empty.
     */
    public String get_old_uuid(Context context) {
        String phone_uuid = null;
        open_db_ihome(context);
        String sql = "SELECT * FROM " + table_phone_uuid + ";";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        int num = cursor.getCount();
        if (num > 0) {
            while (cursor.moveToNext()) {
                phone_uuid = cursor.getString(1);
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        close_db_ihome();
        return phone_uuid;
    }

    /**
     * Returns the rows whose read column equals 1, in reversed query order like getAllCmtMsg.
     */
    public ArrayList<NoticeNode> getunReadCmtMsg(Context context, String phone) {
        ArrayList<NoticeNode> report_list = new ArrayList<NoticeNode>();
        synchronized (this) {
            open_db_ihome(context);

            String sql = "SELECT * FROM " + table_name + phone + " WHERE "+table_read+"=1;";
            Cursor cursor = db_ihome.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                NoticeNode item = new NoticeNode();
                item.id = cursor.getInt(0);
                item.username =phone ;
                item.reportId = cursor.getLong(1);
                item.sn = cursor.getLong(2);
                item.notice = cursor.getString(3);
                item.detailsUrl = cursor.getString(4);
                item.noticeType = cursor.getInt(5);
                item.noticeFormat = cursor.getInt(6);
                item.read = cursor.getInt(7);
                item.receiptTime = cursor.getString(8);
                report_list.add(item);
            }
            cursor.close();
            close_db_ihome();
        }
        Collections.reverse(report_list);
        return report_list;

    }

    /**
     * Writes the serial into the cmt_sn column, so the table must have the layout createCmtTable
     * creates.
     */
    public void insertCmtMsg(Context context, NoticeNode node, String phone) {
        synchronized (this) {
            open_db_ihome(context);
            ContentValues value = new ContentValues();
            value.put(table_report_id, node.reportId);
            value.put(table_cmt_sn, node.sn);
            value.put(table_notice, node.notice);
            value.put(table_details, node.detailsUrl);
            value.put(table_msg_type,node.noticeType);
            value.put(table_msg_format, node.noticeFormat);
            value.put(table_read, node.read);
            value.put(table_receipt_time, node.receiptTime);
            db_ihome.insert(table_name  + phone, null, value);
            close_db_ihome();
        }
    }

    /**
     * Always sets read to 1 for the matching report_id, unlike update, which takes the value as an
     * argument.
     */
    public void updateCmtRead(Context context, int report_id,String phone) {
        synchronized (this) {
            open_db_ihome(context);
            ContentValues value = new ContentValues();
            value.put(table_read, 1);
            String[] args = {report_id+""};

            db_ihome.update(table_name  + phone, value, table_report_id + "=?", args);
            close_db_ihome();
        }

    }

    /**
     * MAX keeps the result to one row restricted to the given cmt serial; maxId starts at 0 and
     * takes whatever that row holds.
     */
    public long getMaxCmtReportId(Context context, String phone, String cmt) {
        long maxId = 0L;
        synchronized (this) {
            open_db_ihome(context);
            String sql = "SELECT MAX("+table_report_id + ") FROM " + table_name  + phone+ " WHERE "+table_cmt_sn + "=?;";
            Cursor cursor = db_ihome.rawQuery(sql, new String[]{String.valueOf(cmt)});
            while(cursor.moveToNext()) {
                maxId = cursor.getLong(0);
            }
            cursor.close();
            close_db_ihome();
        }
        return maxId;
    }

    /**
     * Counts rows whose read column equals 0 in the given phone's table.
     */
    public int getMsgNumOfNotRead(Context context, String phone)
    {
        synchronized (this) {
            open_db_ihome(context);
            String sql = "SELECT " + table_report_id +  " FROM " + table_name + phone+ " where "+table_read+"=0;";
            Cursor cursor = db_ihome.rawQuery(sql, null);
            int nSize = cursor.getCount();
            cursor.close();
            close_db_ihome();
            return nSize;
        }
    }

    /**
     * Row count of the given phone's message table.
     */
    public int getCmtMsgSize(Context context, String phone) {
        synchronized (this) {
            open_db_ihome(context);
            String sql = "SELECT id " + "FROM " + table_name  + phone + ";";
            Cursor cursor = db_ihome.rawQuery(sql, null);
            int nSize = cursor.getCount();
            cursor.close();
            close_db_ihome();
            return nSize;
        }
    }

    /**
     * Removes the rows with the given report_id from the given phone's table.
     */
    public void deleteCmtMsg(Context context, int report_id, String phone) {
        synchronized (this) {
            open_db_ihome(context);
            String[] args = {report_id + ""};
            db_ihome.delete(table_name  + phone, table_report_id + "=?", args);
            close_db_ihome();

        }
    }

    /**
     * Drops the given phone's message table; it must exist.
     */
    public void deleteCmtTable(Context context, String phone) {
        synchronized (this) {
            open_db_ihome(context);
            db_ihome.execSQL("DROP TABLE " + table_name + phone);
            close_db_ihome();

        }
    }

    //ReportId

    public void createCmtReprtIdTable(Context context, String phone){
        // One row per cmt serial is expected here, kept in that state by updating through
        // updateCmtReportId when existCmtReportId reports the serial as present.
        open_db_ihome(context);
        String sql = "CREATE TABLE IF NOT EXISTS " + table_report_name + phone
                + "(id integer primary key,"
                + table_report_id + " integer,"
                + table_cmt_sn + " char(16)"
                + ");";
        db_ihome.execSQL(sql);

        close_db_ihome();
    }

    /**
     * Adds a row without checking for an existing one, so callers check existCmtReportId first.
     */
    public void insertCmtReportId(Context context, long reportID, String cmtSn, String phone) {
        synchronized (this) {
            open_db_ihome(context);
            ContentValues value = new ContentValues();
            value.put(table_report_id, reportID);
            value.put(table_cmt_sn, cmtSn);
            db_ihome.insert(table_report_name  + phone, null, value);
            close_db_ihome();
        }
    }

    /**
     * Overwrites the report id of every row with the given cmt serial; with no such row nothing
     * changes.
     */
    public void updateCmtReportId(Context context, long reportID, String cmtSn, String phone) {
        synchronized (this) {
            open_db_ihome(context);
            ContentValues value = new ContentValues();
            value.put(table_report_id, reportID);
            String[] args = {cmtSn};

            db_ihome.update(table_report_name  + phone, value, table_cmt_sn + "=?", args);
            close_db_ihome();
        }
    }

    /**
     * Treats -1, the value getCmtMaxReportId returns when no row matches, as absent and anything
     * else as present.
     */
    public boolean existCmtReportId(Context context, String cmtSn,String phone) {
        boolean flag = false;
        if (getCmtMaxReportId(context, cmtSn, phone) == -1) {
            flag = false;
        }else {
            flag = true;
        }
        return flag;
    }

    /**
     * Despite the name no MAX is taken: the loop keeps the report id of the last row read for the
     * serial, and -1 remains when no row matches.
     */
    public long getCmtMaxReportId(Context context, String cmtSn,String phone) {
        long maxId = -1L;
        synchronized (this) {
            open_db_ihome(context);
            String sql = "SELECT " + table_report_id + " FROM " + table_report_name + phone + " WHERE "+table_cmt_sn + "=?;";
            Cursor cursor = db_ihome.rawQuery(sql, new String[]{String.valueOf(cmtSn)});
            while(cursor.moveToNext()) {
                maxId = cursor.getLong(0);
            }
            cursor.close();
            close_db_ihome();
        }
        return maxId;
    }

    /**
     * Removes every report id row for the given cmt serial in the phone's table.
     */
    public void deleteCmtReportId(Context context, String cmtSn,String phone) {
        synchronized (this) {
            open_db_ihome(context);
            String[] args = {cmtSn};
            db_ihome.delete(table_report_name  + phone, table_cmt_sn + "=?", args);
            close_db_ihome();

        }
    }


}
