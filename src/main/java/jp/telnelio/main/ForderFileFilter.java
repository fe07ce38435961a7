package jp.telnelio.main;

import java.io.File;
import java.io.FilenameFilter;

final class ForderFileFilter implements FilenameFilter {
	final Forder forder;

	ForderFileFilter(Forder forder1) {
		forder = forder1;
	}

	@Override
	public final boolean accept(File file, String s) {
		boolean flag = false;
		// Accepts names with no dot, which covers most folders, and names whose last dot-suffix is
		// a listed extension. The match is case-sensitive, so "song.MP3" is rejected.
		int i = s.lastIndexOf(".");
		if (i != -1) {
			String s1 = s.substring(i);
			String as[] = { ".mp3", ".3gp", ".flac", ".ogg", ".wav", ".mp4", ".mid", ".m4a", ".aac" };
			if (s1.equals(as[0]) || s1.equals(as[1]) || s1.equals(as[2]) || s1.equals(as[3])
					|| s1.equals(as[4]) || s1.equals(as[5]) || s1.equals(as[6])
					|| s1.equals(as[7]) || s1.equals(as[8]))
				flag = true;
		} else {
			flag = true;
		}
		return flag;
	}
}
