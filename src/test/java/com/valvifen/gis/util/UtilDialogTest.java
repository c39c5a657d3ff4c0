/*
 * Drives UtilDialog's choice, list and progress dialogs on a Robolectric activity. It checks
 * titles, items, checked entries and the values handed to the click listener. l appends each value
 * to picks. shown and pick idle the main looper, so shows, clicks and dismissals posted there have
 * run before the asserts.
 */
package com.valvifen.gis.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilDialogTest {
	/**
	 * setup takes the activity through creation to resumed. JUnit builds a new instance, and so a
	 * new activity, for each test.
	 */
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	List<Integer> picks = new ArrayList<>();
	DialogInterface.OnClickListener l = (d, w) -> picks.add(w);

	AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is taken, so after a second show this reads the new dialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	void pick(AlertDialog d, int i) {
		shadowOf(d.getListView()).performItemClick(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void singleChoice() {
		UtilDialog.showSingleChoiceDialog(a, android.R.string.dialog_alert_title, new String[] { "x", "y", "z" }, 1,
				android.R.string.ok, android.R.string.cancel, l);
		AlertDialog d = shown();
		assertEquals(a.getString(android.R.string.dialog_alert_title), shadowOf(d).getTitle().toString());
		ListView lv = d.getListView();
		assertEquals(3, lv.getCount());
		assertEquals("z", lv.getItemAtPosition(2));
		// The initial checked index 1 passed to the dialog is shown as checked.
		assertEquals(1, lv.getCheckedItemPosition());
		pick(d, 2);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The item click reports index 2 first, then the positive button reports BUTTON_POSITIVE.
		assertEquals(Arrays.asList(2, AlertDialog.BUTTON_POSITIVE), picks);
		assertFalse(d.isShowing());
	}

	@Test
	public void lists() {
		// This form takes its title and items from resource ids, and the later call takes them as
		// strings.
		UtilDialog.showListDialog(a, android.R.string.ok, android.R.array.emailAddressTypes, l);
		AlertDialog d = shown();
		assertEquals(a.getString(android.R.string.ok), shadowOf(d).getTitle().toString());
		assertArrayEquals(a.getResources().getStringArray(android.R.array.emailAddressTypes), shadowOf(d).getItems());
		UtilDialog.showListDialog(a, "t", new String[] { "p", "q" }, l);
		d = shown();
		assertEquals("q", d.getListView().getItemAtPosition(1));
		pick(d, 1);
		// Picking an item reports its index and closes the dialog without any button.
		assertEquals(Arrays.asList(1), picks);
		assertFalse(d.isShowing());
	}

	@Test
	public void progress() {
		UtilDialog.showProgressDialog(a, "wait", false);
		Dialog p1 = ShadowDialog.getLatestDialog();
		assertTrue(p1.isShowing());
		UtilDialog.showProgressDialog(a, "more", true);
		Dialog p2 = ShadowDialog.getLatestDialog();
		// A second show dismisses the first, so only one progress dialog is open at a time.
		assertFalse(p1.isShowing());
		assertTrue(p2.isShowing());
		// Passing true makes the dialog cancel on a touch outside it.
		assertTrue(shadowOf(p2).isCancelableOnTouchOutside());
		UtilDialog.dismissProgressDialog();
		assertFalse(p2.isShowing());
		// A second dismiss, with no dialog showing, must not throw.
		UtilDialog.dismissProgressDialog();
	}
}
