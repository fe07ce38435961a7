/*
 * Saves the clicked checkbox's state under "checkbox_iyahon"; when PlayStateReceiver sees the
 * "state" extra turn off and this is true, it releases the service player and shows a "Play Stop"
 * toast.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

final class IyahonCheckListener implements View.OnClickListener {
	IyahonCheckListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
		if (!flag) {
			editor.putBoolean("checkbox_iyahon", false);
		} else {
			editor.putBoolean("checkbox_iyahon", true);
		}

		editor.commit();
	}

	private final SimpleMp3Activity activity;
}
