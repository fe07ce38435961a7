/*
 * Settings screen that loads saved preferences into four check boxes and five equalizer sliders,
 * each wired to a listener built with this activity. A fifth box, for sample playback, always
 * starts unchecked. A phone-call listener is registered for the activity's lifetime. The media
 * player and equalizer in package-visible fields are reset and released on back, on leaving and on
 * destroy. They are then nulled so a later path skips them.
 */
package jp.telnelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

public class SimpleMp3Activity extends Activity {
	MediaPlayer mediaPlayer = null;
	private SeekBar bandSlider1 = null;
	private SeekBar bandSlider2 = null;
	private SeekBar bandSlider3 = null;
	private SeekBar bandSlider4 = null;
	private SeekBar bandSlider5 = null;

	Equalizer equalizer = null;
	int bandProgress = -1;
	/**
	 * Registered for call-state changes in onCreate and removed in onDestroy with LISTEN_NONE.
	 */
	private final PhoneStateListener callListener = new ActivityCallStopListener(this);

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity first; the player is reset before release, and
		// both fields are nulled so onUserLeaveHint or onDestroy don't release them again.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		//イコライザを解放
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
		// Each box shows its saved boolean, or false when nothing was saved.
		boolean checked = prefs.getBoolean("check_Color", false);
		CheckBox colorCheck = (CheckBox) findViewById(R.id.checkbox_Color);
		colorCheck.setChecked(checked);
		colorCheck.setOnClickListener(new ColorCheckListener(this));

		checked = prefs.getBoolean("checkbox_iyahon", false);
		CheckBox iyahonCheck = (CheckBox) findViewById(R.id.checkbox_iyahon);
		iyahonCheck.setChecked(checked);
		iyahonCheck.setOnClickListener(new IyahonCheckListener(this));

		checked = prefs.getBoolean("checkbox_iyahon2", false);
		CheckBox iyahon2Check = (CheckBox) findViewById(R.id.checkbox_iyahon2);
		iyahon2Check.setChecked(checked);
		iyahon2Check.setOnClickListener(new Iyahon2CheckListener(this));

		//イコライザ使用のチェック状態を設定する
		boolean equalizerOn = prefs.getBoolean("equalizer", false);
		CheckBox equalizerCheck = (CheckBox) findViewById(R.id.equalizer1);
		equalizerCheck.setChecked(equalizerOn);
		equalizerCheck.setOnClickListener(new EqualizerCheckListener(this));

		CheckBox sampleCheck = (CheckBox) findViewById(R.id.equalizersample1);
		// The sample-play box is enabled only from API 9 (Gingerbread), the level where
		// android.media.audiofx.Equalizer exists. Below that the box is disabled and any player or
		// equalizer is released.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sampleCheck.setEnabled(true);
			sampleCheck.setChecked(false);
			sampleCheck.setOnClickListener(new PlayToggleListener(this));
		} else {
			sampleCheck.setEnabled(false);
			sampleCheck.setChecked(false);
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			//イコライザを解放
			if (equalizer != null) {
				equalizer.release();
				equalizer = null;
			}
		}

		//イコライザバンド１
		int level;
		bandSlider1 = (SeekBar) findViewById(R.id.eq1);

		// Band levels are stored as strings with 50 as the default; a saved value that isn't a
		// decimal integer makes parseInt throw and onCreate fail.
		level = Integer.parseInt(prefs.getString("seteq1", "50"));
		bandSlider1.setProgress(level);
		bandSlider1.setOnSeekBarChangeListener(new EqBand1SeekListener(this));

		//イコライザバンド２
		bandSlider2 = (SeekBar) findViewById(R.id.eq2);
		level = Integer.parseInt(prefs.getString("seteq2", "50"));	
		bandSlider2.setProgress(level);
		bandSlider2.setOnSeekBarChangeListener(new EqBand2SeekListener(this));

		//イコライザバンド３
		bandSlider3 = (SeekBar) findViewById(R.id.eq3);
		level = Integer.parseInt(prefs.getString("seteq3", "50"));	
		bandSlider3.setProgress(level);
		bandSlider3.setOnSeekBarChangeListener(new EqBand3SeekListener(this));

		//イコライザバンド４
		bandSlider4 = (SeekBar) findViewById(R.id.eq4);
		level = Integer.parseInt(prefs.getString("seteq4", "50"));	
		bandSlider4.setProgress(level);
		bandSlider4.setOnSeekBarChangeListener(new EqBand4SeekListener(this));

		//イコライザバンド５
		bandSlider5 = (SeekBar) findViewById(R.id.eq5);
		level = Integer.parseInt(prefs.getString("seteq5", "50"));	
		bandSlider5.setProgress(level);
		bandSlider5.setOnSeekBarChangeListener(new EqBand5SeekListener(this));
	}

	@Override
	protected void onDestroy() {
		// Unregisters the call listener, then releases any playback objects still held.
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		//イコライザを解放
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving the screen, for example with Home, also releases the player and equalizer, so
		// playback stops even if the activity stays alive.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		//イコライザを解放
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
	}
}
