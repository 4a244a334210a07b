/*
 * Runnable that writes the home activity's advertisementBeans list into the SQLite cache through
 * its sqliteHelper.
 */
package com.renrorio.ss.activity;

class AddAdTask implements Runnable {
	final HomeActivity activity;

	AddAdTask(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sqliteHelper.addAd(activity.advertisementBeans);
	}

}
