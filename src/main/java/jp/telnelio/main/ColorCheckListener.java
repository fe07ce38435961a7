/*
 * Saves the clicked checkbox's checked state under "check_Color" in the default shared
 * preferences.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

final class ColorCheckListener implements View.OnClickListener {
	ColorCheckListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The view is cast to CheckBox, so this listener must only be attached to checkboxes;
		// commit writes the value synchronously.
		boolean flag = ((CheckBox) view).isChecked();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
		if (!flag) {
			editor.putBoolean("check_Color", false);
		} else {
			editor.putBoolean("check_Color", true);
		}

		editor.commit();
	}

	private final SimpleMp3Activity activity;
}
