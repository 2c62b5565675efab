/*
 * Loads each ad slot's config, a JSON list of type ids and cooldowns kept in prefs, and matches
 * the ids against freshly registered banner and interstitial objects to get ordered ad lists.
 * showBanner builds the banner stack and refreshBannerViews attaches its views, while
 * showInterstitial and showNextInterstitial search the interstitial list for one whose cooldown
 * has ended. As every ad's listener, the singleton links callbacks through shared flags:
 * onAdDismissed sets what onAdClicked consumes, then starts the banner countdown or refreshes the
 * interstitial button. showBanner must come before refreshBannerViews and any countdown, and
 * loadInterstitialAds must come before showInterstitial.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.peldevo.tingguo.ads.AdBase;
import com.peldevo.tingguo.ads.AdEventListener;
import com.peldevo.tingguo.ads.AdMobBanner;
import com.peldevo.tingguo.ads.AdMobInterstitial;
import com.peldevo.tingguo.ads.BannerAd;
import com.peldevo.tingguo.ads.InMobiBanner;
import com.peldevo.tingguo.ads.InMobiInterstitial;
import com.peldevo.tingguo.ads.MobiSageBanner;
import com.peldevo.tingguo.util.NetworkUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reacts to banner and interstitial dismissals and clicks: it grants the click reward and runs the
 * banner countdown and the interstitial button state.
 */
public class AdsManager implements AdEventListener{
	/**
	 * One config entry: typ_id picks the ad whose getAdType equals it, and hid_cd is handed to
	 * that ad's setInterval.
	 */
	class Config {
		/**
		 * The field names must match the JSON keys (typ_id, hid_cd) because Gson maps them by
		 * name, so renaming them breaks config parsing.
		 */
		int typ_id;
		int hid_cd;

		Config(int typ_id, int hid_cd) {
			this.typ_id = typ_id;
			this.hid_cd = hid_cd;
		}
	}
    /**
     * 顶部广告信息
     */
	List<Config> topConfigs;

    /**
     * 插屏广告配置
     */
	List<Config> interstitialConfigs;
	/**
	 * The URL is copied once when the class initialises, so later reassigning App.adConfigSlot2Url
	 * does not change it.
	 */
	protected static final String adConfigUrl = App.adConfigSlot2Url;
	/**
	 * Copy-on-write lists let Timer and UI callbacks iterate a snapshot while a reload clears and
	 * refills them.
	 */
	private CopyOnWriteArrayList<AdBase> shownAds=new CopyOnWriteArrayList<AdBase>();
	/**
	 * Interstitials in config order. showNextInterstitial walks this list starting from
	 * interstitialIndex.
	 */
	private CopyOnWriteArrayList<AdBase> interstitialAds=new CopyOnWriteArrayList<AdBase>();
	/**
	 * Banners keyed by getAdType. registerTopAds refills this map on every showBanner call, so
	 * each call works with new banner objects.
	 */
	private SparseArray<AdBase> adsByType=new SparseArray<AdBase>();
	/**
	 * Interstitials keyed by getAdType, refilled on every loadInterstitialAds call.
	 */
	private SparseArray<AdBase> interstitialByType=new SparseArray<AdBase>();
	/**
	 * Set by showBanner. refreshBannerViews uses it directly, so showBanner must have run first.
	 */
	private ViewGroup adContainer;
	/**
	 * Set by showBanner. CountdownTask posts its updates to this view.
	 */
	TextView countdownView ;
	Button button;
	/**
	 * Set by every onAdDismissed and cleared by onAdClicked once the reward is granted.
	 */
	private boolean pendingRefresh=false;
	private static AdsManager instance;
	private static Timer timer;
	
