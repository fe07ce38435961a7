/*
 * Saves this seek bar's final position under "seteq1" when the user lifts their finger;
 * PlayToggleListener reads it, minus 50, as the level of band 0.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

final class EqBand1SeekListener implements SeekBar.OnSeekBarChangeListener {
	EqBand1SeekListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.activity.bandProgress = progress;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// -1 marks a drag with no movement yet; the field is shared with the other four EqBand
		// listeners.
		this.activity.bandProgress = -1;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// A touch that never changes progress leaves -1, so nothing is written.
		if (this.activity.bandProgress != -1) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext())
					.edit();
			editor.putString("seteq1", Integer.toString(this.activity.bandProgress));
			editor.commit();
		}
	}

	private final SimpleMp3Activity activity;
}
