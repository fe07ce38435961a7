/*
 * Saves this seek bar's final position under "seteq4" on release; PlayToggleListener applies it to
 * band 3 on five-band equalizers, or band n*4/5 otherwise.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

final class EqBand4SeekListener implements SeekBar.OnSeekBarChangeListener {
	EqBand4SeekListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.bandProgress = progress;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// -1 is the sentinel for no movement since the touch began.
		this.activity.bandProgress = -1;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// If the user touches and releases without moving, nothing is written.
		if (this.activity.bandProgress != -1) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
			editor.putString("seteq4", Integer.toString(this.activity.bandProgress));
			editor.commit();
		}
	}

	private final SimpleMp3Activity activity;
}
