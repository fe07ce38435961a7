/*
 * Decides which directory entries count as playable: a name passes when the text from its last dot
 * onward exactly matches one of nine audio extensions, or when it has no dot at all.
 */
package jp.telnelio.main;

import java.io.File;
import java.io.FilenameFilter;

final class AudioFileFilter implements FilenameFilter {
	AudioFileFilter(MyService service) {
		this.service = service;
	}

	@Override
	public final boolean accept(File dir, String name) {
		boolean flag = false;
		int i = name.lastIndexOf(".");
		if (i != -1) {
			// Matching is case-sensitive and uses only the last dot, so "a.b.mp3" gives ".mp3" and
			// passes, while "song.MP3" gives ".MP3" and is rejected.
			String extension = name.substring(i);
			String[] extensions = { ".mp3", ".3gp", ".flac", ".ogg", ".wav", ".mp4", ".mid", ".m4a", ".aac" };
			if ((extension.equals(extensions[0])) || (extension.equals(extensions[1])) || (extension.equals(extensions[2])) || (extension.equals(extensions[3])) || (extension.equals(extensions[4])) || (extension.equals(extensions[5])) || (extension.equals(extensions[6])) || (extension.equals(extensions[7])) || (extension.equals(extensions[8]))) {
				return true;
			}
		} else {
			// names without an extension (e.g. folders) are accepted
			flag = true;
		}
		return flag;
	}

	private final MyService service;
}
