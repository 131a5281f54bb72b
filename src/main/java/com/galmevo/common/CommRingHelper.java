/*
 * Keeps one shared helper that lists alarm ringtones, plays them and adjusts stream volume.
 * Creating the helper starts a background thread that first fills the bundled-ringtone list from
 * raw resources, then the local list from the internal audio store. It posts a Handler message
 * after each item it adds, so a screen can refresh as entries arrive. Getters return the live
 * lists, which may still be growing. Playback reuses one MediaPlayer held by the instance, while
 * per-device ringtone choices are read and written through SQLiteHelper under the device sn.
 */
package com.galmevo.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommRingHelper {
    // 默认铃声
    public static final int TYPE_DEFAULT_RINGS = 1;
    // 本地,手机存储的铃声
    public static final int TYPE_LOCAL_RINGS = 2;
    public static final int TYPE_DEFAULT_RINGS_HP = 3;

    private static CommRingHelper INSTANCE = null;
    /**
     * Copy-on-write lists let the UI thread iterate a stable snapshot while the init thread clears
     * and appends.
     */
    private List<RingItem> mDefaultRingsList = new CopyOnWriteArrayList<RingItem>();
    private List<RingItem> mLocalRingsList = new CopyOnWriteArrayList<RingItem>();

    MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;
    private Context mContext = null;
    private Thread mInitRingThread = null;
    private Handler mHandler = null;

    /**
     * Each new instance starts its own scan thread, so every call path that builds a helper also
     * triggers a full rescan.
     */
    private CommRingHelper(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
        mInitRingThread = new Thread() {
            public void run() {
                initDefaultRings();
                initLocalRings();
            };
        };
        mInitRingThread.start();
    }

    /**
     * 获取本地支持的所有默认报警铃声列表.
     *
     * @return
     */
    public List<RingItem> getDefaultRings() {
        // Returns the live list, not a copy, so its contents change while the init thread is still
        // running.
        return mDefaultRingsList;
    }

    /**
     * 获取本地音乐目录下的所有铃声列表.
     *
     * @return
     */
    public List<RingItem> getSystemRings() {
        return mLocalRingsList;
    }

    /**
     * 设置铃声更新通知handle. Warning: 需要释放, 不然会导致内存泄露.
     *
     * @param mHandler
     */
    public void setHandle(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * 获取默认铃声uri.
     *
     * @return
     */
    public Uri getDefaultUri() {
        // Prefers the user's system notification sound and builds an android.resource URI to the
        // bundled raw ring only when that lookup yields null or throws.
        Uri realUri = null;
        // 首先尝试获取系统设置的默认Uri
        try {
            realUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == realUri) {
            // 获取默认的报警铃声 one_311
            realUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/"
                    + R.raw.one_311);
        }
        return realUri;
    }

    /**
     * 获取设备对应的RingItem.
     *
     * @param sn
     * @return
     *
     */
    public RingItem getRingItemBySn(long sn) {
        return SQLiteHelper.getInstance().getRingItem(mContext, sn);
    }

    /**
     * 保存设备对应的RingItem.
     *
     * @param sn
     * @param item
     * @return
     *
     */
    public boolean saveRingItem(long sn, RingItem item) {
        return SQLiteHelper.getInstance().saveRingItem(mContext, sn, item);
    }

    public boolean removeRingItem(long sn) {
        return SQLiteHelper.getInstance().removeRingItem(mContext, sn);
    }

    /**
     * 获取系统音量最大值.
     *
     * @param streamType
     * @return
     */
    public int getMaxVolume(int streamType) {
        return mAudioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 获取系统音量.
     *
     * @param streamType
     * @return
     */
    public int getVolume(int streamType) {
        return mAudioManager.getStreamVolume(streamType);
    }

    /**
     * 增大音量, 不会超过最大值.
     *
     * @param streamType
     * @param pace
     */
    public void addVolume(int streamType, int pace) {
        int curVolume = getVolume(streamType);
        // Clamps to the stream maximum: with max 15, current 13 and pace 5, 18 exceeds 15, so 15
        // is set.
        int resultVolume = (getMaxVolume(streamType) < (curVolume + pace)) ? getMaxVolume(streamType) : (curVolume + pace);
        setVolume(streamType, resultVolume);
    }

    /**
     * 减小音量, 不会小于0.
     *
     * @param streamType
     * @param pace
     */
    public void subVolume(int streamType, int pace) {
        int curVolume = getVolume(streamType);
        // Clamps at zero: with current 2 and pace 5 the result would be -3, so 0 is set.
        int resultVolume = ((0 > curVolume - pace) ? 0 : curVolume - pace);
        setVolume(streamType, resultVolume);
    }

    /**
     * 设置音量.
     *
     * @param streamType
     * @param index
     */
    public void setVolume(int streamType, int index) {
        // Flags 0 asks AudioManager for no volume panel and no feedback sound on the change.
        mAudioManager.setStreamVolume(streamType, index, 0);
    }

    /**
     * 释放铃声播放资源.
     *
     */
    public void releaseMediaPlay() {
        // Only a player that is currently playing is reset; one that is still preparing or paused
        // is left as it is.
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
            mMediaPlayer.reset();
        }
    }

    /**
     * 释放所有资源.
     *
     */
    public void releaseAll() {
        // Interrupting stops the scan loops at their next check. The thread works on its own
        // copies of the context and player, so the fields can be cleared below.
        if (null != mInitRingThread && mInitRingThread.isAlive()) {
            mInitRingThread.interrupt();
            mInitRingThread = null;
        }
        releaseMediaPlay();
        // With INSTANCE cleared, the next getHelper builds a fresh helper, which starts a new scan
        // thread.
        mMediaPlayer = null;
        mContext = null;
        mHandler = null;
        INSTANCE = null;
    }

    /**
     * 播放手机存储中的音乐.
     *
     * @param musicUri
     * @param listener
     */
    public void playNormalRings(String musicUri, MediaPlayer.OnCompletionListener listener) {
        try {
            // Reset first so a previous source or playback can be replaced; setDataSource is only
            // legal from the idle state.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, Uri.parse(musicUri));
            // Preparation is asynchronous, so playback starts from the prepared callback rather
            // than after this call returns.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    mMediaPlayer.start();
                }
            });

            // Without a caller listener, the player resets itself on completion so it is ready for
            // the next play call; a caller-supplied listener replaces that reset.
            if (null == listener) {
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mMediaPlayer.reset();
                    }
                });
            } else {
                mMediaPlayer.setOnCompletionListener(listener);
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放默认的音乐.
     *
     * @param musicUri
     * @param listener
     */
    public void playDefaultRings(Uri musicUri, MediaPlayer.OnCompletionListener listener) {
        Uri realUri = null;
        try {
            // Unlike playNormalRings, the given URI is only a fallback here: it is used only when
            // the system notification default is null or its lookup throws.
            mMediaPlayer.reset();
            // 首先尝试获取系统设置的默认Uri
            try {
                realUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == realUri) {
                mMediaPlayer.setDataSource(mContext, musicUri);
            } else {
                mMediaPlayer.setDataSource(mContext, realUri);
            }
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    mMediaPlayer.start();
                }
            });

            if (null == listener) {
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mMediaPlayer.reset();
                    }
                });
            } else {
                mMediaPlayer.setOnCompletionListener(listener);
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放默认的音乐, 注意播放与停止需要{@link #releaseAll()}在退出时关闭.
     *
     * @param musicUri
     * @param listener
     */
    public void playDefaultRings(String musicUri, MediaPlayer.OnCompletionListener listener) {
        playDefaultRings(Uri.parse(musicUri), listener);
    }

    /**
     * 跳转至{@link RingChooseActivity}界面.
     *
     * @param activity
     *            当前界面
     * @param ringType
     *            {@link #TYPE_DEFAULT_RINGS} or {@link #TYPE_LOCAL_RINGS}
     * @param defaultSelected
     *            默认选择
     * @param sn
     *            设备sn
     */
    public void gotoRingChooseAct(Activity activity, int ringType, String defaultSelected, long sn, int requestCode) {
        // Extras use the keys type, sn and ringName; this overload returns a result to the
        // activity when one is given.
        Intent intent = new Intent(mContext, RingChooseActivity.class);
        intent.putExtra("type", ringType);
        intent.putExtra("sn", sn);
        intent.putExtra("ringName", defaultSelected);
        // With no activity the screen is started from the stored context and no result comes back.
        if (null == activity) {
            mContext.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 跳转至RingChooseActivity界面
     * 
     * 
     * @param ringType
     *            {@link #TYPE_DEFAULT_RINGS} or {@link #TYPE_LOCAL_RINGS}
     * @param defaultSelected
     *            默认选择
     * @param sn
     *            设备sn
     */
    public void gotoRingChooseAct(int ringType, String defaultSelected, long sn, int handle) {
        // Same extras as the other overload plus handle; the screen is started from the stored
        // context, so no result is delivered.
        Intent intent = new Intent(mContext, RingChooseActivity.class);
        intent.putExtra("type", ringType);
        intent.putExtra("sn", sn);
        intent.putExtra("ringName", defaultSelected);
        intent.putExtra("handle", handle);
        mContext.startActivity(intent);
    }

    /**
     * 初始化接口.
     *
     * @param context
     * @return {@link CommRingHelper}.
     */
    public static CommRingHelper getHelper(Context context) {
        // Lazily creates the single instance under the class lock; later calls skip creation.
        if (null == INSTANCE) {
            synchronized (CommRingHelper.class) {
                if (null == INSTANCE) {
                    INSTANCE = new CommRingHelper(context);
                }
            }
        }
        // 重新设置content, 避免空指针异常.
        INSTANCE.setContenxt(context);
        return INSTANCE;
    }

    /**
     * 重新初始化.
     *
     */
    public static void initInstance(Context context) {
        if (null != INSTANCE) {
            INSTANCE = null;
        }

        // Replaces the shared helper outright; the new constructor starts another scan thread.
        INSTANCE = new CommRingHelper(context);
    }

    private void setContenxt(Context context) {
        mContext = context;
    }

    /**
     * 初始化本地默认铃声列表.
     *
     */
    final void initDefaultRings() {
        // The context is read once into a local; the rest of the scan works only with this copy.
        Context context = mContext;
        if (null == context) {
            return;
        }
        // A separate player measures durations, so scanning does not disturb the shared player.
        MediaPlayer player = new MediaPlayer();
        // Clearing first means a rescan rebuilds the list from scratch, and readers may see it
        // empty or partial until the scan finishes.
        mDefaultRingsList.clear();
        // Resource IDs pair with the warn_rings names by position, so both arrays must list the
        // rings in the same order.
        int[] rings = new int[] { R.raw.beep, R.raw.one_311, R.raw.bbji, R.raw.dinlinlin, R.raw.a_o, R.raw.ring_5s,
                R.raw.car_ring, R.raw.bike_ring, R.raw.ring_2s, R.raw.dog_ring, R.raw.warming, R.raw.alarm, R.raw.oh_no,
                R.raw.submarine_warming, R.raw.submarine_muster };
        String[] names = context.getResources().getStringArray(R.array.warn_rings);
        // The loop is bounded by the names array and stops early once the thread is interrupted,
        // as releaseAll does.
        for (int i = 0; i < names.length && !Thread.currentThread().isInterrupted(); i++) {
            try {
                RingItem item = new RingItem();
                item.name = names[i];
                item.uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rings[i];
                // This runs on the init thread with its own player, so the play methods can use
                // mMediaPlayer while the scan is in progress.
                player.reset();
                player.setDataSource(context, Uri.parse(item.uri));
                player.prepare();
                int length = player.getDuration();
                // Only rings whose duration was read (not negative) are listed; each addition is
                // announced separately so a list view can grow progressively.
                if (length >= 0) {
                    item.lenDesc = getRingLengthDesc(length);
                    mDefaultRingsList.add(item);

                    // 通知外部数据有所更新
                    notifyDataChanged(TYPE_DEFAULT_RINGS);
                }
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
                // A ring that fails to load is skipped after resetting the player, so the next
                // iteration can set a new source.
                player.reset();
            }
        }
        // Runs after a normal finish or an interrupt; a failing ring only skips that entry, it
        // does not end the loop.
        player.release();
    }

    @SuppressWarnings("deprecation")
    final void initLocalRings() {
        String[] retCols = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA };
        Uri uri;
        // Only the internal audio store is queried, sorted by title.
        uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.TITLE;
        Context context = mContext;
        if (null == context) {
            return;
        }
        Cursor cursor = context.getContentResolver().query(uri, retCols, null, null, sortOrder);
        if (null != cursor) {
            // Cleared only once the query returns a cursor, so a null cursor keeps the previous
            // list.
            mLocalRingsList.clear();
            while (!Thread.currentThread().isInterrupted() && cursor.moveToNext()) {
                String uri4item = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // 根据路径判断是否属于铃声目录下
                if (!TextUtils.isEmpty(uri4item) && uri4item.contains("notifications")) {
                    RingItem item = new RingItem();
                    item.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    item.uri = uri4item;
                    item.lenDesc = getRingLengthDesc(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    // Duplicates are judged by RingItem.equals, and a change message is sent only
                    // when an item is actually added.
                    if (!mLocalRingsList.contains(item)) {
                        mLocalRingsList.add(item);
                        notifyDataChanged(TYPE_LOCAL_RINGS);
                    }
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        }
    }

    private void notifyDataChanged(int what) {
        // Reads the field once into a local, so a concurrent setHandle(null) cannot turn the null
        // check and the send into a null dereference.
        Handler handler = mHandler;
        if (null != handler) {
            // The message what is the list type (TYPE_DEFAULT_RINGS or TYPE_LOCAL_RINGS), telling
            // the receiver which list changed.
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 获取铃声的时长描述.
     *
     * @param length
     * @return
     */
    private String getRingLengthDesc(int length) {
        // The length is in milliseconds and truncated to whole seconds; for 65000 this gives 1
        // minute and 5 seconds, formatted as 01:05.
        int minutes = (length / 1000) / 60;
        int seconds = (length / 1000) % 60;

        // A ring shorter than one second, for example 400 ms, would read 00:00, so it is shown as
        // 00:01.
        if (0 == minutes && 0 == seconds) {
            seconds = 1;
        }
        // Minutes are not wrapped into hours: 3,600,000 ms shows as 60:00.
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
