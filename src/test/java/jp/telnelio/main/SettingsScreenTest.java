/*
 * Checks SimpleMp3Activity, the settings screen. Its checkboxes and five equalizer sliders load
 * from and save to the default shared preferences. A sample checkbox plays the last track through
 * an equalizer set from the saved sliders. The whole class runs with a shadow equalizer that
 * behaves like a device, with a band level range and centre frequencies. The last test walks every
 * way the screen can end the sample, including a ringing call, and checks that the player is
 * released each time.
 */
package jp.telnelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.telnelio.main.ServiceHarness.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, SimpleMp3Activity (jobs 1 to 5). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsScreenTest.DeviceEqualizer.class)
public class SettingsScreenTest {
	/** An equalizer with a device's band range, -1500 to 1500, and band k centred on (k + 1) * 60 Hz. */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		/**
		 * Only two parameters are answered here; every other request falls through to the library
		 * shadow.
		 */
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			// Reads the request through a duplicate in native order, so the caller's buffer keeps
			// its own position and order. The parameter id is the int at byte 0 and, for a centre
			// frequency, the band is the int at byte 4.
			ByteBuffer asked = parameter.duplicate().order(ByteOrder.nativeOrder());
			ByteBuffer answer = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
			if (asked.getInt(0) == Equalizer.PARAM_LEVEL_RANGE) {
				// The range is two shorts, low then high, filling the four bytes.
				answer.putShort((short) -1500).putShort((short) 1500);
			} else if (asked.getInt(0) == Equalizer.PARAM_CENTER_FREQ) {
				// Centre frequencies are in milliHertz, so band 0 gives 60000, which is 60 Hz, and
				// band 4 gives 300 Hz.
				answer.putInt((asked.getInt(4) + 1) * 60000);
			} else {
				return super.getDefaultParameter(parameter);
			}
			// Flipping sets the limit to the bytes written, so the reply is read from its start.
			answer.flip();
			return Optional.of(answer);
		}
	}

	/**
	 * Sliders in band order, matching seteq1 to seteq5.
	 */
	private static final int[] SLIDERS = { R.id.eq1, R.id.eq2, R.id.eq3, R.id.eq4, R.id.eq5 };

	private File track;

	@Before
	public void lastTrack() throws Exception {
		// touch returns the folder, so the track's File is rebuilt from it. The file is empty and
		// plays only because the provider reports a length.
		track = new File(ServiceHarness.touch(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				"a.mp3"), "a.mp3");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ServiceHarness.TRACK_MS, 0));
	}

	@Test
	public void opensWithTheSavedSettings() {
		// checkbox_iyahon is left unset so its box must come up unchecked. seteq5 at "0" shows
		// that an explicit zero is kept rather than treated as unset.
		prefs().edit().putBoolean("check_Color", true).putBoolean("checkbox_iyahon2", true)
				.putBoolean("equalizer", true).putString("seteq2", "80").putString("seteq5", "0").commit();
		SimpleMp3Activity screen = Robolectric.setupActivity(SimpleMp3Activity.class);
		assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_Color)).isChecked());
		assertFalse(((CheckBox) screen.findViewById(R.id.checkbox_iyahon)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_iyahon2)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.equalizer1)).isChecked());
		// Sliders with no saved value start at 50, the middle.
		int[] expected = { 50, 80, 50, 50, 0 };
		for (int i = 0; i < SLIDERS.length; i++) {
			assertEquals(expected[i], ((SeekBar) screen.findViewById(SLIDERS[i])).getProgress());
		}
	}

	@Test
	public void eachCheckboxAndSliderSavesItsSetting() {
		SimpleMp3Activity screen = Robolectric.setupActivity(SimpleMp3Activity.class);
		int[] boxes = { R.id.checkbox_Color, R.id.checkbox_iyahon, R.id.checkbox_iyahon2, R.id.equalizer1 };
		String[] keys = { "check_Color", "checkbox_iyahon", "checkbox_iyahon2", "equalizer" };
		for (int i = 0; i < boxes.length; i++) {
			screen.findViewById(boxes[i]).performClick();
			// The default passed is the opposite of the expected value, so a key that was never
			// written fails both checks.
			assertTrue(keys[i], prefs().getBoolean(keys[i], false));
			screen.findViewById(boxes[i]).performClick();
			assertFalse(keys[i], prefs().getBoolean(keys[i], true));
		}

		for (int i = 0; i < SLIDERS.length; i++) {
			SeekBar slider = screen.findViewById(SLIDERS[i]);
			SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
			String key = "seteq" + (i + 1);
			// Progress is saved when tracking stops, and only if it changed since tracking began.
			listener.onStartTrackingTouch(slider);
			listener.onStopTrackingTouch(slider);
			assertFalse("a touch that moves nothing saves nothing", prefs().contains(key));
			listener.onStartTrackingTouch(slider);
			slider.setProgress(10 + i);
			listener.onStopTrackingTouch(slider);
			assertEquals(Integer.toString(10 + i), prefs().getString(key, null));
		}
	}

	@Test
	public void samplePlaysTheLastTrackWithTheSavedBands() {
		prefs().edit().putString("NowMusic", track.getPath()).putBoolean("equalizer", true)
				.putString("seteq1", "80").putString("seteq2", "20").commit();
		SimpleMp3Activity screen = Robolectric.setupActivity(SimpleMp3Activity.class);
		CheckBox sample = screen.findViewById(R.id.equalizersample1);
		sample.performClick();
		assertTrue(screen.mediaPlayer.isPlaying());
		// With range -1500 to 1500, 80 gives 900 and 20 gives -900, while unset bands at 50 give
		// 0. That is 30 level units per slider step around the middle.
		short[] levels = { 900, -900, 0, 0, 0 };
		int[] labels = { R.id.eq1text, R.id.eq2text, R.id.eq3text, R.id.eq4text, R.id.eq5text };
		for (short band = 0; band < 5; band++) {
			assertEquals(levels[band], screen.equalizer.getBandLevel(band));
			String label = ((TextView) screen.findViewById(labels[band])).getText().toString();
			// Each band label ends with its centre frequency, here 60 Hz to 300 Hz in steps of 60.
			assertTrue(label, label.endsWith((band + 1) * 60 + "Hz"));
		}

		// A second click unchecks the sample and releases both the player and the equalizer.
		sample.performClick();
		assertNull(screen.mediaPlayer);
		assertNull(screen.equalizer);
	}

	@Test
	public void sampleWithoutTheTrackShowsTheError() {
		// The path names a file that does not exist in the music folder.
		prefs().edit().putString("NowMusic", new File(track.getParentFile(), "gone.mp3").getPath()).commit();
		SimpleMp3Activity screen = Robolectric.setupActivity(SimpleMp3Activity.class);
		screen.findViewById(R.id.equalizersample1).performClick();
		assertEquals(screen.getString(R.string.equalizererror), ShadowToast.getTextOfLatestToast());
		assertNull(screen.mediaPlayer);
	}

	@Test
	public void ringingBackLeavingAndClosingReleaseTheSample() {
		prefs().edit().putString("NowMusic", track.getPath()).commit();
		ActivityController<SimpleMp3Activity> controller = Robolectric.buildActivity(SimpleMp3Activity.class).setup();
		SimpleMp3Activity screen = controller.get();
		CheckBox sample = screen.findViewById(R.id.equalizersample1);
		sample.performClick();
		assertTrue(screen.mediaPlayer.isPlaying());
		assertNull("no equalizer while it is off", screen.equalizer);

		TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.mediaPlayer);

		// Each round unchecks the box first, since the click toggles it. The click then checks it
		// again, restarting the sample before the next way of ending it is tried.
		sample.setChecked(false);
		sample.performClick();
		controller.userLeaving();
		assertNull(screen.mediaPlayer);

		sample.setChecked(false);
		sample.performClick();
		screen.onBackPressed();
		assertNull(screen.mediaPlayer);

		sample.setChecked(false);
		sample.performClick();
		// Closing the screen must also stop it listening for phone state.
		controller.pause().stop().destroy();
		assertNull(screen.mediaPlayer);
		assertEquals("no longer listens for calls", PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
	}
}
