/*
 * Drives the Forder folder picker under Robolectric against a small tree of real files on the
 * emulated external storage. Each test opens a fresh activity and waits for its background scan to
 * finish. It then reads the rows by name straight from the picker's adapter. Choices made in the
 * picker are checked through the default shared preferences, the same keys the service tests read,
 * so those keys are the hand-off between picker and playback.
 */
package jp.telnelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.telnelio.main.ServiceHarness.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The folder picker, Forder (jobs 16 and 17). */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {
	private File root;
	private String chooseThis;
	private String chooseWithSubfolders;

	@Before
	public void folders() throws Exception {
		// Songs holds b.mp3 and notes.txt directly, Album holds music only two levels down in
		// deep, and Empty holds nothing, so each listing rule gets one case.
		root = new File(Environment.getExternalStorageDirectory(), "Songs");
		ServiceHarness.touch(new File(root, "Album/deep"), "x.mp3");
		ServiceHarness.touch(new File(root, "Empty"));
		ServiceHarness.touch(root, "b.mp3", "notes.txt");
		// The two action rows are read from the app's strings rather than written out, so the row
		// lists below match whatever text those resources hold.
		chooseThis = RuntimeEnvironment.getApplication().getString(R.string.listadd1);
		chooseWithSubfolders = RuntimeEnvironment.getApplication().getString(R.string.listadd2);
	}

	/**
	 * Every way of opening goes through here, because rows are only final once scanTask is back to
	 * null. await gives up after about five seconds without failing, so a hung scan shows up as a
	 * wrong row list.
	 */
	private Forder open(Intent intent) throws Exception {
		Forder forder = Robolectric.buildActivity(Forder.class, intent).setup().get();
		ServiceHarness.await(() -> forder.scanTask == null);
		return forder;
	}

	private Forder open(File dir) throws Exception {
		return open(new Intent().putExtra("initialdir", dir.getPath()));
	}

	/**
	 * Names come back in adapter order, so the expected lists below also pin the order: parent
	 * row, the two action rows, folders, then files.
	 */
	private static List<String> rows(Forder forder) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < forder.adapter.getCount(); i++) {
			names.add(forder.adapter.getEntry(i).getName());
		}
		return names;
	}

	/**
	 * The name must be one of the current rows. The wait afterwards covers a tap on a folder,
	 * which starts a new scan before the rows change.
	 */
	private static void tap(Forder forder, String name) throws Exception {
		int row = rows(forder).indexOf(name);
		forder.listView.performItemClick(null, row, forder.adapter.getItemId(row));
		ServiceHarness.await(() -> forder.scanTask == null);
	}

	@Test
	public void listsTheFoldersWithMusicAndTheMusicFiles() throws Exception {
		Forder forder = open(root);
		// notes.txt is left out as not music, and Empty as having no music at any depth, while
		// Album stays although its music sits only in deep.
		assertEquals(Arrays.asList("..", chooseThis, chooseWithSubfolders, "Album", "b.mp3"), rows(forder));
		assertEquals(root.getAbsolutePath(), forder.getTitle().toString());
		// The scan runs behind a progress dialog, which must exist and be closed by now.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse("dismissed once the scan is done", ShadowDialog.getLatestDialog().isShowing());

		tap(forder, "Album");
		assertEquals(Arrays.asList("..", chooseThis, chooseWithSubfolders, "deep"), rows(forder));
		assertEquals(new File(root, "Album").getAbsolutePath(), forder.getTitle().toString());
	}

	@Test
	public void startsAtTheLastChosenFolderElseMusic() throws Exception {
		// With no initialdir extra, the picker starts from SelectFolderBefore, so this folder's
		// listing is expected.
		prefs().edit().putString("SelectFolderBefore", new File(root, "Album").getPath()).commit();
		assertEquals(Arrays.asList("..", chooseThis, chooseWithSubfolders, "deep"), rows(open(new Intent())));

		prefs().edit().remove("SelectFolderBefore").commit();
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		ServiceHarness.touch(music, "m.ogg");
		assertEquals(Arrays.asList("..", chooseThis, chooseWithSubfolders, "m.ogg"), rows(open(new Intent())));

		// a start folder with no music at any depth gives way to the storage root
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
				open(new File(root, "Empty")).getTitle().toString());
	}

	@Test
	public void choosingAFolderOrAFileSetsTheNextPlay() throws Exception {
		Forder forder = open(root);
		// Choosing the open folder stores it both as the folder to play and as the next start
		// folder, with AllSubFolder as the string "false". It then closes the picker with the path
		// shown as a toast.
		tap(forder, chooseThis);
		assertChosen(root.getPath(), root.getPath(), "false");
		assertEquals(root.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(forder.isFinishing());

		// The assignment inside the call makes the later checks read the newly opened picker,
		// since the first one has finished.
		tap(forder = open(root), chooseWithSubfolders);
		assertChosen(root.getPath(), root.getPath(), "true");
		assertEquals(root.getPath() + forder.getString(R.string.subfolder), ShadowToast.getTextOfLatestToast());

		// Choosing a file stores the file itself to play, while the folder it sits in becomes the
		// start folder.
		tap(forder = open(root), "b.mp3");
		assertChosen(new File(root, "b.mp3").getPath(), root.getPath(), "false");
		assertTrue(forder.isFinishing());
	}

	/**
	 * All three values are stored as strings, so the flag is compared as "true" or "false".
	 */
	private void assertChosen(String folder, String before, String allSubFolder) {
		assertEquals(folder, prefs().getString("SelectFolder", null));
		assertEquals(before, prefs().getString("SelectFolderBefore", null));
		assertEquals(allSubFolder, prefs().getString("AllSubFolder", null));
	}

	@Test
	public void cancelOrATouchOutsideCloses() throws Exception {
		Forder forder = open(root);
		// The button is found by position, as the second child of the list's parent, so reordering
		// that layout changes which view this clicks.
		ViewGroup layout = (ViewGroup) forder.listView.getParent();
		layout.getChildAt(1).performClick();
		assertTrue(forder.isFinishing());

		forder = open(root);
		long now = SystemClock.uptimeMillis();
		// A down event at the top-left corner counts as a touch outside; the picker closes and
		// stores no choice.
		forder.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(forder.isFinishing());
		assertEquals(null, prefs().getString("SelectFolder", null));
	}
}
