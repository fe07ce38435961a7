/*
 * Saves this seek bar's final position under "seteq2" on release; PlayToggleListener applies it to
 * band 1 on five-band equalizers, or band n/5 otherwise.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

final class EqBand2SeekListener implements SeekBar.OnSeekBarChangeListener {
	EqBand2SeekListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is recorded whatever fromUser says, so programmatic changes also set the shared
		// field.
		this.activity.bandProgress = progress;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		this.activity.bandProgress = -1;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Only a drag that moved the bar is saved.
		if (this.activity.bandProgress != -1) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
			editor.putString("seteq2", Integer.toString(this.activity.bandProgress));
			editor.commit();
		}
	}

	private final SimpleMp3Activity activity;
}
