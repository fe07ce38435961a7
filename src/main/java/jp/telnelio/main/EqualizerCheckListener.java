/*
 * Stores the checkbox state under "equalizer", which PlayToggleListener reads to decide whether to
 * attach an Equalizer on the next play.
 */
package jp.telnelio.main;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

final class EqualizerCheckListener implements View.OnClickListener {
	EqualizerCheckListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Below Gingerbread nothing is saved: the box is forced back to unchecked and the
		// tanmatuerror string is shown as a short toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			boolean flag = ((CheckBox) view).isChecked();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).edit();
			if (!flag) {
				editor.putBoolean("equalizer", false);
			} else {
				editor.putBoolean("equalizer", true);
			}

			editor.commit();
		} else {
			((CheckBox) view).setChecked(false);
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getText(R.string.tanmatuerror).toString(), Toast.LENGTH_SHORT).show();
		}
	}

	private final SimpleMp3Activity activity;
}
