/*
 * Plays audio files from a chosen folder as an Android service that is driven by intents from a
 * home-screen widget with ten buttons. onStart() reads the widget state kept in default
 * SharedPreferences (WidgetPlay, WidgetPause, WidgetLoop, Widgetrandom, check_Color). It picks a
 * RemoteViews layout for the state the pressed button leads to, binds every button to a
 * PendingIntent that starts this service again, and then carries out the action. start() builds
 * the track list from the folder listing, moves the track index and opens a new MediaPlayer with
 * an optional Equalizer. onCompletion() then uses the loop setting to call start() again or to
 * stop. The player, list, index and preference handle are fields shared by these methods, and pref
 * must be set by onStart() before start() or onCompletion() can run.
 */
package jp.telnelio.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as the completion listener of each player it starts, so the end of a track
 * comes back to onCompletion().
 */
public class MyService extends Service implements OnCompletionListener {
	/**
	 * The single active player. Each path that creates a new one first resets and releases the old
	 * one.
	 */
	MediaPlayer player = null;
	/**
	 * Number of playable names packed at the front of playlist. Track movement wraps within 0 to
	 * cnt-1, and cnt 0 means there is nothing to play.
	 */
	int cnt = 0;
	/**
	 * Index into playlist of the track to play; start() moves it before reading the name at that
	 * index.
	 */
	int track = 0;
	/**
	 * playlist is the play order and may be shuffled. orderedPlaylist always keeps listing order so
	 * random mode can be undone.
	 */
	String[] playlist = null;
	String[] orderedPlaylist = null;
	/**
	 * Name of the current track as stored in playlist, either a bare name inside the folder or a
	 * path containing a slash. When it is empty, start(1) plays the entry at track instead of
	 * replaying.
	 */
	String nowtrack = "";
	/**
	 * Full path of the current track, set only when nowtrack contains a slash; onCompletion() uses
	 * it to reopen that exact file in loop mode 3.
	 */
	String nowtrackpath = "";
	/**
	 * Static handle to the default preferences, assigned on each onStart() with a non-null intent.
	 * start(), shufflePlaylist(), applyEqualizer() and onCompletion() read it without a null
	 * check, so they depend on that assignment having happened.
	 */
	static SharedPreferences pref = null;
	/**
	 * One Toast reused by showToast(), so a new message replaces the text of the previous one.
	 */
	private Toast toast = null;
	/**
	 * Cleared when start() finds no tracks, reaches the end of the list in mode 3 or fails to open
	 * a file. It is set again at the top of onStart(), and the play, previous and next handlers
	 * post the notification only while it is still true.
	 */
	private boolean foregroundFlag = true;
	private AudioManager audioManager;
	private int volumeLevel;
	/**
	 * Set when the folder chooser is opened; start() consumes it so that random mode reshuffles
	 * once.
	 */
	private boolean folderChanged = false;
	/**
	 * Holds the step number passed to start() when the chosen name had no audio extension and was
	 * handed to MediaScanTask.
	 */
	int cmd = 0;
	/**
	 * Name read from the SelectFolder preference at the start of each start() call; it is emptied
	 * again before a track is opened.
	 */
	String fileName = "";
	/**
	 * When true, start() shows a message and plays nothing. Within this class it is only ever
	 * cleared, when a new SelectFolder name arrives.
	 */
	boolean playbackBlocked = false;
	/**
	 * Equalizer bound to the current player's audio session; it is released wherever the player is
	 * released.
	 */
	Equalizer equalizer = null;

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Widget layout rebuilt on every onStart(); getNotification() adds the stop binding to it and
	 * pushes it to the widget again.
	 */
	RemoteViews rv = null;
	/**
	 * Widget manager taken in onStart(); it pushes rv to the widgets of MyAppwidget.
	 */
	AppWidgetManager am = null;
	boolean headsetPlugged = false;

	/**
	 * Builds the ongoing notification passed to startForeground(). FLAG_ONGOING_EVENT keeps the
	 * user from clearing it, and both a tap on it and the widget's button4 send ACTION_BTNCLICK4,
	 * the stop action, back to this service. It also pushes rv to the widget, so rv and am must
	 * already be set.
	 */
	final Notification getNotification(RemoteViews rv, AppWidgetManager am) {
		Notification notification = new Notification();
		notification.icon = R.drawable.sound;
		notification.tickerText = "";
		notification.when = System.currentTimeMillis();
		notification.number = 0;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent intent = new Intent();
		intent.setAction("jp.telnelio.main.ACTION_BTNCLICK4");
		PendingIntent contentIntent4 = PendingIntent.getService(this, 0,
				intent, 0);
		rv.setOnClickPendingIntent(R.id.button4, contentIntent4);
		ComponentName me = new ComponentName(this, MyAppwidget.class);
		am.updateAppWidget(me, rv);

		notification.setLatestEventInfo(getBaseContext(),
				getText(R.string.notititle).toString(),
				getText(R.string.notisetumei).toString(), contentIntent4);
		return notification;

	}

	// 再生
	void start(int num) {

		// Plays one step of the list. num 0 goes to the previous track, wrapping from the first to
		// the last. num 1 replays the current track or, when there is none, plays the entry at
		// track. num 2 goes to the next track, wrapping from the last to the first, and num 3 also
		// goes forward but stops after the last one. The list is rebuilt from the folder whenever
		// playlist is null, and each play opens a new MediaPlayer at the start of the file.
		try {
			File file;
			// The folder is SelectFolderBefore when it is set and the shared Music directory
			// otherwise; bare names in playlist are resolved against it.
			if (pref.getString("SelectFolderBefore", "").equals("")) {
				file = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_MUSIC).getPath());
			} else {
				file = new File(pref.getString("SelectFolderBefore", ""));
			}

			// A non-empty SelectFolder is a single name chosen elsewhere. It drops the current
			// list and index, and it is consumed by writing an empty value back, so it takes
			// effect only once.
			fileName = pref.getString("SelectFolder", "");

