/*
 * Stores one data object as JSON text in a single file and reads it back, leaving subclasses to
 * convert between the data and a JSONObject through contentToData and dataToContent. The load
 * method reads the whole file, passes the raw text to onPostRead, parses it and hands the result
 * to contentToData. The save method turns the data into JSON with dataToContent and writes it. The
 * saveContent method writes a ready-made string instead. Hook methods run around create, read and
 * write. The mLoaded flag records whether the last load parsed successfully.
 */
package com.priravan.common.persist.cache;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCacheFile<Data> 
			implements CacheFile<Data,String>{
	
	private Context mContext;
	protected File mFile;
	private boolean mLoaded;
	/**
	 * A null path leaves mFile null, so exists, isFile, delete and createNewFile return false and
	 * getName returns null instead of throwing.
	 */
	public JsonCacheFile(String file, Context context){
		mContext = context;
		if(file!=null)
			mFile = new File(file);
		else
			mFile = null;
		mLoaded = false;
	}
	
	public boolean hasLoaded(){
		return mLoaded;
	}
	
	protected File getFile(){
		return mFile;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public boolean exists(){
		return mFile!=null && mFile.exists() && mFile.isFile();
	}
	
	public boolean isFile(){
		return (mFile != null) ? mFile.isFile() : false;
	}
	
	public String getName(){
		return (mFile != null) ? mFile.getName() : null;
	}
	
	/**
	 * create the cache file if not exists
	 * @return is succeed or not.
	 */
	public boolean createNewFile(){
		boolean ret = false;
		if(onPreCreate()){
			try {
				// java.io.File.createNewFile returns false when the file already exists, and
				// onPostCreate is skipped if it throws IOException.
				ret = (mFile != null) ? mFile.createNewFile() : false;
				onPostCreate();
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
		
		return ret;
	}
	
	public boolean delete(){
		return (mFile != null) ? mFile.delete() : false;
	}
	
	/**
	 * prepare the env for create file.
	 */
	protected boolean onPreCreate(){
		return true;
	}
	
	/**
	 * release resources related with creating, if necessary.
	 */
	protected void onPostCreate(){
	}
	
	protected boolean onPreWrite(String jsonStr){
		return true;
	}
	protected void onPostWrite(){
		
	}
	protected boolean onPreRead(){
		return true;
	}
	protected void onPostRead(String jsonStr){}

	/**
	 * fill the passed data object from the json content
	 * and return the resulting data object.
	 */
	protected abstract Data contentToData(Data out, JSONObject jsonObj) throws JSONException;
	
	/**
	 * build the json content that will be flushed to the cache file
	 * from the passed data.
	 */
	protected abstract JSONObject dataToContent(Data in)throws JSONException;

	@Override
	public Data load(Data out) {
		// Reset first, so a missing file, a veto from onPreRead or any failure below leaves
		// hasLoaded false and returns out unchanged.
		mLoaded = false;
		if( exists() && onPreRead()){
			StringBuilder sb = new StringBuilder();
			FileReader fr = null;
			String strJson = null;
			try {
				fr = new FileReader(mFile);
				// Reads in 1024-char chunks until read returns -1 at end of stream.
				char[] buf = new char[1024];
				while(true){
					int res = fr.read(buf);
					if(-1==res)
						break;
					sb.append(buf, 0, res);
				}
				strJson = sb.toString();
				onPostRead(strJson);
			}catch (FileNotFoundException e1) {
				LogUtils.e(e1);
				// A missing file is left alone, but an unreadable one is deleted below so the next
				// load does not hit it again.
				return out;
			} catch (IOException e) {
				LogUtils.e(e);
				mFile.delete();
				return out;
			}finally{
				if(fr!=null){
					try {
						fr.close();
					} catch (IOException e) {
						LogUtils.e(e);
					}
				}
			}
			
			try {
				// Malformed JSON, or a NumberFormatException thrown by a subclass's contentToData,
				// deletes the file, so a later exists() check reports no cache.
				JSONObject jsonObj = new JSONObject(strJson);
				out=contentToData(out, jsonObj);
				mLoaded = true;
			} catch (JSONException e) {
				LogUtils.e(e);
				mFile.delete();
			}catch (NumberFormatException e) {
				LogUtils.e(e);
				mFile.delete();
			}
		}
		
		return out;
	}

	@Override
	public boolean save(Data data) {
		if( exists() || createNewFile() ){
			FileWriter fw = null; 
			try {
				// FileWriter truncates the file when it opens, before onPreWrite is asked. A false
				// from onPreWrite therefore leaves the file empty, and the method still returns
				// true.
				fw = new FileWriter(mFile);
				String jsonString = dataToContent(data).toString();
				if(onPreWrite(jsonString))
					fw.write(jsonString);
				onPostWrite();
				return true;
			} catch (FileNotFoundException e1) {
				LogUtils.e(e1);
			} catch (IOException e) {
				LogUtils.e(e);
			} catch (NullPointerException e) {
				LogUtils.e(e);
			}catch (JSONException e) {
				LogUtils.e(e);
			}finally{
				if(fw!=null){
				try {
					fw.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
				}
			}
		}
		return false;
	}

	@Override
	public boolean saveContent(String jsonString) {
		if( exists() || createNewFile() ){
			FileWriter fw = null;
			try {
				// The string is written verbatim without dataToContent. If it is not a JSON
				// object, the next load fails to parse it and deletes the file.
				fw = new FileWriter(mFile);
				if(onPreWrite(jsonString))
					fw.write(jsonString);
				onPostWrite();
				return true;
			} catch (FileNotFoundException e1) {
				LogUtils.e(e1);
			} catch (IOException e) {
				LogUtils.e(e);
			} catch (NullPointerException e) {
				LogUtils.e(e);
			}finally{
				if(fw!=null){
				try {
					fw.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
				}
			}
		}
		return false;
	}

}
