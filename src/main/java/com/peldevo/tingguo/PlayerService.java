/*
 * Runs audio playback as an Android service that takes commands from start intents and from a
 * notification button. It holds one MediaPlayer and publishes its state through static fields.
 * onStartCommand picks an action from the integer "type" extra: build notification, play, pause,
 * seek, stop, load, release or volume. Changes are announced on the "...broadcast" action with
 * codes 1 play, 2 pause, 5 stop, 12 next clip and 14 old clip cleared. Loading broadcasts the
 * replaced id, swaps currentClip and starts a CacheDownloadTask; prepareMedia later feeds the
 * cached file to the player and starts it when resumeOnPrepare is set. On completion the service
 * advances to the next downloaded clip of the current source, or stops.
 */
package com.peldevo.tingguo;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.peldevo.tingguo.operations.VolumeController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The state fields are public static, so any class in the process can read or change them while
 * this service updates them; resetState restores them when the service is destroyed.
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener,
                                                        MediaPlayer.OnErrorListener{
    /**
     * Cleared again by resetState.
     */
    public static boolean pausedByCall = false;
    // 播放状态 0: 播放, 1: 暂停, 2: 停止
    public static int playState = 2;
    /**
     * Taken from the type 8 intent; when true, loadClip waits 500 ms before starting the cache
     * task.
     */
    public static boolean isOnline;
    private NotificationReceiver notificationReceiver;
    RemoteViews notificationViews;
    /**
     * Read by command type 1 to choose between playing now and deferring through resumeOnPrepare;
     * cleared when prepareMedia fails and in resetState.
     */
    public static boolean prepared; //音频已加载好
    public static int lastPosition;
    /**
     * When true, prepareMedia starts playback and seeks to the clip's saved position once
     * preparing finishes. Set by type 1 while unprepared, by type 8 from its isResume extra and by
     * onCompletion when it advances.
     */
    public static boolean resumeOnPrepare;
    /**
     * A single player reused for every clip: prepareMedia resets it instead of creating a new one,
     * and onDestroy releases it and sets it to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * The file the player reads from; prepareMedia returns without doing anything while it is
     * null, and clearCache deletes it and sets it to null.
     */
    static File cacheFile;

    // 媒体按键接收者
    ComponentName mediaButtonReceiver;
    /**
     * Registered for call-state changes in onCreate and unregistered with LISTEN_NONE in
     * onDestroy.
     */
    PhoneCallListener phoneListener;

    //通知栏
    Notification notification;
    /**
     * Opens ActivityBase; used both as the click target of the whole notification and as the event
     * intent on pre-3.0 systems.
     */
    PendingIntent contentIntent;

    boolean newClipLoaded;
    /**
     * 512 * 1024 = 524,288 bytes, allocated with each service instance.
     */
    byte buffer[] = new byte[512 * 1024];
    Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // With null, clients cannot bind; the service is driven only through start intents and
        // broadcasts.
        return null;
    }

    public void onCreate(){

        super.onCreate();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        /* MediaPlayer：如果播放的是网络的音源，将允许CPU运行 */
        mediaPlayer.setWakeMode(this.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Both channels get the same VolumeController level; command type 7 applies it again
        // later.
        mediaPlayer.setVolume(VolumeController.getVolume(), VolumeController.getVolume());

        // 获取音频焦点 目前为仅自己有焦点
        audioFocus = new AudioFocusHelper(this);
        // The boolean result is ignored, so the service carries on whether or not focus was
        // granted.
        audioFocus.requestFocus();

        // Acquire a reference to the TelephonyManager
        phoneListener = new PhoneCallListener(this);
        // A null manager, on devices without telephony, skips call monitoring.
        TelephonyManager telephonyManager = (TelephonyManager)
                this.getSystemService(Context.TELEPHONY_SERVICE);

        // 注册电话监听
        if (telephonyManager != null) {
                // 只监听电话状态
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // remote control receiver  目前为远端控制接收
        mediaButtonReceiver =
                new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        //获取音频管理器
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //注册广播接收者
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // Listens for the notification button action; onDestroy unregisters this receiver.
        registerNotificationReceiver(this);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent arrives when the system recreates the sticky service; it is ignored and
        // START_STICKY is still returned.
        if (intent != null) {
            if (intent.getAction().equals("com.peldevo.tingguo.MediaPlayService")) {
                // A missing extra gives -1, which matches no case, so the intent does nothing.
                int type = intent.getIntExtra("type", -1);
                Log.d("PlayerService","onStartCommand(): "+type);
                switch (type){
                    case 0: // 初始化通知
                        buildNotification();
                        break;
                    case 1: // 播放
                        if(prepared){
                            // Seeks to the clip's saved position before starting, so a resume
                            // continues where the clip left off.
                            mediaPlayer.seekTo(currentClip.curDuration);
                            this.play();
                        }else{
                            // The audio is not loaded yet. prepareMedia reads this flag and
                            // starts playback once preparing is done.
                            resumeOnPrepare = true;
                        }
                        break;
                    case 2: // 暂停
                        this.pause();
                        break;
                    case 5: // 停止
                        // forceBroadcast: 是否需要广播
                        stop(true);
                        break;
                    case 3: // 跳转
                        int pos = intent.getIntExtra("pos", 0);
                        Log.d("PlayerService", "Types SEEK to Pos: " + pos);
                        // MediaPlayer.seekTo takes milliseconds; a missing "pos" extra seeks to 0.
                        mediaPlayer.seekTo(pos);
                        // A seek while paused stays paused. A seek while playing calls play
                        // again, which refreshes the notification and repeats the type 1
                        // broadcast.
                        if(playState == 0)
                            this.play();
                        break;
                    case 8: // 加载新的资源
                        // Both flags are set before loadClip, because loadClip reads isOnline for
                        // its delay and the later prepare reads resumeOnPrepare.
                        resumeOnPrepare = intent.getBooleanExtra("isResume", false);
                        isOnline = intent.getBooleanExtra("isOnline", false);
                        // A missing id gives -1 and loadClip returns at once, but the two flags
                        // above stay changed.
                        int id = intent.getIntExtra("id", -1);
                        //准备停止并初始化播放器，然后开始播放一个新的源
                        loadClip(id);
                        break;
                    // Unlike type 5 this is silent, and it also drops the cached audio and
                    // currentClip, so a later play has no clip to resume.
                    case 11: // 释放
                        // 停止播放，不广播
                        stop(false);
                        // 清空缓存文件
                        clearCache();
                        currentClip = null;
                        break;
                    case 7: // 更新音量
                    // Applies the current VolumeController level to the running player.
                    mediaPlayer.setVolume(VolumeController.getVolume(), VolumeController.getVolume());
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    private void togglePlayback() {
        // Only state 0 counts as playing; from paused (1) or stopped (2) the toggle calls play.
        if (playState == 0) {
            pause();
            // pause sends no broadcast, so the notification toggle announces the pause itself.
            // play already broadcasts type 1.
            broadcastPaused();
        } else {
            play();
        }
    }

    public void play(){
        Log.d("PlayerService","play() called");

        /*
         * 更新状态为正在播放、启动播放、更新通知并广播播放已开始。
         */
        playState = 0;
        // playState is already 0 when updateForeground runs, so the notification shows the pause
        // icon. The player must be prepared and buildNotification must have run first.
        mediaPlayer.start();
        updateForeground();
        Intent myIntent=new Intent("com.peldevo.tingguo.MediaPlayService.broadcast");
        myIntent.putExtra("type", 1);
        sendBroadcast(myIntent);
    }

    public void stop(boolean forceBroadcast){
        Log.d("PlayerService","Stop() called");

        // 停止播放器、移除通知，需要时广播播放已停止
        playState = 2;
        // MediaPlayer.stop is called only while playing; a paused player stays paused inside
        // MediaPlayer while playState becomes 2.
        if(mediaPlayer.isPlaying()){
            Log.d("PlayerService", "Stop() called when playing");
            mediaPlayer.stop();
        }
        // The Notification object is kept, so the next play posts it again through
        // startForeground.
        removeNotification();
        if (forceBroadcast) {
            Intent myIntent = new Intent("com.peldevo.tingguo.MediaPlayService.broadcast");
            myIntent.putExtra("type", 5);
            sendBroadcast(myIntent);
        }
    }

    private void loadClip(int id) {
        Log.d("PlayerService","loadRes() called");

        // A negative id, or one TingClip.get cannot resolve, leaves currentClip and the player
        // untouched.
        if (id < 0)
            return;

        TingClip loadingClip = TingClip.get(id);

        if (loadingClip == null)
            return;

        Log.d("PlayerService", "loadRes of TC: " + loadingClip.name);

        // 广播旧资源已清除，然后设置新的当前片段
        int oldId = -1;
        if (currentClip != null) {
            oldId = currentClip.id;
        }

        // Type 14 carries the id of the clip being replaced, or -1 when none was loaded, and it is
        // sent before currentClip changes.
        Intent myIntent = new Intent("com.peldevo.tingguo.MediaPlayService.broadcast");
        myIntent.putExtra("type", 14);
        myIntent.putExtra("id", oldId);
        sendBroadcast(myIntent);

        currentClip = loadingClip;

        newClipLoaded = true;

        // For online clips the calling thread blocks for 500 ms; an interruption is only logged
        // and loading continues.
        if (isOnline) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 在一个线程中执行缓存文件的创建工作
        new CacheDownloadTask(this,currentClip).execute();
    }

    public void pause(){
        Log.d("PlayerService", "pause() called");

        // 首先设置当前状态为暂停、如果播放器在播放的话暂停播放器，然后更新通知。
        playState = 1;
        if(mediaPlayer.isPlaying()){
            Log.d("PlayerService","Pause called() when playing");
            mediaPlayer.pause();
        }
        // Re-posts the notification with the play icon and keeps the service in the foreground
        // while paused; no broadcast is sent, so command type 2 stays silent.
        updateForeground();
    }

    /**
     * Sends type 2, the code that pause itself does not send.
     */
    final void broadcastPaused(){
        Intent myIntent=new Intent("com.peldevo.tingguo.MediaPlayService.broadcast");
        myIntent.putExtra("type", 2);
        sendBroadcast(myIntent);
    }


    /**
     * Deletes the tracked file, then every direct entry of the internal and external cache
     * directories; a non-empty subdirectory cannot be removed by File.delete and stays.
     */
    final void clearCache() {
        if(cacheFile != null){
            cacheFile.delete();
            cacheFile = null;
        }
        // 清除所有的文件，不做其他限定，清空cache目录
        File cacheDir = this.getCacheDir();
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for(File f : files){
                f.delete();
            }
        }
        // 考虑到存储空间可能不同，再次清空外部存储
        File exterCacheDir = this.getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is not available, so that pass is
        // skipped.
        if (exterCacheDir != null) {
            File[] externalFiles = exterCacheDir.listFiles();

            if (externalFiles != null) {
                for(File f : externalFiles){
                    f.delete();
                }
            }
        }
    }

    /**
     * Needs buildNotification to have run: on 3.0 and later it edits notificationViews, otherwise
     * it rewrites notification.
     */
    private void updateForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {       //Android3.0以上版本
            int iconId = (playState == 0) ? R.drawable.player_pause : R.drawable.player_play;
            notificationViews.setImageViewResource(R.id.notiPlayerControl, iconId);
            notificationViews.setTextViewText(R.id.notiCurTingClipName, getClipTitle());
        } else {
            // Before 3.0 the text is rebuilt from the current clip on each call.
            notification.setLatestEventInfo(App.instance,
                    App.instance.getString(R.string.app_name),
                    buildNotificationText(), contentIntent);
        }
        // Id 1 is used on every call, so each call replaces the one notification instead of adding
        // another.
        startForeground(1, notification);
    }

    private void buildNotification() {
        // create the notification object
        notification = new Notification();
        // FLAG_ONGOING_EVENT keeps the notification from being cleared by the user.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // create the pending intent
        Intent intent = new Intent(getApplicationContext(), ActivityBase.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild reuses the same PendingIntent
        // and replaces its extras.
        contentIntent = PendingIntent.getActivity(getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("PlayerService", "SDK: " + Build.VERSION.SDK_INT);
        //Android3.0以上版本和以下版本分开处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {       //Android3.0以上版本
            // 生成Notification，然后设定其公告栏样式
            notification.icon = R.drawable.ic_launcher;
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
            //这里的intent是用于发送广播而不是用于启动ACTIVITY
            Intent toggleIntent = new Intent("com.peldevo.tingguo.MediaPlayService.notifibroadcast");
            //只添加操作类型
            toggleIntent.putExtra("type", 13);
            //注册一个广播动作
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    this.getApplicationContext(), 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //为notification中相应的组件添加onClick事件
            notificationViews.setOnClickPendingIntent(R.id.notiPlayerControl, pendingIntent);
            // The control button sends the type 13 broadcast to NotificationReceiver, while the
            // rest of the layout opens ActivityBase.
            notificationViews.setOnClickPendingIntent(R.id.layoutNotification, contentIntent);
            notification.contentView = notificationViews;
        } else {        // Android3.0以下版本
            notification.icon = R.drawable.ic_launcher;
            notification.setLatestEventInfo(App.instance,
                    App.instance.getString(R.string.app_name),
                    buildNotificationText(),
                    contentIntent);
        }
        Log.d("PlayerService", "showNotification()");
    }

    //注册BROADCAST
    public void registerNotificationReceiver(Context mContext){
        // Each call replaces the field; onCreate calls it once and onDestroy unregisters whatever
        // the field holds.
        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peldevo.tingguo.MediaPlayService.notifibroadcast");
        mContext.registerReceiver(notificationReceiver, filter);
    }

    /**
     * An inner class so it can call the service's private handler; registered without a Handler,
     * its onReceive runs on the main thread.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext,Intent intent) {
            handleNotificationIntent(intent);
        }
    }

    /**
     * 处理接收到的广播，完成相应功能
     * @param intent 接收到的广播对应的Intent
     */
    private void handleNotificationIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getAction().equals("com.peldevo.tingguo.MediaPlayService.notifibroadcast")) {
            int type = intent.getIntExtra("type", -1);
            // 13 is the only type handled; any other value is ignored.
            switch (type) {
                case 13: // 切换播放/暂停
                    togglePlayback();
                    break;
            }
        }
    }

    /**
     * 构造通知栏文字。
     * @return 构造成功的文字
     */
    private String buildNotificationText() {
        String result;

        if (currentClip == null) {
            result = getString(R.string.please_select);
        } else {
            String title = getString(R.string.playing);
            StringBuffer bf = new StringBuffer();
            bf.append(currentClip.name);
            if (!TextUtils.isEmpty(currentClip.desc)) {
                bf.append("(");
                bf.append(currentClip.desc);
                bf.append(")");
            }
            // For a clip named "A" with desc "B" the argument is "A(B)"; a null or empty desc
            // gives just "A". The result fills the placeholder of the playing string.
            result = String.format(title, bf.toString());
        }

        return result;
    }

    /**
     * Builds the same "name(desc)" text without the format string; with no clip the title is
     * empty.
     */
    private String getClipTitle() {
        if (currentClip == null) {
            return "";
        }

        StringBuffer bf = new StringBuffer();
        bf.append(currentClip.name);
        if (!TextUtils.isEmpty(currentClip.desc)) {
            bf.append("(");
            bf.append(currentClip.desc);
            bf.append(")");
        }

        return bf.toString();
    }

    // 停止前台服务并移除通知
    private void removeNotification() {
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);
        Log.d("PlayerService","removeNotifivation()");
    }

    // 准备媒介文件
    void prepareMedia(TingClip tClip){

        Log.d("PlayerService","prepareMedia() start");

        String path = null;
        // Without a cached file there is nothing to play, so it returns and leaves the player as
        // it is.
        if(cacheFile!=null){
            path = cacheFile.getPath();
        }else{
            return;
        }

        if(path != null){
            FileInputStream fis;
            try {
                if(mediaPlayer!=null){
                    // The stream opens before the player is touched, so a missing file throws
                    // IOException while the current playback goes on.
                    fis = new FileInputStream(path);
                    //如果播放器正在播放，则立刻停止播放
                    if( mediaPlayer.isPlaying()){
                        Log.d("PlayerService","prepareMedia() stop");
                        mediaPlayer.stop();
                    }
                    //重置播放器，使其进入未初始化状态，以便为下次播放做好准备
                    mediaPlayer.reset();
                    Log.d("PlayerService","prepareMedia() setDataSource()");
                    try {
                        //设置数据源（指定媒体文件）
                        mediaPlayer.setDataSource(fis.getFD());
                        //从媒体数据源中读取媒体文件的相关信息，设置相应的配置参数以便播放
                        mediaPlayer.prepare();
                    } finally {
                        // Closing here works because after setDataSource the player no longer
                        // needs the caller's descriptor.
                        fis.close();
                    }
                    //需要时开始播放并跳到上次的播放进度
                    if(resumeOnPrepare ){
                        // play runs first and the seek to the saved position follows; a clip whose
                        // curDuration is 0 simply plays from the start.
                        this.play();
                        mediaPlayer.seekTo(tClip.curDuration);
                    }
                }
            } catch (IllegalStateException e) {
                // The player has no source now, so a play command waits for the next prepare.
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
        }

    }

    private TingClip findNextClip(){
        SharedPreferences prefs = App.instance.getPrefs();
        // With no saved source there is no next clip; with one, currentClip must be non-null
        // because its folder name is read.
        String curSource = prefs.getString("curPlayingSource", null);
        if(curSource !=  null){
            TingListManager tingManager = TingListManager.getInstance();
            return tingManager.getNextDownloadedClip(curSource, currentClip.folderName, currentClip);

        }else
            return null;

    }


    /**
     * 播放完成
     */
    public void onCompletion(MediaPlayer _mp) {
        //保存播放历史
        if(currentClip!=null){
            // The finished clip's position is zeroed in memory and saveHistoryDB is passed 0, so
            // reopening it starts at the beginning.
            currentClip.curDuration = 0;
            currentClip.saveHistoryDB(0);
        }

        //播放自动意味着播放了后者的音频
        TingClip tClip = findNextClip();

        Intent myIntent = new Intent("com.peldevo.tingguo.MediaPlayService.broadcast");
        // Only a clip whose download succeeded is played on; setting resumeOnPrepare makes the
        // next prepare start it. Otherwise state 2, broadcast 5 and the removed notification match
        // stop(true) without calling MediaPlayer.stop.
        if( tClip!=null && (tClip.downloadStatus == TingClip.STATUS_SUCCESS)){
            myIntent.putExtra("type", 12);
            resumeOnPrepare = true;
            loadClip(tClip.id);
        }else{
            playState = 2;
            myIntent.putExtra("type", 5);
            removeNotification();
        }
        // Sent after loadClip, so listeners receive type 14 for the finished clip before type 12.
        sendBroadcast(myIntent);
    }

    public void onDestroy(){
        if(mediaPlayer != null){
            // stop runs before release because it calls isPlaying on the player.
            stop(false);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        this.unregisterReceiver(notificationReceiver);
        // 放弃焦点
        audioFocus.abandonFocus();

        // 取消远端动作
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        // 取消电话监听
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        // Static fields outlive this instance, so they are reset here and a later service starts
        // from stopped state.
        resetState();
    }

    private void resetState() {
        currentClip = null;
        pausedByCall = false;
        playState = 2;
        prepared = false;
        lastPosition = 0;
        resumeOnPrepare = false;
    }

    /**
     * Set by loadClip; cleared by command type 11 and resetState.
     */
    public static TingClip currentClip;

    public boolean onError(MediaPlayer _mp, int _what, int _extra)
    {
        Log.e("PlayerService", "onError(); what" + _what + "; extra: " + _extra);
        if ( mediaPlayer != null )
        {
            mediaPlayer.release();
        }
        // Returning false reports the error as not handled.
        return false;
    }

    // AudioFocus
    AudioFocusHelper audioFocus;

    /**
     * Requests lasting music focus; onAudioFocusChange has an empty body, so losing or regaining
     * focus changes nothing in playback.
     */
    class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        AudioManager audioManager;

        public AudioFocusHelper(Context ctx) {
            audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        }

        public boolean requestFocus() {
            // Both methods return true only when AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                   audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                                                  AudioManager.AUDIOFOCUS_GAIN);
        }

        public boolean abandonFocus() {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                    audioManager.abandonAudioFocus(this);
        }

        public void onAudioFocusChange(int focusChange) {
        }
    }
}
