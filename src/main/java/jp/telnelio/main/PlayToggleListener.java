package jp.telnelio.main;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Checked: plays the "NowMusic" file from the start, with an equalizer if enabled. Unchecked:
 * releases the player and equalizer.
 */
final class PlayToggleListener implements View.OnClickListener {
	PlayToggleListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
		String nowMusic = prefs.getString("NowMusic", "");
		File file = null;

		// A path with no slash, or only a leading one, leaves file null; e.g. "/a.mp3" gives i = 0
		// and the error toast.
		int i = nowMusic.lastIndexOf("/");
		if (i > 0) {
			String dirPath = nowMusic.substring(0, i);
			String fileName = nowMusic.substring(i + 1, nowMusic.length());
			file = new File(dirPath, fileName);
		}

		// Playback needs a non-empty path that names an existing regular file.
		if ((!(nowMusic.equals(""))) && (file != null) && (file.isFile())) {
			if (!(flag)) {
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
			} 
			
			try {
				// The file is opened before the old player is released, so if opening fails, the
				// current playback keeps running.
				FileInputStream inputStream = new FileInputStream(file);
				FileDescriptor fd = inputStream.getFD();

				if (this.activity.mediaPlayer != null) {
					this.activity.mediaPlayer.reset();
					this.activity.mediaPlayer.release();
					this.activity.mediaPlayer = null;
				}

				if (this.activity.equalizer != null) {
					this.activity.equalizer.release();
					this.activity.equalizer = null;
				}

				// The player must exist before the Equalizer, because the Equalizer binds to its
				// audio session id.
				this.activity.mediaPlayer = new MediaPlayer();
				this.activity.mediaPlayer.reset();
				this.activity.mediaPlayer.setDataSource(fd);
				inputStream.close();

				if (prefs.getBoolean("equalizer", false)) {
					TextView bandLabel;
					this.activity.equalizer = new Equalizer(0, this.activity.mediaPlayer.getAudioSessionId());
					this.activity.equalizer.setEnabled(true);
					int j = 0;
					short s = this.activity.equalizer.getNumberOfBands();
					Log.d("EqualizerSample", "NumberOfBands: " + s);
					short s1 = this.activity.equalizer.getBandLevelRange()[0];
					short s2 = this.activity.equalizer.getBandLevelRange()[1];

					Log.d("EqualizerSample", "minEQLevel: " + s1);
					Log.d("EqualizerSample", "maxEQLevel: " + s2);
					for (int k = 0; k < s; ++k) {
						// With exactly five bands, each band maps one-to-one to the sliders seteq1
						// to seteq5.
						if (s == 5) {
							bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
							if (k == 0) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
								j = Integer.parseInt(prefs.getString("seteq1", "50")) - 50;
							} else if (k == 1) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq2text);
								j = Integer.parseInt(prefs.getString("seteq2", "50")) - 50;
							} else if (k == 2) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq3text);
								j = Integer.parseInt(prefs.getString("seteq3", "50")) - 50;
							} else if (k == 3) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq4text);
								j = Integer.parseInt(prefs.getString("seteq4", "50")) - 50;
							} else if (k == 4) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq5text);
								j = Integer.parseInt(prefs.getString("seteq5", "50")) - 50;
							} else {
								j = (s2 + s1) / 2;
							}

							// scale the stored setting (centered on 50) into the band level range
							int l = (j >= 0) ? s2 / 50 * j : s1 / 50 * j * -1;

							Log.d("EqualizerSample", String.valueOf(k)
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) k) / 1000) + "Hz");
							// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz.
							bandLabel.setText("\ufffd@\ufffd@\ufffd@\ufffd@\ufffd@"
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) k) / 1000) + "Hz");
							Log.d("Equalizer Set", String.valueOf(l));
							// Example with range -1500..1500: stored 80 gives j = 30 and l = 30*30
							// = 900; stored 20 gives j = -30 and l = -900.
							this.activity.equalizer.setBandLevel((short) k, (short) l);
						} else {
							// For other band counts, only bands 0, s/5, s/2, s*4/5 and s-1 read a
							// slider. With s = 8 these are 0, 1, 4, 6 and 7. Bands 2 and 3 reuse
							// band 1's level, band 5 reuses band 4's, and all of them relabel
							// eq1text.
							bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
							if (k == 0) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
								j = Integer.parseInt(prefs.getString("seteq1", "50")) - 50;
							} else if (k == s / 5) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq2text);
								j = Integer.parseInt(prefs.getString("seteq2", "50")) - 50;
							} else if (k == s / 2) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq3text);
								j = Integer.parseInt(prefs.getString("seteq3", "50")) - 50;
							} else if (k == s * 4 / 5) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq4text);
								j = Integer.parseInt(prefs.getString("seteq4", "50")) - 50;
							} else if (k == s - 1) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq5text);
								j = Integer.parseInt(prefs.getString("seteq5", "50")) - 50;
							}

							// Same mapping as the five-band case: s2/50 is truncated before
							// multiplying.
							int l = (j >= 0) ? s2 / 50 * j : s1 / 50 * j * -1;

							Log.d("EqualizerSample", String.valueOf(k)
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) k) / 1000) + "Hz");
							bandLabel.setText("\ufffd@\ufffd@\ufffd@\ufffd@\ufffd@"
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) k) / 1000) + "Hz");
							this.activity.equalizer.setBandLevel((short) k, (short) l);
						}

					}

				}

				// Band levels are all set before prepare and start, so the first audio already
				// carries them.
				this.activity.mediaPlayer.prepare();
				this.activity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.activity.mediaPlayer.start();
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getText(R.string.equalizererror).toString(), Toast.LENGTH_SHORT).show();
		}

	}

	private final SimpleMp3Activity activity;
}
