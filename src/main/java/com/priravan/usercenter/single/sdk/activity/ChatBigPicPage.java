/*
 * Shows one chat image full screen on a black background, and any tap closes the page. When the
 * intent carries a local send path, that file is decoded on a worker thread while a loading dialog
 * shows, and the result is posted back to the view. Otherwise the small URL is loaded first as a
 * preview. Once it arrives, the big URL is requested and replaces it.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.util.SysUtils;
import com.priravan.usercenter.single.sdk.util.TextUtil;

public class ChatBigPicPage extends ActionBarPage {
	private Bitmap bitmap;
	private View  rootView;
	@Override
	public void onPageCreate(Intent bundle) {
		// Both URLs are used only when SENDPICPATH is empty; a non-empty local path takes priority
		// over them.
		final String smallUrl = bundle.getStringExtra("SMALLDRAWABLEURL");
		final String bigUrl = bundle.getStringExtra("BIGDRAWABLEURL");
		
		final String sendString = bundle.getStringExtra("SENDPICPATH");
		rootView = inflate(R.layout.chat_big_pic_layout);
		 ImageView iv = (ImageView) rootView
				.findViewWithTag("azplg_chat_big_pic_layout_iv_chat_big_pic");
		// The opaque black background fills the area around an image whose aspect ratio differs
		// from the screen's.
		iv.setBackgroundColor(0xff000000);
		iv
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finishPage();
					}
				});
		
		// The local file is decoded off the UI thread, and the loading dialog stays up until the
		// posted runnable has applied the bitmap.
		if(!TextUtil.isEmpty(sendString)){
			showLoadingDialogSafe(true);
			CommonTaskExecutor.execute(new Runnable(){

				@Override
				public void run() {
					// The bitmap field is written here on the executor thread and read only inside
					// the runnable posted below.
					bitmap = SysUtils.getimage(getActivity(), sendString);
					post(new Runnable(){
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
							dismissLoadingDialogSafe();	
						}
					});
				}
				
			});
			
		}else{
			AsyncImageLoader.getInstance(getActivity()).loadDrawable(smallUrl, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void onLoadedFromMemCache(Drawable draw, String url) {
					if(smallUrl.equals(url)){
						iv.setImageDrawable(draw);
					}
					AsyncImageLoader.getInstance(getActivity()).loadDrawable(bigUrl, new AsyncImageLoader.ImageCallback() {

						@Override
						public void onLoadedFromMemCache(final Drawable draw, String url) {
							// Big-image results are posted to the view rather than set inline,
							// because a loader callback may arrive off the UI thread.
							if(smallUrl != null && bigUrl.equals(url)){
								post(new Runnable() {
									@Override
									public void run() {
										iv.setImageDrawable(draw);
									}
								});
							}
							
						}

						@Override
						public void onLoadedFromBackground(final Drawable draw, String url) {
							if(smallUrl != null && bigUrl.equals(url)){
								post(new Runnable() {
									@Override
									public void run() {
										iv.setImageDrawable(draw);
									}
								});
							}
							
						}
					});
				}
				
				@Override
				public void onLoadedFromBackground(Drawable draw, String url) {
					// Unlike the cache path, this path requests the big image only when the
					// callback is for the small URL.
					if(smallUrl.equals(url)){
						iv.setImageDrawable(draw);
						AsyncImageLoader.getInstance(getActivity()).loadDrawable(bigUrl, new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void onLoadedFromMemCache(final Drawable draw, String url) {
								if(bigUrl != null && bigUrl.equals(url)){
									post(new Runnable() {
										@Override
										public void run() {
											iv.setImageDrawable(draw);
										}
									});
								}
							}

							@Override
							public void onLoadedFromBackground(final Drawable draw, String url) {
								
								if( bigUrl != null && bigUrl.equals(url)){
									post(new Runnable() {
										@Override
										public void run() {
											iv.setImageDrawable(draw);
										}
									});
								}
							}
						});
					}
					
				}
			},true);
		}
		// The content view is set right after the loads are scheduled, so the page appears before
		// any image is ready.
		setPageContentView(rootView);
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public View getContentView() {
		return rootView;
	}
	
	@Override
	public String getTitle() {
		return null;
	}
}
