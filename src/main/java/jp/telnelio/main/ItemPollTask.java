/*
 * Same polling as the first scan, used after a folder tap; it stops its timer and posts the list
 * update once results are set.
 */
package jp.telnelio.main;

import java.util.TimerTask;

final class ItemPollTask extends TimerTask {
	final Forder forder;

	ItemPollTask(Forder forder) {
		this.forder = forder;
	}

	@Override
	public final void run() {
		if (forder.scanTask.getResults() != null) {
			forder.timer.cancel();
			forder.timer = null;
			forder.handler.post(new ItemUpdateRunnable(this));
		}
	}
}
