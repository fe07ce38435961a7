/*
 * Drives all ten widget buttons through the harness. It checks MyService's fields, the preference
 * keys it writes, its toasts, its notification and the layout it puts on the widget. Each test
 * starts with three tracks and one non-music file in the public music folder, which play falls
 * back to when nothing was chosen. Track endings are simulated by advancing the main looper past
 * TRACK_MS, so loop modes can be checked track by track. Preferences changed between presses take
 * effect at the next command or track ending, which several tests use to switch modes mid-play.
 */
package jp.telnelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The widget's ten buttons driving MyService (jobs 6 to 15). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends ServiceHarness {
	@Before
	public void threeTracks() throws Exception {
		// notes.txt is not music, so the list holds three tracks.
		touch(music, "a.mp3", "b.ogg", "c.m4a", "notes.txt");
	}

	private String toast(int id) {
		return app.getString(id);
	}

	/**
	 * track indexes playlist, and that entry must also be the current track and be playing.
	 */
	private void assertPlaying(int track) {
		assertEquals(track, service.track);
		assertEquals(service.playlist[track], service.nowtrack);
		assertTrue(service.player.isPlaying());
	}

	private void endTrack() {
		// Ten milliseconds past the track length, so the track's completion falls inside the
		// advanced time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 10));
	}

	@Test
	public void placingTheWidgetStartsTheService() {
		// Placing a second widget starts the service again with an intent naming MyService.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppwidget.class, R.layout.mywidget);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void playPlaysTheMusicFolderAndPostsTheNotification() {
		press(R.id.button2);
		assertEquals(3, service.cnt);
		// Only the first three entries of playlist are compared, as a set, since listing order is
		// not fixed. Tracks from the music folder are held as bare names, while NowMusic gets the
		// full path.
		assertEquals(new HashSet<>(Arrays.asList("a.mp3", "b.ogg", "c.m4a")),
				new HashSet<>(Arrays.asList(service.playlist).subList(0, 3)));
		assertPlaying(0);
		assertEquals(new File(music, service.nowtrack).getPath(), prefs().getString("NowMusic", ""));
		assertEquals(5678, shadowOf(service).getLastForegroundNotificationId());
		// The default loop mode is 1, as the "1" in the playing layout's name shows.
		assertEquals(R.layout.mywidget_playloop1now, service.rv.getLayoutId());
	}

	@Test
	public void playWithoutMusicShowsToast7AndStaysStopped() {
		// Empties the music folder so play finds nothing. No foreground notification is posted, so
		// the last id stays 0.
		for (File f : music.listFiles()) {
			f.delete();
		}
		press(R.id.button2);
		assertEquals(toast(R.string.toast7), ShadowToast.getTextOfLatestToast());
		assertNull(service.player);
		assertEquals("0", prefs().getString("WidgetPlay", ""));
		assertEquals(0, shadowOf(service).getLastForegroundNotificationId());
	}

	@Test
	public void playTakesTheChosenFileOrTheLastFolder() throws Exception {
		File other = touch(new File(music.getParentFile(), "Other"), "z.mp3");
		// With no SelectFolder set, play falls back to SelectFolderBefore and plays that folder.
		prefs().edit().putString("SelectFolderBefore", other.getPath()).commit();
		press(R.id.button2);
		assertEquals("z.mp3", service.nowtrack);
		assertEquals(new File(other, "z.mp3").getPath(), prefs().getString("NowMusic", ""));

		String chosen = new File(music, "b.ogg").getPath();
		// A file in SelectFolder is played as a one-track list held by full path. The key is then
		// cleared to "", so the next play goes back to the folder.
		prefs().edit().putString("SelectFolder", chosen).commit();
		press(R.id.button2);
		assertEquals(1, service.cnt);
		assertEquals(chosen, service.nowtrack);
		assertEquals(chosen, service.nowtrackpath);
		assertEquals("", prefs().getString("SelectFolder", null));
	}

	/** The device equalizer of SettingsScreenTest, with eight bands. */
	@Implements(Equalizer.class)
	public static class EightBandEqualizer extends SettingsScreenTest.DeviceEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			// Only the band count changes; range and centre frequencies still come from
			// DeviceEqualizer.
			if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) != Equalizer.PARAM_NUM_BANDS) {
				return super.getDefaultParameter(parameter);
			}
			// The absolute put leaves the position at 0, so the two-byte reply reads from its
			// start without a flip.
			return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 8));
		}
	}

	@Test
	@Config(shadows = EightBandEqualizer.class)
	public void playSetsEveryBandOfAnEightBandEqualizerWithinRange() {
		prefs().edit().putBoolean("equalizer", true).putString("seteq2", "80").putString("seteq4", "20").commit();
		press(R.id.button2);
		assertPlaying(0);
		// Bands 0, 1, 4, 6 and 7 take seteq1..5; bands 2, 3 and 5 keep the band before them.
		short[] levels = { 0, 900, 900, 900, 0, 0, -900, 0 };
		for (short band = 0; band < levels.length; band++) {
			assertEquals(levels[band], service.equalizer.getBandLevel(band));
		}
	}

	@Test
	public void previousAndNextWrapAtBothEnds() {
		press(R.id.button2);
		// Previous from the first track wraps to the last, and next from the last wraps to the
		// first.
		press(R.id.button1);
		assertPlaying(2);
		press(R.id.button5);
		assertPlaying(0);
		press(R.id.button5);
		press(R.id.button5);
		assertPlaying(2);
		press(R.id.button5);
		assertPlaying(0);
		assertEquals(R.layout.mywidget_playloop1now, service.rv.getLayoutId());
	}

	@Test
	public void pauseThenResume() {
		press(R.id.button2);
		// The same button pauses and resumes, and WidgetPause follows it as "1" or "0".
		press(R.id.button3);
		assertFalse(service.player.isPlaying());
		assertEquals("1", prefs().getString("WidgetPause", ""));
		assertEquals(R.layout.mywidget_pauseloop1now, service.rv.getLayoutId());
		press(R.id.button3);
		assertPlaying(0);
		assertEquals("0", prefs().getString("WidgetPause", ""));
		assertEquals(R.layout.mywidget_playloop1now, service.rv.getLayoutId());
	}

	@Test
	public void stopFromTheWidgetAndFromTheNotification() {
		press(R.id.button2);
		press(R.id.button4);
		assertNull(service.player);
		assertEquals("0", prefs().getString("WidgetPlay", ""));
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(R.layout.mywidget_loop1, service.rv.getLayoutId());

		press(R.id.button2);
		assertPlaying(0);
		// The notification's content intent is sent as the widget's would be, and it stops
		// playback too.
		start(sent(shadowOf(service).getLastForegroundNotification().contentIntent));
		assertNull(service.player);
	}

	@Test
	public void volumeStepsStayWithinTheStreamsRange() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		// Button7 raises and button6 lowers the music stream by one step, each held at the ends of
		// the range.
		press(R.id.button7);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(R.id.button6);
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		press(R.id.button6);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(R.id.button7);
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void randomShufflesAndThenRestoresListingOrder() {
		press(R.id.button2);
		// Cloned because playlist is replaced by the shuffle, while this copy keeps listing order.
		String[] listed = service.orderedPlaylist.clone();
		press(R.id.button8);
		assertEquals("1", prefs().getString("Widgetrandom", ""));
		assertEquals(toast(R.string.toast8), ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<>(Arrays.asList(listed)), new HashSet<>(Arrays.asList(service.playlist)));
		assertEquals(R.layout.mywidget_playloop1now_ran, service.rv.getLayoutId());

		press(R.id.button8);
		assertEquals("0", prefs().getString("Widgetrandom", ""));
		assertEquals(toast(R.string.toast5), ShadowToast.getTextOfLatestToast());
		// Turning shuffle off restores listing order and goes back to the first track.
		assertEquals(Arrays.asList(listed), Arrays.asList(service.playlist));
		assertEquals(0, service.track);
		assertEquals(R.layout.mywidget_playloop1now, service.rv.getLayoutId());
	}

	@Test
	public void randomBeforeAnyListKeepsTheButtonsAndPlaysTheLastFolder() throws Exception {
		File other = touch(new File(music.getParentFile(), "Other"), "z.mp3");
		// Shuffle is stored as on before any list exists. The first press therefore turns it off,
		// shows toast5 and keeps the stopped layout with all ten buttons still bound.
		prefs().edit().putString("SelectFolderBefore", other.getPath()).putString("Widgetrandom", "1").commit();
		press(R.id.button8);
		assertEquals(toast(R.string.toast5), ShadowToast.getTextOfLatestToast());
		assertLayout(R.layout.mywidget_loop1);

		// After turning shuffle back on, play still takes the last folder, here a single track.
		press(R.id.button8);
		press(R.id.button2);
		assertEquals("z.mp3", service.nowtrack);
		assertTrue(service.player.isPlaying());
	}

	@Test
	public void loopButtonCyclesTheModes() {
		// From the default mode 1, the button steps through 2, 3, 0 and back to 1, with a toast of
		// its own for each.
		String[] modes = { "2", "3", "0", "1" };
		int[] toasts = { R.string.toast2, R.string.toast3, R.string.toast4, R.string.toast1 };
		for (int i = 0; i < modes.length; i++) {
			press(R.id.button9);
			assertEquals(modes[i], prefs().getString("WidgetLoop", ""));
			assertEquals(toast(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void loopOneGoesOnAndStopsAfterTheLastTrack() {
		press(R.id.button2);
		// In mode 1 each ending moves to the next track. After the last one, play stops and track
		// goes back to 0.
		endTrack();
		assertPlaying(1);
		endTrack();
		assertPlaying(2);
		endTrack();
		assertNull(service.player);
		assertEquals(0, service.track);
		assertEquals("0", prefs().getString("WidgetPlay", ""));
	}

	@Test
	public void loopTwoWrapsLoopThreeRepeatsLoopZeroStops() {
		prefs().edit().putString("WidgetLoop", "2").commit();
		press(R.id.button2);
		// Previous puts the last track on, so its ending tests the wrap in mode 2.
		press(R.id.button1);
		endTrack();
		assertPlaying(0);

		prefs().edit().putString("WidgetLoop", "3").commit();
		// Mode 3 repeats the same track.
		endTrack();
		assertPlaying(0);

		prefs().edit().putString("WidgetLoop", "0").commit();
		// Mode 0 stops after the current track, even with tracks left.
		endTrack();
		assertNull(service.player);
	}

	@Test
	public void widgetLayoutFollowsStateLoopRandomAndColour() {
		prefs().edit().putString("WidgetLoop", "0").commit();
		// A bare start command makes the service redraw the widget in loop mode 0.
		start();
		assertLayout(R.layout.mywidget);
		press(R.id.button2);
		assertLayout(R.layout.mywidget_playnow);
		press(R.id.button3);
		assertLayout(R.layout.mywidget_pausenow);
		// Shuffle adds ran to the name; in mode 0 the loop digit is left out of it.
		press(R.id.button8);
		assertLayout(R.layout.mywidget_pausenow_ran);

		// With the colour setting on and mode 2, resuming gives the loop digit plus the ran and w
		// suffixes. Stopping keeps those but drops the play state.
		prefs().edit().putBoolean("check_Color", true).putString("WidgetLoop", "2").commit();
		press(R.id.button3);
		assertLayout(R.layout.mywidget_playloop2now_ran_w);
		press(R.id.button4);
		assertLayout(R.layout.mywidget_loop2_ran_w);
	}

	/**
	 * Also checks that all ten buttons still hold a PendingIntent after inflating, so no layout
	 * loses a button.
	 */
	private void assertLayout(int layout) {
		assertEquals(layout, service.rv.getLayoutId());
		View widget = service.rv.apply(app, null);
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
				R.id.button7, R.id.button8, R.id.button9, R.id.button10 };
		for (int button : buttons) {
			assertNotNull(heldBy(widget.findViewById(button)));
		}
	}

	@Test
	public void folderButtonOpensThePicker() {
		press(R.id.button10);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Forder.class.getName(), opened.getComponent().getClassName());
		// The picker is started from the service, outside any activity, which requires a new task.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
