/*
 * When the phone starts ringing, releases the activity's media player and equalizer and nulls both
 * fields, so activity playback stops for the call; every other call state is ignored.
 */
package jp.telnelio.main;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class ActivityCallStopListener extends PhoneStateListener {
	ActivityCallStopListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// Any exception during release is swallowed, skipping the steps after it.
			try {
				if (this.activity.mediaPlayer != null) {
					this.activity.mediaPlayer.reset();
					this.activity.mediaPlayer.release();
					this.activity.mediaPlayer = null;
				}

				if (this.activity.equalizer != null) {
					this.activity.equalizer.release();
					this.activity.equalizer = null;
				}

				return;
			} catch (Exception e) {
			}
		}

	}

	private final SimpleMp3Activity activity;
}
