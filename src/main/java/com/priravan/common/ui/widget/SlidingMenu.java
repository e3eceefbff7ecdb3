/*
 * Stacks a MenuView beneath a SlidingView in a FrameLayout, with both filling the parent, and
 * forwards each setter and command to one of the two. Each constructor runs initSlidingMenu. It
 * creates both children, binds the menu to the sliding view, mounts content from setupMenuView if
 * there is any, then adds the menu before the sliding view so the sliding content draws on top.
 * Open or closed state lives in SlidingView, and toggle and isMenuShowing read it from there.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 自定义侧滑控件
 */
public class SlidingMenu  extends FrameLayout {
	/**
	 * 菜单
	 */
	private MenuView mMenuView;

	/**
	 * 可滑动的视图容器
	 */
	private SlidingView mSlidingView;

	public SlidingMenu(Context context) {
		super(context);
		initSlidingMenu(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlidingMenu(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSlidingMenu(context);
	}
	
	/**
	 * @param slideAllowedListener
	 *            侧滑状态监听器
	 */
	public void setSlideAllowedListener(
			SlidingView.SlideAllowedListener slideAllowedListener) {
		mSlidingView.setSlideAllowedListener(slideAllowedListener);
	}

	/**
	 * @param onMenuStateChangeListener
	 *            菜单打开或关闭事件监听器
	 */
	public void setOnMenuStateChangeListener(
			SlidingView.OnMenuStateChangeListener onMenuStateChangeListener) {
		mSlidingView.setOnMenuStateChangeListener(onMenuStateChangeListener);
	}

	/**
	 * 设置菜单项点击监听器
	 * 
	 * @param listener
	 */
	public void setMenuItemOnclickListener(MenuView.MenuItemOnClickListener listener) {
		mMenuView.setMenuItemOnclickListener(listener);
	}

	/**
	 * @param menuWidth
	 *            菜单宽度(pixel)
	 */
	public void setMenuWidth(int menuWidth) {
		mMenuView.setMenuWidth(menuWidth);
	}

	/**
	 * @param shadowDrawable
	 *            阴影效果
	 */
	public void setShadowDrawable(Drawable shadowDrawable) {
		mMenuView.setShadowDrawable(shadowDrawable);
	}

	/**
	 * @param shadowWidth
	 *            阴影效果宽度
	 */
	public void setShadowWidth(int shadowWidth) {
		mMenuView.setShadowWidth(shadowWidth);
	}

	public void setScrollMenuEnable(boolean scrollMenuEnable) {
		mSlidingView.setScrollMenuEnable(scrollMenuEnable);
	}

	/**
	 * 初始化自定义菜单
	 */
	private void initMenuView(Context context) {
		View menuView = setupMenuView(context);
		if (menuView != null)
			mMenuView.setContent(menuView);
	}

	/**
	 * Uses the animated variants, since the no-argument show methods pass true.
	 */
	public void toggle() {
		if (mSlidingView.isMenuOpen()) {
			mSlidingView.showSlidingContent();
		} else {
			mSlidingView.showMenu();
		}
	}

	/**
	 * With animate false the content jumps straight to its end position instead of settling over
	 * time.
	 */
	public void toggle(boolean animate) {
		if (mSlidingView.isMenuOpen()) {
			mSlidingView.showSlidingContent(animate);
		} else {
			mSlidingView.showMenu(animate);
		}
	}
	
	public void addSlidingView(View view) {
		mSlidingView.addContentView(view);
	}

	/**
	 * 可以让你自定制菜单的导航界面，来挂载上去
	 * 
	 * @param context
	 * @return 菜单视图，为 null 时不挂载
	 */
	protected View setupMenuView(Context context) {
		// Runs from the constructor, so an override executes before the subclass's own field
		// initializers; a null return leaves the menu empty until setMenu is called.
		return null;
	}

	public void setMenu(View menu) {
		mMenuView.setContent(menu);
	}

	/**
	 * Ignored views only matter while the menu is closed and sliding is allowed; touches inside
	 * them cannot start a drag.
	 */
	public void addIgnoredView(View v) {
		mSlidingView.addIgnoredView(v);
	}

	public void clearIgnoredViews() {
		mSlidingView.clearIgnoredViews();
	}

	public boolean isMenuShowing() {
		return mSlidingView.isMenuOpen();
	}

	public void showContent() {
		mSlidingView.showSlidingContent();
	}

	private void initSlidingMenu(Context context) {
		// 先创建菜单对象
		mMenuView = new MenuView(context);
		LayoutParams menulayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 创建可滑动对象
		mSlidingView = new SlidingView(context);
		// The menu must be bound before any touch, scroll or draw reaches the sliding view, since
		// those paths call into it without a null check.
		LayoutParams slidingLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 将菜单对象绑定到可滑动视图
		mSlidingView.bindingMenuView(mMenuView);
		// 初始化菜单
		initMenuView(context);
		addView(mMenuView, menulayoutParams);
		addView(mSlidingView, slidingLayoutParams);
	}
}
