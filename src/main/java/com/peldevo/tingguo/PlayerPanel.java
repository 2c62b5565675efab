/*
 * Builds and drives the bottom player UI for an activity: a handle bar plus a sliding player view
 * with name, times, seek bar, play button and a spinning circle. attach creates a single static
 * instance, inflates the views, starts the playback service, registers a broadcast receiver and a
 * one-second progress timer, then binds the current clip; detach cancels the timer, unregisters
 * the receiver and drops the instance. User actions become intents with an integer "type" extra
 * sent to the MediaPlayService action, and the receiver maps broadcast types back to UI updates.
 * Playback state is read from static PlayerService fields such as playState and currentClip, and
 * this code treats state 0 as playing.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.peldevo.tingguo.util.TimeFormatter;
import com.peldevo.tingguo.widget.BottomMarginAnimation;
import com.peldevo.tingguo.widget.SimpleGestureDetector;
import com.peldevo.tingguo.widget.SpinAnimation;

import java.util.Timer;

/**
 * Also serves as the gesture listener for both the handle and the player view; only single taps
 * and flings change anything.
 */
public class PlayerPanel implements SimpleGestureDetector.GestureListener {

    static final String TAG = PlayerPanel.class.getSimpleName();
    /**
     * Static, so it persists across activities until detach resets it; createSlideAnimation flips
     * it when a slide begins, not when it ends.
     */
    private static boolean expanded;
    /**
     * True for the duration of a slide; togglePanel ignores taps while it is set.
     */
    static boolean animating = false;
    View handleView;
    View playerView;
    ImageView circleImage;
    SpinAnimation circleAnimation;
    SeekBar progressBar;
    TextView nameText, totalTimeText, curTimeText;
    private FrameLayout.LayoutParams handleLayoutParams;
    FrameLayout.LayoutParams playerLayoutParams;
    SimpleGestureDetector gestureHandler;
    View playerControlLayout;
    ImageButton playButton;
    /**
     * Negative measured height of the control layout, written by PreDrawListener; it stays 0 until
     * that measurement runs.
     */
    int handleOffset;
    private Timer timer;
    /**
     * True while the user drags the seek bar, so ProgressTimerTask stops pushing the position into
     * the bar and the thumb is not moved under the finger.
     */
    boolean isSeeking;
    public boolean isOnline;
    Activity activity;
    private PlaybackReceiver receiver;
    /**
     * The single live panel; it is null after detach, and the touch listeners and getInstance
     * callers depend on attach having run.
     */
    static PlayerPanel instance;

    private PlayerPanel() {
    }

    /**
     * Views are inflated first because the circle animation start, the timer task and bindCurrent
     * all touch them.
     */
    public static void attach(Activity context) {
        instance = new PlayerPanel();
        instance.activity = context;
        instance.initViews();
        instance.initCircleAnimation();
        instance.startPlaybackService(context);
        instance.registerPlaybackReceiver(context);
        instance.startTimer();
        instance.bindCurrent();
    }

    /**
     * Requires a prior attach, since instance is used without a null check; expanded is reset so
     * the next attach starts collapsed.
     */
    public static void detach() {
        if (instance.timer != null) {
            instance.timer.cancel();
            instance.timer = null;
        }
        PlayerPanel.getInstance().unregisterPlaybackReceiver(instance.activity);
        PlayerPanel.expanded = false;
        instance.activity = null;
        instance = null;
    }

    private void initViews() {
        FrameLayout playerHost = (FrameLayout) activity.findViewById(R.id.playerHost);
        LayoutInflater inflater = (LayoutInflater) App.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attach player handle
        handleView = inflater.inflate(R.layout.player_handle, null);
        handleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        playerHost.addView(handleView, handleLayoutParams);
        // Otherwise the handle keeps the visibility given in its layout resource.
        if (!expanded && PlayerService.currentClip != null) {
            handleView.setVisibility(View.VISIBLE);
        }
        handleView.setOnTouchListener(new HandleTouchListener(this));

        // Attach player
        playerView = inflater.inflate(R.layout.player, null);
        playerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        playerHost.addView(playerView, playerLayoutParams);

        gestureHandler = new SimpleGestureDetector(activity, this);
        playerView.setOnTouchListener(new PlayerTouchListener(this));

        playerControlLayout = playerView.findViewById(R.id.layoutPlayerControl);

        nameText = (TextView) playerView.findViewById(R.id.playerName);
        totalTimeText = (TextView) playerView.findViewById(R.id.playerTimeTotal);
        curTimeText = (TextView) playerView.findViewById(R.id.playerTimeCur);
        playButton = (ImageButton) playerView.findViewById(R.id.playerControl);

        // Measures the control layout before its first draw to derive handleOffset, which hides
        // the player view and places the handle.
        if (handleOffset == 0) {
            playerControlLayout.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        }

        // Setup SeekBar
        progressBar = (SeekBar) playerView.findViewById(R.id.playerProgressBar);
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
    }

