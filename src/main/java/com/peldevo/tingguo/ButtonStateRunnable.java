/*
 * Switches manager.button between a disabled state with gray text and an enabled state with black
 * text. The colors come from ActivityBase.instance resources, and the disabled flag is fixed at
 * construction.
 */
package com.peldevo.tingguo;

/*package*/class ButtonStateRunnable implements Runnable {

    final AdsManager manager;
    private final boolean disabled;

    ButtonStateRunnable(AdsManager adsManager, boolean disabled) {
        manager = adsManager;
        this.disabled = disabled;
    }

    @Override
    public void run() {
        if (disabled) {
            manager.button.setEnabled(false);
            manager.button.setTextColor(ActivityBase.instance.getResources().getColor(R.color.gray));
        } else {
            manager.button.setEnabled(true);
            manager.button.setTextColor(ActivityBase.instance.getResources().getColor(R.color.black));
        }
    }
}
