/*
 * Runs the main screen: a sliding left menu beside a content frame that swaps fragments, a
 * ViewFlow of pages, share and check-in buttons, a bottom menu dialog and several toast helpers.
 * onCreate wires these up in a fixed order, and onDestroy undoes the player panel, update
 * listener, download service, image loader and ads. The static currentFragment is set by
 * showFragment and showListFragment. It is read by updateZhanButton, saveHistory, onBackPressed,
 * onZhanClicked and the per-item click forwarders, so it decides what the Zhan button and the back
 * key do. Those two keys leave ViewFlow page 1 before they touch fragments.
 */
package com.peldevo.tingguo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.peldevo.tingguo.util.NetworkUtils;
import com.peldevo.tingguo.widget.SimpleGestureDetector;
import com.peldevo.tingguo.widget.TextGuohe;
import com.peldevo.tingguo.widget.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class ActivityBase extends com.slidingmenu.lib.app.SlidingFragmentActivity implements ZipUpdateListener{
	public final static String TAG = "ActivityBase";
	/**
	 * Set by ActivitySplash.openMainActivity just before it starts this activity; onCreate clears
	 * it before showing the image, so one set gives one welcome-back display.
	 */
	public  static boolean showWelcomeBack = false;
	/** 
	 * 欢迎页面已经显示
	 */
	public  static boolean welcomeShownFlag = false;
	private final String deepShareAppKey = "YOUR_APP_ID";

	/**
	 * Static, so it outlives a single activity instance; showFragment compares it by identity, not
	 * by class.
	 */
	static Fragment currentFragment;
	private ImageView welcomeBackImage;
	private int screenWidth;
	private int screenHeight; 

	TextGuohe guoheText;
	
	ViewFlow viewFlow;

	String pendingTitle;

	/**
	 * Holds the header title last set by showFragment; showListFragment does not change it.
	 */
	String currentTitle;
	
	/**
	 * Points at the most recently created instance; it is assigned first in onCreate so the image
	 * loader and AdsManager calls below receive it.
	 */
	public static ActivityBase instance;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        instance = this;
		com.b.a.a.ImageLoader.init(instance, null);
		
		AdsManager.getInstance().fetchAds(instance);
		AdsManager.getInstance().fetchInterstitialAds(instance);
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Must exist before showViewToast below and before onPause, which cancels it when
		// non-null; because the field is static, each onCreate replaces the previous one.
		toast = new Toast(this);
		
		
	    
	    if(showWelcomeBack){
	    	showWelcomeBack = false;
	    	
	    	welcomeBackImage = new ImageView(App.instance);
	    	welcomeBackImage.setImageResource(R.drawable.welcomeback);
			showViewToast(welcomeBackImage, Toast.LENGTH_LONG);
			// Both handlers fire after the same 4000 ms: this one hides the image and cancels the
			// toast, and the next one runs SplashDelayRunnable.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					//隐藏splash画面
					welcomeBackImage.setVisibility(View.INVISIBLE);
					toast.cancel();
				}
			}, 4000 );
			new Handler().postDelayed(new SplashDelayRunnable(this), 4000);
	    }
        setContentView(R.layout.activity_base);
        // Comes after setContentView because the navigator is given content_frame and headerTitle,
        // which exist only once the layout is inflated.
        FragmentNavigator.getInstance().init(this, R.id.content_frame, R.id.headerTitle);
        
        // The start sound plays whenever playState is anything but 0.
        if(PlayerService.playState != 0){
        	SoundPlayer.getInstance().play(SoundPlayer.SOUND_START);
        	
        }
        
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		        
		 // set the Behind View
        setBehindContentView(R.layout.slidingmenu);
        // The behind view must hold FunctionListFragment before item 0 is selected on the next
        // lines.
        getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.menu_frame, new FunctionListFragment())
          .commit();
        
        FunctionListFragment.initHomeFragment();
        FunctionListFragment.selectItem(0);
	
		SlidingMenu sm = getSlidingMenu();
	    sm.setShadowWidthRes(R.dimen.shadow_width);
	    sm.setShadowDrawable(R.drawable.shadow);
	    sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    sm.setMode(SlidingMenu.LEFT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	    // The behind menu scrolls at 0.6 of the distance the content slides, so it moves more
	    // slowly than the content.
	    sm.setBehindScrollScale(0.6f);
	    sm.setOnCloseListener(new SlidingMenuCloseListener(this));
	    sm.setOnOpenListener(new SlidingMenuOpenHandler(this));
	    
	    // Registered here and removed in onDestroy; results of checkAutoUpdate come back through
	    // onUpdateResult.
	    ZipManager.getInstance().addListener(this);
	    ZipManager.getInstance().checkAutoUpdate();
	    
	    viewFlow = (ViewFlow) findViewById(R.id.viewflow);
	    // Starts on page 0; page 1 is the one onShareClick opens and the one onBackPressed and
	    // onZhanClicked leave first.
	    viewFlow.setAdapter(new ViewFlowAdapter(this), 0);
	    viewFlow.setOnViewSwitchListener(new ViewFlowSelectListener(this));
	    viewFlow.setGestureDetector(new SimpleGestureDetector(this, new FlingGestureListener(this)));
	    guoheText = (TextGuohe) findViewById(R.id.guoheText);

	    // Built once and reused by onBackPressed for the press-again-to-quit toast.
	    quitMessageIcon = new ImageView(App.instance);
	    quitMessageIcon.setImageResource(R.drawable.message_quit);
	    
	    PlayerPanel.attach(this);
	    checkNetwork();
	    
	    DownloadClipController.startDownloadService(this);
	    ShareManager.getInstance().init(this);
	    // Both need views from activity_base; menuDialog stays null until setupMenuDialog runs,
	    // and onMenuOpened depends on it.
	    bindButtons();
	    setupMenuDialog();
    }

    
	
	@Override
	protected void onNewIntent(Intent intent) {
	      Log.d(TAG, "onNewIntent()" + intent.getData());
	      // Replaces the stored intent so that the getIntent().getData() call in onStart logs the
	      // newest data rather than the launching intent's.
	      setIntent(intent);
	}




	@Override
	public void onStart() {
	      super.onStart();
	      Log.d(TAG, "onStart data:" + getIntent().getData());
	      // Initialised on every onStart and paired with the onStop call below.
	      com.a.a.DeepShare.init(this, deepShareAppKey, new DeepShareListener(this));
	}

	@Override
	public void onStop() {
	      super.onStop();
	      Log.d(TAG, "onStop()");
	      com.a.a.DeepShare.onStop();
	}




	private void checkNetwork() {
		if(!NetworkUtils.isNetworkAvailable(this)){
		}
    }

	
	/**
	 * Wires the header and share buttons to listener objects that each hold this activity.
	 */
	private void bindButtons() {
		Button btn1 = (Button)findViewById(R.id.btnQiandao);
		btn1.setOnClickListener(new CheckInClickListener(this));

		// When isNewDay("qiandao") returns false, the check-in button is grayed, disabled and
		// relabelled, while keeping its click listener.
		if(!App.instance.isNewDay("qiandao")){
			btn1.setTextColor(getResources().getColor(R.color.gray));
			btn1.setEnabled(false);
			btn1.setText(R.string.shares_qiandaoed);
		}
		findViewById(R.id.btnFaweibo).setOnClickListener(new ShareClickListener(this));
		findViewById(R.id.btnWeixinCircle).setOnClickListener(new WeixinCircleShareClickListener(this));
		findViewById(R.id.btnWeixin).setOnClickListener(new WeixinFriendShareClickListener(this));
		findViewById(R.id.btnStore).setOnClickListener(new StoreClickListener(this));
		findViewById(R.id.btnDownloaded).setOnClickListener(new DownloadedClickListener(this));
		// AdsManager gets the button before its click listener is set; ads then load on a separate
		// thread.
		AdsManager.getInstance().setButton((Button)findViewById(R.id.btnInterstitialAd));	
        findViewById(R.id.btnInterstitialAd).setOnClickListener(new InterstitialButtonListener(this));
        
        new Thread(new AdsLoadRunnable(this)).start();

		findViewById(R.id.btnMainPage).setOnClickListener(new MainPageClickListener(this));
		
		LinearLayout adContainer = (LinearLayout)findViewById(R.id.adContainer);
		// The layout may have no adContainer; post defers AdsShowRunnable until the view's queue
		// runs it, which is after onCreate returns.
		if( adContainer != null ){
			adContainer.post(new AdsShowRunnable(this, adContainer));
		}
	}

	/**
	 * If the fragment passed is already current (identity check), only showContent() runs and title and
	 * header buttons stay as they are. Otherwise it replaces content_frame with a fade, and the
	 * title, header buttons and Zhan button are refreshed.
	 */
	public void showFragment(Fragment fragment, int headerTitleId) {
		if(currentFragment == fragment){
			showContent();
		}else{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			// The title string is resolved from the same id that updateHeaderButtons switches on
			// below.
			String headerTitle = getString(headerTitleId);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			// Must be set before updateZhanButton, which reads currentFragment to pick the image
			// and sliding state.
			currentFragment = fragment;
			currentTitle = headerTitle;
			setHeaderTitle(headerTitle);
			showContent();
			updateHeaderButtons(headerTitleId);
			updateZhanButton();
		}
	}
	
	
	/**
	 * fragment with back button - need to update ZhanButton's image
	 */
	public void returnToMain(){
		// Passing 0 to updateHeaderButtons hits the default case, because Android resource ids are
		// never 0: share is visible and edit is gone.
		FragmentNavigator.getInstance().showCurrent();
		showContent();

		updateHeaderButtons(0);
		updateZhanButton();
	}
	
	public void saveHistory(TingClip clip, int position){
    	
		// Inside the history list an existing entry is updated at position; everywhere else a new
		// history record is saved.
		if(currentFragment instanceof HistoryFragment){
			clip.updateHistoryDB(position);
		}else{
			clip.saveHistoryDB(position);
		}
    }

	final void setZhanBackground(int resourceId){
		findViewById(R.id.btnZhan).setBackgroundResource(resourceId);
	}
	
	/**
	 * When sm.isMenuShowing() is true only the background changes and sliding is left as it was. Otherwise, a
	 * ClipDetailFragment below the home list gets the back image with sliding off; anything else
	 * gets btn_zhan with sliding on.
	 */
	final void updateZhanButton(){
		
		SlidingMenu sm = getSlidingMenu();
		if(sm.isMenuShowing()){
			findViewById(R.id.btnZhan).setBackgroundResource(R.drawable.btn_he);
		}
		else{
			if(currentFragment instanceof ClipDetailFragment){
				if( ((ClipDetailFragment) currentFragment).isHomeList() == false ){
					findViewById(R.id.btnZhan).setBackgroundResource(R.drawable.btn_back);
					sm.setSlidingEnabled(false);
					// Returning here keeps btn_back instead of falling through to the btn_zhan
					// background below.
					return;
				}else{
					sm.setSlidingEnabled(true);
				}
			}else{
				sm.setSlidingEnabled(true);
			}
			findViewById(R.id.btnZhan).setBackgroundResource(R.drawable.btn_zhan);
		}
	}
	
	void setHeaderTitle(String title){
		TextView titleView = (TextView)findViewById(R.id.headerTitle);
		titleView.setText(title);
	}

	/**
	 * Example: for R.string.shares the share button becomes INVISIBLE, so it still takes space,
	 * and edit is GONE; for R.string.downloaded share is GONE and edit is VISIBLE; any other id
	 * shows share and hides edit.
	 */
	final void updateHeaderButtons(int headerTitleId){
		switch(headerTitleId){
		case R.string.shares:
			findViewById(R.id.btnHeaderShare).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnEdit).setVisibility(View.GONE);
			break;
		case R.string.downloaded:
			findViewById(R.id.btnHeaderShare).setVisibility(View.GONE);
			findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
			break;
		default:
			findViewById(R.id.btnHeaderShare).setVisibility(View.VISIBLE);
			findViewById(R.id.btnEdit).setVisibility(View.GONE);
			break;
		}
	}
    
    
    Dialog menuDialog;
    private GridView menuGrid;
    private View menuView;
    
    // 弹出Menu对话框
    private void setupMenuDialog() {
      menuView = View.inflate(this, R.layout.menu_gridview, null); // 初始化Menu菜单对话框布局文件
      // Builds the one-item exit grid dialog that onMenuOpened shows, anchored to the bottom with
      // a transparent background.
      menuDialog = new Dialog(this, R.style.FullScreenDialog); // 初始化菜单对话框
      menuDialog.setContentView(menuView); // 装载布局文件
      menuDialog.setOnKeyListener(new MenuKeyDismissListener(this));
      menuDialog.setCanceledOnTouchOutside(true); // 点击外部，关闭对话框
      
      Window window = menuDialog.getWindow();
      window.setGravity(Gravity.BOTTOM); // 设置菜单对话框靠近键盘显示
      window.setWindowAnimations(R.style.menustyle); // 设置动画特效
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置对话框背景颜色
      
      // Parallel arrays: image i goes with text i, so both must stay the same length.
      int[] imageArray = {R.drawable.menu_exit}; // Menu对话框中菜单图片文件
      String[] textArray = {getText(R.string.exit).toString()};
      //新定义的导航菜单视图的GRIDVIEW
      menuGrid = (GridView) menuView.findViewById(R.id.gridview);
      menuGrid.setAdapter(buildMenuAdapter(textArray, imageArray));
      menuGrid.setOnItemClickListener(new ExitItemClickListener(this));

    }
    
    // 添加Menu按钮图标
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // Adds a placeholder item so the options menu is not empty and onMenuOpened is reached.
      menu.add("menu");
      return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false stops the system menu panel from opening, so only the custom dialog
        // appears.
        menuDialog.show();
        return false;
    }
    
    
    // 定义菜单数据集
    private SimpleAdapter buildMenuAdapter(String[] menuNameArray, int[] imageResourceArray){
      // 生成动态数组，并且转入数据
      ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
      // The loop is bounded by the names array, so an image array shorter than it throws
      // ArrayIndexOutOfBoundsException.
      for(int i = 0; i < menuNameArray.length; i++){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("itemImage", imageResourceArray[i]);
        map.put("itemText", menuNameArray[i]);
        data.add(map);
      }
      // 生成适配器的Item和动态数组对应的元素
      return new SimpleAdapter(
    		  			this, data, // 数据源
    		  			R.layout.menu_item, // menu菜单item布局文件
    		  			new String[]{"itemImage", "itemText"}, // 动态数组与ImageItem对应的子项
    		  			new int[]{R.id.item_image, R.id.item_text}); // ImageItem的XML文件里面的ImageView和TextView ID
    }

    
	/**
	 * With useNavigator the fragment goes through FragmentNavigator after recording index.
	 * Otherwise it directly replaces content_frame under tag listTag. Either way it becomes
	 * currentFragment.
	 */
	public void showListFragment(String listTag, String title, boolean useNavigator, int scrollPosition, int sortOrder, int index){
		ListFragment fragment = ClipDetailFragment.newInstance(title, listTag, scrollPosition, sortOrder);
		
		if( useNavigator ){
			// The index is recorded before the push; the navigator path passes the title to push
			// instead of calling setHeaderTitle.
			FragmentNavigator.getInstance().recordPosition(index);
			FragmentNavigator.getInstance().push(fragment, true, listTag, title);
		}else{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			
			// The fragment is tagged with listTag so it can be found again by that tag.
			ft.replace(R.id.content_frame, fragment, listTag);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
			
			this.setHeaderTitle(title);	
		}
		// Set on both paths so updateZhanButton sees the new list and can show the back image.
		currentFragment = fragment;
		updateZhanButton();
	}

	/**
	 * Shared by the toast helpers and recreated in onCreate.
	 */
	static Toast toast;
	
	/**
	 * Safe to call from any thread because the toast is posted through runOnUiThread.
	 */
	public void showToastOnUi(final int resourceId){
		runOnUiThread(new ToastMessageRunnable(this, resourceId));
	}
	
	/**
	 * Same black centred status view as showToastMessage, but shown with showDedicateToast instead
	 * of showNewToast.
	 */
	public void showToastText(int resourceId){
		TextView textview = new TextView(this);
		textview.setBackgroundResource(R.drawable.status_bg);
		textview.setText(resourceId);
		textview.setTextColor(getResources().getColor(R.color.black));
		textview.setGravity(Gravity.CENTER);
	    showDedicateToast(textview);
	}
	
	public void showToastMessage(String message){
		TextView textview = new TextView(this);
		textview.setBackgroundResource(R.drawable.status_bg);
		textview.setText(message);
		textview.setTextColor(getResources().getColor(R.color.black));
		textview.setGravity(Gravity.CENTER);
	    showNewToast(textview);
	}

	public void showNewToast(final View view) {
		runOnUiThread(new ToastViewRunnable(this, view));
		
	}

	public void showDedicateToast(final View view) {
		runOnUiThread(new ReplaceToastViewRunnable(this, view));
	}

	public void showViewToast(final View view, final int duration) {
		runOnUiThread(new ReplaceToastDurationRunnable(this, view, duration));
	}

	/**
	 * Shows the network error icon and returns false when offline; otherwise returns true with
	 * nothing shown.
	 */
	public boolean checkNetworkAvailable() {
		if(!NetworkUtils.isNetworkAvailable()){
			this.showNetworkError();
			return false;
		}
		return true;
	}
	
	public void showIconToast(int resourceId){
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(resourceId);
		showDedicateToast(imageView);
	}
	
	public void showNetworkError(){
		showIconToast(R.drawable.network_error);
	}

	public void showToastSuccess(){
		showIconToast(R.drawable.toast_success);
	}
	
	public void showToastFail(){
		showIconToast(R.drawable.toast_fail);
	}
	/**
	 * Order: leave page 1 first; then pop a ClipDetailFragment below the home list when sm.isMenuShowing()
	 * is false; otherwise call toggle().
	 */
	public void onZhanClicked(View view) {
		if(viewFlow.getSelectedItemPosition() == 1){
			viewFlow.setSelection(0);
		}else if(currentFragment instanceof ClipDetailFragment && getSlidingMenu().isMenuShowing() == false 
				&& ((ClipDetailFragment) currentFragment).isHomeList() == false){
			FragmentNavigator.getInstance().pop();
			updateZhanButton();
		}else{
			// Reached when the menu is showing, when the content is the home list, or when it is
			// not a ClipDetailFragment at all.
			getSlidingMenu().toggle();
		}
	}

	public void onShareClick(View view) {
		viewFlow.setSelection(1);
	}

	public void onEditClick(View view) {
		if(currentFragment instanceof DownloadedListFragment){
			((DownloadedListFragment)currentFragment).toggleEditMode();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
        // MobclickAgent.onResume here pairs with onPause below.
        AdsManager.getInstance().onAdClicked();
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The current player id is saved on every pause; onDestroy saves it again before detaching
		// the panel.
		PlayerPanel.getInstance().saveCurrentId();
		
		ShareManager.getInstance().dismissDialog();
		if( toast != null )
			toast.cancel();
	}
	
 	/**根据requestCode获取对应的SsoHandler */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler is looked up by requestCode; for codes no SSO flow registered it is null and
		// the result is ignored.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("tingo", RequestType.SOCIAL).getConfig()
				.getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saving comes before detach so the panel instance is still attached when its id is read.
		PlayerPanel.getInstance().saveCurrentId();
		PlayerPanel.detach();
		// Added in onCreate; a destroyed screen takes no more update results.
		ZipManager.getInstance().removeListener(this);
		DownloadClipController.stopDownloadService(this);
		com.b.a.a.ImageLoader.destroy(this);
		AdsManager.getInstance().releaseAds();
	}


	/**
	 * Armed by the first back press at the root and handed to ResetFlagTask, which a Timer runs
	 * 2000 ms later on its own thread.
	 */
	boolean exitPending = false;
	
	private ImageView quitMessageIcon;
	
	class Params {
		int umappspi;
		String umappdesc;
		int code;
	}

    /**
     * Example: on page 0 with menu item 3 and no back stack, back selects item 0. At item 0 with
     * nothing to pop, the first press shows quitMessageIcon and sets exitPending. A second press
     * before the task runs calls super and leaves.
     */
    @Override
	public void onBackPressed() {
    	if(viewFlow.getSelectedItemPosition() == 1){
			viewFlow.setSelection(0);
		}else if(!FragmentNavigator.getInstance().selectedItemHasBackStack() ){
    		FunctionListFragment.selectItem(0);
    	}
		else if(FragmentNavigator.getInstance().pop()){
			this.updateZhanButton();
		}else{
			if(FunctionListFragment.getSelectedIndex() != 0){
				FunctionListFragment.selectItem(0);
			}else{
				if(!exitPending){
					exitPending = true;
					showDedicateToast(quitMessageIcon);
					new Timer().schedule(new ResetFlagTask(this), 2000);
				}else{
					super.onBackPressed();
				}
			}
		}
	}
	
	
	@Override
	public void onUpdateResult(boolean isSuccess) {
		// On failure nothing changes; on success an open clip list reloads and the home fragment
		// is rebuilt.
		if(isSuccess){
			if(currentFragment instanceof ClipDetailFragment){
				((ClipDetailFragment) currentFragment).refreshData();
			}
			FunctionListFragment.initHomeFragment();
		}
	}


	
	/**
	 * This and the following handlers forward to the current fragment only when it is a
	 * TingListFragment, and otherwise do nothing.
	 */
	public void onCollectItemClick(View view) {
		if(currentFragment instanceof TingListFragment){
			((TingListFragment)currentFragment).onCollectClick(view);
		}
	}
	public void onShareItemClicked(View view) {
		if(currentFragment instanceof TingListFragment){
			((TingListFragment)currentFragment).onShareClick(view);
		}
	}
	public void onWeixinItemClicked(View view) {
		if(currentFragment instanceof TingListFragment){
			((TingListFragment)currentFragment).onWeixinFriendShareClick(view);
		}
	}
	public void onWeixinCircleItemClicked(View view) {
		if(currentFragment instanceof TingListFragment){
			((TingListFragment)currentFragment).onWeixinCircleShareClick(view);
		}
	}
	public void onDownloadItemClicked(View view) {
		if(currentFragment instanceof TingListFragment){
			((TingListFragment)currentFragment).onDownloadClick(view);
		}
	}
	public void onDeleteItemClicked(View view) {
		if(currentFragment instanceof TingListFragment){
			((TingListFragment)currentFragment).onRemoveClick(view);
		}
	}

	/**
	 * Moves the ViewFlow back one page.
	 */
	public void goToPreviousPage() {
		viewFlow.showPrevious();
	}

	/**
	 * Moves the ViewFlow forward one page.
	 */
	public void goToNextPage() {
		viewFlow.showNext();
	}
}
