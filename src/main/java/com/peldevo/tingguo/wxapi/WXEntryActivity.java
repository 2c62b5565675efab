/*
 * A short-lived activity that hands its launch intent to the WeChat SDK and finishes straight
 * away. Requests from WeChat are ignored; only share responses go on to ShareManager.
 */
package com.peldevo.tingguo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.peldevo.tingguo.ShareManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat answers a share with: it hands the answer to ShareManager and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String appId = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, appId).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Success means errCode equals ERR_OK. The raw code is passed as well, so other outcomes
		// can be told apart.
		ShareManager.getInstance().showShareResult(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errCode);
	}
}
