/*
 * Store screen with three one-time items: qiandao at 1200, ads at 8000 and more tasks at 12000.
 * Each button's label is formatted with its cost, and an item whose prefs flag is already set is
 * shown as bought and disabled. A click goes to confirmPurchase with the cost as a negative delta.
 * If the balance manager cannot spend it, a not-enough toast is shown; otherwise a dialog opens
 * whose confirm button runs PurchaseConfirmListener.
 */
package com.peldevo.tingguo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class StoreFragment extends Fragment {

	/**
	 * Balance manager, set in onCreateView; confirmPurchase and PurchaseConfirmListener read it,
	 * so it must be set before any click.
	 */
	GuoheManager storeManager;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container, no view is built, null is returned and storeManager stays unset.
        if (container != null) {
            storeManager = GuoheManager.getInstance();
            view = inflater.inflate(R.layout.fragment_store, null);
            
            Button btnQiandao = (Button)view.findViewById(R.id.btnQiandaoGuohe);
            // The layout's button text is a format string whose placeholder gets the cost, so 1200
            // becomes part of the label.
            btnQiandao.setText(String.format(btnQiandao.getText().toString(), String.valueOf(1200)));
            if (isQiandaoDone()) {
            	markAsBought(btnQiandao);
            }
			btnQiandao.setOnClickListener(new QiandaoClickListener(this, btnQiandao));
			
			Button btnAds = (Button)view.findViewById(R.id.btnAdsGuohe);
			btnAds.setText(String.format(btnAds.getText().toString(), String.valueOf(8000)));
            if (isAdsDone()) {
            	markAsBought(btnAds);
            }
			btnAds.setOnClickListener(new AdsClickListener(this, btnAds));
			
			Button btnMoreTask = (Button)view.findViewById(R.id.btnMoreTask);
			btnMoreTask.setText(String.format(btnMoreTask.getText().toString(), String.valueOf(12000)));
            if (isMoreTaskDone()) {
            	markAsBought(btnMoreTask);
            }
			btnMoreTask.setOnClickListener(new MoreTaskClickListener(this, btnMoreTask));
        }
        return view;
    }
	
	public static boolean isQiandaoDone() {
		return App.instance.getPrefs().getBoolean("storeqiandao", false);
	}
	
	public static boolean isAdsDone() {
		return App.instance.getPrefs().getBoolean("storeads", false);
	}
	
	public static boolean isMoreTaskDone() {
		return App.instance.getPrefs().getBoolean("storemoretask", false);
	}

	/**
	 * Used both while building the view for items already owned and right after a confirmed
	 * purchase.
	 */
	final void markAsBought(Button btn) {
		btn.setEnabled(false);
		btn.setText(R.string.store_has_bought);
	}
	
	final void confirmPurchase(int neededGuoheDelta, String key, Button btn, PurchaseCallback callback) {
		if (!storeManager.canSpend(neededGuoheDelta)) {
			ActivityBase.instance.showDedicateToast(storeManager.getNotEnoughImage());
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle(getResources().getText(R.string.store_confirm_dialog_title));
			// The message is formatted with the delta as passed, so for the ads item it gets
			// -8000.
			alertDialog.setMessage(String.format(getResources().getText(R.string.store_confirm_dialog_title).toString(), String.valueOf(neededGuoheDelta)));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.settings_no), new PurchaseCancelListener(this));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.settings_yes), new PurchaseConfirmListener(this, key, btn, neededGuoheDelta, callback));
			alertDialog.show();
		}		
	}
	
	interface PurchaseCallback {
		void onPurchased();
	}
}
