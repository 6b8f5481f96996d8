/*
 * Manages a draggable floating icon and its slide-out guide panel on top of the current activity's
 * root FrameLayout, through a single instance created on first getInstance call. init builds the
 * views once; showMenu attaches a full-screen transparent ImageView with the icon above it;
 * refreshRoot moves them to a new root; detachRoot and removeMenu take them off. The fields
 * rootView, attached and menuOpened carry state between these calls, so init must run before
 * showMenu; until then showMenu only records the root.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.norlavex.platform.floatmenu.FloatMenuGuideView;
import com.norlavex.platform.floatmenu.FloatMenuIconView;
import com.norlavex.platform.interfaces.AGPFloateMenuIconClickListener;
import com.norlavex.support.utils.ViewUtil;

public class FloatMenuManager {
	
	private static FloatMenuManager instance = null;
	
	private FrameLayout rootView;
	
	private FloatMenuIconView floatMenu = null;
	private FloatMenuGuideView floatMenuBackground = null;
	private ImageView menuIcon = null;
	
	/**
	 * menuOpened is true while the guide panel is added to rootView; attached is set by showMenu
	 * and cleared only by removeMenu.
	 */
	private boolean menuOpened = false;
	private boolean attached = false;
	
	private FloatMenuManager(){}
	
	public static FloatMenuManager getInstance(){
		if (instance == null) {
			instance = new FloatMenuManager();
		}
		return instance;
	}
	 
	/**
	 * Builds the views only on the first call. A click closes an open panel by removing it and
	 * re-enabling dragging, or opens it beside the icon on whichever screen edge the icon sits,
	 * then adds it and locks dragging.
	 */
	public void init(final Activity activity){
		if (floatMenu == null && floatMenuBackground == null) {
			menuIcon = new ImageView(activity);
			menuIcon.setBackgroundColor(Color.TRANSPARENT);
			
			floatMenu = new FloatMenuIconView(activity);
			floatMenu.setAGPFloateMenuIconClickListener(new AGPFloateMenuIconClickListener() {

				@Override
				public void onClick() {
					if (rootView != null) {
						if (menuOpened) {
							menuOpened = false;
							rootView.removeView(floatMenuBackground);
							floatMenu.hideBackground();
							floatMenu.setEnableMove(true);
						} else {
							menuOpened = true;
							
							if (floatMenu.isOnLeft()) {
								// Panel to the right of the icon: x = icon x + icon width, so an
								// icon at 0 that is 120 wide puts the panel at 120; on the right
								// edge x = icon x − panel width. On neither edge the panel is
								// added at its previous position.
								floatMenuBackground.setX(floatMenu.getX() + floatMenu.getDisplayWidth());
								floatMenuBackground.setY(floatMenu.getY());
								floatMenu.setVisibility(View.VISIBLE);
								
								floatMenu.setBackground("kr_23_li");
								floatMenuBackground.setBackGround("kr_23_r");
								
							} else if (floatMenu.isOnRight()) {
								floatMenuBackground.setX(floatMenu.getX() - floatMenuBackground.getDisplayWidth());
								floatMenuBackground.setY(floatMenu.getY());
								floatMenu.setVisibility(View.VISIBLE);
								
								floatMenu.setBackground("kr_23_ri");
								floatMenuBackground.setBackGround("kr_23_l");
							}

							rootView.addView(floatMenuBackground);
							floatMenu.setEnableMove(false);
							
						}
					}
				}
			});
			floatMenu.loadPosition();
			floatMenuBackground = new FloatMenuGuideView(activity);
		}
	}
	
	/**
	 * With no root or no menu it only records the root. Otherwise, when the icon's parent is not
	 * the new root, the views leave the old root and rejoin the new one only if the menu is
	 * attached.
	 */
	public void refreshRoot(Activity activity){
		FrameLayout root = ViewUtil.getRoot(activity);
		if (root == null || floatMenu == null) {
			rootView = root;
			return;
		}
		
		if (floatMenu.getParent() != root) {
			
			if (rootView != null && floatMenu.getParent() == rootView) {
				rootView.removeView(floatMenu);
				rootView.removeView(menuIcon);
			}

			rootView = root;

			if (attached) {
				// The full-size transparent view is added first so the icon is drawn above it.
				rootView.addView(menuIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				rootView.addView(floatMenu);
			}
		}
	}
	
	/**
	 * Removes the views from this activity's root and closes an open panel, but leaves attached
	 * true so a later refreshRoot adds them back.
	 */
	public void detachRoot(Activity activity){
		FrameLayout root = ViewUtil.getRoot(activity);
		if (floatMenu != null && root != null && attached) {
			root.removeView(floatMenu);
			root.removeView(menuIcon);
			if (menuOpened) {
				menuOpened = false;
				floatMenu.onRelease();
				root.removeView(floatMenuBackground);
			}
		}
		
		// Clears rootView only when it is the root being detached, so a newer root is kept.
		if (rootView == root) {
			rootView = null;
		}
	}
	
	/**
	 * Saves the icon position before removing it.
	 */
	public void hideMenu(Activity activity){
		if (floatMenu != null) {
			floatMenu.savePosition();
			removeMenu(activity);
		}
	}

	/**
	 * Adds the views when the menu is not attached or the icon has no parent, then marks it
	 * attached.
	 */
	public void showMenu(Activity activity) {
		FrameLayout root = ViewUtil.getRoot(activity);
		if (root == null || floatMenu == null) {
			rootView = root;
			return;
		}
		
		if (floatMenu.getParent() != root) {
			
			if (rootView != null && floatMenu.getParent() == rootView) {
				rootView.removeView(floatMenu);
				rootView.removeView(menuIcon);
			}

			rootView = root;

			if (!attached || floatMenu.getParent() == null) {
				rootView.addView(menuIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				rootView.addView(floatMenu);
				attached = true;
			}
		}
	}

	/**
	 * Clears attached even when the root or the icon is missing, so refreshRoot will not add the
	 * views back.
	 */
	public void removeMenu(Activity activity) {
		FrameLayout root = ViewUtil.getRoot(activity);
		if (attached) {
			if (floatMenu != null && root != null) {
				root.removeView(floatMenu);
				root.removeView(menuIcon);
				if (menuOpened) {
					menuOpened = false;
					floatMenu.onRelease();
					root.removeView(floatMenuBackground);
				}
			}
			attached = false;
		}
		
		if (rootView == root) {
			rootView = null;
		}
	}
	
}
