/*
 * Saves this seek bar's final position under "seteq3" on release; PlayToggleListener applies it to
 * band 2 on five-band equalizers, or band n/2 otherwise.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

final class EqBand3SeekListener implements SeekBar.OnSeekBarChangeListener {
	EqBand3SeekListener(SimpleMp3Activity activity) {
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
		// The value is stored as a decimal string, e.g. progress 70 is saved as "70".
		if (this.activity.bandProgress != -1) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
			editor.putString("seteq3", Integer.toString(this.activity.bandProgress));
			editor.commit();
		}
	}

	private final SimpleMp3Activity activity;
}
