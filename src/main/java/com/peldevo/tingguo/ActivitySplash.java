/*
 * Shows the splash screen with drifting clouds and then opens ActivityBase, passing on the launch
 * URI and a welcome-back flag. If the JSON key "0" is missing, it waits for ZipManager's bundled
 * update, and onUpdateResult then starts the interstitial ad. Otherwise it schedules 6-second
 * delayed starters, fetches the splash config in the background and reads the cached
 * "adsconfigsplash" to choose between the ad and opening main. Several of these paths may reach
 * openMainActivity.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.peldevo.tingguo.util.NetworkUtils;

public class ActivitySplash extends Activity implements ZipUpdateListener{

	private Config config;
	long startTime;
	Object lock = new Object();
	boolean configLoaded = false;
	boolean adShown = false;
	boolean firstLaunch = true;
	
	Uri launchUri;
    
    /**
     * Reads the JSON stored under key, falling back to defaultConfig. On IllegalStateException it
     * rewrites the stored value with the default and parses the fixed default string.
     */
    private Config loadConfig(String key, String defaultConfig){
    	String configJson = App.instance.getPrefs().getString(key, defaultConfig);
        Log.d(TAG, "Config String:" + configJson);
        Gson gson = new Gson();
        Config config = null;
        try{
	        config = gson.fromJson(configJson, Config.class);
        }catch(IllegalStateException e){
        	App.instance.getPrefs().edit().putString(key, defaultConfig).commit();
        	config = gson.fromJson("{\"spladsta\":1,\"code\":0}", Config.class);
        }
        return config;
    }
    
    
    
    /**
     * Starts SplashConfigTask asynchronously and returns true without waiting for it.
     */
    public boolean loadSplashConfig(Context context) {
        Log.d(TAG, "loadSplashConfig");
        new SplashConfigTask(this).execute(new Void[0]);
		return true;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        launchUri = this.getIntent().getData();
        setContentView(R.layout.activity_splash);
        
	    View cloud1 = findViewById(R.id.imageCloud1);
	    View cloud2 = findViewById(R.id.imageCloud2);
	    cloud1.postDelayed(new MarginAnimator(this, cloud1, cloud2), 32);

        // The bundled update is needed only when key "0" has no JSON; the ad then waits for
        // onUpdateResult.
        if(!JsonLoader.hasJsonKey(String.valueOf(0))) {
        	ZipManager.getInstance().addListener(ActivitySplash.this);
        	ZipManager.getInstance().updateFromBundled();
        }
        else{
	        // Example: 200 ms spent schedules SplashDelayStarter after 5800 ms; 6000 ms or more
	        // schedules SplashFinishRunnable after 1000 ms.
	        long timeSpent = System.currentTimeMillis() - startTime;
	    	if( timeSpent < 6000 ){
	    		new Handler().postDelayed(new SplashDelayStarter(ActivitySplash.this), 6000 - timeSpent);
	    	}else{
	    		new Handler().postDelayed(new SplashFinishRunnable(ActivitySplash.this), 1000);
	    	}
	        
	        // Offline, main is still queued; the config path below may queue it again.
	        if(!NetworkUtils.isNetworkAvailable(this)){
	        	openMainAfterDelay(false);
	        }
	        
	        
	        loadSplashConfig(this);
	        
	        config = loadConfig("adsconfigsplash", "{\"spladsta\":1,\"code\":0}");
	        // spladsta equal to 1 goes to the ad; any other value opens main after the delay.
	        if(config.spladsta == 1){
	        	switchToAd();
	        }else{
	        	openMainAfterDelay(false);
	        }
        }
    }
	
    final void openMainActivity(boolean welcomeBack){
    	// The delayed runnables and the ad may each get here; only the first opens main.
    	if(isFinishing()){
    		return;
    	}
    	ActivityBase.showWelcomeBack = welcomeBack;
    	Intent intent = new Intent(ActivitySplash.this, ActivityBase.class);
    	intent.setData(launchUri);
    	startActivity(intent);
    	finish();
    }
	
    /**
     * Example: 2500 ms after startTime, SplashLoadRunnable is posted after 3500 ms; at 7000 ms,
     * main opens at once.
     */
    private void openMainAfterDelay(boolean welcomeBack){
		long timeSpent = System.currentTimeMillis() - startTime;
		if(timeSpent < 6000){
			new Handler().postDelayed(new SplashLoadRunnable(this, welcomeBack), 6000 - timeSpent);
		}else{
			openMainActivity(welcomeBack);
		}
    }
    
	static final String TAG = "ActivitySplash";

    

	/**
	 * Filled by Gson from the stored JSON.
	 */
	class Config{
        Config(int spladsta, int code){
        	this.spladsta = spladsta;
        	this.code = code;
        }

		int spladsta;
        int code;
    }
    
	private void switchToAd(){
		Log.d(TAG, "switchToAd");
		showInterstitialAd();
		return ;
	}
	
	private void showInterstitialAd() {
		// Create the interstitial.
		InterstitialAd interstitial = new InterstitialAd(ActivitySplash.this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	 
		// Set an AdListener.
		interstitial.setAdListener(new InterstitialAdListener(this, interstitial));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode:" + requestCode + "; resultCode:" + resultCode + "; data" + data);
		// Cancel and OK both open main with welcome back; other codes do nothing.
		switch(resultCode){
		case Activity.RESULT_CANCELED:
			openMainActivity(true);
			break;
		case Activity.RESULT_OK:
			openMainActivity(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdateResult(boolean isSuccess) {
			// Runs whatever isSuccess is; the listener is dropped after the first result.
			switchToAd();
			ZipManager.getInstance().removeListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener in case the activity is destroyed before any update result arrives.
		ZipManager.getInstance().removeListener(this);
	}
	
}
