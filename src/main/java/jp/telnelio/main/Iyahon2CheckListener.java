/*
 * Saves the clicked checkbox's state under "checkbox_iyahon2"; PlayStateReceiver reads it when the
 * "state" extra turns on while the service has no player, and then starts playback.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

final class Iyahon2CheckListener implements View.OnClickListener {
	Iyahon2CheckListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The view must be a CheckBox or the cast throws.
		boolean flag = ((CheckBox) view).isChecked();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
		if (!flag) {
			editor.putBoolean("checkbox_iyahon2", false);
		} else {
			editor.putBoolean("checkbox_iyahon2", true);
		}

		editor.commit();
	}

	private final SimpleMp3Activity activity;
}
