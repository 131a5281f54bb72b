/*
 * Shows the stored notices for one device, found through the "dev_handle" intent extra, as a list
 * of digest strings with receipt times. init reads every message from a SQLiteUtils table keyed by
 * the device serial and builds noticeDigest alongside notices, so the two lists line up by
 * position. A tap opens the detail according to the notice format, and a long press offers view,
 * delete one or delete all. Deleting removes rows from the table and entries from both lists, and
 * the adapter shows the change because it holds the same noticeDigest object.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.NoticeNode;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyNoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private static final int FMT_HTTP = 0;
    private static final int FMT_URL = 1; // 通知消息内容为URL
    private static final int FMT_STRING = 2; // 通知消息内容为直接显示
    private ListView noticeListView;
    ArrayList<NoticeNode> notices;
    /**
     * Kept in step with notices: the same index refers to the same message in both lists.
     */
    ArrayList<String> noticeDigest; // notices消息列表中每条信息的摘要
    MyAdapter adapter;
    
    public static final int MSG_SYSTEM = 5;// 系统消息
    public static final int MSG_BUSSINESS = 6;// 商家消息
    /**
     * Replaced in init by the device serial as a string, which is also the table key.
     */
    String username;
    private DevInfo devInfo;
    @Override
    protected void initSubView()
    {
        noticeListView = (ListView)findViewById( R.id.common_list );
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.my_notice );
        setTitle( getString( R.string.my_inf ) );
        init();
        // The adapter keeps a reference to noticeDigest, so later removals show after
        // notifyDataSetChanged.
        adapter = new MyAdapter( this, noticeDigest );
        noticeListView.setAdapter( adapter );
        noticeListView.setOnItemClickListener( this );
        noticeListView.setOnItemLongClickListener( this );
    }
    
    @Override
    public boolean onItemLongClick( AdapterView< ? > parent, View view, final int position, long id )
    {
        // The order of these labels matches the which values 0, 1 and 2 handled below.
        String[] ss = { getString( R.string.check_msg_detail ), getString( R.string.delete_this_msg ),
                getString( R.string.delete_all ) };
        new CustomDialog( this ).setTitle( getString( R.string.title_control ) ).setCancelable( true )
                .setItems( ss, new CustomDialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick( CustomDialogInterface dialog, int which, CharSequence s )
                    {
                        switch ( which )
                        {
                            case 0:// 查看详情
                                checkDetails( position );
                                break;
                            case 1:// 删除此条
                                // The row is deleted by reportId, then the same position is
                                // removed from both lists so they stay aligned.
                                SQLiteUtils.deleteCmtMsg( MyNoticeActivity.this, ( int )notices.get( position ).reportId,
                                        username );
                                noticeDigest.remove( position );
                                notices.remove( position );
                                // With no messages left the screen closes instead of showing an
                                // empty list.
                                if ( notices.size() == 0 )
                                {
                                    finish();
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            case 2:// 删除所有
                                SQLiteUtils.deleteCmtTable( MyNoticeActivity.this, username );
                                AlertToast.showAlert( MyNoticeActivity.this, getString( R.string.all_delete ) );
                                finish();
                                break;
                        }
                        dialog.dismiss();
                    }
                } ).show();
        // Returning true consumes the long press, so onItemClick is not also fired.
        return true;
    }
    
    @Override
    public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
    {
        checkDetails( position );
    }
    
    public void checkDetails( int position )
    {
        NoticeNode msg = notices.get( position );
        int texFormat = msg.noticeFormat; // type字段说明：0为http页面，1为url，2为直接显示
        int reportId = ( int )msg.reportId;
        String detailsUrl = msg.detailsUrl;
        // An unread message is marked read in the serial-keyed table when its detail is opened.
        if ( msg.read == 0 )
        {
        	SQLiteUtils.updateCmtRead( this, reportId, devInfo.sn+"" );
        }
        switch ( texFormat )
        {
            case FMT_HTTP:
                Intent intent_web = new Intent( this, WebPageActivity.class );
                // Each HTTP-format detail overwrites the same temp file before it is opened.
                intent_web.putExtra( "url", "file://" + getHtmlPath( detailsUrl ) );
                intent_web.putExtra( "title", notices.get( position ).notice );
                startActivity( intent_web );
                break;
            case FMT_URL:
                Intent intent = new Intent( this, WebPageActivity.class );
                intent.putExtra( "url", detailsUrl );
                intent.putExtra( "title", notices.get( position ).notice );
                startActivity( intent );
                break;
            case FMT_STRING:
                // Any format value other than these three does nothing on a tap.
                showAlert( FMT_STRING, notices.get( position ).detailsUrl );
                break;
        }
    }
    
    public void showAlert( int texFormat, String url_string )
    {
        CustomDialog dialog = new CustomDialog( this );
        dialog.setTitle( getString( R.string.msg_detail ) );
        // The dialog gets a message only for non-HTTP formats; here it is called only with
        // FMT_STRING.
        if ( texFormat != FMT_HTTP )
        {
            dialog.setMessage( url_string );
        }
        dialog.setCancelable( true );
        dialog.show();
    }
    
    public void init()
    {
        username = getIntent().getStringExtra( "username" );
        // devInfo is looked up from the "dev_handle" extra whether or not a "username" extra is
        // present.
        if ( username == null )
        {
            Bundle b = getIntent().getExtras();
            username = b.getString( "username" );
            // getInt returns 0 when the key is missing, the same default as the branch below.
            devInfo = CLib.DevLookup( b.getInt( "dev_handle" ) );
        }
        else
        {
            devInfo = CLib.DevLookup( getIntent().getIntExtra( "dev_handle", 0 ) );
        }
        // Without a device there is no serial to key the table, so the screen closes; the return
        // keeps later code from using devInfo.
        if ( devInfo == null )
        {
            AlertToast.showAlert( this, getString( R.string.fail_receive_username ) );
            finish();
            return;
        }
        username = devInfo.sn+"";
        if ( SQLiteUtils != null )
        {
            // The table is created before it is read, so the query has a table to read from.
            SQLiteUtils.createCmtTable( this, devInfo.sn+"" );
            notices = SQLiteUtils.getAllCmtMsg( this, devInfo.sn+"" );
        }
        else
        {
            AlertToast.showAlert( this, getString( R.string.err_open ) );
            this.finish();
            return;
        }
        // finish() does not stop this method, so the digest list is still built for an empty
        // result.
        if ( SQLiteUtils.getCmtMsgSize( this, (devInfo.sn+"") ) <= 0 )
        {
            AlertToast.showAlert( this, getString( R.string.no_cmt_message ) );
            this.finish();
        }
        noticeDigest = new ArrayList< String >();
        int len = notices.size();
        for ( int j = 0; j < len; j++ )
        {
            // A null title becomes an empty string, which keeps the digest at the same index as
            // its notice.
            if ( notices.get( j ).notice == null )
            {
                noticeDigest.add( "" );
                continue;
            }
            noticeDigest.add( notices.get( j ).notice );
        }
    }
    
    public String getHtmlPath( String content )
    {
        // Writes content to fans_box_temp/temp.html under the app files directory, deleting any
        // earlier copy first, and returns that path.
        File tempFolder = new File( this.getFilesDir().getAbsolutePath() + "/fans_box_temp" );
        if ( !tempFolder.exists() )
        {
            tempFolder.mkdir();
        }
        File file = new File( tempFolder.getAbsolutePath() + "/temp.html" );
        if ( file.exists() )
        {
            file.delete();
        }
        FileOutputStream os = null;
        try
        {
            file.createNewFile();
            os = new FileOutputStream( file );
            // getBytes() uses the platform default charset.
            os.write( content.getBytes() );
            os.flush();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            if ( os != null )
            {
                try
                {
                    os.close();
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even if writing failed, so the page may be empty or missing.
        return file.getPath();
    }
    
    /**
     * Copies ihome.db from the app database directory to the external storage root through a 1 KB
     * buffer, then shows a toast and closes the screen.
     */
    public void swap()
    {
        FileOutputStream fout = null;
        FileInputStream fin = null;
        File fileOut = new File( Environment.getExternalStorageDirectory().getPath() + "/ihome.db" );
        try
        {
            fout = new FileOutputStream( fileOut );
            fin = new FileInputStream( new File( "/data/data/" + "com.galmevo.smarthome" + "/databases/ihome.db" ) );
            byte[] buf = new byte[ 1024 ];
            // Each pass writes only the bytes that read() returned.
            int n;
            while ( ( n = fin.read( buf ) ) != -1 )
            {
                fout.write( buf, 0, n );
            }
            fout.flush();
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( fout != null ) fout.close();
                if ( fin != null ) fin.close();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
        AlertToast.showAlert( this, "数据库转移完毕" );
        finish();
    }
    
    /**
     * Shows digest strings from its own list and receipt times from notices at the same position,
     * so both lists must keep the same length and order.
     */
    public class MyAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList< String > arrayList; // 信息列表
        
        public MyAdapter( Context context, ArrayList< String > list )
        {
            // A null list becomes an empty list, which gives a count of 0.
            arrayList = list != null ? list :new ArrayList< String >();
            inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }
        
        @Override
        public int getCount()
        {
            return arrayList.size();
        }
        
        @Override
        public Object getItem( int position )
        {
            return arrayList.get( position );
        }
        
        @Override
        public long getItemId( int position )
        {
            // The row position doubles as the item id.
            return position;
        }
        
        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            View v = null;
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag; a new row is inflated and gets a
            // holder attached.
            if ( convertView != null )
            {
                holder = ( ViewHolder )convertView.getTag();
                holder.textView.setText( arrayList.get( position ) );
                holder.textViewTime.setText(notices.get( position ).receiptTime);
                v = convertView;
            }
            else
            {
                holder = new ViewHolder();
                v = inflater.inflate( R.layout.my_notice_item, null );
                holder.initViewHolder( v );
                holder.textView.setText( arrayList.get( position ) );
                holder.textViewTime.setText(notices.get( position ).receiptTime);
                v.setTag( holder );
            }
            return v;
        }
    }
    
    /**
     * Holds a row's title and time views so recycled rows skip the findViewById calls.
     */
    public class ViewHolder
    {
        TextView textView;
        TextView textViewTime;
        public void initViewHolder( View convertView )
        {
        	// A null view leaves both fields null.
        	if ( convertView == null ) return;
        	textView = ( TextView )convertView.findViewById( R.id.notice_title );
        	textViewTime = ( TextView )convertView.findViewById(R.id.notice_title_time);
        }
    }
}
