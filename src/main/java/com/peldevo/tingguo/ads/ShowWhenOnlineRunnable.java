/*
 * Posted by CountdownTask when its count ends, to run showWhenOnline on the view's thread.
 */
package com.peldevo.tingguo.ads;

class ShowWhenOnlineRunnable implements Runnable {

	final CountdownTask task;
	ShowWhenOnlineRunnable(CountdownTask countdownTask) {
		this.task = countdownTask;
	}
	
	@Override
	public void run() {
		task.owner.showWhenOnline();
	}

}
