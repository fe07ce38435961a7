/*
 * Posted to the UI thread after a folder tap. It titles the activity with the new folder's path
 * and swaps in an adapter over the scan results. It clears scanTask only after reading them.
 */
package jp.telnelio.main;

import java.util.List;

final class ItemUpdateRunnable implements Runnable {
	final ItemPollTask task;

	ItemUpdateRunnable(ItemPollTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.forder.setTitle(task.forder.currentDir.getAbsolutePath());
		List list = task.forder.scanTask.getResults();
		task.forder.adapter = new FileListAdapter(task.forder.getBaseContext(), list);
		task.forder.listView.setAdapter(task.forder.adapter);
		task.forder.scanTask = null;
	}
}
