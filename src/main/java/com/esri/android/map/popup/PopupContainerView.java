/*
 * Hosts a page-swiping pager inside a vertical black container and lets callers turn swiping on
 * and off. The constructor registers one PageChangeDispatcher with the pager. Listeners set later
 * through either setOnPageChangelistener method become the dispatcher's delegate instead of
 * replacing it, so the dispatcher keeps receiving every page event and passes each one on.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PopupContainerView extends LinearLayout {
	SwipeablePager pager = null;
	PopupContainerView(Context context, PageChangeDispatcher internalPageChangeListener) {
		super(context);
		setBackgroundColor(Color.BLACK);
		this.setOrientation(LinearLayout.VERTICAL);
		pager = new SwipeablePager(context, internalPageChangeListener);
		// Weight 1 with a WRAP_CONTENT height lets the pager take the container's remaining
		// vertical space.
		this.addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
	}
	
	public void enableSwipe() {
		pager.setSwipeEnabled(true);
	}
	
	public void disableSwipe() {
		pager.setSwipeEnabled(false); 
	}
	
	/**
	 * ViewPager whose swiping can be turned off.
	 */
	class SwipeablePager extends ViewPager {	
		private boolean swipeEnabled = true;
		private PageChangeDispatcher dispatcher;

	    public SwipeablePager(Context context, PageChangeDispatcher d) {
	        super(context);
	        this.dispatcher = d;
	        // Calls the superclass method directly because the override below only sets a delegate
	        // and would never register the dispatcher itself.
	        super.setOnPageChangeListener(d);
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        if (this.swipeEnabled) {
	            return super.onTouchEvent(event);
	        }

	        // With swiping off, returning false here and in onInterceptTouchEvent means the pager
	        // neither consumes nor intercepts touches, so its child views still receive them.
	        return false;
	    }

	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent event) {
	        if (this.swipeEnabled) {
	            return super.onInterceptTouchEvent(event);
	        }

	        return false;
	    }

	    public void setSwipeEnabled(boolean enabled) {
	        this.swipeEnabled = enabled;
	    }
	    
	    // The dispatcher stays registered; the given listener becomes its delegate.
	    @Override
	    public void setOnPageChangeListener(OnPageChangeListener listener) {
	    	dispatcher.setDelegate(listener);
	    }
	}

	public void setOnPageChangelistener(OnPageChangeListener listener) {
		pager.setOnPageChangeListener(listener);
	}
	
	/**
	 * Forwards page change events to a delegate listener.
	 */
	abstract static class PageChangeDispatcher implements OnPageChangeListener { 		
		OnPageChangeListener delegate;
		@Override
		public void onPageScrollStateChanged(int state) { 
			// A null delegate makes the event go nowhere; the same check guards each of the three
			// callbacks.
			if(delegate != null) {
				delegate.onPageScrollStateChanged(state);
			}		
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if(delegate != null) {
				delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}			
		}
		
		@Override
		public void onPageSelected(int position) {
			if(delegate != null) {
				delegate.onPageSelected(position);
			}			
		}
		
		void setDelegate(OnPageChangeListener delegate) {
			this.delegate = delegate;
		}
	}
}