	/**
	 * Private, so getInstance is the only way to obtain the manager.
	 */
	private AdsManager(){
		timer=new Timer();
	}
	/**
	 * 注册可用的顶部广告
	 */
	private void registerTopAds(){
        // Each ad is keyed by its own getAdType, so two classes with the same type id would leave
        // only the later one in the map.
        AdMobBanner adMobBanner = new AdMobBanner();
        adsByType.put(adMobBanner.getAdType(), adMobBanner);

        MobiSageBanner mobi = new MobiSageBanner();
        adsByType.put(mobi.getAdType(), mobi);

        InMobiBanner inMobiBanner = new InMobiBanner();
        adsByType.put(inMobiBanner.getAdType(), inMobiBanner);

        BannerAd bannerAd = new BannerAd();
        adsByType.put(bannerAd.getAdType(), bannerAd);

	}
	
	/**
	 * Called by loadInterstitialAds right after the map is cleared, so afterwards the map holds
	 * only these objects.
	 */
	private void registerInterstitialAds(){
        AdMobInterstitial admobInterstitial = new AdMobInterstitial();
        interstitialByType.put(admobInterstitial.getAdType(), admobInterstitial);

        InMobiInterstitial inMobiInterstitial = new InMobiInterstitial();
        interstitialByType.put(inMobiInterstitial.getAdType(), inMobiInterstitial);
	}
	
	boolean isTypeEnabled(int type){
		return false;
	}

