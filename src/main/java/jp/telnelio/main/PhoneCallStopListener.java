/*
 * On CALL_STATE_RINGING, resets the whole service: it releases player and equalizer, drops both
 * playlists, clears track name and path, and sets cnt and track to zero. It then marks the widget
 * as neither playing nor paused in MyService.pref and leaves the foreground, removing the
 * notification.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallStopListener extends PhoneStateListener {
	PhoneCallStopListener(MyService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// An exception at any step silently skips the remaining steps.
			try {
				if (this.service.player != null) {
					this.service.player.reset();
					this.service.player.release();
					this.service.player = null;
				}

				if (this.service.equalizer != null) {
					this.service.equalizer.release();
					this.service.equalizer = null;
				}

				this.service.playlist = null;
				this.service.orderedPlaylist = null;
				this.service.nowtrack = "";
				this.service.nowtrackpath = "";
				this.service.cnt = 0;
				this.service.track = 0;
				SharedPreferences.Editor editor = MyService.pref.edit();
				editor.putString("WidgetPlay", "0");
				editor.putString("WidgetPause", "0");
				editor.commit();
				this.service.stopForeground(true);

				return;
			} catch (Exception e) {
			}
		}

	}

	private final MyService service;
}
