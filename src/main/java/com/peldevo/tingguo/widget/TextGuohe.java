/*
 * A TextView that shows the guohe label followed by GuoheManager's count. Each constructor posts a
 * GuoheTextUpdater and registers the view with GuoheManager, and refresh posts another update, so
 * the text is always rebuilt through the view's message queue.
 */
package com.peldevo.tingguo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peldevo.tingguo.GuoheManager;

public class TextGuohe extends TextView implements Refreshable {

	public TextGuohe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		postTextUpdate();
		GuoheManager.getInstance().addListener(this);
	}
	
	public TextGuohe(Context context, AttributeSet attrs) {
		super(context, attrs);
		postTextUpdate();
		GuoheManager.getInstance().addListener(this);
	}

	public TextGuohe(Context context) {
		super(context);
		postTextUpdate();
		GuoheManager.getInstance().addListener(this);
	}
	
	private void postTextUpdate() {
	    post(new GuoheTextUpdater(this));
	}

	@Override
    public void refresh() {
	    postTextUpdate();
    }

	public boolean setTextAlpha(int alpha)
	{
	    // The same alpha, from 0 to 255, is applied to the text, hint and link colour lists, and
	    // the method returns true in every case.
	    setTextColor(getTextColors().withAlpha(alpha));
	    setHintTextColor(getHintTextColors().withAlpha(alpha));
	    setLinkTextColor(getLinkTextColors().withAlpha(alpha));
	    return true;
	}
}
