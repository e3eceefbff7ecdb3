/*
 * Builds an avatar crop screen in code, with a ClipImageLayout filling the page and Cancel and
 * Confirm buttons in the bottom corners. The image comes from the intent's URI and is rotated by
 * its EXIF orientation before display. Confirm clips a 180×180 bitmap and writes it as a JPEG to a
 * fixed cache file. It then returns that file's path as the page result under data/BITMAPPATH.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.ClipImageLayout;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class CorpBitmapPage extends ActionBarPage {
	private RelativeLayout rootView;
	private int requestCode;
	private File file;
	@Override
	public void onPageCreate(Intent bundle) {
		rootView = new RelativeLayout(getActivity());
		final ClipImageLayout view = new ClipImageLayout(getActivity());
		Uri uri = (Uri) bundle.getParcelableExtra("URI");
		requestCode = getRequestCode();
		if(uri.toString().contains("file://")){
			File f;
			try {
				f = new File(new URI(uri.toString()));
			} catch (Exception e) {
				LogUtils.e(e);
				return;
			}
			Bitmap bmp = SysUtils.getimage(getActivity(), f.getAbsolutePath());
			int degree = readBitmapDegree(f.getAbsolutePath());
			// A degree of 0 keeps the decoded bitmap as is. 90, 180 or 270 gives a rotated copy.
			if(degree == 0){
				view.setBitmap(bmp);
			} else {
				view.setBitmap(rotateBitmap(degree,bmp));
			}
			
		}else{
			String path = SysUtils.getAbsoluteImagePath(getActivity(),uri);
			Bitmap bmp = SysUtils.getimage(getActivity(),path);
			int degree = readBitmapDegree(path);
			if(degree == 0){
				view.setBitmap(bmp);
			} else {
				view.setBitmap(rotateBitmap(degree,bmp));
			}
		}
	
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootView.addView(view, rp);
		Button btnCancel = new Button(getActivity());
		btnCancel.setText("取消");
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setPadding(0, 0, 0, 0);
		DrawableUtil.setBtn_Grey(btnCancel, this);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		
		// Both buttons are 70×35 dp, 30 dp above the bottom and 20 dp in from their side.
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(SysUtils.dip2px(getActivity(), 70), SysUtils.dip2px(getActivity(), 35));
		rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp1.leftMargin = SysUtils.dip2px(getActivity(), 20);
		rp1.bottomMargin = SysUtils.dip2px(getActivity(), 30);
		rootView.addView(btnCancel, rp1);
		
		Button btnOk = new Button(getActivity());
		btnOk.setText("确认");
		btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		btnOk.setTextColor(Color.WHITE);
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setPadding(0, 0, 0, 0);
		DrawableUtil.setBtn_Blue(btnOk, this);
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// The clip is always 180×180, whatever the size of the source image.
					Bitmap bitmap = view.clip(180,180);
						String[] directorys = SysUtils.getExternalStorageDirectory(getActivity());
						// If there is no first external directory, the file goes under the app's
						// internal cache. Otherwise it goes under usercenter/image_cache on
						// external storage.
						if(directorys[0] == null){//内部存储
							File dir = new File(getActivity().getCacheDir() + "/image_cache");
							if(!dir.exists()){
								dir.mkdirs();
							}
						    file = new File(dir, AVATAR_CORP_CACHE_NAME);
						} else {//外部存储
						    File dir = new File(directorys[0]+"/usercenter/image_cache");
							if(!dir.exists()){
								dir.mkdirs();
							}
							file = new File(dir, AVATAR_CORP_CACHE_NAME);
						}
						// Deleting first means each confirm overwrites the same file instead of
						// keeping older crops.
						if(file.exists()){
							file.delete();
						}
						FileOutputStream fos = null;
						try {
							file.createNewFile();
							fos = new FileOutputStream(file);
							// Write failures are logged and no result is returned; the page stays open.
							if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)){
								throw new IOException("compress failed");
							}
						} catch (Exception e) {
							LogUtils.e(e);
							return;
						} finally {
							try {
								if(fos != null){
									fos.close();
								}
							} catch (Exception e) {
							}
						}
						// The path goes back in a Bundle stored as the "data" extra of this page's
						// intent, along with RESULT_OK.
						Bundle bundle2 = new Bundle();
						bundle2.putString("BITMAPPATH", file.getAbsolutePath());
						Intent intent = CorpBitmapPage.this.getIntent();
						intent.putExtra("data", bundle2);
						setResultCode(Activity.RESULT_OK);
						setResultData(intent);
						finishPage();
			}
			
		});
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(SysUtils.dip2px(getActivity(), 70), SysUtils.dip2px(getActivity(), 35));
		rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp2.rightMargin = SysUtils.dip2px(getActivity(), 20);
		rp2.bottomMargin = SysUtils.dip2px(getActivity(), 30);
		rootView.addView(btnOk, rp2);
		LogUtils.e("打开截屏 ");
		setPageContentView(rootView);
		
	}
	
	protected boolean isTransparentStatusBar() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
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

	/**
	 * One fixed name is used, so only the latest crop is kept in each cache directory.
	 */
	private static final String AVATAR_CORP_CACHE_NAME = "avatar_corp_cache";
	
	
	private Bitmap rotateBitmap(int degree, Bitmap bitmapOrg) {
		// The copy keeps the original width and height arguments; the matrix rotation swaps its
		// dimensions for 90 and 270 degrees.
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
				bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, false);

		return resizedBitmap;
	}

	/**
	 * Only EXIF 90, 180 and 270 orientations map to a degree. Any other value, or a failure
	 * reading the file, gives 0 and no rotation.
	 */
	private int readBitmapDegree(String filepath) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filepath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

		} catch (Exception e) {

		}
		LogUtils.i("readBitmapDegree " + filepath + ", degree= " + degree);
		return degree;
	}
}
