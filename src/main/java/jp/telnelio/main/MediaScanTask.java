package jp.telnelio.main;

import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fills playlist and originalPlaylist with the same paths in the same order, then runs the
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
			String allSubFolder = MyService.prefs.getString("AllSubFolder", "");
			Iterator<String> iterator;
			// An empty selectedFile means the scan starts at the external storage root.
			if (this.service.selectedFile == "") {
				// Only the exact string "true" turns on the subfolder scan; any other value scans
				// one folder.
				if (allSubFolder.equals("true")) {
					fileList = this.service.listAudioFiles(Environment.getExternalStorageDirectory().getPath(), extensions, true);
				} else {
					fileList = this.service.listAudioFiles(Environment.getExternalStorageDirectory().getPath(), extensions, false);
				}
			} else if (allSubFolder.equals("true")) {
				fileList = this.service.listAudioFiles(this.service.selectedFile, extensions, true);
			} else {
				fileList = this.service.listAudioFiles(this.service.selectedFile, extensions, false);
			}

			if (fileList.size() > 0) {
				this.service.playlist = new String[fileList.size()];
				this.service.originalPlaylist = new String[fileList.size()];
				iterator = fileList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					String path = iterator.next().toString();
					this.service.playlist[i] = path;
					this.service.originalPlaylist[i] = path;
					i++;
					// trackCount tracks i, so it ends equal to the list size, e.g. 3 files give 3.
					this.service.trackCount = i;
				}
			} else {
				// With no files found, the playlists keep their earlier contents, and the flags
				// and play command below still run.
				MyService.showNoFilesToast(this.service);
			}
			SharedPreferences.Editor editor = MyService.prefs.edit();
			editor.putString("WidgetPlay", "1");
			editor.putString("WidgetPause", "0");
			editor.commit();
			this.service.playCommand(this.service.pendingCommand);
		} catch (Exception e) {

		}
	}

	private final MyService service;
}