    private void startTimer() {
        timer = new Timer();
        // First tick after one second, then every second, on the Timer's own thread;
        // updateProgress therefore posts view changes through runOnUiThread.
        timer.scheduleAtFixedRate(new ProgressTimerTask(this), 1000, 1000);
        Log.d(TAG, "Timer has been scheduled");
    }

    /**
     * Type 0 is sent on every attach; the intent names an action and is limited to this app's
     * package.
     */
    public void startPlaybackService(Context context) {
        Intent intent = new Intent("com.peldevo.tingguo.MediaPlayService");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 0);
        context.startService(intent);
    }

    public void registerPlaybackReceiver(Context context) {
        receiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peldevo.tingguo.MediaPlayService.broadcast");
        context.registerReceiver(receiver, filter);
    }

    /**
     * An IllegalArgumentException, as thrown for a receiver that is not registered, is logged
     * instead of propagating, so detach still completes.
     */
    public void unregisterPlaybackReceiver(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            App.log(TAG, e.getMessage());
        }
    }

    /**
     * Stores the visible list fragment's storage key under curPlayingSource; nothing is saved when
     * another fragment is current.
     */
    public void saveCurrentSource() {
        if (ActivityBase.currentFragment instanceof TingListFragment) {
            String selectedFragmentKey = ((TingListFragment) ActivityBase.currentFragment).getStorageKey();
            App.instance.getPrefs().edit().putString("curPlayingSource", selectedFragmentKey).commit();
        }
    }

    public static PlayerPanel getInstance() {
        return instance;
    }

    /**
     * expanded flips when the animation is created, so show and hide see the new state at once,
     * before the slide finishes.
     */
    private Animation createSlideAnimation(boolean show) {
        BottomMarginAnimation animation = new BottomMarginAnimation(playerView, 200, show);
        expanded = !expanded;
        animation.setAnimationListener(new AnimationStateListener(this));
        return animation;
    }

    private void togglePanel() {
        if (!animating) {
            if (expanded) {
                hide();
            } else {
                show();
            }
        }
    }

    /**
     * Slides the handle to the control height minus 6 dp; e.g. at density 2 with handleOffset
     * -150, dp6 is 12 and the target is 150 - 12 = 138.
     */
    public void show() {
        if (!expanded) {
            final float scale = activity.getResources().getDisplayMetrics().density;
            final int dp6 = (int) (scale * 6);
            playerControlLayout.setVisibility(View.VISIBLE);
            handleView.setVisibility(View.VISIBLE);
            BottomMarginAnimation slideAnimation = new BottomMarginAnimation(handleView, 200, -handleOffset - dp6);
            handleView.startAnimation(slideAnimation);
            playerView.startAnimation(createSlideAnimation(true));
        }
    }

    /**
     * Uses the same target as show; PreDrawListener calls it right after handleOffset is measured.
     */
    final void moveHandle() {
        final float scale = activity.getResources().getDisplayMetrics().density;
        final int dp6 = (int) (scale * 6);
        BottomMarginAnimation slideAnimation = new BottomMarginAnimation(handleView, 200, -handleOffset - dp6);
        handleView.startAnimation(slideAnimation);
    }

    /**
     * Returns the handle to 0 and slides the player view back out.
     */
    public void hide() {
        if (expanded) {
            BottomMarginAnimation slideAnimation = new BottomMarginAnimation(handleView, 200, 0);
            handleView.startAnimation(slideAnimation);
            playerView.startAnimation(createSlideAnimation(false));
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap anywhere on the handle or player opens or closes the panel.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        togglePanel();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Screen Y grows downward, so e1 minus e2 above 30 px is an upward swipe that expands and
     * below -50 px a downward one that collapses; e.g. y 400 to 360 gives 40 and shows the panel.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        App.log(TAG, "onFling: dis=" + (e1.getY() - e2.getY()));
        if (e1.getY() - e2.getY() > 30 && !expanded) {
            show();
        } else if (e1.getY() - e2.getY() < -50 && expanded) {
            hide();
        }
        return true;
    }

    /**
     * playAfter 2 means online streaming, above 0 asks the service to resume, 0 only shows, and -1
     * (from onNext) redisplays; returns false only when a non-online new clip has no local file.
     */
    public boolean playClip(TingClip clip, int playAfter) {
        App.log(TAG, "bindPlayer: " + clip.name + "; playAfter: " + playAfter);
        // The panel expands before the file check, so it opens even when false is returned.
        this.show();
        MobclickAgent.onEvent(App.instance, "playitem", clip.folderName);

        isOnline = playAfter == 2;
        if (PlayerService.currentClip != clip) {
            if (playAfter != 2 && clip.getFile(activity) == null) {
                DownloadClipController.getInstance().cancelDownload(clip);
                ((ActivityBase) activity).showToastText(R.string.play_no_file);
                return false;
            }
            // While state is 0, the old clip is paused through the service before the new one is
            // requested.
            if (PlayerService.playState == 0) {
                togglePause();
            }
            showClip(clip);

            Intent intent = new Intent("com.peldevo.tingguo.MediaPlayService");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("type", 8);
            intent.putExtra("id", clip.id);
            // isResume is true for playAfter 1 or 2 and false for 0 or -1.
            intent.putExtra("isResume", playAfter > 0);
            intent.putExtra("isOnline", playAfter == 2);
            activity.startService(intent);
        } else {
            showClip(clip);
            // Same clip: 0 only refreshes the play icon and spin when already playing, a positive
            // value toggles pause, and a negative value just redisplays.
            if (playAfter == 0) {
                if (PlayerService.playState == 0) {
                    onStart();
                }
            } else if (playAfter > 0) {
                togglePause();
            }
        }

        // Clearing pausedByCall stops PhoneCallListener from auto-resuming after a user-chosen action.
        PlayerService.pausedByCall = false;
        App.log(TAG, "bindPlayer out");
        return true;
    }

    /**
     * State 0 pauses; any other state, including 999, plays.
     */
    public void togglePause() {
        Log.d(TAG, "togglePause() in state" + PlayerService.playState);
        if (PlayerService.playState == 0) {
            pause();
        } else {
            play();
        }
    }

    public void pause() {
        Log.d(TAG, "pause() in state: " + PlayerService.playState);

        Intent intent = new Intent("com.peldevo.tingguo.MediaPlayService");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", 2);
        activity.startService(intent);

        PlayerService.resumeOnPrepare = false;
        onPause();
    }

    /**
     * Passes the current id so PlayingMarkUpdater hides that row's mark; the runnable runs later
     * on the UI thread, after the service gets type 11.
     */
    public void clear() {
        App.log(TAG, "clear() called");
        if (PlayerService.currentClip != null) {
            onCurrentIdChanged(PlayerService.currentClip.id);
        }
        hide();
        onClear();
        Intent intent = new Intent("com.peldevo.tingguo.MediaPlayService");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", 11);
        activity.startService(intent);
        handleView.setVisibility(View.INVISIBLE);
    }

    /**
     * One full turn every 30 s around the view center, repeating without end; it starts from
     * startCircleAnimation after layout.
     */
    private void initCircleAnimation() {
        circleAnimation = new SpinAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        circleAnimation.setInterpolator(activity, android.R.anim.linear_interpolator);
        circleAnimation.setDuration(30000);
        circleAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Started and then paused at once outside state 0, so the circle is shown without spinning.
     */
    final void startCircleAnimation() {
        circleImage = (ImageView) playerView.findViewById(R.id.imageCircle);
        circleImage.startAnimation(circleAnimation);
        if (PlayerService.playState != 0) {
            circleAnimation.pauseSpin();
        }
    }

    /**
     * Seconds come from integer division, e.g. curDuration 65400 gives 65; with one-second ticks
     * the history save fires about every fifth tick, on the Timer thread.
     */
    void updateProgress(TingClip clip) {
        int curDuration = clip.curDuration;
        int seconds = curDuration / 1000;
        // Persist the position every five seconds
        if (seconds % 5 == 0 && activity != null) {
            ((ActivityBase) activity).saveHistory(clip, curDuration);
        }
        // A null activity after detach skips both the save and the UI update.
        if (activity != null) {
            activity.runOnUiThread(new ProgressUpdater(this, seconds));
        }
    }

    /**
     * In state 2 the clip comes from the saved curPlaying id rather than currentClip, and nothing
     * is bound when the stored value is negative.
     */
    public void bindCurrent() {
        TingClip clip = PlayerService.currentClip;
        if (PlayerService.playState == 2) {
            int id = App.instance.getPrefs().getInt("curPlaying", -1);
            if (id < 0) {
                return;
            } else {
                clip = TingClip.get(id);
                Log.d(TAG, "Bind TingClip:" + clip.name);
            }
        }
        playClip(clip, 0);
    }

    /**
     * Stores -1 when no clip is loaded, which bindCurrent reads as nothing to restore.
     */
    public void saveCurrentId() {
        int curId = PlayerService.currentClip == null ? -1 : PlayerService.currentClip.id;
        App.instance.getPrefs().edit().putInt("curPlaying", curId).commit();
    }

    /**
     * Does nothing without a current clip, not even the icon change.
     */
    public void play() {
        Log.d(TAG, "play() in state: " + PlayerService.playState);
        if (PlayerService.currentClip != null) {
            Intent intent = new Intent("com.peldevo.tingguo.MediaPlayService");
            intent.putExtra("type", 1);
            intent.setPackage(activity.getPackageName());
            activity.startService(intent);
            onStart();
            PlayerService.pausedByCall = false;
        }
    }

    /**
     * Calling playClip with the current clip and -1 only redisplays it and sends no intent, then
     * refreshes a visible history list.
     */
    public void onNext() {
        App.log(TAG, "onNext() called");
        playClip(PlayerService.currentClip, -1);
        if (ActivityBase.currentFragment instanceof HistoryFragment) {
            ((HistoryFragment) ActivityBase.currentFragment).refreshData();
        }
    }

    /**
     * The icon change is posted to the UI thread, while the spin resumes on the calling thread.
     */
    private void onStart() {
        App.log(TAG, "onStart() called");
        activity.runOnUiThread(new PauseIconUpdater(this));
        circleAnimation.resumeSpin();
    }

    private void onPause() {
        App.log(TAG, "onPause() called");
        circleAnimation.pauseSpin();
        playButton.setImageResource(R.drawable.player_play);
    }

    private void onSeek() {
        App.log(TAG, "onSeek() called");
    }

    /**
     * Resets the position to 0 and redraws; since 0 % 5 is 0, updateProgress also saves that
     * position to history.
     */
    private void onCompletion() {
        App.log(TAG, "onCompletion() called");
        playButton.setImageResource(R.drawable.player_play);
        PlayerService.currentClip.curDuration = 0;
        updateProgress(PlayerService.currentClip);
        circleAnimation.pauseSpin();
    }

    private void onClear() {
        App.log(TAG, "onClear() called");
        progressBar.setProgress(0);
        curTimeText.setText("");
        nameText.setText(activity.getString(R.string.please_select));
    }

    private void onCurrentIdChanged(int id) {
        App.log(TAG, "onCurTingChanged(); id: " + id);
        activity.runOnUiThread(new PlayingMarkUpdater(this, id));
    }

    /**
     * The seek bar's maximum is clip.dur in seconds, matching the seconds passed to setProgress by
     * updateProgress.
     */
    private void showClip(TingClip clip) {
        progressBar.setMax((int) clip.dur);
        App.log(TAG, "bindPlayer: name: " + clip.name);
        App.log(TAG, "bindPlayer: cur duration: " + clip.curDuration);

        updateProgress(clip);

        nameText.setText(clip.name);

        totalTimeText.setText(TimeFormatter.formatTime((int) clip.dur));

        playButton.setVisibility(View.VISIBLE);
        // A fresh click listener replaces the previous one each time a clip is shown.
        playButton.setOnClickListener(new PlayButtonListener(this));
        if (circleAnimation != null) {
            circleAnimation.resumeSpin();
        }
    }

    /**
     * Inner class so its handlers reach this panel's views; it is registered in
     * registerPlaybackReceiver and removed in detach.
     */
    public class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {
            if (intent == null || !intent.getAction().equals("com.peldevo.tingguo.MediaPlayService.broadcast")) {
                return;
            }

            // Broadcast type codes 1, 2 and 3 are the same codes that play, pause and
            // ProgressSeekListener send to the service; unknown types or a missing type (-1) are
            // ignored.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 5:
                    onCompletion();
                    break;
                case 14:
                    onCurrentIdChanged(intent.getIntExtra("id", -1));
                    break;
                case 1:
                    onStart();
                    break;
                case 2:
                    onPause();
                    break;
                case 3:
                    onSeek();
                    break;
                case 12:
                    onNext();
                    break;
                default:
                    break;
            }
        }
    }

}
