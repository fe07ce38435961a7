/*
 * Runs MyService through the widget harness to check what play does with the folder chosen in the
 * picker. It also checks how the service reacts to headset plug broadcasts and to a ringing phone.
 * The chosen folder reaches the service only through the shared preference keys that the picker
 * writes. Because the scan runs off the main thread, play is followed by a bounded wait before any
 * playlist is read.
 */
package jp.telnelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The folder scan behind play, the headset and a ringing phone (jobs 18 to 20). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackEventsTest extends ServiceHarness {
	private File chooseFolder(String allSubFolder) throws Exception {
		// Album holds top.mp3 and a non-music cover.jpg directly, with inner.flac one level down,
		// so the subfolder flag alone decides whether the list has one track or two.
		File root = touch(new File(music, "Album"), "top.mp3", "cover.jpg");
		touch(new File(root, "Disc2"), "inner.flac");
		prefs().edit().putString("SelectFolder", root.getPath()).putString("SelectFolderBefore", root.getPath())
				.putString("AllSubFolder", allSubFolder).commit();
		return root;
	}

	private void playAndAwaitTheScan() throws Exception {
		press(R.id.button2);
		// The wait ends on either outcome, playback started or WidgetPlay back at "0", so the same
		// helper also serves the folder with no music.
		await(() -> (service.player != null && service.player.isPlaying()) || "0".equals(prefs().getString("WidgetPlay", "")));
	}

	@Test
	public void playScansTheChosenFolderOnly() throws Exception {
		File root = chooseFolder("false");
		playAndAwaitTheScan();
		String top = new File(root, "top.mp3").getPath();
		// Tracks found through SelectFolder are held as full paths, and both cover.jpg and Disc2
		// are left out.
		assertEquals(Arrays.asList(top), Arrays.asList(service.playlist));
		assertEquals(top, service.nowtrack);
		assertTrue(service.player.isPlaying());
		assertEquals(top, prefs().getString("NowMusic", ""));
	}

	@Test
	public void playScansSubfoldersWhenAsked() throws Exception {
		File root = chooseFolder("true");
		playAndAwaitTheScan();
		// Compared as sets because the listing order of the two folders is not fixed.
		// orderedPlaylist equals playlist since shuffle is off.
		assertEquals(new HashSet<>(Arrays.asList(new File(root, "top.mp3").getPath(),
				new File(root, "Disc2/inner.flac").getPath())), new HashSet<>(Arrays.asList(service.playlist)));
		assertEquals(2, service.cnt);
		assertEquals(service.playlist[0], service.nowtrack);
		assertEquals(Arrays.asList(service.playlist), Arrays.asList(service.orderedPlaylist));
	}

	@Test
	public void scanningAFolderWithoutMusicShowsToast7() throws Exception {
		File empty = touch(new File(music, "Empty"), "readme.txt");
		prefs().edit().putString("SelectFolder", empty.getPath()).putString("SelectFolderBefore", empty.getPath())
				.commit();
		playAndAwaitTheScan();
		assertEquals(app.getString(R.string.toast7), ShadowToast.getTextOfLatestToast());
		assertNull(service.player);
		assertEquals("0", prefs().getString("WidgetPlay", ""));
	}

	private void headset(int state) {
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// The broadcast is only delivered once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void headsetStartsAndStopsPlayback() throws Exception {
		touch(music, "a.mp3");
		// With both headset settings on, plugging in starts play and a second plug leaves the same
		// player running. Unplugging stops it with a toast, and a second unplug, with nothing
		// playing, shows no new toast.
		prefs().edit().putBoolean("checkbox_iyahon2", true).putBoolean("checkbox_iyahon", true).commit();
		headset(1);
		MediaPlayer playing = service.player;
		assertTrue(playing.isPlaying());
		assertEquals("1", prefs().getString("WidgetPlay", ""));
		headset(1);
		assertSame(playing, service.player);

		headset(0);
		assertNull(service.player);
		assertEquals("0", prefs().getString("WidgetPlay", ""));
		assertEquals("Play Stop", ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		headset(0);
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void headsetDoesNothingWithTheSettingsOff() throws Exception {
		touch(music, "a.mp3");
		headset(1);
		assertNull(service.player);
		press(R.id.button2);
		// The toast count is taken after play starts, so any toast from unplugging would show up.
		int shown = ShadowToast.shownToastCount();
		headset(0);
		assertTrue(service.player.isPlaying());
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void ringingPhoneStopsPlaybackAndClearsTheList() throws Exception {
		touch(music, "a.mp3", "b.mp3");
		press(R.id.button2);
		// Pausing first means the ringing must also clear a paused session, down to WidgetPause.
		press(R.id.button3);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(service.player);
		assertNull(service.playlist);
		assertNull(service.orderedPlaylist);
		assertEquals("", service.nowtrack);
		assertEquals(0, service.cnt);
		assertEquals("0", prefs().getString("WidgetPlay", ""));
		assertEquals("0", prefs().getString("WidgetPause", ""));
		assertTrue(shadowOf(service).isForegroundStopped());
	}
}
