package jp.telnelio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Acts only when the "state" extra's on/off reading (above zero means on) differs from the
 * service's headsetPlugged, so repeated broadcasts with the same state do nothing.
 */
final class PlayStateReceiver extends BroadcastReceiver {
	PlayStateReceiver(MyService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// Reloads the shared preferences into the static MyService.pref before the checkbox
			// settings are read.
			MyService.pref = PreferenceManager.getDefaultSharedPreferences(this.service.getBaseContext());
			boolean enabled = intent.getIntExtra("state", 0) > 0;
			if (this.service.headsetPlugged != enabled) {
				if (enabled) {
					this.service.headsetPlugged = true;
					// Playback starts only if "checkbox_iyahon2" is set and no player exists, so a
					// track already playing is not restarted.
					if (MyService.pref.getBoolean("checkbox_iyahon2", false) && (this.service.player == null)) {
						SharedPreferences.Editor editor = MyService.pref.edit();
						editor.putString("WidgetPlay", "1");
						editor.putString("WidgetPause", "0");
						editor.commit();
						this.service.start(1);
						// The foreground notification needs both widget objects; without them
						// playback still starts, but without foreground status.
						if ((this.service.rv != null) && (this.service.am != null)) {
							this.service.startForeground(5678, this.service.getNotification(this.service.rv, this.service.am));
						}
					}
				} else {
					this.service.headsetPlugged = false;
					if (MyService.pref.getBoolean("checkbox_iyahon", false)) {
						if (this.service.player != null) {
							try {
								this.service.player.reset();
								this.service.player.release();
								this.service.player = null;
								SharedPreferences.Editor editor = MyService.pref.edit();
								editor.putString("WidgetPlay", "0");
								editor.putString("WidgetPause", "0");
								editor.commit();
								this.service.stopForeground(true);
							} catch (Exception ignored) {
								// Ignore
							}
						}

						// This toast appears whenever "checkbox_iyahon" is set, even if no player
						// was running.
						Toast.makeText(context, "Play Stop", Toast.LENGTH_SHORT).show();
					}
				}
			}

		} catch (Exception e) {
		}
	}

	private final MyService service;
}
