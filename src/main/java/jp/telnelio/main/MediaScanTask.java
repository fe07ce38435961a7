package jp.telnelio.main;

import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fills playlist and orderedPlaylist with the same paths in the same order, then runs the
 * service's pending play command.
 */
final class MediaScanTask implements Runnable {
	MediaScanTask(MyService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			String[] extensions = { ".mp3", ".3gp", ".flac", ".ogg", ".wav", ".mp4", ".mid", ".m4a", ".aac" };
			ArrayList<String> fileList = null;
			String allSubFolder = MyService.pref.getString("AllSubFolder", "");
			Iterator<String> iterator;
			// An empty fileName means the scan starts at the external storage root.
			if (this.service.fileName == "") {
				// Only the exact string "true" turns on the subfolder scan; any other value scans
				// one folder.
				if (allSubFolder.equals("true")) {
					fileList = this.service.listAudioFiles(Environment.getExternalStorageDirectory().getPath(), extensions, true);
				} else {
					fileList = this.service.listAudioFiles(Environment.getExternalStorageDirectory().getPath(), extensions, false);
				}
			} else if (allSubFolder.equals("true")) {
				fileList = this.service.listAudioFiles(this.service.fileName, extensions, true);
			} else {
				fileList = this.service.listAudioFiles(this.service.fileName, extensions, false);
			}

			if (fileList.size() > 0) {
				this.service.playlist = new String[fileList.size()];
				this.service.orderedPlaylist = new String[fileList.size()];
				iterator = fileList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					String path = iterator.next();
					this.service.playlist[i] = path;
					this.service.orderedPlaylist[i] = path;
					i++;
					// cnt tracks i, so it ends equal to the list size, e.g. 3 files give 3.
					this.service.cnt = i;
				}
			} else {
				// With no files found, the playlists keep their earlier contents, and the flags
				// and play command below still run.
				this.service.showToast(this.service.getText(R.string.toast7).toString());
			}
			SharedPreferences.Editor editor = MyService.pref.edit();
			editor.putString("WidgetPlay", "1");
			editor.putString("WidgetPause", "0");
			editor.commit();
			this.service.start(this.service.cmd);
		} catch (Exception e) {

		}
	}

	private final MyService service;
}
