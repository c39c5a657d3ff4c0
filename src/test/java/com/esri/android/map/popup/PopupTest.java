/*
 * Robolectric tests of Popup, PopupContainer and their views, all built on one MapView over the
 * test application context. Most tests start from popup(), which gives a popup for a graphic with
 * the single attribute name="a" and an AttributeView to edit it. The tests then drive paging, edit
 * mode, validity checks, refresh and styling, and assert on the views and values that result. The
 * inner class V replaces a popup section and counts how often Popup asks it for validity or
 * refreshes it.
 */
package com.esri.android.map.popup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.esri.android.map.MapView;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
	final Context ctx = RuntimeEnvironment.getApplication();
	final MapView map = new MapView(ctx);

	/**
	 * Answers isValid with the fixed ok flag and counts each call in asked; counts refresh calls
	 * in refreshed. Set as a title, media or attachments view, it shows which sections Popup
	 * consults.
	 */
	class V extends View implements PopupValid, PopupRefreshable {
		final boolean ok;
		int asked, refreshed;
		V(boolean ok) { super(ctx); this.ok = ok; }
		public boolean isValid() { asked++; return ok; }
		public void refresh() { refreshed++; }
	}

	/**
	 * The graphic has only the attribute name="a", so the AttributeView's first child is the text
	 * field for "name" that field() reaches.
	 */
	Popup popup() {
		Graphic g = new Graphic(null, null, Collections.<String, Object>singletonMap("name", "a"), null);
		Popup p = new Popup(map, g);
		p.getLayout().setAttributesView(new AttributeView(ctx, g));
		return p;
	}

	/**
	 * Assumes the attributes view is the AttributeView that popup() set and that its child 0 is an
	 * EditText; any other layout fails here with ClassCastException.
	 */
	EditText field(Popup p) {
		return (EditText) ((AttributeView) p.getLayout().getAttributesView()).getChildAt(0);
	}

	@Test
	public void popupForGraphicOnMap() {
		PopupInfo info = new PopupInfo();
		// Both constructors give the layout an ArcGISTitleView that holds the map passed in.
		Popup p = new Popup(map, info, null);
		assertSame(info, p.getPopupInfo());
		assertSame(map, ((ArcGISTitleView) p.getLayout().getTitleView()).mapView);
		assertSame(map, ((ArcGISTitleView) new Popup(map, null).getLayout().getTitleView()).mapView);
		// A dynamic proxy implements the PopupLayout interface, with every method returning null,
		// but it cannot be a View. The four-argument constructor is expected to refuse it with
		// IllegalArgumentException.
		PopupLayout notGroup = (PopupLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { PopupLayout.class }, (o, m, a) -> null);
		assertThrows(IllegalArgumentException.class, () -> new Popup(ctx, info, null, notGroup));
	}

	@Test
	public void containerPagesAndStopsSwipingInEditMode() {
		PopupContainer c = new PopupContainer(ctx);
		// Only a is made editable, so the edit mode of b and n below must leave their fields
		// disabled.
		Popup a = popup(), b = popup(), z = popup();
		a.setEditable(true);
		c.addPopup(a);
		c.addPopup(b);
		c.addPopup(z);
		PopupContainerView v = c.getPopupContainerView();
		// The container view goes into a started activity and the main looper is idled, so the
		// pager has laid out its pages before it is paged.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(v);
		shadowOf(Looper.getMainLooper()).idle();
		int[] selected = { -1 };
		v.setOnPageChangelistener(new SimpleOnPageChangeListener() {
			public void onPageSelected(int position) { selected[0] = position; }
		});
		// With smoothScroll false the page switch is immediate, so the listener has already fired
		// by the next line.
		v.pager.setCurrentItem(2, false);
		assertEquals(2, selected[0]);
		assertSame(z, c.getCurrentPopup());
		// With page 2 current, a's layout on page 0 is expected to be detached from any parent;
		// returning to page 0 attaches it again, with one wrapper view between it and the pager.
		assertNull(((View) a.getLayout()).getParent());
		v.pager.setCurrentItem(0, false);
		assertSame(a, c.getCurrentPopup());
		assertSame(v.pager, ((View) a.getLayout()).getParent().getParent());

		// A single ACTION_DOWN at (10,10) probes whether the pager takes touches.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// In edit mode a's field is enabled and the pager neither intercepts nor handles the down
		// event, so swiping is off; leaving edit mode disables the field and the pager handles
		// touches again.
		a.setEditMode(true);
		assertTrue(field(a).isEnabled());
		assertFalse(v.pager.onInterceptTouchEvent(down) || v.pager.onTouchEvent(down));
		a.setEditMode(false);
		assertFalse(field(a).isEnabled());
		assertTrue(v.pager.onTouchEvent(down));
		b.setEditMode(true);
		assertFalse(field(b).isEnabled());
		// n is not editable either, and building its view after setEditMode(true) still leaves the
		// field disabled.
		Popup n = popup();
		n.setEditMode(true);
		n.getPopupView();
		assertFalse(field(n).isEnabled());
	}

	@Test
	public void validityAndEdits() {
		Popup p = popup();
		V title = new V(true), attachments = new V(true);
		V media = new V(false);
		p.getLayout().setTitleView(title);
		p.getLayout().setMediaView(media);
		p.getLayout().setAttachmentsView(attachments);
		// Title is valid and media is not, so isPopupValid is false. The counts show that title is
		// asked, then media, and that attachments is never asked once a section fails.
		assertFalse(p.isPopupValid());
		assertEquals(1, title.asked);
		assertEquals(1, media.asked);
		assertEquals(0, attachments.asked);
		p.setEditable(true);
		p.setEditMode(true);
		p.getPopupView();
		// Text typed into the field is what getUpdatedAttributes reports for "name".
		field(p).setText("b");
		assertEquals(Collections.singletonMap("name", "b"), p.getUpdatedAttributes());

		// A popup with no graphic is valid, and all three edit getters return null while no
		// AttachmentView is set.
		Popup bare = new Popup(map, null);
		assertTrue(bare.isPopupValid());
		assertNull(bare.getUpdatedAttributes());
		assertNull(bare.getAddedAttachments());
		assertNull(bare.getDeletedAttachmentIDs());
		// Once an AttachmentView is set, adding a file URI reports that File as added and an empty
		// list, not null, as deleted.
		bare.getLayout().setAttachmentsView(new AttachmentView(ctx));
		File f = new File("/tmp/x.jpg");
		bare.addAttachment(Uri.fromFile(f));
		assertEquals(Collections.singletonList(f), bare.getAddedAttachments());
		assertEquals(Collections.emptyList(), bare.getDeletedAttachmentIDs());
	}

	@Test
	public void styleAndRefresh() {
		// The background colour is set on the style before the popup view exists and still shows
		// on the view built later.
		Popup p = popup();
		((ArcGISPopupStyle) p.getLayout().getStyle()).setPopupBackgroundColor(Color.RED);
		V title = new V(true), attachments = new V(true);
		p.getLayout().setTitleView(title);
		p.getLayout().setAttachmentsView(attachments);
		// This refresh comes before getPopupView and does not reach the section views. The count
		// is 2 after the view is built and refresh is called once more, so building the view
		// itself refreshes each section once.
		p.refresh();
		assertEquals(0, title.refreshed);
		assertEquals(Color.RED, ((ColorDrawable) p.getPopupView().getBackground()).getColor());
		p.refresh();
		assertEquals(2, title.refreshed);
		assertEquals(2, attachments.refreshed);
		// A layout whose getStyle returns null gives a popup view with no background.
		PopupLayout plain = new ArcGISLayout(ctx) {
			public PopupStyle getStyle() { return null; }
		};
		assertNull(new Popup(ctx, null, null, plain).getPopupView().getBackground());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void stringsAndPixels() {
		// An unknown resource name gives the default, but a null name gives null even when a
		// default is passed.
		assertEquals("dflt", Popup.getPopupString("no_such_string", "dflt", ctx));
		assertNull(Popup.getPopupString(null, "dflt", ctx));
		// At hdpi the scale is 1.5, so 3 dp is 4.5 px, and the expected 5 shows that 4.5 is
		// rounded up.
		assertEquals(5, PopupUtil.convertDpInPixels(ctx, 3));
	}
}