			if (!fileName.equals("")) {
				playlist = null;
				orderedPlaylist = null;
				nowtrack = "";
				cnt = 0;
				track = 0;
				playbackBlocked = false;
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("SelectFolder", "");
				editor.commit();
			}

			// A blocked state only shows a message; the player, list and index stay as they are.
			if (playbackBlocked) {
				showToast(getText(R.string.toast9).toString());
			} else {

				// 音楽以外のファイルなら
				boolean fileflag = false;
				// The extension is the text after the last dot and the comparison is
				// case-sensitive. For example, song.mp3 passes, while song.MP3 or a name without a
				// dot does not.
				int lastIndex = fileName.lastIndexOf(".");
				if (lastIndex != -1) {
					String extendedName = fileName.substring(lastIndex + 1);
					if (extendedName.equals("mp3")
							|| extendedName.equals("3gp")
							|| extendedName.equals("flac")
							|| extendedName.equals("ogg")
							|| extendedName.equals("wav")
							|| extendedName.equals("mp4")
							|| extendedName.equals("mid")
							|| extendedName.equals("m4a")
							|| extendedName.equals("aac")) {
						fileflag = true;
					}
				}

				// With no chosen name, the folder is resolved again from the same two sources as
				// above.
				if (fileName.equals("")) {
					if (pref.getString("SelectFolderBefore", "").equals("")) {
						file = new File(
								Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
										.getPath());
					} else {
						file = new File(pref.getString("SelectFolderBefore",
								""));
					}

				} else {

					// A chosen name without a known audio extension is handed to MediaScanTask on
					// its own thread. cmd keeps the requested step and this call ends without
					// playing.
					if (!fileflag) {
						cmd = num;
						showToast(getText(R.string.toast6).toString());
						// Startup
						Thread myThread = new Thread(new MediaScanTask(this));
						myThread.start();
						return;
					}

					// An audio name becomes a one-entry list with cnt 1. Previous and num 2 both
					// land on it again, and num 3 wraps and stops.
					playlist = new String[1];
					playlist[0] = fileName;
					orderedPlaylist = new String[1];
					orderedPlaylist[0] = fileName;
					cnt = 1;
				}

				// Cleared so that later steps in this call no longer see the chosen name; the
				// preference itself was already emptied above.
				fileName = "";

				boolean isReset = false;

				// num 1 with a current track skips list building and index movement, and it
				// replays nowtrack from its beginning.
				if ((num == 1) && !nowtrack.equals("")) {
					// 現在の曲を再生
				} else {

					if (playlist != null) {
						// With a list already present, random mode reshuffles it only on the first
						// start() after a folder change.
						if (pref.getString("Widgetrandom", "0").equals("1")
								&& folderChanged) {
							folderChanged = false;
							shufflePlaylist();
						}

					} else {

						// file.list() gives null when the folder cannot be read or is not a
						// directory; that case shows a message and ends without touching the
						// player.
						String[] str = file.list();

						if (str == null) {
							showToast(getText(R.string.toast7).toString());
							return;
						} else {
							// In random mode after a folder change, shufflePlaylist() builds and
							// shuffles the list instead of the loop below.
							if (pref.getString("Widgetrandom", "0").equals("1")
									&& folderChanged) {
								folderChanged = false;
								shufflePlaylist();
							} else {
								// Playable names are packed to the front in listing order, and the
								// remaining slots stay empty strings. Example: [a.mp3, notes.txt,
								// b.ogg] gives [a.mp3, b.ogg, ""] with cnt 2.
								playlist = new String[str.length];
								orderedPlaylist = new String[str.length];
								int count = 0;
								for (int n = 0; n <= str.length - 1; n++) {

									int dotIndex = str[n].lastIndexOf(".");

									playlist[n] = "";
									orderedPlaylist[n] = "";
									if (dotIndex != -1) {
										String extendedName = str[n]
												.substring(dotIndex + 1);

										if (extendedName.equals("mp3")
												|| extendedName.equals("3gp")
												|| extendedName.equals("flac")
												|| extendedName.equals("ogg")
												|| extendedName.equals("wav")
												|| extendedName.equals("mp4")
												|| extendedName.equals("mid")
												|| extendedName.equals("m4a")
												|| extendedName.equals("aac")) {

											playlist[count] = str[n];
											orderedPlaylist[count] = str[n];

											count++;

											cnt = count;
										}

									}
								}
							}
						}

						// No playable file. Everything is reset as if stopped: the widget flags go
						// to 0, the notification is removed and player and equalizer are released.
						// foregroundFlag tells the caller not to post a new notification.
						if (cnt == 0) {
							showToast(getText(R.string.toast7).toString());
							try {
								// 再生リセット
								playlist = null;
								orderedPlaylist = null;
								nowtrack = "";
								nowtrackpath = "";
								cnt = 0;
								track = 0;
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("WidgetPlay", "0");
								editor.putString("WidgetPause", "0");
								editor.commit();

								stopForeground(true);
								foregroundFlag = false;
								if (player != null) {
									player.reset();
									player.release();
									player = null;
								}

								if (equalizer != null) {
									equalizer.release();
									equalizer = null;
								}

							} catch (Exception e) {

							}
							return;
						}
					}

					// Index movement with cnt 3: from track 0, num 0 gives 2; from track 2, num 2
					// gives 0, and num 3 gives 0 with isReset set.
					if (cnt > 0) {
						if (num == 0) {
							if ((track - 1) >= 0) {
								track = track - 1;
							} else {
								track = cnt - 1;
							}

						} else if (num == 2) {
							if ((track + 1) <= cnt - 1) {
								track = track + 1;
							} else {
								track = 0;
							}

						} else if (num == 3) {
							if ((track + 1) <= cnt - 1) {
								track = track + 1;
							} else {
								track = 0;
								isReset = true;
							}

						}

					}

					// nowtrack names the entry chosen by the move. After num 3 wraps it is the
					// first entry, which a later start(1) then replays.
					nowtrack = playlist[track];
				}

				try {
					// The old player and equalizer are released before anything new is opened, so
					// no two players play at once.
					if (player != null) {
						player.reset();
						player.release();
						player = null;
					}

					if (equalizer != null) {
						equalizer.release();
						equalizer = null;
					}

					// End of the list for num 3: nothing is opened, the widget flags show stopped,
					// the notification is removed and the index is back at the first entry.
					if (isReset) {
						track = 0;
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("WidgetPlay", "0");
						editor.putString("WidgetPause", "0");
						editor.commit();
						stopForeground(true);
						foregroundFlag = false;
						return;
					}
				} catch (Exception e) {

				}

				File trackFile;

				// A name with a slash is split at its last slash into folder and file name, and
				// its full path is kept in nowtrackpath. A bare name is opened inside the folder.
				// In both cases NowMusic receives the full path and the toast shows only the name.
				if (nowtrack.indexOf("/") != -1) {
					int slash = nowtrack.lastIndexOf("/");
					String trackDir = nowtrack.substring(0, slash);
					String trackName = nowtrack.substring(slash + 1,
							nowtrack.length());
					trackFile = new File(trackDir, trackName);
					showToast(trackName);
					nowtrackpath = nowtrack;

					SharedPreferences.Editor editor = pref.edit();
					editor.putString("NowMusic", trackDir + "/" + trackName);
					editor.commit();
				} else {
					trackFile = new File(file, nowtrack);
					nowtrackpath = "";
					showToast(nowtrack);

					SharedPreferences.Editor editor = pref.edit();
					editor.putString("NowMusic", file + "/" + nowtrack);
					editor.commit();
				}

				// ストリームから再生
				FileInputStream fstream = new FileInputStream(trackFile);
				FileDescriptor fd = fstream.getFD();

				player = new MediaPlayer();
				player.reset();
				player.setDataSource(fd);
				fstream.close();

				applyEqualizer();

				player.prepare();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.start();
				player.setOnCompletionListener(this);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Nothing plays, so the widget shows stopped and no notification is posted.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("WidgetPlay", "0");
			editor.commit();
			stopForeground(true);
			foregroundFlag = false;
		}
	}

	/**
	 * Runs when a track ends. It first marks the widget stopped and then follows WidgetLoop,
	 * default 1: 1 advances with start(3) and stops after the last track, 2 advances with start(2)
	 * and wraps around, and 3 replays the same track. Any other value, such as 0, releases the
	 * player and stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("WidgetPlay", "0");
		editor.putString("WidgetPause", "0");
		editor.commit();

		String loop = pref.getString("WidgetLoop", "1");

		if (loop.equals("1")) {
			start(3);
		} else if (loop.equals("2")) {
			start(2);
		} else if (loop.equals("3")) {

			// Mode 3 with a full path reopens that exact file the same way start() does. A bare
			// name goes through start(1), which replays nowtrack inside the folder.
			if (!nowtrackpath.equals("")) {
				try {
					if (player != null) {
						player.reset();
						player.release();
						player = null;
					}

					if (equalizer != null) {
						equalizer.release();
						equalizer = null;
					}

					int slash = nowtrackpath.lastIndexOf("/");
					String trackDir = nowtrackpath.substring(0, slash);
					String trackName = nowtrackpath.substring(slash + 1,
							nowtrackpath.length());

					File trackFile = new File(trackDir, trackName);
					showToast(trackName);

					// ストリームから再生
					FileInputStream fstream = new FileInputStream(trackFile);
					FileDescriptor fd = fstream.getFD();

					player = new MediaPlayer();
					player.reset();
					player.setDataSource(fd);
					fstream.close();

					applyEqualizer();

					player.prepare();
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.start();
					player.setOnCompletionListener(this);

				} catch (IOException e) {
					e.printStackTrace();
					stopForeground(true);
				}

			} else {
				start(1);
			}

		} else {
			// Loop off: the index returns to the first entry and the player is released. nowtrack
			// is kept, so a later start(1) replays the track that just ended.
			track = 0;
			try {
				// 再生リセット
				if (player != null) {
					player.reset();
					player.release();
					player = null;
				}

				if (equalizer != null) {
					equalizer.release();
					equalizer = null;
				}

				stopForeground(true);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Shows msg for the long duration. The Toast is created from the application context on first
	 * use, and afterwards only its text changes.
	 */
	void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this.getApplicationContext(), msg,
					Toast.LENGTH_LONG);
		} else {
			toast.setText(msg);
		}
		// トーストを表示
		toast.show();
	}

	/**
	 * Shuffles the playable part of playlist in place and sets the index back to 0. orderedPlaylist
	 * keeps listing order. If no list exists yet, one is built from SelectFolder, which is
	 * consumed, or else from SelectFolderBefore or the public Music directory. A list without
	 * tracks is dropped, so the next start() lists the folder again and finds none.
	 */
	private void shufflePlaylist() {

		// The listing packs playable names to the front exactly as start() does. cnt is written
		// only when a name matches.
		if (playlist == null) {
			File back = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			String path = pref.getString("SelectFolder", "");

			SharedPreferences.Editor editor = pref.edit();
			editor.putString("SelectFolder", "");
			editor.commit();
			// start() opens the names in the last chosen folder, so the list comes from there too.
			if (path.equals("")) {
				path = pref.getString("SelectFolderBefore", "");
			}
			File file;
			if (path.equals("")) {
				file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			} else {
				file = new File(path);
			}
			String[] str = file.list();

			if (str == null) {
				showToast(getText(R.string.toast7).toString());
				return;
			} else {
				playlist = new String[str.length];
				orderedPlaylist = new String[str.length];
				int count = 0;
				for (int n = 0; n <= str.length - 1; n++) {

					int lastIndex = str[n].lastIndexOf(".");

					playlist[n] = "";
					orderedPlaylist[n] = "";
					if (lastIndex != -1) {
						String extendedName = str[n]
								.substring(lastIndex + 1);

						if (extendedName.equals("mp3")
								|| extendedName.equals("3gp")
								|| extendedName.equals("flac")
								|| extendedName.equals("ogg")
								|| extendedName.equals("wav")
								|| extendedName.equals("mp4")
								|| extendedName.equals("mid")
								|| extendedName.equals("m4a")
								|| extendedName.equals("aac")) {

							playlist[count] = str[n];
							orderedPlaylist[count] = str[n];

							count++;
							cnt = count;
						}

					}
				}
			}
		}

		// Only the first named entries are shuffled; these are the packed playable names, and the
		// empty tail stays in place. Example: [a, b, c, "", ""] gives named 3, and the shuffled
		// order 2, 0, 1 gives [c, a, b, "", ""].
		if (cnt != 0) {
			int named = 0;
			for (int i = 0; i < playlist.length; i++) {
				if (!playlist[i].equals("")) {
					named++;
				}
			}

			String[] names = new String[named];
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < named; i++) {
				names[i] = playlist[i];
				order.add(i);
			}

			Collections.shuffle(order, new Random());

			int position = 0;
			for (int i : order) {
				playlist[position] = names[i];
				position++;
			}
			// The index goes back to 0, so a following start(1) with an empty nowtrack plays the
			// first shuffled entry.
			track = 0;
			showToast(getText(R.string.toast8).toString());
			return;
		}

		playlist = null;
		orderedPlaylist = null;
		showToast(getText(R.string.toast7).toString());

	}

	/**
	 * Returns the full paths, built as folder path plus slash plus name, of the files under
	 * rootPath that AudioFileFilter accepts. When isSubSearch is true it descends into each
	 * returned entry that is not a file. With extensions null every accepted file is kept.
	 * Otherwise the extension must equal one of the first nine entries, so a non-null array needs
	 * at least nine. An unreadable folder gives an empty list.
	 */
	public final ArrayList listAudioFiles(String rootPath, String[] extensions,
			boolean isSubSearch) {
		File directory = new File(rootPath);
		ArrayList<String> arr = new ArrayList<String>();

		String extension = "";
		File[] files = directory.listFiles(new AudioFileFilter(this));

		if (files == null) {
			return arr;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() == false) {
				if (isSubSearch == true) {
					arr.addAll(listAudioFiles(files[i].getPath(), extensions,
							isSubSearch));
				}
			} else {
				String fname = files[i].getName();
				int lastIndex = fname.lastIndexOf(".");
				if (lastIndex != -1) {
					// Unlike in start(), the dot stays part of the extension, so the entries of
					// extensions are compared in the form .mp3.
					extension = fname.substring(lastIndex);
				} else {
					extension = "";
				}

				if (extensions == null) {
					arr.add(directory.getPath() + "/" + fname);
				} else if (extension.equals(extensions[0])
						|| extension.equals(extensions[1])
						|| extension.equals(extensions[2])
						|| extension.equals(extensions[3])
						|| extension.equals(extensions[4])
						|| extension.equals(extensions[5])
						|| extension.equals(extensions[6])
						|| extension.equals(extensions[7])
						|| extension.equals(extensions[8])) {
					arr.add(directory.getPath() + "/" + fname);
				}
			}
		}
		// 最終的に見つかったファイル一覧を返す
		return arr;
	}

	/**
	 * Attaches an Equalizer to the current player's session when the equalizer preference is true
	 * and the platform is Gingerbread or later. It then sets each band from the preferences seteq1
	 * to seteq5: each stored value, default 50, is shifted by 50 into an offset and scaled to the
	 * device's level range. The player must be non-null, and the new equalizer is kept in the
	 * field so that callers release it together with the player.
	 */
	private void applyEqualizer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (pref.getBoolean("equalizer", false)) {

				equalizer = new Equalizer(0, player.getAudioSessionId());
				equalizer.setEnabled(true);

				// 周波数バンド数を取得
				short numberOfBands = equalizer.getNumberOfBands();
				Log.d("EqualizerSample", "NumberOfBands: " + numberOfBands);

				// イコライザがサポートする最小/最大値を取得
				short minEQLevel = equalizer.getBandLevelRange()[0];
				short maxEQLevel = equalizer.getBandLevelRange()[1];

				Log.d("EqualizerSample", "minEQLevel: "
						+ String.valueOf(minEQLevel));
				Log.d("EqualizerSample", "maxEQLevel: "
						+ String.valueOf(maxEQLevel));

				// この値を変化させることでイコライザの設定を変えられる
				int value = 0;

				for (short i = 0; i < numberOfBands; i++) {

					// すべての周波数バンドの値をvalueに設定する例
					if (numberOfBands == 5) {

						if (i == 0) {
							value = Integer.parseInt(pref.getString("seteq1",
									"50")) - 50;
						} else if (i == 1) {
							value = Integer.parseInt(pref.getString("seteq2",
									"50")) - 50;
						} else if (i == 2) {
							value = Integer.parseInt(pref.getString("seteq3",
									"50")) - 50;
						} else if (i == 3) {
							value = Integer.parseInt(pref.getString("seteq4",
									"50")) - 50;
						} else if (i == 4) {
							value = Integer.parseInt(pref.getString("seteq5",
									"50")) - 50;
						} else {
							value = (minEQLevel + maxEQLevel) / 2;
						}

						// The scale divides first in integer math and then multiplies. Example
						// with a range of -1500 to 1500: a stored 70 gives offset 20 and 1500 / 50
						// * 20 = 600. A stored 30 gives offset -20 and -1500 / 50 * -20 * -1 =
						// -600. The default 50 gives 0.
						if (value >= 0) {
							value = maxEQLevel / 50 * value;
						} else {
							value = minEQLevel / 50 * value * -1;
						}

						equalizer.setBandLevel(i, (short) value);

					} else {

						// Other band counts map the five preferences to bands 0, n/5, n/2, n*4/5
						// and n-1, using integer division. For 10 bands, bands 0, 2, 5, 8 and 9
						// take seteq1 to seteq5. For 3 bands, n/5 is 0 and n*4/5 equals n-1, both
						// 2; the earlier branch wins, so band 2 takes seteq4.
						if (i == 0) {
							value = Integer.parseInt(pref.getString("seteq1",
									"50")) - 50;
						} else if (i == (numberOfBands / 5)) {
							value = Integer.parseInt(pref.getString("seteq2",
									"50")) - 50;
						} else if (i == (numberOfBands / 2)) {
							value = Integer.parseInt(pref.getString("seteq3",
									"50")) - 50;
						} else if (i == (numberOfBands * 4 / 5)) {
							value = Integer.parseInt(pref.getString("seteq4",
									"50")) - 50;
						} else if (i == (numberOfBands - 1)) {
							value = Integer.parseInt(pref.getString("seteq5",
									"50")) - 50;
						}

						// value keeps the offset, so a band that takes no preference gets the
						// level of the band before it.
						int level;
						if (value >= 0) {
							level = maxEQLevel / 50 * value;
						} else {
							level = minEQLevel / 50 * value * -1;
						}

						Log.d("EqualizerSample", i
								+ String.valueOf(equalizer.getCenterFreq(i)
										/ 1000) + "Hz");
						equalizer.setBandLevel(i, (short) level);

					}

				}
			}
		}

	}

	// 終了
	@Override
	public void onDestroy() {
		// Releases the player and equalizer, unregisters the headset receiver and removes the
		// notification. It then ends the whole process with System.exit(0).
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}

		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}

		unregisterReceiver(headsetReceiver);
		stopForeground(true);
		System.exit(0);
	}

	/**
	 * Filter for the headset plug broadcast that headsetReceiver is registered with in onStart().
	 */
	private IntentFilter filter = new IntentFilter(
			"android.intent.action.HEADSET_PLUG");
	/**
	 * Receiver created with a reference to this service; onStart() registers it on each call.
	 */
	private BroadcastReceiver headsetReceiver = new PlayStateReceiver(this);
	/**
	 * One listener for the service's life, so listening again on each start replaces it.
	 */
	private PhoneStateListener callListener = new PhoneCallStopListener(this);

	// 呼び出し検知

	@Override
	public void onStart(Intent intent, int startId) {
		// Every widget button arrives here as an intent action. For a non-null intent, the handler
		// selects a layout, binds all ten buttons and carries out the pressed button's action. The
		// layout is chosen before most actions change the preferences, so several branches pick
		// the layout for the state the action is about to produce. Any exception ends the call
		// without a report.
		super.onStart(intent, startId);

		try {
			// This runs even when intent is null, unlike everything below it.
			this.registerReceiver(headsetReceiver, filter);

			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callListener,
					PhoneStateListener.LISTEN_CALL_STATE);

			// Everything below needs an intent. The preferences and managers are refreshed first
			// so that the helpers called later can use them.
			if (intent != null) {
				foregroundFlag = true;
				am = AppWidgetManager.getInstance(this);
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				pref = PreferenceManager.getDefaultSharedPreferences(this
						.getBaseContext());

				// Each branch of the chain below assigns a fresh layout; the button bindings and
				// getNotification() all use it afterwards.
				rv = null;

				// -----------------------------------ウィジェット

				if ("jp.telnelio.main.ACTION_BTNCLICK2".equals(intent.getAction())) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("WidgetPlay", "1");
					editor.putString("WidgetPause", "0");
					editor.commit();
					start(1);
				}

				// Read after the play handler but before the pause, stop, previous and next
				// handlers further down change WidgetPlay.
				String play = pref.getString("WidgetPlay", "0");

				// ループセット
				if ("jp.telnelio.main.ACTION_BTNCLICK9".equals(intent.getAction())) {
					if (pref.getString("WidgetLoop", "1").equals("0")) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("WidgetLoop", "1");
						editor.commit();
						showToast(getText(R.string.toast1).toString());
					} else if (pref.getString("WidgetLoop", "1").equals("1")) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("WidgetLoop", "2");
						editor.commit();
						showToast(getText(R.string.toast2).toString());
					} else if (pref.getString("WidgetLoop", "1").equals("2")) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("WidgetLoop", "3");
						editor.commit();
						showToast(getText(R.string.toast3).toString());
					} else if (pref.getString("WidgetLoop", "1").equals("3")) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("WidgetLoop", "0");
						editor.commit();
						showToast(getText(R.string.toast4).toString());
					}
				}

				String loop = pref.getString("WidgetLoop", "1");
				// Layout variants: _w is chosen when check_Color is true and _ran when
				// Widgetrandom is not 0. The loop1, loop2 and loop3 families follow WidgetLoop,
				// and the last else of each loop test takes loop3.
				boolean color = pref.getBoolean("check_Color", false);

				// ウィジェット(操作可能)

				// 再生中(ループなし以外)
				if (play.equals("1") && !loop.equals("0")) {
					// ポーズ
					if ("jp.telnelio.main.ACTION_BTNCLICK3".equals(intent
							.getAction())) {
						if (loop.equals("1")) {
							if (pref.getString("WidgetPause", "0")
									.equals("1")) {

								if (pref.getString("Widgetrandom", "0").equals(
										"0")) {
									if (color) {
										rv = new RemoteViews(getPackageName(),
												R.layout.mywidget_playloop1now_w);
									} else {
										rv = new RemoteViews(getPackageName(),
												R.layout.mywidget_playloop1now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop1now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop1now_ran);
									}
								}

							} else {

								if (pref.getString("Widgetrandom", "0").equals(
										"0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop1now_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop1now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop1now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop1now_ran);
									}
								}

							}
						} else if (loop.equals("2")) {
							if (pref.getString("WidgetPause", "0")
									.equals("1")) {
								if (pref.getString("Widgetrandom", "0").equals(
										"0")) {
									if (color) {
										rv = new RemoteViews(getPackageName(),
												R.layout.mywidget_playloop2now_w);
									} else {
										rv = new RemoteViews(getPackageName(),
												R.layout.mywidget_playloop2now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop2now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop2now_ran);
									}
								}
							} else {

								if (pref.getString("Widgetrandom", "0").equals(
										"0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop2now_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop2now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop2now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop2now_ran);
									}
								}

							}
						} else if (loop.equals("3")) {
							if (pref.getString("WidgetPause", "0")
									.equals("1")) {
								if (pref.getString("Widgetrandom", "0").equals(
										"0")) {
									if (color) {
										rv = new RemoteViews(getPackageName(),
												R.layout.mywidget_playloop3now_w);
									} else {
										rv = new RemoteViews(getPackageName(),
												R.layout.mywidget_playloop3now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop3now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop3now_ran);
									}
								}
							} else {
								if (pref.getString("Widgetrandom", "0").equals(
										"0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop3now_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop3now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop3now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_pauseloop3now_ran);
									}
								}
							}
						}
					}
					// 停止
					else if ("jp.telnelio.main.ACTION_BTNCLICK4".equals(intent
							.getAction())) {
						// Stop while playing shows the idle loop layout of the current mode.
						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1_ran);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2_ran);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3_ran);
								}
							}

						}
					} else if ("jp.telnelio.main.ACTION_BTNCLICK8".equals(intent
							.getAction())) {
						// The random press picks the _ran variant that matches Widgetrandom after
						// the flip further down, so a stored 0 here selects the _ran layout.
						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop1now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop1now_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop1now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop1now);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop2now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop2now_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop2now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop2now);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop3now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop3now_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop3now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop3now);
								}
							}

						}
					} else {

						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop1now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop1now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop1now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop1now_ran);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop2now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop2now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop2now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop2now_ran);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop3now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop3now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop3now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop3now_ran);
								}
							}

						}
					}

				} // 再生中(ループなし)
				else if (play.equals("1")) {
					// ポーズ
					if ("jp.telnelio.main.ACTION_BTNCLICK3".equals(intent
							.getAction())) {
						if (pref.getString("WidgetPause", "0").equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playnow_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playnow);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playnow_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playnow_ran);
								}
							}

						} else {
							if (pref.getString("Widgetrandom", "0").equals("0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_pausenow_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_pausenow);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_pausenow_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_pausenow_ran);
								}
							}

						}
					}
					// 停止
					else if ("jp.telnelio.main.ACTION_BTNCLICK4".equals(intent
							.getAction())) {
						// Stop while playing with loop off shows the plain layout.
						if (pref.getString("Widgetrandom", "0").equals("0")) {
							if (color) {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_w);
							} else {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget);
							}
						} else {
							if (color) {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_ran_w);
							} else {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_ran);
							}
						}
					} else if ("jp.telnelio.main.ACTION_BTNCLICK8".equals(intent
							.getAction())) {
						if (pref.getString("Widgetrandom", "0").equals("0")) {
							if (color) {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow_ran_w);
							} else {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow_ran);
							}
						} else {
							if (color) {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow_w);
							} else {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow);
							}
						}
					} else {
						if (pref.getString("Widgetrandom", "0").equals("0")) {
							if (color) {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow_w);
							} else {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow);
							}
						} else {
							if (color) {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow_ran_w);
							} else {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_playnow_ran);
							}
						}
					}
				} else if (!loop.equals("0")
						&& pref.getString("WidgetPause", "0").equals("1")
						&& ("jp.telnelio.main.ACTION_BTNCLICK6".equals(intent
								.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK7".equals(intent
										.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK8".equals(intent
										.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK9".equals(intent
										.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK10".equals(intent
										.getAction()))) {

					if ("jp.telnelio.main.ACTION_BTNCLICK8".equals(intent
							.getAction())) {
						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now);
								}
							}

						}

					} else {

						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop1now_ran);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop2now_ran);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_pauseloop3now_ran);
								}
							}

						}
					}
				} else if (!loop.equals("0")) {

					if ("jp.telnelio.main.ACTION_BTNCLICK3".equals(intent
							.getAction())) {
						if (pref.getString("WidgetPause", "0").equals("0")) {
							if (loop.equals("0")) {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_ran);
									}
								}
							} else if (loop.equals("1")) {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop1_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop1);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop1_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop1_ran);
									}
								}

							} else if (loop.equals("2")) {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop2_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop2);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop2_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop2_ran);
									}
								}
							} else {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop3_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop3);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop3_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_loop3_ran);
									}
								}

							}

						} else {
							if (loop.equals("0")) {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playnow_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playnow);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playnow_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playnow_ran);
									}
								}

							} else if (loop.equals("1")) {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop1now_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop1now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop1now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop1now_ran);
									}
								}

							} else if (loop.equals("2")) {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop2now_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop2now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop2now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop2now_ran);
									}
								}

							} else {
								if (pref.getString("Widgetrandom", "0")
										.equals("0")) {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop3now_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop3now);
									}
								} else {
									if (color) {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop3now_ran_w);
									} else {
										rv = new RemoteViews(
												getPackageName(),
												R.layout.mywidget_playloop3now_ran);
									}
								}

							}
						}
					} else if ("jp.telnelio.main.ACTION_BTNCLICK1"
							.equals(intent.getAction())
							|| "jp.telnelio.main.ACTION_BTNCLICK5"
									.equals(intent.getAction())) {
						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop1now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop1now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop1now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop1now_ran);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop2now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop2now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop2now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop2now_ran);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop3now_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_playloop3now);
								}
							} else {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop3now_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_playloop3now_ran);
								}
							}

						}
					} else if ("jp.telnelio.main.ACTION_BTNCLICK8".equals(intent
							.getAction())) {
						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_loop1_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_loop1_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_loop2_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_loop2_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_loop3_ran_w);
								} else {
									rv = new RemoteViews(
											getPackageName(),
											R.layout.mywidget_loop3_ran);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3);
								}
							}

						}
					} else {
						if (loop.equals("1")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop1_ran);
								}
							}

						} else if (loop.equals("2")) {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop2_ran);
								}
							}
						} else {
							if (pref.getString("Widgetrandom", "0").equals(
									"0")) {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3);
								}
							} else {
								if (color) {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3_ran_w);
								} else {
									rv = new RemoteViews(getPackageName(),
											R.layout.mywidget_loop3_ran);
								}
							}

						}
					}

				} else if (pref.getString("WidgetPause", "0").equals("1")
						&& ("jp.telnelio.main.ACTION_BTNCLICK6".equals(intent
								.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK7".equals(intent
										.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK8".equals(intent
										.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK9".equals(intent
										.getAction())
								|| "jp.telnelio.main.ACTION_BTNCLICK10"
										.equals(intent.getAction()))) {
					if ("jp.telnelio.main.ACTION_BTNCLICK8".equals(intent
							.getAction())) {

						if (pref.getString("Widgetrandom", "0").equals(
								"0")) {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_pausenow_ran_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_pausenow_ran);
							}
						} else {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_pausenow_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_pausenow);
							}
						}

					} else {
						if (pref.getString("Widgetrandom", "0").equals(
								"0")) {
							if (color) {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_pausenow_w);
							} else {
								rv = new RemoteViews(getPackageName(),
										R.layout.mywidget_pausenow);
							}
						} else {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_pausenow_ran_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_pausenow_ran);
							}
						}
					}

				} else if ("jp.telnelio.main.ACTION_BTNCLICK3".equals(intent
						.getAction())) {
					if (pref.getString("WidgetPause", "0").equals(
							"1")) {
						if (pref.getString("Widgetrandom", "0")
								.equals("0")) {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_playnow_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_playnow);
							}
						} else {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_playnow_ran_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_playnow_ran);
							}
						}
					} else {
						if (pref.getString("Widgetrandom", "0")
								.equals("0")) {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget);
							}
						} else {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_ran_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_ran);
							}
						}
					}
				} else if ("jp.telnelio.main.ACTION_BTNCLICK1"
						.equals(intent.getAction())
						|| "jp.telnelio.main.ACTION_BTNCLICK5"
								.equals(intent.getAction())) {
					if (pref.getString("Widgetrandom", "0").equals(
							"0")) {
						if (color) {
							rv = new RemoteViews(getPackageName(),
									R.layout.mywidget_playnow_w);
						} else {
							rv = new RemoteViews(getPackageName(),
									R.layout.mywidget_playnow);
						}
					} else {
						if (color) {
							rv = new RemoteViews(
									getPackageName(),
									R.layout.mywidget_playnow_ran_w);
						} else {
							rv = new RemoteViews(
									getPackageName(),
									R.layout.mywidget_playnow_ran);
						}
					}
				} else {
					if ("jp.telnelio.main.ACTION_BTNCLICK8"
							.equals(intent.getAction())) {
						if (pref.getString("Widgetrandom", "0")
								.equals("0")) {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_ran_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_ran);
							}
						} else {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget);
							}
						}
					} else {
						if (pref.getString("Widgetrandom", "0")
								.equals("0")) {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget);
							}
						} else {
							if (color) {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_ran_w);
							} else {
								rv = new RemoteViews(
										getPackageName(),
										R.layout.mywidget_ran);
							}
						}
					}
				}

				if ("jp.telnelio.main.ACTION_BTNCLICK2".equals(intent.getAction())) {
					if (foregroundFlag) {
						// foregroundFlag is set true at the top of this call and cleared by
						// start() when it stops instead of playing. That keeps a notification from
						// being posted for a stopped player.
						startForeground(5678, getNotification(rv, am));
					}
				}

				// 再生
				Intent intent2 = new Intent();
				// Each button gets a PendingIntent that starts this service with its own action.
				// All of them share request code 0, and the different actions keep the ten intents
				// apart. The widget is pushed after each binding, so the last push carries all
				// ten.
				intent2.setAction("jp.telnelio.main.ACTION_BTNCLICK2");
				PendingIntent contentIntent2 = PendingIntent.getService(this, 0,
						intent2, 0);
				rv.setOnClickPendingIntent(R.id.button2, contentIntent2);
				ComponentName me2 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me2, rv);

				// Previous: WidgetPlay is written before start(0), which moves back one entry and
				// wraps to the last.
				if ("jp.telnelio.main.ACTION_BTNCLICK1".equals(intent.getAction())) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("WidgetPlay", "1");
					editor.putString("WidgetPause", "0");
					editor.commit();
					start(0);

					// start(0) may have found no tracks and stopped, which clears foregroundFlag.
					if (foregroundFlag) {
						startForeground(5678, getNotification(rv, am));
					}
				}

				// 前の曲
				Intent intent1 = new Intent();
				intent1.setAction("jp.telnelio.main.ACTION_BTNCLICK1");
				PendingIntent contentIntent1 = PendingIntent.getService(this, 0,
						intent1, 0);
				rv.setOnClickPendingIntent(R.id.button1, contentIntent1);
				ComponentName me1 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me1, rv);

				// Pause toggles on WidgetPause. A value of 0 pauses the player and marks it
				// paused; a value of 1 resumes where it stopped and sets the completion listener
				// again. Without a player, both flags go to 0.
				if ("jp.telnelio.main.ACTION_BTNCLICK3".equals(intent.getAction())) {
					if (player != null) {
						if (pref.getString("WidgetPause", "0").equals("0")) {
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("WidgetPlay", "0");
							editor.putString("WidgetPause", "1");
							editor.commit();
							player.pause();
						} else {
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("WidgetPlay", "1");
							editor.putString("WidgetPause", "0");
							editor.commit();
							player.start();
							player.setOnCompletionListener(this);
						}
					} else {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("WidgetPlay", "0");
						editor.putString("WidgetPause", "0");
						editor.commit();
					}
				}

				// ポーズ
				Intent intent3 = new Intent();
				intent3.setAction("jp.telnelio.main.ACTION_BTNCLICK3");
				PendingIntent contentIntent3 = PendingIntent.getService(this, 0,
						intent3, 0);
				rv.setOnClickPendingIntent(R.id.button3, contentIntent3);
				ComponentName me3 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me3, rv);

				// Stop releases the player and marks the widget stopped but keeps playlist, track
				// and nowtrack. The next play press therefore replays nowtrack from its start.
				if ("jp.telnelio.main.ACTION_BTNCLICK4".equals(intent.getAction())) {
					if (player != null) {
						try {
							player.reset();
							player.release();
							player = null;

							SharedPreferences.Editor editor = pref.edit();
							editor.putString("WidgetPlay", "0");
							editor.putString("WidgetPause", "0");
							editor.commit();

							stopForeground(true);
						} catch (Exception e) {
						}
					} else {
						stopForeground(true);
					}

				}

				// 停止
				Intent intent4 = new Intent();
				intent4.setAction("jp.telnelio.main.ACTION_BTNCLICK4");
				PendingIntent contentIntent4 = PendingIntent.getService(this, 0,
						intent4, 0);
				rv.setOnClickPendingIntent(R.id.button4, contentIntent4);
				ComponentName me4 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me4, rv);

				// Next: start(2) moves forward one entry and wraps to the first after the last.
				// The notification is posted only if start() did not stop.
				if ("jp.telnelio.main.ACTION_BTNCLICK5".equals(intent.getAction())) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("WidgetPlay", "1");
					editor.putString("WidgetPause", "0");
					editor.commit();
					start(2);

					if (foregroundFlag) {
						startForeground(5678, getNotification(rv, am));
					}

				}

				// 次の曲
				Intent intent5 = new Intent();
				intent5.setAction("jp.telnelio.main.ACTION_BTNCLICK5");
				PendingIntent contentIntent5 = PendingIntent.getService(this, 0,
						intent5, 0);
				rv.setOnClickPendingIntent(R.id.button5, contentIntent5);
				ComponentName me5 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me5, rv);

				// 音量down
				if ("jp.telnelio.main.ACTION_BTNCLICK6".equals(intent.getAction())) {
					volumeLevel = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (volumeLevel - 1 >= 0) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, (volumeLevel - 1), 0);
					}
				}

				// 音量
				Intent intent6 = new Intent();
				intent6.setAction("jp.telnelio.main.ACTION_BTNCLICK6");
				PendingIntent contentIntent6 = PendingIntent.getService(this, 0,
						intent6, 0);
				rv.setOnClickPendingIntent(R.id.button6, contentIntent6);
				ComponentName me6 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me6, rv);

				// 音量up
				if ("jp.telnelio.main.ACTION_BTNCLICK7".equals(intent.getAction())) {
					volumeLevel = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (volumeLevel + 1 <= audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, (volumeLevel + 1), 0);
					}
				}

				// 音量
				Intent intent7 = new Intent();
				intent7.setAction("jp.telnelio.main.ACTION_BTNCLICK7");
				PendingIntent contentIntent7 = PendingIntent.getService(this, 0,
						intent7, 0);
				rv.setOnClickPendingIntent(R.id.button7, contentIntent7);
				ComponentName me7 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me7, rv);

				// ランダム再生
				if ("jp.telnelio.main.ACTION_BTNCLICK8".equals(intent.getAction())) {

					if (!pref.getString("Widgetrandom", "0").equals("0")) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("Widgetrandom", "0");
						editor.commit();

						// Turning random off restores listing order from orderedPlaylist, which
						// shufflePlaylist() never shuffles; with no list yet, the next play builds
						// one. The index goes back to the first entry.
						playlist = null;
						if (orderedPlaylist != null) {
							playlist = new String[orderedPlaylist.length];

							for (int i = 0; i < orderedPlaylist.length; i++) {
								playlist[i] = orderedPlaylist[i];
							}
						}

						nowtrack = "";
						track = 0;
						showToast(getText(R.string.toast5).toString());

					} else {
						// Turning random on clears nowtrack, so the next start(1) plays the first
						// shuffled entry instead of replaying the current track. shufflePlaylist()
						// builds a list first if none exists.
						nowtrack = "";
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("Widgetrandom", "1");
						editor.commit();
						shufflePlaylist();

					}

				}

				// ランダム再生
				Intent intent8 = new Intent();
				intent8.setAction("jp.telnelio.main.ACTION_BTNCLICK8");
				PendingIntent contentIntent8 = PendingIntent.getService(this, 0,
						intent8, 0);
				rv.setOnClickPendingIntent(R.id.button8, contentIntent8);
				ComponentName me8 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me8, rv);

				// ループセット
				Intent intent9 = new Intent();
				intent9.setAction("jp.telnelio.main.ACTION_BTNCLICK9");
				PendingIntent contentIntent9 = PendingIntent.getService(this, 0,
						intent9, 0);
				rv.setOnClickPendingIntent(R.id.button9, contentIntent9);
				ComponentName me9 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me9, rv);

				// フォルダ選択
				if ("jp.telnelio.main.ACTION_BTNCLICK10".equals(intent.getAction())) {
					Intent intent10 = new Intent(getApplicationContext(),
							Forder.class);
					intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent10);
					folderChanged = true;
				}

				// フォルダ選択
				Intent intent10 = new Intent();
				intent10.setAction("jp.telnelio.main.ACTION_BTNCLICK10");
				PendingIntent contentIntent10 = PendingIntent.getService(this,
						0, intent10, 0);
				rv.setOnClickPendingIntent(R.id.button10, contentIntent10);
				ComponentName me10 = new ComponentName(this, MyAppwidget.class);
				am.updateAppWidget(me10, rv);

			}

		} catch (Exception e) {
		}

	}
}
