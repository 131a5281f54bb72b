/*
 * Bound service that downloads an update APK to external storage and shows its progress in the
 * notification bar. A client binds, passes the version string and URL through DownloadBinder, then
 * calls start. start posts a download notification and runs startDownload on a new thread. The
 * worker thread only writes shared fields and posts messages. The two Handlers update
 * notifications, show toasts and, on success, launch the installer for the saved file. The
 * cancelled flag is shared by both threads: start clears it, while cancel, onDestroy and the end
 * of the worker set it, which stops the read loop.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.view.AlertToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)

public class UpdateService extends Service 
{
	/**
	 * fileSize is the server's Content-Length, and downSize is the running total of bytes written.
	 * Together they give the progress percent.
	 */
	private int fileSize;
	private int downSize = 0;
	/**
	 * The notification ids double as handler message codes: 0 means progress and 1 means finished.
	 * handler also uses 2 to just remove the progress notification.
	 */
	private static final int NOTIFY_OK_ID=1;
	private String versionInfo;
	private static final int NOTIFY_DOW_ID=0;
	NotificationManager mNotificationManager;
	Notification mNotification;
	/**
	 * Kept as a field so progress messages can rebuild the download notification with new values
	 * on newer platforms.
	 */
	Notification.Builder NewBuilder;
	private int progress;   
	int readSize;
	boolean cancelled;
	Context mContext=this;
	private DownloadBinder binder = new DownloadBinder();  
    private Intent updateIntent = null;
    File downFile;
    String dowUrl=null;
    @Override
    public void onCreate()
    {
    	super.onCreate();
    	mNotificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);    
        // Starts true so isCancelled reports idle until start is called.
        cancelled = true;
        updateIntent=new Intent(this,PhoneLoginActivity.class);

    }
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return binder;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelled = true;
	}
	public class DownloadBinder extends Binder 
	{
		public void setVersion(String v)
		{
			versionInfo=v;
		}
		public void setDownLoadUrl(String url)
		{
			dowUrl=url;
		}
		/**
		 * setVersion and setDownLoadUrl must be called first, because startDownload reads both to
		 * build the URL and the file name.
		 */
		public void start() 
		{
			
			cancelled = false;
            new Thread() {
                public void run(){
                	// Below API 15 the notification is built from a RemoteViews layout; otherwise
                	// it is built with Notification.Builder.
                	if(Build.VERSION.SDK_INT<15)
                	{
                		createNotification(NOTIFY_DOW_ID);
                	}
                	else
                	{
                        createNewNotification(NOTIFY_DOW_ID);                		
                	}
                	
                	startDownload();  
                	// Marks the service idle again once the download ends, whether it finished,
                	// failed or was cancelled.
                	cancelled=true;
                }
            }.start();
		}
		public int getProgress() 
		{
            return progress;
        }
		/**
		 * Only raises the flag and removes the progress notification. The worker sees the flag
		 * before its next read, deletes the partial file and sends message 2.
		 */
		public void cancel() {
			cancelled = true;
			CancleNotification();
		}						
	    public boolean isCancelled()
	    {    
	    	return cancelled;   
	    }
	}
	final void createNotification(int number)
	{
		switch (number) {
		case NOTIFY_DOW_ID: // 下载通知
		{
			int icon=R.drawable.ic_launcher;
			CharSequence tickerText=getString(R.string.start_download);
			long when=System.currentTimeMillis();
			mNotification =new Notification(icon, tickerText, when);
			
			// The ongoing flag keeps the progress notification from being dismissed while the
			// download runs.
			mNotification.flags=Notification.FLAG_ONGOING_EVENT;	
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.update_notification);
			contentView.setTextViewText(R.id.fileName,getString(R.string.downloading_update));
			mNotification.contentView=contentView;		

			PendingIntent contentIntent = PendingIntent.getActivity(mContext,0,null,0);
			
			mNotification.contentIntent=contentIntent;
		}
			break;
		case NOTIFY_OK_ID: // 下载完毕通知
		{
			int icon=R.drawable.ic_launcher;
			CharSequence tickerText=getString(R.string.download_complete);
			long when=System.currentTimeMillis();
			mNotification =new Notification(icon, tickerText, when);
			mNotification.flags=Notification.FLAG_AUTO_CANCEL;	

			// Tapping the finished notification views the downloaded file with the APK MIME type,
			// so the system offers to install it.
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri .fromFile(downFile),
					"application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,0, i,0);
			
			mNotification.setLatestEventInfo(mContext,getString(R.string.download_complete),getString(R.string.file_download_complete),contentIntent);
			// Stops the service once the download is done; the notification is still posted after
			// the switch.
			stopSelf();
			AlertToast.showAlert(this, this.getString(R.string.download_complete));
			cancelled=true;
			
		}
			break;	
		}
		mNotificationManager.notify(number, mNotification);		
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void createNewNotification(int number)
	{
		switch (number) {
		case NOTIFY_DOW_ID: // 下载通知
			NewBuilder=new Notification.Builder(mContext);
			// Starts with an empty progress bar; the first progress message replaces it with a
			// 0–100 scale.
			NewBuilder.setSmallIcon(R.drawable.ic_launcher).setTicker(getString(R.string.start_download))
			.setWhen(System.currentTimeMillis())
		    .setContentTitle(getString(R.string.start_download))
			.setProgress(10, 0, false)
			.setAutoCancel(true);

			mNotification=NewBuilder.getNotification();
			mNotification.flags=Notification.FLAG_ONGOING_EVENT;
		break;
		case NOTIFY_OK_ID: // 下载完毕通知
		{
			// Removes the progress notification before the completion one is posted.
			CancleNotification();
			NewBuilder=new Notification.Builder(mContext);
			NewBuilder.setSmallIcon(R.drawable.ic_launcher).setTicker(getString(R.string.download_complete))
			.setContentTitle(getString(R.string.download_complete))
			.setContentText(getString(R.string.file_download_complete))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true);
		
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri .fromFile(downFile),
					"application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, i,
					0);
			
			NewBuilder.setContentIntent(contentIntent);
			mNotification=NewBuilder.getNotification();

			mNotification.flags=Notification.FLAG_AUTO_CANCEL;	
			stopSelf();
			AlertToast.showAlert(this, this.getString(R.string.download_complete));
			cancelled=true;
		}
			break;
		}
		mNotificationManager.notify(number, mNotification);			
	}
	final void startDownload() {
		InputStream is = null;
		FileOutputStream fos = null;
		// Resets the counters so a second start does not continue from the previous totals.
		fileSize = 0;
		readSize = 0;
		downSize = 0;
		progress = 0;
		System.out.println("--dowUrl: "+dowUrl+", versionInfo: "+versionInfo);
		try 
		{
			URL url = new URL(dowUrl);
			URLConnection connection =url.openConnection();
			connection.connect();
			fileSize=connection.getContentLength();
			is=connection.getInputStream();
			if (is == null) 
			{
				Log.d("tag", "error");
				throw new RuntimeException("stream is null");
			}
			FileUtils fu=new FileUtils(this);
			fu.createSDDir("ihome/update/");
			// Example: version "2.1" gives ihome/update/i+Home.2.1.apk inside the directory
			// created just above.
			String fileName="ihome/update/i+Home."+versionInfo+".apk";
			downFile=fu.createSDFile(fileName);
			System.out.println("---downFile: "+downFile);
			fos = new FileOutputStream(downFile);			
			// A 1 MiB buffer. Each chunk written adds to downSize and may post a progress message.
			byte[] buf = new byte[1024 * 1024];
			// cancelled is checked before every read, so a cancel takes effect after at most one
			// more chunk. A read returning -1 at end of stream ends the loop.
			while (!cancelled && (readSize = is.read(buf)) > 0) 
			{
				fos.write(buf, 0, readSize);
				downSize += readSize;
				sendMessage(NOTIFY_DOW_ID);   
			}	
			// If cancelled, message 2 clears the progress notification and the partial file is
			// deleted. Otherwise message 1 triggers the completion notification and the installer.
			if (cancelled) {
				handler.sendEmptyMessage(2);           
				fu.deleteSDFile(fileName);
				  
			} 
			else {
				handler.sendEmptyMessage(1);     
			}

		}
		catch (MalformedURLException e)
		{
			// handMessage codes: 0 shows a connection-failure toast and 1 a file-missing toast.
			handMessage.sendEmptyMessage(0);     
		} 
		catch (IOException e) 
		{
			handMessage.sendEmptyMessage(1); 
		}
		catch(Exception e)
		{
			handMessage.sendEmptyMessage(0); 
		}    
		finally { 
		   try {
		    if (fos != null)   
		     fos.close();
		    if (is != null)
		     is.close();
		   } catch (IOException e) {        
			   e.printStackTrace();
		   }
		  } 
		 }       
	/**
	 * Created along with the service, so it runs on that thread's looper and not on the worker
	 * thread. After any error toast it forwards code 2, so the progress notification is always
	 * removed.
	 */
	private Handler handMessage = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:{
				String err=getString(R.string.err_connection_fail);
				AlertToast.showAlert(mContext, err);
				break;	
			}
			case 1: {
				String err=getString(R.string.err_file_does_not_exist);
				AlertToast.showAlert(mContext, err);
				break;	
			}
			default:
				break;
			}
			handler.sendEmptyMessage(2);   
			return false;
		}
	});
    
    Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			float size;
			switch (msg.what) {
			case NOTIFY_DOW_ID:{
				RemoteViews contentView;
				if(Build.VERSION.SDK_INT<16)
				{
					contentView= mNotification.contentView;
					// size is the last chunk's byte count in KB, cut to one decimal. Example: 1536
					// bytes gives (int)(1.5*10)/10 = 1.5.
					size=readSize>=0 ? (int)(readSize /1024.0f*10)/10.0f:0;
					contentView.setTextViewText(R.id.rate,size+"kb/s   "+msg.arg1+"%");
					contentView.setProgressBar(R.id.progress, 100, msg.arg1, false);
					
				}
				else
				{
					NewBuilder.setProgress(100, msg.arg1, false);
					NewBuilder.setContentTitle(getString(R.string.downloading_update));
					size=readSize>=0 ? (int)(readSize /1024.0f*10)/10.0f:0;
					NewBuilder.setContentText(size+"kb/s   "+msg.arg1+"%");
					// A new Notification is built from the builder on every update so that notify
					// shows the new progress values.
					mNotification=NewBuilder.getNotification();
				}
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
			}break;
			case NOTIFY_OK_ID:{//下载完成
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				if(Build.VERSION.SDK_INT<16)
				{
					createNotification(NOTIFY_OK_ID);   				
				}
				else
				{
					createNewNotification(NOTIFY_OK_ID);
				}

				// Launches the installer right away, in addition to posting the tappable
				// completion notification.
				openFile(downFile);
			}
			break;
			case 2:{
				mNotificationManager.cancel(NOTIFY_DOW_ID);
			}
			break;
			default:
				break;
			}
			return false;
		}
	});

	public void sendMessage(int notify) {    
		// Percent of Content-Length received so far. A message is posted only when this percent is
		// at least 2 above the last posted one (for example 0, 2, 4), which limits notification
		// updates; getProgress returns the last posted value.
		int progress=(int)(((double)downSize/fileSize) * 100);
		if(progress>this.progress+1)
		{			
			this.progress = progress;
			Message msg = handler.obtainMessage();
			msg.what = notify;      
			msg.arg1 = this.progress;  
			handler.sendMessage(msg);
		}
	}
	final void openFile(File file) {
		Intent i = new Intent();                                                          
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                                          
		i.setAction(Intent.ACTION_VIEW);                                                  
		i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
		startActivity(i);
	}
	/**
	 * Removes only the progress notification; the completion notification uses its own id.
	 */
	private void CancleNotification()
	{
		mNotificationManager.cancel(NOTIFY_DOW_ID);
	}

}
