/*
 * Decides which children containsMedia looks at: a name passes when it has no dot, or when its
 * text from the last dot is exactly one of nine audio extensions. "Album" and "b.flac" pass;
 * "b.FLAC", "notes.txt" and a folder named "Vol.2" are dropped.
 */
package jp.telnelio.main;

import java.io.File;
import java.io.FilenameFilter;

final class TaskFileFilter implements FilenameFilter {
	final DirectoryScanTask task;

	TaskFileFilter(DirectoryScanTask task) {
		this.task = task;
	}

	@Override
	public final boolean accept(File dir, String name) {
		boolean flag = false;
		int i = name.lastIndexOf(".");
		if (i != -1) {
			String extension = name.substring(i);
			String[] extensions = { ".mp3", ".3gp", ".flac", ".ogg", ".wav", ".mp4", ".mid", ".m4a", ".aac" };
			if (extension.equals(extensions[0]) || extension.equals(extensions[1])
					|| extension.equals(extensions[2]) || extension.equals(extensions[3])
					|| extension.equals(extensions[4]) || extension.equals(extensions[5])
					|| extension.equals(extensions[6]) || extension.equals(extensions[7])
					|| extension.equals(extensions[8]))
				flag = true;
		} else {
			flag = true;
		}
		return flag;
	}
}
