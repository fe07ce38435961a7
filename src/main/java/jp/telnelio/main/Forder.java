/*
 * Lets the user pick a music folder or file from a list and reports the choice through shared
 * preferences. onCreate settles on a starting folder, starts a DirectoryScanTask and polls it
 * every 100 ms from a Timer. When results appear, the poll task posts to handler, and the list
 * adapter is built on the UI thread. Tapping a subfolder repeats that scan cycle; tapping a header
 * row or a file stores the choice and finishes. Each exit cancels the timer before finish so
 * polling stops with the activity.
 */
package jp.telnelio.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Timer;

//ファイル、ディレクトリの一覧を表示する
// 音楽ファイル検索

public class Forder extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listView;
	FileListAdapter adapter;
	Handler handler;
	File currentDir = null;
	DirectoryScanTask scanTask = null;
	Timer timer = null;

	//起動
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays the result unless a header row is tapped; leaving by Cancel, a touch, a file tap
		// or leaving the screen returns RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		LinearLayout layout;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 

		//呼び出し元から初期フォルダを受け取る
		String path = null;
		// Start folder, first match wins: the "initialdir" extra if it names an existing
		// directory, then the folder saved as "SelectFolderBefore", then the public Music
		// directory.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			path = extras.getString("initialdir");
		}

		//初期フォルダが無効な場合
		if (path == null || new File(path).isDirectory() == false) {

			//前回選択したフォルダ
			if (prefs.getString("SelectFolderBefore", "").equals("")) {
				//初期フォルダを設定する
				path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_MUSIC).getPath();
			} else {
				path = prefs.getString("SelectFolderBefore", "");
			}
		}

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		//リスト作成
		listView = new ListView(this);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				0);
		lp.weight = 1;
		listView.setLayoutParams(lp);
		layout.addView(listView);

		//中止ボタン
		Button btn2 = new Button(this);
		btn2.setText("Cancel");
		btn2.setTag(0);
		btn2.setOnClickListener(this);
		LinearLayout.LayoutParams db = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btn2.setLayoutParams(db);
		btn2.setPadding(16, 16, 16, 16);
		layout.addView(btn2);

		// If the chosen folder doesn't exist, or holds no music anywhere below it, the scan falls
		// back to the external storage root. A toast is shown when even that is missing, but the
		// scan still runs.
		currentDir = new File(path);
		if (currentDir.exists() == false) {
			path = Environment.getExternalStorageDirectory().getPath();
			currentDir = new File(path);
			if (currentDir.exists() == false) {
				try {
					Toast.makeText(
							Forder.this, 
							getText(R.string.error1).toString(),
							Toast.LENGTH_SHORT).show();				
				} catch (Exception e2) {
				}
			}
		} else {
			// scanForMusic walks the folder tree here on the UI thread, before the background scan
			// starts.
			if (scanForMusic(path, new String[] { ".mp3", ".3gp", ".flac", ".ogg", ".wav", ".mp4", ".mid", ".m4a", ".aac" }, true) == false) {
				path = Environment.getExternalStorageDirectory().getPath();
				currentDir = new File(path);
				if (currentDir.exists() == false) {
					try {
						Toast.makeText(
								Forder.this, 
								getText(R.string.error1).toString(),
								Toast.LENGTH_SHORT).show();				
					} catch (Exception e2) {
					}
				}
			}
		}

		scanTask = (DirectoryScanTask) new DirectoryScanTask(this).execute(new String[] { path });
		scanTask.showProgress(currentDir);

		// Created on the UI thread before the timer starts, because the poll tasks post through it
		// and the adapter must be set on this thread.
		handler = new Handler();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// First check after 100 ms, then every 100 ms until InitialPollTask sees results and
		// cancels this timer.
		timer.schedule(new InitialPollTask(this), 100, 100);
	}

	//リストをタップ
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FileEntry entry = adapter.getEntry(position);
		File folder;
		String parentPath;
		int folderRow;
		int subfoldersRow;

		// The header count written by DirectoryScanTask decides where the two header rows are. "2"
		// puts them at rows 0 and 1; "3", also the default, puts them at rows 1 and 2, after "..".
		// id equals position because ArrayAdapter uses the position as the item id.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
		if (prefs.getString("listadd", "3").equals("2")) {
			subfoldersRow = 1;
			folderRow = 0;
		} else {
			subfoldersRow = 2;
			folderRow = 1;
		}
		if (id == folderRow || id == subfoldersRow) {
			Intent intent2 = new Intent();
			intent2.putExtra("file", entry.getFile());
			setResult(RESULT_OK, intent2);
			SharedPreferences.Editor editor;
			// folderRow selects only this folder (AllSubFolder "false"), and subfoldersRow selects it
			// including its subfolders ("true").
			if (id == folderRow) {
				editor = prefs.edit();
				editor.putString("SelectFolder", entry.getFile().getPath());
				editor.putString("SelectFolderBefore", entry.getFile().getPath());
				editor.putString("AllSubFolder", "false");
				editor.commit();										
				Toast.makeText(
						Forder.this,
						entry.getFile().getPath(),
						Toast.LENGTH_LONG).show();
			} else if (id == subfoldersRow) {
				editor = prefs.edit();
				editor.putString("SelectFolder", entry.getFile().getPath());
				editor.putString("SelectFolderBefore", entry.getFile().getPath());
				editor.putString("AllSubFolder", "true");
				editor.commit();										
				Toast.makeText(
						Forder.this,
						entry.getFile().getPath() + getText(R.string.subfolder).toString(),
						Toast.LENGTH_LONG).show();
			}

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			finish();
		} else if (entry.getFile().isDirectory()) {
			//ディレクトリだと再帰
			currentDir = entry.getFile();

			// The ".." row lands here too, since its File is the parent folder. The timer is
			// replaced so only one poll runs against the new scanTask.
			scanTask = (DirectoryScanTask) new DirectoryScanTask(this).execute(new String[] { entry.getFile().getPath() });
			scanTask.showProgress(currentDir);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new ItemPollTask(this), 100, 100);

		} else {
			//ファイル選択したときの処理
			int lastSlash;
			folder = entry.getFile();
			// Drops the file name: "/sdcard/Music/a.mp3" becomes "/sdcard/Music", saved as the
			// folder to open next time, while SelectFolder keeps the file path.
			parentPath = folder.getPath();
			lastSlash = parentPath.lastIndexOf("/");
			if (lastSlash != -1) {
				parentPath = parentPath.substring(0, lastSlash);
			}

			Toast.makeText(
					Forder.this,
					entry.getFile().getPath(),
					Toast.LENGTH_LONG).show();

			// No result intent is set in this branch, so the caller gets RESULT_CANCELED and reads
			// the choice from preferences.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("SelectFolder", entry.getFile().getPath());
			editor.putString("SelectFolderBefore", parentPath);
			editor.putString("AllSubFolder", "false");
			editor.commit();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			finish();
		}
	}

	//中止ボタン
	@Override
	public void onClick(View v) {
		// Tag 0 marks the Cancel button, the only view with this listener.
		switch ((Integer) v.getTag()) {

		case 0:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			finish();
			break;
		}
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// 画面をタッチした時
		try {
			// Only touches not taken by the list or button reach here, and any press closes the
			// picker.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				finish();
			}
		} catch (Exception e) {
		}
		return true;       // タッチイベントを消費
	}

	/**
	 * Same search as DirectoryScanTask.containsMedia but filtered by ForderFileFilter. It is true
	 * at the first file whose extension, dot included and case-sensitive, is in exts, and
	 * subfolders are searched depth-first when traverse is set.
	 */
	private boolean scanForMusic(String path, String[] exts, boolean traverse) {
		boolean bret = false;
		final File dir = new File(path);
		File[] files = dir.listFiles(new ForderFileFilter(this));
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile() == true) {
					String save = files[i].getName();
					String fExt = "";
					int iLastDot = save.lastIndexOf(".");
					if (iLastDot != -1) {
						fExt = save.substring(iLastDot);//最後のドットとあとの文字列
					}
					if (exts == null
							|| fExt.equals(exts[0]) || fExt.equals(exts[1])
							|| fExt.equals(exts[2]) || fExt.equals(exts[3])
							|| fExt.equals(exts[4]) || fExt.equals(exts[5])
							|| fExt.equals(exts[6]) || fExt.equals(exts[7])
							|| fExt.equals(exts[8])) {

						//音楽ファイルがあった場合、そのフォルダは対象とする
						bret = true;
						break;
					}
				} else {
					//トラバース
					if (traverse && scanForMusic(files[i].getPath(), exts, traverse)) {
						bret = true;
						break;
					}
				}
			}
		}

		return bret;
	}

	//ユーザーが画面を離れるとき
	@Override
	public void onUserLeaveHint() {
		// Leaving the screen, for example with Home, closes the picker as well.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		finish();
	}
}
