/*
 * Adds expiry to the JSON cache. Each save stamps the current time and the lifetime into the JSON.
 * Each load reads both back. isObsolete compares the time elapsed since the stamp with the
 * lifetime, and lazily loads the file first if it has not been loaded.
 */
package com.priravan.common.persist.cache;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrescriptiveJsonCacheFile <Data> extends JsonCacheFile<Data> {
	/**
	 * 15 * 60 * 1000L // 900000: 15 minutes.
	 */
	public static final long DEFAULT_LIFETIME = 15 * 60 * 1000L;
	public static final String CACHE_TIMESTAMP = "CACHE_TIMESTAMP";
	public static final String CACHE_EXPIRED_INTERVAL = "EXPIRED_INTERVAL";
	/**
	 * Zero until set. Every load overwrites it with the value stored in the file, replacing
	 * anything passed to setExpiredInterval.
	 */
	private long mExpiredInterval;//total life time
	private long mCacheTimeStamp = 0;
	
	public PrescriptiveJsonCacheFile(String file, Context context){
		super(file, context);
	}
	
	public long getLifetime(){
		return mExpiredInterval;
	}
	
	/**
	 * set the time interval between now and the expired time
	 * @param expiredInterval the time interval
	 */
	public void setExpiredInterval(long expiredInterval) {
		this.mExpiredInterval = expiredInterval;
	}

	@Override
	protected Data contentToData(Data out, JSONObject jsonObj)
			throws JSONException {
		// Missing keys read as 0. A zero lifetime makes any positive elapsed time obsolete.
		mCacheTimeStamp = jsonObj.optLong(CACHE_TIMESTAMP, 0L);
		mExpiredInterval = jsonObj.optLong(CACHE_EXPIRED_INTERVAL, 0L);
		LogUtils.d("cacheFile("+mFile.getName()+") findExpiredInterval "+mExpiredInterval);
		return out;
	}

	@Override
	protected JSONObject dataToContent(Data in) throws JSONException {
		JSONObject jsonObj= new JSONObject();
		mCacheTimeStamp = System.currentTimeMillis();
		jsonObj.put(CACHE_TIMESTAMP, mCacheTimeStamp);
		jsonObj.put(CACHE_EXPIRED_INTERVAL, mExpiredInterval);
		LogUtils.d("cacheFile("+mFile.getName()+") saveExpiredInterval "+mExpiredInterval);
		return jsonObj;
	}
	
	@Override
	public boolean isObsolete() {
		boolean isObsolete = true;
		if(exists()){
			if (!hasLoaded()) {
				// Passing null only refreshes the timestamp and lifetime fields. A failed load
				// keeps the old timestamp, which starts at 0.
				load(null);
			}
			// Example: with a stamp of 1000000, a lifetime of 900000 and the current time at
			// 1500000, the elapsed time is 500000, so the file is fresh. A clock set before the
			// stamp gives a negative elapsed time and counts as obsolete.
			isObsolete = (System.currentTimeMillis() - mCacheTimeStamp) < 0
					|| (System.currentTimeMillis() - mCacheTimeStamp) > getLifetime();
			if(!isObsolete)
				LogUtils.d("expired after " +
						(getLifetime()- System.currentTimeMillis() + mCacheTimeStamp) +
						" million seconds " +
						" file:" + getFile().getName());
			else 
				LogUtils.d("expired!"+
						" file:" + getFile().getName());
		}
		return isObsolete;
	}
}
