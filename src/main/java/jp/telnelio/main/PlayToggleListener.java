/*
 * Plays or stops the track saved under "NowMusic" in the activity's own MediaPlayer when the play
 * checkbox is clicked. Checking it releases any old player and equalizer, opens the file, builds a
 * new player on its descriptor, optionally attaches an Equalizer whose band levels come from the
 * seteq1 to seteq5 strings saved by the EqBand listeners, then prepares and starts. Unchecking
 * only releases.
 */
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

final class PlayToggleListener implements View.OnClickListener {
	PlayToggleListener(SimpleMp3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		boolean checked = ((CheckBox) view).isChecked();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
		String nowMusic = prefs.getString("NowMusic", "");
		File file = null;

		// The path is split at its last slash, and i must be above zero, so "/a.mp3" (i = 0) or a
		// name with no slash leaves file null.
		int i = nowMusic.lastIndexOf("/");
		if (i > 0) {
			String dirPath = nowMusic.substring(0, i);
			String fileName = nowMusic.substring(i + 1, nowMusic.length());
			file = new File(dirPath, fileName);
		}

		if ((!(nowMusic.equals(""))) && (file != null) && (file.isFile())) {
			if (!checked) {
				// Stopping releases the player and then the equalizer and nulls both, so the next
				// check builds fresh ones.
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
				// The file is opened before anything is released, so if opening fails the current
				// player keeps running.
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

				this.activity.mediaPlayer = new MediaPlayer();
				this.activity.mediaPlayer.reset();
				this.activity.mediaPlayer.setDataSource(fd);
				inputStream.close();

				if (prefs.getBoolean("equalizer", false)) {
					TextView bandLabel;
					// The Equalizer is bound to the new player's audio session id, so it can only
					// be created after that MediaPlayer exists.
					this.activity.equalizer = new Equalizer(0, this.activity.mediaPlayer.getAudioSessionId());
					this.activity.equalizer.setEnabled(true);
					int value = 0;
					short numberOfBands = this.activity.equalizer.getNumberOfBands();
					Log.d("EqualizerSample", "NumberOfBands: " + numberOfBands);
					short minEQLevel = this.activity.equalizer.getBandLevelRange()[0];
					short maxEQLevel = this.activity.equalizer.getBandLevelRange()[1];

					Log.d("EqualizerSample", "minEQLevel: " + minEQLevel);
					Log.d("EqualizerSample", "maxEQLevel: " + maxEQLevel);
					for (int band = 0; band < numberOfBands; ++band) {
						// Five-band devices map band k directly to slider seteq(k+1) and label
						// eq(k+1)text.
						if (numberOfBands == 5) {
							bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
							if (band == 0) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
								// Stored strings default to "50", which gives value 0 and a flat
								// band.
								value = Integer.parseInt(prefs.getString("seteq1", "50")) - 50;
							} else if (band == 1) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq2text);
								value = Integer.parseInt(prefs.getString("seteq2", "50")) - 50;
							} else if (band == 2) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq3text);
								value = Integer.parseInt(prefs.getString("seteq3", "50")) - 50;
							} else if (band == 3) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq4text);
								value = Integer.parseInt(prefs.getString("seteq4", "50")) - 50;
							} else if (band == 4) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq5text);
								value = Integer.parseInt(prefs.getString("seteq5", "50")) - 50;
							} else {
								value = (maxEQLevel + minEQLevel) / 2;
							}

							// scale the stored setting (centered on 50) into the band level range
							int level = (value >= 0) ? maxEQLevel / 50 * value : minEQLevel / 50 * value * -1;

							// For example, with maxEQLevel 1490, 1490 / 50 truncates to 29, so
							// stored 100 gives value 50 and level 1450.
							Log.d("EqualizerSample", String.valueOf(band)
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) band) / 1000) + "Hz");
							// getCenterFreq returns milliHertz, so dividing by 1000 shows Hz;
							// 1000000 is shown as 1000Hz.
							bandLabel.setText("\ufffd@\ufffd@\ufffd@\ufffd@\ufffd@"
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) band) / 1000) + "Hz");
							Log.d("Equalizer Set", String.valueOf(level));
							// Example with range -1500..1500: stored 80 gives value = 30 and level =
							// 30*30 = 900; stored 20 gives value = -30 and level = -900.
							this.activity.equalizer.setBandLevel((short) band, (short) level);
						} else {
							// For other band counts n, only bands 0, n/5, n/2, n*4/5 and n-1 read a
							// slider. With n = 8 these are 0, 1, 4, 6 and 7. Bands 2 and 3 reuse
							// band 1's level, band 5 reuses band 4's, and all of them relabel
							// eq1text.
							bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
							// With fewer than five bands the slots collide: for n = 3, band 0
							// reads seteq1, band 1 matches n/2 = 1 and reads seteq3, and band 2
							// matches n*4/5 = 2 and reads seteq4, so seteq2 and seteq5 are not
							// read.
							if (band == 0) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq1text);
								value = Integer.parseInt(prefs.getString("seteq1", "50")) - 50;
							} else if (band == numberOfBands / 5) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq2text);
								value = Integer.parseInt(prefs.getString("seteq2", "50")) - 50;
							} else if (band == numberOfBands / 2) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq3text);
								value = Integer.parseInt(prefs.getString("seteq3", "50")) - 50;
							} else if (band == numberOfBands * 4 / 5) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq4text);
								value = Integer.parseInt(prefs.getString("seteq4", "50")) - 50;
							} else if (band == numberOfBands - 1) {
								bandLabel = (TextView) this.activity.findViewById(R.id.eq5text);
								value = Integer.parseInt(prefs.getString("seteq5", "50")) - 50;
							}

							// Same mapping as the five-band case: maxEQLevel/50 is truncated before
							// multiplying.
							int level = (value >= 0) ? maxEQLevel / 50 * value : minEQLevel / 50 * value * -1;

							Log.d("EqualizerSample", String.valueOf(band)
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) band) / 1000) + "Hz");
							bandLabel.setText("\ufffd@\ufffd@\ufffd@\ufffd@\ufffd@"
									+ String.valueOf(this.activity.equalizer.getCenterFreq((short) band) / 1000) + "Hz");
							this.activity.equalizer.setBandLevel((short) band, (short) level);
						}

					}

				}

				// start only runs after prepare returns; an IOException from prepare goes to the
				// catch below.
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
			// Reached when NowMusic is empty, has no slash past its first character, or names
			// something that is not a regular file.
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getText(R.string.equalizererror).toString(), Toast.LENGTH_SHORT).show();
		}

	}

	private final SimpleMp3Activity activity;
}
