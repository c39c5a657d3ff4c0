/* Stand-in for the ArcGIS Runtime SDK for Android class PopupContainer: hosts popups in a
 * PopupContainerView whose pager shows one popup view per page, keeps the current popup, and stops
 * swiping while a popup is in edit mode. */
package com.esri.android.map.popup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PopupContainer {
	private final List<Popup> popups = new ArrayList<Popup>();
	private final PopupContainerView view;
	private final PagerAdapter adapter;
	private Popup currentPopup;

	public PopupContainer(Context context) {
		view = new PopupContainerView(context, new PopupContainerView.PageChangeDispatcher() {
			@Override
			public void onPageSelected(int position) {
				currentPopup = popups.get(position);
				super.onPageSelected(position);
			}
		});
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return popups.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = popups.get(position).getPopupView();
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
				popups.get(position).clearPopupView();
			}

			@Override
			public boolean isViewFromObject(View page, Object object) {
				return page == object;
			}
		};
		view.pager.setAdapter(adapter);
	}

	/** The first popup added becomes the current one. */
	public void addPopup(Popup popup) {
		popups.add(popup);
		if (currentPopup == null) {
			currentPopup = popup;
		}
		popup.setInternalListener(new Popup.InternalPopupListener() {
			@Override
			public void onChangedEditMode(boolean editMode) {
				if (editMode) {
					view.disableSwipe();
				} else {
					view.enableSwipe();
				}
			}
		});
		adapter.notifyDataSetChanged();
	}

	public PopupContainerView getPopupContainerView() {
		return view;
	}

	public Popup getCurrentPopup() {
		return currentPopup;
	}
}
