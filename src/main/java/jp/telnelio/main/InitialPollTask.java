/*
 * Runs on the Timer thread after the first scan; once results exist it stops the timer and hands
 * the UI update to the activity's handler.
 */
package jp.telnelio.main;

import java.util.TimerTask;

final class InitialPollTask extends TimerTask {
	final Forder forder;

	InitialPollTask(Forder forder) {
		this.forder = forder;
	}

	@Override
	public final void run() {
		if (forder.scanTask.getResults() != null) {
			forder.timer.cancel();
			forder.timer = null;
			forder.handler.post(new InitialUpdateRunnable(this));
		}
	}
}
