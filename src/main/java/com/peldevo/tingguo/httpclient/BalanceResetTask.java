/*
 * A TimerTask that re-enables load-balance queries on its WebClient when it runs.
 */
package com.peldevo.tingguo.httpclient;

import java.util.TimerTask;

class BalanceResetTask extends TimerTask {

	final WebClient webClient;

	BalanceResetTask(WebClient webClient) {
		this.webClient = webClient;
	}

	@Override
	public void run() {
		webClient.balanceEnabled = true;
	}

}