	/**
	 *
	 * @param preKey 配置字段
	 * @param def 默认值
	 * @return 广告配置列表
	 */
	List<Config> loadConfig(final String preKey,String def){
		// Reads the saved JSON list, falling back to def when the key was never written.
		String configSaved = App.instance.getPrefs().getString(preKey, def);
		// The Type from AdsConfigTypeToken gives Gson the list's element type, so entries are
		// built as Config objects.
		Type listType = new AdsConfigTypeToken(this).getType();
		Log.d("AdsManager", "Config String:" + configSaved);
		Gson gson=new Gson();
		List<Config> configs;
		try {
			configs=gson.fromJson(configSaved, listType);
		} catch (JsonParseException e) {
			// On a parse failure the stored value is reset to def, and the list returned comes
			// from def.
			App.instance.getPrefs().edit().putString(preKey, def).commit();
			configs=gson.fromJson(def, listType);
		}
        return configs;
	}
	/**
	 * Starts AdsConfigLoadTask only when the network is available. Offline, the call does nothing.
	 */
	public void fetchAds(Activity activity) {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			new AdsConfigLoadTask(this,activity).execute(new Void[0]);
		}
	}
	
	/**
	 * The context serves only the network check. InterstitialConfigTask receives just this
	 * manager.
	 */
	public void fetchInterstitialAds(Context context){
		if (NetworkUtils.isNetworkAvailable(context)) {
			new InterstitialConfigTask(this).execute(new Void[0]);
		}
	}

	/**
	 * Lazily created under the class lock, so the constructor runs once per process.
	 */
	public static synchronized AdsManager getInstance(){
		if(instance==null)instance=new AdsManager();
		return instance;
	}

	/**
	 * The config is read from prefs only while interstitialConfigs is null, so later calls reuse
	 * the first parse. Example: the default yields types 9 then 10, each with interval 15, if both
	 * are registered.
	 */
	public void loadInterstitialAds(){
		if (interstitialConfigs==null) {
			interstitialConfigs = loadConfig("adsconfiginterstitial", "[{\"typ_id\":9,\"hid_cd\":15},{\"typ_id\":10,\"hid_cd\":15}]");
		}
		// The ads are cleared and registered afresh before the configs are applied, so a reload
		// never keeps entries from the last call.
		interstitialAds.clear();
		interstitialByType.clear();
		registerInterstitialAds();
		for(int i=0;i<interstitialConfigs.size();i++){
			Config config = interstitialConfigs.get(i);
			AdBase ad = interstitialByType.get(config.typ_id);
			// Types with no registered interstitial are skipped.
			if(ad==null)continue;
			ad.setInterval(config.hid_cd);
			ad.setListener(this);
			interstitialAds.add(ad);
		}
	}

	/**
	 * With attachToRoot true, inflate returns container itself, so the findViewById calls below
	 * search the whole container.
	 */
	public void showBanner(Activity activity, LinearLayout container){
		if (topConfigs==null){
			topConfigs = loadConfig("adsconfig", "[{\"typ_id\":16,\"hid_cd\":30},{\"typ_id\":0,\"hid_cd\":60}]");
		}
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View adBackItem= inflater.inflate(R.layout.ad_back_item, container, true);
		countdownView=(TextView)adBackItem.findViewById(R.id.adCountdown);
		adContainer=(ViewGroup)adBackItem.findViewById(R.id.adItem);
		shownAds.clear();
		adsByType.clear();
		//顺序初始化可见广告
		registerTopAds();
		// Walking the configs backwards puts the first config entry last in shownAds, so its view
		// is added last and drawn above the others. Config types with no registered banner are
		// skipped.
		for(int i = topConfigs.size() - 1; i >= 0; i--){
			Config config = topConfigs.get(i);
            AdBase ad = adsByType.get(config.typ_id);
			if(ad==null)continue;
			ad.createView(activity);
			ad.setInterval(config.hid_cd);
			ad.setListener(this);
			// Example: the default config, 16 with 30 then 0 with 60, puts the type 0 ad first and
			// the type 16 ad second in shownAds, if both are registered.
			shownAds.add(ad);
		}
		refreshBannerViews();
	}
	/**
	 * 刷新BannerView
	 */
	public void refreshBannerViews(){
		//添加顺序,优先级高的在上层
		//移除全部后,重新注入优先级高的
		adContainer.removeAllViews();
		for(AdBase v:shownAds){
			// Ads whose getView returns null are neither added nor asked to show.
			if(v.getView()!=null){
				adContainer.addView(v.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				v.showWhenOnline();
			}
		}
	}
	/**
	 * Releases banners only. Interstitials and both lists are left as they are.
	 */
	public void releaseAds(){
		for(AdBase v:shownAds){
			v.release();
		}
	}

	/**
	 * True when the last dismissed ad was an interstitial. onAdClicked reads it to choose the
	 * reward.
	 */
	boolean adAvailable=false;
	@Override
	public void onAdClicked() {
		//增加奖励
		if(pendingRefresh){
			// Reward is 40 after an interstitial dismissal and 50 after a banner.
			// StoreFragment.isAdsDone() overrides both with 100.
			int guohe=adAvailable?40:50;
			if(StoreFragment.isAdsDone()) guohe=100;
			GuoheManager.getInstance().addGuoheDelta(guohe,true);
			// Clearing the flag limits the reward to one click per dismissal.
			pendingRefresh=false;
		}
	}

	public void setButton(Button button) {
        this.button=button;	
	}
    /**
     * Position in interstitialAds where the next search starts. showInterstitial resets it to 0.
     */
    int interstitialIndex=0;
    /**
     * Decides whether a search that finds no ready ad still preloads one instead of showing a
     * toast.
     */
    boolean interstitialRequested=false;

	/**
	 * Does nothing offline, or until interstitialConfigs is set, as loadInterstitialAds does.
	 */
	public void showInterstitial() {
		if (ActivityBase.instance.checkNetworkAvailable() && interstitialConfigs!=null) {
			// Resets the cycle so the search starts again from the first configured interstitial.
			interstitialIndex=0;
			interstitialRequested=false;
			showNextInterstitial(false);
		}
	}
	public void showNextInterstitial(boolean requested){
		boolean loaded=false;
		// Once set, the requested flag stays set until the next showInterstitial call.
		if(!interstitialRequested && requested)interstitialRequested=true;
		AdBase interstitial = null;
		// Example: ads A and B have remaining 5 and 0, and the search starts at index 0. A is
		// passed over, B is preloaded and the index ends at 2. A following
		// showNextInterstitial(true) finds nothing left and interstitial stays null, so the toast
		// appears.
		for(;interstitialIndex<interstitialAds.size();interstitialIndex++){
			interstitial = interstitialAds.get(interstitialIndex);
			if(interstitial.getRemaining() <= 0) {
				// The break skips the loop increment, so this advances past the chosen ad and the
				// next call resumes after it.
				interstitialIndex++;
				loaded=true;
				interstitial.preload();
				break;
			}
		}
		if(!loaded){
			// When nothing is ready, a requested cycle preloads the last ad examined anyway.
			// Otherwise the user gets a load-error toast.
			if(interstitialRequested && interstitial !=null){
				interstitial.preload();
			}else{
				if(ActivityBase.instance!=null){
					ActivityBase.instance.showToastText(R.string.share_interstitial_ad_load_error);
				}
			}
		}
	}

    @Override
    public void onAdDismissed(AdBase ad) {
        pendingRefresh=true;
        if(ad.isInterstitial()){
            adAvailable=true;
        }else{
            adAvailable=false;
        }
        // The countdown starts before the scan below, so the scan sees the dismissed banner after
        // its countdown has begun.
        ad.startCountdown();
        if(!ad.isInterstitial()){
            // Keeps the smallest positive remaining time. A banner at exactly 0 suppresses the
            // countdown, and negative values are ignored. If every value is negative, this stays
            // at Integer.MAX_VALUE.
            int nextCdLeft=Integer.MAX_VALUE;
            // Example: remaining values 12, 0 and 30 clear noAdReady, so no countdown starts.
            // Values 12, -1 and 30 start one from 12.
            boolean noAdReady=true;
            //取所有广告中剩余时长最小的赋值到nextCdLeft
            for(AdBase v:shownAds){
                Log.d("AdsManager",v+".getRemaining()"+v.getRemaining());
                if(v.getRemaining() >= 0){
                    if(v.getRemaining()==0){
                        noAdReady=false;
                        continue;
                    }
                    if(v.getRemaining()<nextCdLeft){
                        nextCdLeft=v.getRemaining();
                    }
                }
            }
            //广告倒计时控量
            if(noAdReady){
                // A new Timer, with its own thread, is created for each dismissal. The first tick
                // is immediate, then once per second with a fixed delay.
                new Timer().schedule(new CountdownTask(nextCdLeft), 0,1000);
            }
        }else{
            // An interstitial dismissal only refreshes the button state. No countdown task starts.
            updateInterstitialState(null);
        }
    }

    public void updateInterstitialState(AdBase ad){
        boolean noAdReady=true;
        // An empty interstitialAds leaves noAdReady true.
        for(AdBase v:interstitialAds){
            // True only while every interstitial still has time remaining. One ready ad
            // clears it.
            if(v.getRemaining()<=0){
                noAdReady=false;
                break;
            }
        }
        // The button is changed on the UI thread because this can run from a Timer or ad callback
        // thread.
        ActivityBase.instance.runOnUiThread(new ButtonStateRunnable(this,noAdReady));
    }

    /**
     * Each tick counts remainingSeconds down and hands this task to CountdownRunnable on the
     * countdown view's thread.
     */
    class CountdownTask extends TimerTask  {
        int remainingSeconds;
        boolean shown;
        final AdsManager manager = AdsManager.this;
        CountdownTask(int remainingCd){
            remainingSeconds=remainingCd;
            shown=false;
        }



        @Override
        public void run() {
            // run() executes on the Timer thread, so the view update is posted to the view's
            // thread.
            countdownView.post(new CountdownRunnable(this));

            // Example: starting at 3, ticks leave 2, 1, 0, then 0 on every later tick.
            remainingSeconds--;
            // Clamped so repeated ticks after the end stay at 0.
            if (remainingSeconds<0) remainingSeconds=0;
        }


    }

}
