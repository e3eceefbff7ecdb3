/*
 * Fetches one advert setting, stores it in local tables and starts downloading its images;
 * onResponse always returns null, so callers get nothing back. onResponse takes the first entry of
 * DATA and hands it to saveAdInfo, which fills an AdvertInfo and calls saveRecInfo for the nested
 * part at position 2. For ad type 1, saveRecInfo fills the picture and open-URL fields and sets
 * androidVer and androidVerName, which saveAdInfo reads right after. For type 2, it stores a list
 * of RecommendAppInfo rows and fetches their icons. The two version fields live on the instance,
 * so a type 2 reply leaves them as an earlier type 1 reply set them, or at 0 and null.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.db.TableAdvertInfo;
import com.priravan.usercenter.single.sdk.db.TableRecommendAppInfo;
import com.priravan.usercenter.single.sdk.item.AdvertInfo;
import com.priravan.usercenter.single.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//匹配广告的协议
public class GetAdInfoProtocol extends MarketJsonProtocol {
	private final String KEY = "UCSDK_AD";
	private int androidVer;
	private String androidVerName;

	public GetAdInfoProtocol(MainActivityProxy context) {
		super(context);
	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	protected boolean showNoNetWorkToast() {
		return false;
	}

	@Override
	public void createJsonData(JSONObject object) {

	}

	@Override
	public Object onResponse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String dataArray = json.optString("DATA");
			// optString followed by new JSONArray accepts DATA either as a nested array or as a
			// string holding array text, because optString returns the JSON text of a nested
			// array.
			JSONArray array = new JSONArray(dataArray);
			JSONArray banerArray = new JSONArray(array.optString(0));
			saveAdInfo(banerArray);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}

	/**
	 * 解析广告数据
	 * 
	 * @param array
	 */
	private void saveAdInfo(JSONArray array) {
		AdvertInfo adInfo = new AdvertInfo();
		try {
			adInfo.setAdType(array.optInt(0));
			adInfo.setAdId(array.optLong(1));
			// The ad id must be set before this call, because type 2 entries copy it as their link
			// to the advert.
			saveRecInfo(array.optString(2),array.optInt(0),adInfo);
			adInfo.setStarttime(array.optLong(3));
			adInfo.setEndtime(array.optLong(4));
			adInfo.setTitle(array.optString(5));
			//固件不支持的H5游戏退出广告不保存
			if(adInfo.getSuggest() == AdvertInfo.H5GAME_AD &&
			  !SysUtils.isFirmwareSupported(androidVer, androidVerName)){
				LogUtils.e("该手机不支持此h5游戏退出广告位");
				return ;
			}
			TableAdvertInfo.getInstance(mContext).insterInfo(adInfo);
			AsyncImageLoader.getInstance(mContext).downloadBitmap(
					adInfo.getAd_picture());
		
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	private void saveRecInfo(String recList,int adType, AdvertInfo adInfo) {
		try {
			JSONArray recArray = new JSONArray(recList);
			if (adType == 1) {
				adInfo.setAd_picture(recArray.optString(0));
				adInfo.setAdOpenUrlType(recArray.optInt(1));
				adInfo.setAdOpenUrl(recArray.optString(2));
				adInfo.setSuggest(recArray.optInt(3));
				adInfo.setActionId(recArray.optLong(4));
				int ishas = recArray.optInt(5);
				androidVer = recArray.optInt(6);
				androidVerName = recArray.optString(7);
				// For an H5 game ad with flag 1 at position 5, the open type is shifted by 4, so
				// for example 1 becomes 5.
				if(recArray.optInt(3) == AdvertInfo.H5GAME_AD && (ishas == 1)){
					adInfo.setAdOpenUrlType(recArray.optInt(1)+4);
				}
			}else if(adType == 2){
				List<RecommendAppInfo> recInfos = new ArrayList<RecommendAppInfo>();
				JSONArray allRrecarray = new JSONArray(recList);
				for(int i = 0 ;i<allRrecarray.length();i++){
					recArray = new JSONArray(allRrecarray.optString(i));
					RecommendAppInfo recInfo = new RecommendAppInfo();
					recInfo.setAppPage(recArray.optString(0));
					recInfo.setAppName(recArray.optString(1));
					recInfo.setIconUrl(recArray.optString(2));
					recInfo.setAppId(recArray.optLong(3));
					recInfo.setDownUrl(recArray.optString(4));
					recInfo.setAppSize(recArray.optString(5));
					recInfo.setAppVersionCode(recArray.optInt(6));
					// The position in the reply is kept as the order, so stored entries keep the
					// server's order.
					recInfo.setApporder(i);
					recInfo.setAdId(adInfo.getAdId());
					recInfos.add(recInfo);
				}
				TableRecommendAppInfo.getInstance(mContext).add(recInfos);
				if(recInfos!=null&&(recInfos.size()>0)&&mContext!=null){
					for(RecommendAppInfo recInfo:recInfos){
						AsyncImageLoader.getInstance(mContext).downloadBitmap(
								recInfo.getIconUrl());
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
}
