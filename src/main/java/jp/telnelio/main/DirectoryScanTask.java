/*
 * Lists one folder in the background for Forder. scanDirectory keeps audio files by extension and
 * subfolders in which containsMedia finds one, sorts them and puts fixed header rows on top. When
 * getResults turns non-null the scan is over, which is what Forder's poll timers wait for. The
 * number of header rows goes to the "listadd" preference so Forder can map taps. showProgress must
 * run on the UI thread right after execute, since the progress, cancel and finish callbacks use
 * the dialog it creates.
 */
package jp.telnelio.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//非同期スレッドを生成するクラス
public final class DirectoryScanTask extends AsyncTask implements
DialogInterface.OnCancelListener {
	final String logTag = "MyAsyncTask";
	private List results = null;
	Context context;

	public DirectoryScanTask(Context context) {
		this.context = context;
	}

	//非同期処理
	private Long scanDirectory(String... args) {
		Log.d(logTag, "doInBackground - " + args[0]);
		try {
			List list;
			String save;

			final File file2 = new File(args[0]);
			File[] files = file2.listFiles();
			list = new ArrayList();
			if (files != null) {
				int fileCount = files.length;
				int i = 0;
				for (int j = 0; j < fileCount; j++) {
					File file1 = files[j]; 
					if (file1.isDirectory() == true) {
						String[] exts = { ".mp3", ".3gp", ".flac", ".ogg", ".wav", ".mp4", ".mid", ".m4a", ".aac" };
						if (containsMedia(file1.getPath(), exts, true) == true) {

							//音楽ファイルがあった場合、そのフォルダを入れる。
							list.add(new FileEntry(file1.getName(), file1));
						}
					} else {
						//選択されたときのファイル種別をあらかじめチェック
						String fExt2 = "";
						int iLastDot2 = file1.getName().lastIndexOf(".");
						if (iLastDot2 != -1) {
							save = file1.getName();
							// Compares the text after the last dot, case-sensitively: "a.mp3"
							// gives "mp3" and is kept, "a.MP3" is not, and names without a dot are
							// skipped.
							fExt2 = save.substring(iLastDot2 + 1);//最後のドットのあとの文字列
							if (fExt2.equals("mp3")||fExt2.equals("3gp")||fExt2.equals("flac")||fExt2.equals("ogg")||fExt2.equals("wav")||fExt2.equals("mp4")||fExt2.equals("mid")||fExt2.equals("m4a")||fExt2.equals("aac")) {
								list.add(new FileEntry(file1.getName(), file1));
							}
						}
					}
					++i;
					publishProgress(new Integer[] { Integer.valueOf(i) });
				}

				// Sorting before the headers are inserted keeps the headers on top; the other
				// entries go folders first, then by lower-cased name.
				Collections.sort(list);
				File folder = new File(file2.getParent());
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor;
				// folder is the scanned folder's parent, and ".." is added only if that parent has
				// a parent of its own. For /sdcard/Music, /sdcard has parent "/", giving three
				// headers and "listadd" "3". For /sdcard the parent "/" has none, giving two
				// headers and "2".
				if (folder.getParent() != null) {
					list.add(0, new FileEntry("..", new File(file2.getParent())));
					list.add(1, new FileEntry(context.getText(R.string.listadd1).toString(), new File(file2.getPath())));
					list.add(2, new FileEntry(context.getText(R.string.listadd2).toString(), new File(file2.getPath())));
					editor = prefs.edit();
					editor.putString("listadd", "3");
					editor.commit();										

				} else {
					list.add(0, new FileEntry(context.getText(R.string.listadd1).toString(), new File(file2.getPath())));
					list.add(1, new FileEntry(context.getText(R.string.listadd2).toString(), new File(file2.getPath())));
					editor = prefs.edit();
					editor.putString("listadd", "2");
					editor.commit();										
				}
				//結果を残す
				results = list;
			} else {
				// If listFiles returns null (not a folder, or unreadable), only the three header
				// rows are listed.
				list.add(0, new FileEntry("..", new File(file2.getParent())));
				list.add(1, new FileEntry(context.getText(R.string.listadd1).toString(), new File(file2.getPath())));
				list.add(2, new FileEntry(context.getText(R.string.listadd2).toString(), new File(file2.getPath())));
				results = list;

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("listadd", "3");
				editor.commit();										
			}

		}catch (Exception e3) {
		}
		// Any exception above is swallowed, leaving results unchanged; the returned number only
		// appears in the onPostExecute log line.
		return Long.valueOf(123);
	}

	/**
	 * Returns true at the first file whose extension, dot included and case-sensitive, is in exts,
	 * searching subfolders depth-first when traverse is set. exts needs at least nine entries, and
	 * null matches any file. TaskFileFilter drops names with an unlisted extension, so a folder
	 * named "Vol.2" is never entered.
	 */
	private boolean containsMedia(String path, String[] exts, boolean traverse) {
		boolean bret = false;
		final File dir = new File(path);
		File[] files = dir.listFiles(new TaskFileFilter(this));
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile() == true) {
					String save  = files[i].getName();
					String fExt2 = "";

					int iLastDot2 = save.lastIndexOf(".");
					if (iLastDot2 != -1) {
						fExt2 = save.substring(iLastDot2);//最後のドットとあとの文字列
					}
					if (exts == null || fExt2.equals(exts[0]) || fExt2.equals(exts[1])
							|| fExt2.equals(exts[2]) || fExt2.equals(exts[3])
							|| fExt2.equals(exts[4]) || fExt2.equals(exts[5])
							|| fExt2.equals(exts[6]) || fExt2.equals(exts[7])
							|| fExt2.equals(exts[8])) {

						//音楽ファイルがあった場合、そのフォルダは対象とする
						bret = true;
						break;
					}
				} else {
					//トラバース
					if (traverse && containsMedia(files[i].getPath(), exts, traverse)) {
						bret = true;
						break;
					}
				}
			}
		}

		return bret;
	}

	public final List getResults() {
		return results;
	}

	/**
	 * The dialog maximum is the raw child count of file, matching scanDirectory's progress count;
	 * an unreadable folder gets 1.
	 */
	public final void showProgress(File file) {
		Log.d(logTag, "SetFileDirectory start");
		File[] files = file.listFiles();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getText(R.string.dialogtitle).toString());
		progressDialog.setMessage(context.getText(R.string.dialogmesseag).toString());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		// Cancelling the dialog reaches onCancel, which cancels the task with interruption;
		// onCancelled then dismisses the dialog.
		progressDialog.setOnCancelListener(this);
		if (files != null) {
			progressDialog.setMax(files.length);
		} else {
			progressDialog.setMax(1);
		}
		progressDialog.setProgress(0);
		progressDialog.show();
		Log.d(logTag, "SetFileDirectory end");
	}

	//作業依頼
	@Override
	protected final Object doInBackground(Object[] params) {
		return scanDirectory((String[])params);
	}

	//仕事をキャンセル
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		Log.d(logTag, "Dialog onCancell... calling cancel(true)");
		cancel(true);
	}

	//仕事途中でキャンセルにより呼ばれる
	@Override
	protected final void onCancelled() {
		Log.d(logTag, "onCancelled");
		progressDialog.dismiss();
	}

	//仕事完了報告
	@Override
	protected final void onPostExecute(Object obj) {
		Log.d(logTag, "onPostExecute - " + obj);
		progressDialog.dismiss();
	}

	//キック時の最初
	@Override
	protected final void onPreExecute() {
		Log.d(logTag, "onPreExecute");
	}

	//仕事の途中結果を表示
	@Override
	protected final void onProgressUpdate(Object[] values) {
		Integer[] progress = (Integer[])values;
		Log.d(logTag, "onProgressUpdate - " + progress[0]);
		progressDialog.setProgress(progress[0]);
	}

	ProgressDialog progressDialog;
}
