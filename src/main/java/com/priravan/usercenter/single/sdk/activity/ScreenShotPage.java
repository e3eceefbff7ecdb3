/*
 * Shows an app's screenshots full screen in a paged view on a black background, with a row of dot
 * indicators along the bottom. onPageCreate reads the app and the start position from the intent,
 * then builds the layout in code: indicators first, then one page per thumbnail. Each page starts
 * with a cached thumbnail or a placeholder and switches to the large screenshot when the loader
 * delivers it. Changing page moves the highlighted indicator, and tapping any screenshot closes
 * the page.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.MarketViewPager;
import com.priravan.common.widget.ViewPageAdapter;
import com.priravan.common.ui.widget.ViewPager;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.usercenter.single.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenShotPage extends ActionBarPage implements ViewPager.OnPageChangeListener  {

	private RelativeLayout mScreenLayout;
	
	private MarketViewPager viewPager;
	private LinearLayout indictorView;
	private List<ImageView> indictors;
	private List<View> screenIcons;
	private AnzhiAppInfo mApp;
	private List<String> screens;
	private List<String> screensLarge;
	private AsyncImageLoader asyncImageLoader;
	
	private ViewPageAdapter viewAdapter;
	/**
	 * Index of the currently highlighted indicator; -1 means none has been highlighted yet.
	 */
	private int lastPosition = -1;

	@Override
	public void onPageCreate(Intent bundle) {
		// Defaults to the first screenshot when the caller gives no position.
		int position = bundle.getIntExtra("POSITION", 0);
		mApp = (AnzhiAppInfo)bundle.getParcelableExtra("APPINFO");
		if(mApp == null){
			LogUtils.e("appInfo is null");			
			// Returning here leaves no content view set, so the page opens empty.
			return;
		}
		screens = mApp.getThumbnails();
		screensLarge = mApp.getScreenshots();
		asyncImageLoader = AsyncImageLoader.getInstance(getActivity());
		initScreenShotView(position);
		// The layout is installed directly rather than through super.onPageCreate, which is why
		// getContentView returns null.
		setPageContentView(mScreenLayout);		
	}
	
	private void initScreenShotView(int position){
		mScreenLayout = new RelativeLayout(getActivity());
		mScreenLayout.setBackgroundColor(Color.BLACK);
		
		viewPager = new MarketViewPager(getActivity());
		viewPager.setBackgroundColor(Color.BLACK);
		viewPager.setRepeatable(false);
		mScreenLayout.addView(viewPager, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		
		indictorView = new LinearLayout(getActivity());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.setMargins(0, 0, 0, dip2px(25));
		mScreenLayout.addView(indictorView, rl);
		
		// Indicators are built before the pager because onPageSelected indexes into indictors by
		// page position.
		initIndicotor();
		
		initViewPager(position);
	}
	
	private void initIndicotor(){
		// Builds one indicator per thumbnail, all starting with the unselected drawable; the count
		// matches the pages built in initViewPager so positions line up.
		int count = screens.size();
		indictors = new ArrayList<ImageView>();
		for(int i=0; i<count; i++){
			ImageView item = new ImageView(getActivity());
			item.setImageDrawable(getDrawable(R.drawable.ic_service_indictor02));
			indictors.add(item);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			param.rightMargin = dip2px(5);
			param.gravity = Gravity.CENTER_VERTICAL;
			indictorView.addView(item, param);
		}
	}
	
	private void initViewPager(int position){
		// Pages are counted from screens, and screensLarge is indexed by the same i, so
		// screensLarge needs at least as many entries as screens.
		int count = screens.size();
		screenIcons = new ArrayList<View>();
		for(int i=0; i<count; i++){
			 final ImageView item = new ImageView(getActivity());
			 
			 // A thumbnail already in memory is shown at once as the background; otherwise a
			 // default icon over a placeholder background fills the page until the large image
			 // arrives.
			 Drawable d = asyncImageLoader.getDrawableFromMem(screens.get(i));
			 if(d != null){
				 item.setImageDrawable(null);
				 item.setBackgroundDrawable(d);
			 }else{
				 item.setImageDrawable(getDrawable(R.drawable.ic_app_default));
				 item.setBackgroundDrawable(getDrawable(R.drawable.bg_subject_thumbnail));
			 }
			 
			 item.setScaleType(ImageView.ScaleType.CENTER);
			 // The page itself handles the click, and onClick closes the page.
			 item.setOnClickListener(this);			 
			 final String iconUrl = screensLarge.get(i);
			 final ImageView image = item;
			 asyncImageLoader.loadDrawable(iconUrl, new AsyncImageLoader.ImageCallback() {
				
				public void onLoadedFromMemCache(Drawable imageDrawable, String imageUrl) {
					// The URL check ignores callbacks for a different image, so only this page's
					// own screenshot is applied.
					if(imageUrl.equals(iconUrl)){
						image.setImageDrawable(null);
						image.setBackgroundDrawable(imageDrawable);
					}
				}
				
				public void onLoadedFromBackground(final Drawable imageDrawable, final String imageUrl) {
					if(imageUrl.equals(iconUrl)){
						 // Background loads arrive off the UI thread, so the view update is posted
						 // back through the page.
						 ScreenShotPage.this.post(new Runnable() {
							
							@Override
							public void run() {
								image.setImageDrawable(null);
								image.setBackgroundDrawable(imageDrawable);
							}
						});
					}
						
				}
			}, true);			 
			 
			screenIcons.add(item);
		}
		
		viewAdapter = new ViewPageAdapter(screenIcons);
		viewPager.setAdapter(viewAdapter);
		viewPager.setOnPageChangeListener(this);
		// Opens on the requested screenshot without animating the scroll.
		viewPager.selectPage(position, false);
	}

	@Override
	public View getContentView() {
		return null;
	}

	@Override
	public void onPageNewIntent(Intent bundle) {
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		finishPage();
	}

	@Override
	public String getTitle() {
		return null;
	}
	
	
	@Override
	public void onPageDestory() {
		
		super.onPageDestory();
	}

	@Override
	public void onPageSelected(int position) {
		// On the first selection there is no previous indicator to reset. For example, moving from
		// page 2 to page 3 resets indictors[2] to the unselected drawable and marks indictors[3]
		// as selected.
		if(lastPosition != -1){
			ImageView indictor = indictors.get(lastPosition);
			indictor.setImageDrawable(getDrawable(R.drawable.ic_service_indictor02));
		}
		ImageView indictor = indictors.get(position);
		indictor.setImageDrawable(getDrawable(R.drawable.ic_service_indictor01));
		lastPosition = position;
	}

	@Override
	public void onPageDocked(int docked, boolean scrollToBottom) {
		
	}

}
