/*
 * Builds a LinearLayout tab strip that lays out TagView tabs horizontally or vertically, with
 * optional header, footer and between-tab image dividers, and paints a selector drawable behind
 * the selected tab. The addTab overloads build default tabs from the values stored by the
 * setIndicator setters, then insert each new tab, and the divider before it, ahead of the footer
 * divider when there is one. The public addView and remove overrides do nothing, so every child
 * change here goes through super. A click runs selectTab: the OnTabSelectListener may veto first,
 * then the tabs' selected states are set, the selector jumps or is animated by a ScrollRunnable
 * whose updates move mSelectorCurrentLocation and invalidate, and onTabSelected is called.
 * onLayout clamps that location and recentres it on the selected tab, and dispatchDraw paints the
 * selector there.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab选择控件，通过给各个TagView对象设置OnClickListener完成Tab的切换
 * 该控件支持水平和垂直两种显示形式
 * 
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	/**
	 * 水平显示形式
	 */
	public static final int STYLE_HORIZONTAL = 0;
	/**
	 * 垂直显示形式
	 */
	public static final int STYLE_VERTICAL = 1;
	
	/**
	 * 用于保存在该控件中指定位置TabIndicator对象
	 */
	private List<TagView> mIndicators;
	
	/**
	 * 用于保存不同TabIndicator之间分隔条
	 */
	private List<ImageView> mDividers;
	/**
	 * 用于保存该TabBar最左或者最上的分隔条
	 */
	private ImageView mHeaderDivider;
	/**
	 * 用于保存该TabBar最右或者最下的分隔条
	 */
	private ImageView mFooterDivider;

	/**
	 * 当前选中Tab的索引
	 */
	private int mSelection;

	
	/**
	 * 形如按钮背景控件
	 */
	private Drawable mSelector;

	/**
	 * 滚动动画当前坐标位置
	 */
	private int mSelectorCurrentLocation;

	/**
	 * 按钮背景移动的动画时间
	 */
	private long mSelectorAnimationDuration = 400;
	
	/**
	 * 滚动执行任务
	 */
	private ScrollRunnable mSelectorScroller = new ScrollRunnable(this) {

		// Called by the scroller for each animation step; only newLocation is used, as the
		// selector's leading edge for the next draw.
		@Override
		public void onScrollUpdate(long timeElapsed, int durationWhenStart,
				int newLocation, int startLocation, int endLocation, boolean endOfScroll) {
			TabBar.this.mSelectorCurrentLocation = newLocation;
			// Without this redraw dispatchDraw would keep painting the selector at its old
			// position until something else invalidated the bar.
			TabBar.this.invalidate();
		}
		
	};

	
	/**
	 * 分隔条资源ID
	 */
	private Integer mDividerResId;
	/**
	 * 分隔条填充方式
	 */
	private ImageView.ScaleType mDividerScaleType = ImageView.ScaleType.CENTER_INSIDE;
	/**
	 * 分隔条尺寸
	 */
	private Integer mDividerSize;
	/**
	 * 头部分隔条资源ID
	 */
	private Integer mHeaderDividerResId;	
	/**
	 * 尾部分隔条资源ID
	 */
	private Integer mFooterDividerResId;
	
	
	/**
	 * 各个Tab的背景资源ID
	 */
	private Integer mIndicatorBackgroundResId;
	/**
	 * 各个Tab中的左, 上, 右, 下填充
	 */
	private int mIndicatorPaddingLeft;
	/**
	 * Top, right and bottom padding follow the left value above; setIndicatorPadding stores all
	 * four so tabs created later get the same padding.
	 */
	private int mIndicatorPaddingTop;
	private int mIndicatorPaddingRight;
	private int mIndicatorPaddingBottom;
	
	/**
	 * 各个Tab中标签图标的宽度
	 */
	private int mIndicatorIconWidth = LayoutParams.WRAP_CONTENT;
	/**
	 * 各个Tab中标签图标的高度
	 */
	private int mIndicatorIconHeight = LayoutParams.WRAP_CONTENT;
	/**
	 * 各个Tab中标签文本和标签图标的间距
	 */
	private int mIndicatorIconTextMargin;
	
	/**
	 * 标签文本字体大小单位
	 */
	private int mIndicatorTagTextSizeUnit;
	/**
	 * 标签文本字体大小
	 */
	private float mIndicatorTagTextSize;	
	/**
	 * 标签文本字体颜色
	 */
	private ColorStateList mIndicatorTagTextColors;
	/**
	 * 标签文本配置阴影
	 */
	private float mIndicatorTagTextShadowRadius;
	/**
	 * Shadow offsets and colour, stored with the radius by setIndicatorTagTextShadow and copied
	 * onto each default tab built afterwards.
	 */
	private int mIndicatorTagTextShadowDx;
	private int mIndicatorTagTextShadowDy;
	private int mIndicatorTagTextShadowColor;
	
	/**
	 * 气泡文本文字大小单位
	 */
	private int mIndicatorBubbleTextSizeUnit;
	/**
	 * 气泡文本文字大小
	 */
	private float mIndicatorBubbleTextSize;
	/**
	 * 气泡文本文字颜色
	 */
	private ColorStateList mIndicatorBubbleTextColors;
	/**
	 * 气泡背景
	 */
	private Integer mIndicatorBubbleBackgroundResId;
	/**
	 * 该TabBar的显示样式，水平或者垂直
	 */
	private int mStyle;

	/**
	 * 每个Tab的尺寸,水平显示形式时表示宽度,而垂直显示形式时为Tab高度
	 */
	private int mIndicatorSize;

	/**
	 * Asked before each selection through onTabPreSelect and told afterwards through
	 * onTabSelected; null means every valid selection goes ahead unasked.
	 */
	private OnTabSelectListener mOnTabSelectListener;
	
	/**
	 * 构造TabBar对象实例
	 * @param context 上下文环境
	 * @param style 选项条显示样式，取值为{@link #STYLE_HORIZONTAL}或{@link #STYLE_VERTICAL}
	 */
	public TabBar(Context context, int style) {
		super(context);
		// mStyle must be set before init, which reads it to choose orientation, gravity and the
		// default tab size.
		mStyle = style;
		init();
	}
	
	/**
	 * 构造TabBar对象实例
	 * @param context 上下文环境
	 */
	public TabBar(Context context) {
		this(context, STYLE_HORIZONTAL);
	}

	
	/**
	 * 设置按钮背景形如Selector对象
	 * @param resId Drawable资源ID
	 */
	public void setSelector(int resId) {
		setSelector(getResources().getDrawable(resId));
	}
	
	/**
	 * 设置按钮背景形如Selector对象
	 * @param drawable Drawable实例对象
	 */
	public void setSelector(Drawable drawable) {
		mSelector = drawable;
		// The selector starts fully transparent and only becomes visible when selectTab or
		// showSelector sets its alpha to 255.
		mSelector.setAlpha(0);
	}
	
	/**
	 * 设置各个标签的尺寸，-1表示各个选项标签自动延伸分布占满一整个Tab条
	 * @param indicatorSize 尺寸
	 */
	public void setIndicatorSize(int indicatorSize) {
		this.mIndicatorSize = indicatorSize;
		// -1 is MATCH_PARENT, so for example setIndicatorSize(-1) on a horizontal bar gives each
		// tab width -1 and weight 1 and the tabs share the length equally, while
		// setIndicatorSize(120) gives width 120 and weight 0; the cast holds because addTab gives
		// every tab LinearLayout.LayoutParams.
		switch (mStyle) {
		case STYLE_HORIZONTAL:
			for (TagView item : mIndicators) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
				lp.width = indicatorSize;			
				if (-1 == mIndicatorSize) {
					lp.weight = 1;
				} else {
					lp.weight = 0;
				}
			}
			break;

		case STYLE_VERTICAL:
			for (TagView item : mIndicators) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
				lp.height = indicatorSize;
				if (-1 == mIndicatorSize) {
					lp.weight = 1;
				} else {
					lp.weight = 0;
				}
			}
			break;
		}
	}	
	
	/**
	 * 设置选项条之间的分割条
	 * @param resId 分割条图片资源ID
	 */
	public void setDivider(Integer resId) {
		// A null resource only blanks the images of existing dividers; addDivider creates no new
		// dividers while the resource is null.
		this.mDividerResId = resId;
		for (ImageView item : mDividers) {
			if (mDividerResId != null)
				item.setImageResource(mDividerResId);
			else
				item.setImageDrawable(null);
		}
	}
	
	/**
	 * 设置选项条header分割条
	 * @param resId 分割条图片资源ID
	 */
	public void setHeaderDivider(Integer resId) {
		mHeaderDividerResId = resId;
		// When no header divider exists yet, one is created at child index 0 even if the bar has
		// no tabs; otherwise only its image changes.
		if (mHeaderDividerResId != null) {
			if (mHeaderDivider == null) {				
				addHeaderDivider(0);
			} else {
				mHeaderDivider.setImageResource(mHeaderDividerResId);
			}
		} else {
			if (mHeaderDivider != null) {
				// super is needed because this class's own removeView does nothing.
				super.removeView(mHeaderDivider);
			}
			mHeaderDivider = null;
		}
	}
	
	/**
	 * 设置选项条footer分割条
	 * @param resId 分割条图片资源ID
	 */
	public void setFooterDivider(Integer resId) {
		mFooterDividerResId = resId;
		if (mFooterDividerResId != null) {
			if (mFooterDivider == null) {				
				// Index -1 appends the footer divider after every existing child.
				addFooterDivider(-1);
			} else {
				mFooterDivider.setImageResource(mFooterDividerResId);
			}
		} else {
			if (mFooterDivider != null) {
				super.removeView(mFooterDivider);
			}
			mFooterDivider = null;
		}
	}
	
	
	/**
	 * 设置各个分割条的拉伸模式
	 * @param scaleType 拉伸模式类型
	 */
	public void setDividerScaleType(ImageView.ScaleType scaleType) {
		this.mDividerScaleType = scaleType;
		// A null scale type is stored but not applied to the dividers that already exist.
		if (mDividerScaleType != null) {			
			for (ImageView item : mDividers) {
				item.setScaleType(scaleType);
			}
			if (mHeaderDivider != null) {
				mHeaderDivider.setScaleType(scaleType);
			}
			if (mFooterDivider != null) {
				mFooterDivider.setScaleType(scaleType);
			}
		}
	}
	
	/**
	 * 设置分割条的尺寸大小
	 * @param size 分割条尺寸
	 */
	public void setDividerSize(int size) {
		this.mDividerSize = size;
		if (mDividerSize != null) {
			for (ImageView item : mDividers) {
				ViewGroup.LayoutParams lp = item.getLayoutParams();
				// Dividers in a horizontal bar are sized by width and in a vertical bar by height,
				// matching the axis their layout params were created with.
				if (lp != null && mStyle == STYLE_HORIZONTAL)
					lp.width = mDividerSize;
				else if (lp != null)
					lp.height = mDividerSize;
			}
			if (mHeaderDivider != null) {
				ViewGroup.LayoutParams lp = mHeaderDivider.getLayoutParams();
				if (lp != null && mStyle == STYLE_HORIZONTAL)
					lp.width = mDividerSize;
				else if (lp != null)
					lp.height = mDividerSize;
			}
			if (mFooterDivider != null) {
				ViewGroup.LayoutParams lp = mFooterDivider.getLayoutParams();
				if (lp != null && mStyle == STYLE_HORIZONTAL)
					lp.width = mDividerSize;
				else if (lp != null)
					lp.height = mDividerSize;
			}
		}
	}
	
	/**
	 * 设置各个Tab的背景
	 * @param backgroundResId Tab背景图片资源ID
	 */
	public void setIndicatorBackground(Integer backgroundResId) {
		mIndicatorBackgroundResId = backgroundResId;
		for (TagView item : mIndicators) {
			// A null id clears the background of existing tabs; the stored id is also the default
			// background for the addTab overloads that take no background.
			if (mIndicatorBackgroundResId != null)
				item.setBackgroundResource(mIndicatorBackgroundResId);
			else
				item.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * 设置各个Tab的内部的上, 下, 左, 右部位的填充
	 * @param left 左填充值
	 * @param top 上填充值
	 * @param right 右填充值
	 * @param bottom 下填充值
	 */
	public void setIndicatorPadding(int left, int top, int right, int bottom) {
		mIndicatorPaddingLeft = left;
		mIndicatorPaddingTop = top;
		mIndicatorPaddingRight = right;
		mIndicatorPaddingBottom = bottom;
		for (TagView item : mIndicators) {
			// Each existing tab gets the same padding now, and tabs built later by addTab copy the
			// stored values.
			item.setPadding(left, top, right, bottom);
		}
	}	
	
	/**
	 * 设置Tab标签中图标的大小，使用{@link ViewGroup.LayoutParams#WRAP_CONTENT}表示自动匹配
	 * @param w 图标宽度
	 * @param h 图标高度
	 */
	public void setIndicatorIconSize(int w, int h) {
		mIndicatorIconWidth = w;
		mIndicatorIconHeight = h;
		for (TagView item : mIndicators) {
			item.setTagIconSize(w, h);
		}
	}
	
	/**
	 * 设置各个Tab标签中图标和文本的间距
	 * @param margin 间距值
	 */
	public void setIndicatorIconTextMargin(int margin) {
		mIndicatorIconTextMargin = margin;
		for (TagView item : mIndicators) {
			item.setIconTextMargin(margin);
		}		
	}
	
	/**
	 * 设置各个Tab标签中文本的文字大小
	 * @param unit 文字大小单位
	 * @param size 文字大小
	 */
	public void setIndicatorTagTextSize(int unit, float size) {
		mIndicatorTagTextSizeUnit = unit;
		mIndicatorTagTextSize = size;
		for (TagView item : mIndicators) {
			item.setTagTextSize(unit, size);
		}
	}
	
	/**
	 * 设置各个Tab标签中文本的颜色列表
	 * @param colorsResId 颜色列表
	 */
	public void setIndicatorTagTextColor(int colorsResId) {
		// One ColorStateList is loaded and shared by all current tabs, and it is kept for tabs
		// added later.
		mIndicatorTagTextColors = getResources().getColorStateList(colorsResId);
		for (TagView item : mIndicators) {
			item.setTagTextColor(mIndicatorTagTextColors);
		}
	}
	
	/**
	 * 设置各个Tab标签中文本的阴影效果
	 * @param radius 阴影半径
	 * @param dx 阴影在x轴上的偏移
	 * @param dy 阴影在y轴上的偏移
	 * @param color 阴影颜色
	 */
	public void setIndicatorTagTextShadow(float radius, int dx, int dy, int color) {
		mIndicatorTagTextShadowRadius = radius;
		mIndicatorTagTextShadowDx = dx;
		mIndicatorTagTextShadowDy = dy;
		mIndicatorTagTextShadowColor = color;
		for (TagView item : mIndicators) {
			item.setTagTextShadow(radius, dx, dy, color);
		}
	}
	
	/**
	 * 设置气泡中文本的文字大小
	 * @param unit 文字大小单位
	 * @param size 文字大小
	 */
	public void setIndicatorBubbleTextSize(int unit, float size) {
		mIndicatorBubbleTextSizeUnit = unit;
		mIndicatorBubbleTextSize = size;
		for (TagView item : mIndicators) {
			item.setBubbleTextSize(unit, size);
		}
	}
	
	/**
	 * 设置各个Tab气泡标签中文本的颜色列表
	 * @param colorsResId 颜色列表
	 */
	public void setIndicatorBubbleTextColor(int colorsResId) {
		mIndicatorBubbleTextColors = getResources().getColorStateList(colorsResId);
		for (TagView item : mIndicators) {
			item.setBubbleTextColor(mIndicatorBubbleTextColors);
		}
	}
	
	/**
	 * 设置气泡背景图片资源
	 * @param backgroundResId 图片资源ID
	 */
	public void setIndicatorBubbleBackground(Integer backgroundResId) {
		mIndicatorBubbleBackgroundResId = backgroundResId;
		for (TagView item : mIndicators) {
			if (backgroundResId != null) {
				// Each tab gets a drawable of its own loaded from the resource rather than one
				// drawable shared among them.
				item.setBubbleBackground(getResources().getDrawable(backgroundResId));
			} else {
				item.setBubbleBackground(null);
			}
		}
	}
	
	private void init() {
		mIndicators = new ArrayList<TagView>();
		mDividers = new ArrayList<ImageView>();
		// Integer.MAX_VALUE makes the first onLayout clamp the selector to the far end of the bar,
		// so a first animated selection made before any tab is chosen slides in from there.
		mSelectorCurrentLocation = Integer.MAX_VALUE;
		
		// A horizontal bar defaults to MATCH_PARENT tabs, which addTab turns into equal weighted
		// shares; a vertical bar defaults to tabs that wrap their content.
		switch (mStyle) {
		case STYLE_HORIZONTAL:
			mIndicatorSize = LayoutParams.MATCH_PARENT;
			break;
			
		case STYLE_VERTICAL:
			mIndicatorSize = LayoutParams.WRAP_CONTENT;
			break;
			
		default:
			mIndicatorSize = LayoutParams.WRAP_CONTENT;
			break;
		}
		
		// -1 means no tab is selected; onLayout and the veto fallback in selectTab range-check
		// mSelection before using it.
		mSelection = -1;
		
		if (STYLE_HORIZONTAL == mStyle) {
			//横向布局
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);
			this.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (STYLE_VERTICAL == mStyle) {
			//纵向布局
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.CENTER_HORIZONTAL);
			this.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The bar itself takes no focus, so focus goes to the tabs, which addTab makes focusable.
		setFocusable(false);
	}
	
	/**
	 * 获取当前TabBar中包含的Tab的数目
	 * @return Tab数目
	 */
	public int getTabCount() {
		return mIndicators.size();
	}
	
	/**
	 * 向TabBar中添加由{@link TagView}表示的Tab
	 * @param tabIndicator 一个{@link TagView}对象
	 */
	public void addTab(TagView tabIndicator) {
		int count = mIndicators.size();
		//添加带默认样式的选项标签
		if (count == 0) {
			addHeaderDivider(0);
			addFooterDivider(-1);
		} else if (count > 0) {
			// With a footer, the divider goes just before it; for example header, tab0, footer
			// gives header, tab0, divider, footer, and the tab below then lands at index 3, giving
			// header, tab0, divider, tab1, footer.
			addDivider((mFooterDivider != null ? getChildCount() - 1 : -1));
		}
		
		switch (mStyle) {
		case STYLE_HORIZONTAL:
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					mIndicatorSize, LinearLayout.LayoutParams.MATCH_PARENT);
			tabIndicator.setFocusable(true);
			// Not focusable in touch mode, so a tap clicks the tab at once instead of first moving
			// focus to it.
			tabIndicator.setFocusableInTouchMode(false);
			tabIndicator.setOnClickListener(this);
			mIndicators.add(tabIndicator);
			
			// Only MATCH_PARENT tabs get weight 1 and share the length; any other size keeps its
			// fixed or wrapped size with weight 0.
			if (mIndicatorSize == LayoutParams.MATCH_PARENT) {
				lp.weight = 1;
			} else {
				lp.weight = 0;
			}
			
			//添加到footer divider的上方
			super.addView(tabIndicator, (mFooterDivider != null ? getChildCount() - 1 : -1), lp);	
		}			
		break;
		
		case STYLE_VERTICAL:
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, mIndicatorSize);
			tabIndicator.setFocusable(true);
			tabIndicator.setFocusableInTouchMode(false);
			tabIndicator.setOnClickListener(this);
			mIndicators.add(tabIndicator);
	
			if (mIndicatorSize == LayoutParams.MATCH_PARENT) {
				lp.weight = 1;
			} else {
				lp.weight = 0;
			}
			
			//添加到footer divider的上方
			super.addView(tabIndicator, (mFooterDivider != null ? getChildCount() - 1 : -1), lp);
		}
		break;
		}
	}

	/**
	 * 向TabBar中添加一个默认形式的Tab条
	 * @param icon 图标Drawable资源
	 * @param text 文本
	 * @param backgroundDrawable 背景Drawable资源
	 */
	public void addTab(Drawable icon, CharSequence text, Drawable backgroundDrawable) {
		switch (mStyle) {
		case STYLE_HORIZONTAL:
		{
			// The tab's own orientation is the cross axis of the bar: vertical inside a horizontal
			// bar and horizontal inside a vertical one.
			TagView tabIndicator = new TagView(getContext(), LinearLayout.VERTICAL);
			
			// A default tab takes the given background and copies every other bar-wide setting
			// made so far, so it matches tabs already styled through the setters. Each setter both
			// stores its value and applies it to the existing tabs.
			tabIndicator.setBackgroundDrawable(backgroundDrawable);
			tabIndicator.setPadding(mIndicatorPaddingLeft, mIndicatorPaddingTop,
					mIndicatorPaddingRight, mIndicatorPaddingBottom);
			
			tabIndicator.setTagIconSize(mIndicatorIconWidth, mIndicatorIconHeight);
			tabIndicator.setIconTextMargin(mIndicatorIconTextMargin);
			tabIndicator.setTagTextSize(mIndicatorTagTextSizeUnit, mIndicatorTagTextSize);
			// Colour lists are applied only once set, so until then a new tab keeps the colours
			// TagView gives it by itself.
			if (mIndicatorTagTextColors != null) {
				tabIndicator.setTagTextColor(mIndicatorTagTextColors);
			}			
			tabIndicator.setBubbleTextSize(mIndicatorBubbleTextSizeUnit, mIndicatorBubbleTextSize);
			if (mIndicatorBubbleTextColors != null) {
				tabIndicator.setBubbleTextColor(mIndicatorBubbleTextColors);
			}			
			tabIndicator.setTagTextShadow(mIndicatorTagTextShadowRadius, mIndicatorTagTextShadowDx,
					mIndicatorTagTextShadowDy, mIndicatorTagTextShadowColor);			
			if (mIndicatorBubbleBackgroundResId != null) {
				tabIndicator.setBubbleBackground(getResources().getDrawable(
						mIndicatorBubbleBackgroundResId));
			} else {
				tabIndicator.setBubbleBackground(null);
			}
			
			tabIndicator.setTagIcon(icon);
			tabIndicator.setTagText(text);
			
			addTab(tabIndicator);
			
		}
		break;
		
		case STYLE_VERTICAL:
		{
			// Same steps as the horizontal case; only the tab's inner orientation differs.
			TagView tabIndicator = new TagView(getContext(), LinearLayout.HORIZONTAL);
			
			tabIndicator.setBackgroundDrawable(backgroundDrawable);
			tabIndicator.setPadding(mIndicatorPaddingLeft, mIndicatorPaddingTop,
					mIndicatorPaddingRight, mIndicatorPaddingBottom);
			
			tabIndicator.setTagIconSize(mIndicatorIconWidth, mIndicatorIconHeight);
			tabIndicator.setIconTextMargin(mIndicatorIconTextMargin);
			tabIndicator.setTagTextSize(mIndicatorTagTextSizeUnit, mIndicatorTagTextSize);
			if (mIndicatorTagTextColors != null) {
				tabIndicator.setTagTextColor(mIndicatorTagTextColors);
			}			
			tabIndicator.setBubbleTextSize(mIndicatorBubbleTextSizeUnit, mIndicatorBubbleTextSize);
			if (mIndicatorBubbleTextColors != null) {
				tabIndicator.setBubbleTextColor(mIndicatorBubbleTextColors);
			}			
			tabIndicator.setTagTextShadow(mIndicatorTagTextShadowRadius, mIndicatorTagTextShadowDx,
					mIndicatorTagTextShadowDy, mIndicatorTagTextShadowColor);			
			if (mIndicatorBubbleBackgroundResId != null) {
				tabIndicator.setBubbleBackground(getResources().getDrawable(
						mIndicatorBubbleBackgroundResId));
			} else {
				tabIndicator.setBubbleBackground(null);
			}
			
			tabIndicator.setTagIcon(icon);
			tabIndicator.setTagText(text);
			
			addTab(tabIndicator);			
		}
		break;
		}
	}
	
	/**
	 * 向TabBar中添加一个默认形式的Tab条，背景Drawable为默认
	 * @param icon 图标Drawable资源
	 * @param text 文本
	 */
	public void addTab(Drawable icon, CharSequence text) {
		// Loads the stored default background for this tab alone; with no stored id the tab gets
		// no background.
		addTab(icon, text, mIndicatorBackgroundResId == null ? null
				: getResources().getDrawable(mIndicatorBackgroundResId));
	}
	
	/**
	 * 向TabBar中添加一个默认形式的Tab条
	 * @param iconResId 图标资源ID
	 * @param textResId 文本资源ID
	 * @param backgroundResId 背景资源ID
	 */
	public void addTab(Integer iconResId, Integer textResId, Integer backgroundResId) {
		// Any null id gives a null icon, text or background for the new tab.
		Drawable icon = (iconResId == null) ? null : getResources().getDrawable(iconResId);
		String text = (textResId == null) ? null : getResources().getString(textResId);
		Drawable bkgndDrawable = backgroundResId == null ? null 
				: getResources().getDrawable(backgroundResId);
		addTab(icon, text, bkgndDrawable);
	}
	
	/**
	 * 向TabBar中添加一个默认形式的Tab条，背景Drawable为默认
	 * @param iconResId 图标资源ID
	 * @param textResId 文本资源ID
	 */
	public void addTab(Integer iconResId, Integer textResId) {
		// Passes the stored default background id, which may be null.
		addTab(iconResId, textResId, mIndicatorBackgroundResId);
	}
	
	/**
	 * 添加分隔条图标
	 * @param index 分隔条所在索引
	 */
	private void addDivider(int index) {
		// 插入分隔图标
		if (mDividerResId != null) {
			// Only reached while a divider resource is set, so mDividers can hold fewer entries
			// than there are gaps between tabs.
			ImageView divider = new ImageView(getContext());
			divider.setImageResource(mDividerResId);
			divider.setScaleType(mDividerScaleType);
			mDividers.add(divider);
			
			switch (mStyle) {
			case STYLE_HORIZONTAL:
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						mDividerSize != null ? mDividerSize
								: LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Weight 0 keeps dividers at their own size, so only weighted tabs share the free
				// space.
				lp.weight = 0;
				super.addView(divider, index, lp);
			}
			break;

			case STYLE_VERTICAL:
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mDividerSize != null ? mDividerSize
								: LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 0;
				super.addView(divider, index, lp);
			}
			break;
			}
		}
	}
	
	/**
	 * 添加head分隔条在指定位置
	 * @param index 分隔条所在索引
	 */
	private void addHeaderDivider(int index) {
		// Does nothing when a header divider already exists or no resource is set, so the call
		// from addTab for the first tab never makes a second header.
		if (mHeaderDivider == null && mHeaderDividerResId != null) {
			mHeaderDivider = new ImageView(getContext());
			mHeaderDivider.setImageResource(mHeaderDividerResId);
			mHeaderDivider.setScaleType(mDividerScaleType);
			
			switch (mStyle) {
			case STYLE_HORIZONTAL:
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						mDividerSize != null ? mDividerSize
								: LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight = 0;
				super.addView(mHeaderDivider, index, lp);
			}
			break;

			case STYLE_VERTICAL:
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mDividerSize != null ? mDividerSize
								: LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 0;
				super.addView(mHeaderDivider, index, lp);
			}
			break;
			}
		}
	}
	
	/**
	 * Footer counterpart of addHeaderDivider with the same guards; callers pass -1 so the footer
	 * becomes the last child.
	 */
	private void addFooterDivider(int index) {
		if (mFooterDivider == null && mFooterDividerResId != null) {
			mFooterDivider = new ImageView(getContext());
			mFooterDivider.setImageResource(mFooterDividerResId);
			mFooterDivider.setScaleType(mDividerScaleType);
			
			switch (mStyle) {
			case STYLE_HORIZONTAL:
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						mDividerSize != null ? mDividerSize
								: LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight = 0;
				super.addView(mFooterDivider, index, lp);
			}
			break;

			case STYLE_VERTICAL:
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mDividerSize != null ? mDividerSize
								: LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 0;
				super.addView(mFooterDivider, index, lp);
			}
			break;
			}
		}
	}	
	
	/**
	 * 从TabBar中删除指定索引的Tab以及插入在选项卡之间的分割条
	 * @param index 待删除Tab的索引
	 */
	public void removeTab(int index) {
		// An out-of-range index is ignored.
		int count = mIndicators.size();
		if (index < 0 || index >= count) {
			return;
		}
		// 删除Tab标签
		TagView tabIndicator = mIndicators.remove(index);
		super.removeView(tabIndicator);
		// 如果不是最后一个Tab标签，删除对应的分割条
		if (index < count - 1 && index < mDividers.size()) {
			ImageView divider = mDividers.remove(index);
			super.removeView(divider);
		}
		// A selection after the removed tab moves down with its tab.
		if (index < mSelection) {
			mSelection--;
		}
		// A weight sum of 0 sums the tabs' weights, so weight-1 tabs keep sharing the full length
		// equally, also with tabs added later.
		setWeightSum(0f);
	}

	/**
	 * 删除所有的Tab和分割条，当前TabBar将会是一片空白
	 */
	public void removeAllTabs() {
		mIndicators.clear();
		mDividers.clear();
		// The header and footer dividers go too, and are made again with the next first tab.
		mHeaderDivider = null;
		mFooterDivider = null;
		super.removeAllViews();
		setWeightSum(0f);
	}	
	
	/**
	 * 隐藏指定索引的Tab
	 * @param index 索引
	 */
	public void hideTab(int index) {
		// GONE takes the tab out of layout, so the remaining weighted tabs share its space.
		int count = mIndicators.size();
		if (index < 0 || index >= count) {
			return;
		}
		// 隐藏Tab标签
		mIndicators.get(index).setVisibility(View.GONE);
		// 如果不是最后一个Tab标签，隐藏对应的分割条
		if (index < count - 1 && index < mDividers.size()) {
			// The divider after the tab is hidden with it, using the same pairing as removeTab.
			mDividers.get(index).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示指定索引的Tab
	 * @param index 索引
	 */
	public void showTab(int index) {
		int count = mIndicators.size();
		if (index < 0 || index >= count) {
			return;
		}
		// 显示Tab标签
		mIndicators.get(index).setVisibility(View.VISIBLE);
		// 如果不是最后一个Tab标签，显示对应的分割条
		if (index < count - 1 && index < mDividers.size()) {
			// Shows the divider after the tab again, with the same pairing rule.
			mDividers.get(index).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 将焦点设置到指定Tab标签上
	 * @param index 索引
	 */
	public void focusTab(int index) {
		int count = mIndicators.size();
		if (index < 0 || index >= count) {
			return;
		}
		
		// Tabs are focusable only outside touch mode, so in touch mode this request may not move
		// focus.
		mIndicators.get(index).requestFocus();
	}
	
	/**
	 * 不选择任何Tab标签
	 */
	public void clearSelection() {
		// Only the stored index is reset; tabs keep their selected state and the selector stays
		// where it is, but onLayout stops recentring it.
		mSelection = -1;
	}	
	
	/**
	 * 隐藏按钮背景形如Selector对象
	 */
	public void hideSelector() {
		if (mSelector != null) {
			// A hidden selector becomes visible again at the next selectTab, which sets alpha to
			// 255.
			mSelector.setAlpha(0);
			invalidate();
		}
	}
	
	/**
	 * 显示按钮背景形如Selector对象
	 */
	public void showSelector() {
		if (mSelector != null) {
			mSelector.setAlpha(255);
			invalidate();
		}
	}
	
	/**
	 * 选中指定索引的Tab
	 * @param index 索引
	 * @param playAnim selector移动到新Tab时是否播放动画效果
	 */
	public void selectTab(int index, boolean playAnim) {
		// Public calls always allow the veto fallback; only that fallback itself passes false.
		selectTab(index, true, playAnim);
	}
	
	/**
	 * Synchronized on this bar, so two selections run one after the other.
	 */
	private synchronized void selectTab(int index, boolean recursive, boolean playAnim) {
		
		int count = mIndicators.size();
		if (index < 0 || index >= count) {
			return;
		}
		
		// 通知OnTabSelectListener对象准备进行选择, 如果返回false中止本次选择，
		// 如果index参数不为0，则回退选中之前的Tab（无效时选中第一个）
		if (mOnTabSelectListener != null && !mOnTabSelectListener.onTabPreSelect(index)) {
			// On a veto of tab 0 nothing changes; otherwise the last valid selection is applied
			// again, or tab 0 when there is none, without animation and with recursive false so a
			// second veto cannot start another fallback.
			if (index != 0 && recursive) {
				// For example with tab 2 selected, a vetoed tap on tab 4 reselects tab 2, which
				// asks the listener again and, if allowed, calls onTabSelected(2).
				selectTab(mSelection >= 0 && mSelection < count ? mSelection : 0, false, false);
			}
			return;
		}
		
		mSelection = index;
		
		TagView target = null;
		// The index was range-checked above, so exactly one tab is marked selected and target is
		// never null here.
		for (int i = 0; i < count; ++i) {
			final TagView child = mIndicators.get(i);
			final boolean isSelected = (i == index);
			child.setSelected(isSelected);
			if (isSelected) {
				target = child;
			}
		}
		if (mSelector != null) {
			mSelector.setAlpha(255);
			
			// Uses the tab's current bounds, which are all 0 before the first layout; onLayout
			// then recomputes the position from mSelection.
			int destination = computeSelectorDestination(target);
			
			if (playAnim) {
				// The animation starts from wherever the selector is now, which may be mid-way
				// through an earlier animation.
				mSelectorScroller.start(mSelectorCurrentLocation, 
						destination, mSelectorAnimationDuration);
			} else {
				// Any running animation is stopped first so it cannot move the selector away from
				// the new position afterwards.
				mSelectorScroller.stop();
				mSelectorCurrentLocation = destination;					
			}				
		}
		//通知OnTabSelectListener对象切换Tab目标
		if (mOnTabSelectListener != null) {
			// Sent after the selected states and selector have been updated, and also when no
			// selector is set.
			mOnTabSelectListener.onTabSelected(index);
		}
	}	
	
	private int computeSelectorDestination(View target) {
		int destination = 0;
		switch (mStyle) {
		case STYLE_HORIZONTAL:
			int width = mSelector == null ? 0 : mSelector.getIntrinsicWidth();
			// Centres the selector on the tab: for a tab from 100 to 300 and a selector 80 wide,
			// (100 + 300 - 80) / 2 = 160, so it spans 160 to 240 around centre 200; with no target
			// it sits one full width before the start.
			destination = (target != null) ? (target.getLeft() + target.getRight() - width) / 2
					: -width;
			break;
			
		case STYLE_VERTICAL:
			int height = mSelector == null ? 0 : mSelector.getIntrinsicHeight();
			// Same centring along the vertical axis, using the selector's intrinsic height.
			destination = target != null ? (target.getTop() + target.getBottom() - height) / 2
					: -height;
			break;
		}
			
		return destination;
	}
	
	/**
	 * 获取指定索引的Tab标签对象
	 * @param index 索引
	 * @return TagView对象实例
	 */
	public TagView getTabIndicator(int index) {
		// Returns null instead of throwing for an out-of-range index.
		if (index < 0 || index >= mIndicators.size()) {
			return null;
		}
		return mIndicators.get(index);
	}
	
	/**
	 * 获取指定View在该TabBar中的索引
	 * @param child View对象
	 * @return 对应的索引，如果不存在返回-1
	 */
	public int getIndicatorIndex(View child) {
		int count = mIndicators.size();
		int index = -1;
		for (int i = 0; i < count; ++i) {
			// Compared by identity, so only the tab objects held in mIndicators match and any
			// other child gives -1.
			if (child == mIndicators.get(i)) {
				index = i;
				break;
			}
		}		
		return index;
	}	
	
	/**
	 * Tab切换事件通知接口
	 */
	public interface OnTabSelectListener {
		/**
		 * 选项卡标签选中事件回调函数
		 * @param index 当前选择Tab的索引
		 */
		void onTabSelected(int index);
		
		/**
		 * 选项卡标签选中消息预分发函数
		 * @param index 将要选择Tab的索引
		 * @return 如果返回true表示正常进行Tab选择切换,
		 * 如果返回false表示中止本次Tab标签的选择切换，如果index参数不为0，
		 * 则回退选中之前的Tab
		 */
		boolean onTabPreSelect(int index);
	}
	
	/**
	 * 设置Tab选项卡标签选中事件通知对象
	 * @param listener {@link OnTabSelectListener}监听器实例
	 */
	public void setOnTabSelectListener(OnTabSelectListener listener) {
		// Passing null removes the listener.
		mOnTabSelectListener = listener;
	}

	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void addView(View child) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void addView(View child, int index) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void addView(View child, int width, int height) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void removeView(View view) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void removeViewAt(int index) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void removeViews(int start, int count) {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void removeAllViews() {
	}
	
	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void removeViewInLayout(View view) {
	}

	/*
	 * Disable replacing the content View.
	 */
	@Override
	public void removeViewsInLayout(int start, int count) {
	}	
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Painted before the children, so the selector appears behind the tabs; its size is always
		// its intrinsic size.
		if (mSelector != null) {
			switch (mStyle) {
			case STYLE_HORIZONTAL:
				// For a horizontal bar with top padding 4 and a 80x40 selector at location 160,
				// the bounds are 160,4 to 240,44.
				mSelector.setBounds(mSelectorCurrentLocation, getPaddingTop(), 
						mSelectorCurrentLocation + mSelector.getIntrinsicWidth(), 
						getPaddingTop() + mSelector.getIntrinsicHeight());
				break;
				
			case STYLE_VERTICAL:		
				mSelector.setBounds(getPaddingLeft(), mSelectorCurrentLocation, 
						getPaddingLeft() + mSelector.getIntrinsicWidth(), 
						mSelectorCurrentLocation + mSelector.getIntrinsicHeight());
				break;
			}
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// The superclass layout runs first so the tab bounds used below are current.
		super.onLayout(changed, l, t, r, b);
		
		switch (mStyle) {
		case STYLE_HORIZONTAL:
			// Keeps the selector within the bar; for example a bar 480 wide turns the initial
			// Integer.MAX_VALUE into 480.
			if (mSelectorCurrentLocation > r - l) {
				mSelectorCurrentLocation = r - l;
			} else if (mSelectorCurrentLocation < 0) {
				mSelectorCurrentLocation = 0;
			}
			break;
			
		case STYLE_VERTICAL:		
			if (mSelectorCurrentLocation > b - t) {
				mSelectorCurrentLocation = b - t;
			} else if (mSelectorCurrentLocation < 0) {
				mSelectorCurrentLocation = 0;
			}
			break;
		}
		
		// With a valid selection the clamped value is replaced by the centred position of the
		// selected tab, so a resize or relayout keeps the selector on it.
		if (mSelection >= 0 && mSelection < mIndicators.size()) {
			TagView selected = mIndicators.get(mSelection);
			mSelectorCurrentLocation = computeSelectorDestination(selected);
		} 
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// Only tabs get this listener; a view not found gives -1, which selectTab ignores, and a
		// found tab is selected with animation.
		int index = getIndicatorIndex(v);
		selectTab(index, true);
	}
}
