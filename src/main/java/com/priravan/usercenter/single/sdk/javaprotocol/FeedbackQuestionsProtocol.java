/*
 * Fetches the feedback question catalog and caches it. creatDataJson sends the version the caller
 * already holds, and onResponse rebuilds the local question and category tables from the reply
 * before returning the parsed categories.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.db.TableQuestion;
import com.priravan.usercenter.single.sdk.db.TableQuestionCategory;
import com.priravan.usercenter.single.sdk.item.QuestionCategory;
import com.priravan.usercenter.single.sdk.item.QuestionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches question categories with their questions. It stores the categories in
 * TableQuestionCategory and the questions in TableQuestion, and returns the categories tagged with
 * the response's verNO.
 */
public class FeedbackQuestionsProtocol extends JsonProtocol<List<QuestionCategory>>{

    private String lversion ;
    
    private String verNO = "verNO" ;
    
	public FeedbackQuestionsProtocol(MainActivityProxy frame,String lversion) {
		super(frame);
		this.lversion = lversion ;
	}

	@Override
	public String getUrlToken() {
		return "feedbackquestions";
	}

	@Override
	public List<QuestionCategory> onResponse(int code, JSONObject response) throws Exception {
		// optString yields an empty string when verNO is absent, and that empty string is then
		// what each category is tagged with.
		String questionListVer = response.optString("verNO" );
		List<QuestionCategory> list = new ArrayList<QuestionCategory>();
		TableQuestion TQuestion = TableQuestion.getInstance(mContext);
		TableQuestionCategory TCategory = TableQuestionCategory.getInstance(mContext);
		try {
			// A missing questionTypeList gives an empty string, so the JSONArray constructor
			// throws; the catch logs it and an empty list is returned with the tables untouched.
			// An empty array returns null instead.
			JSONArray array = new JSONArray(response.optString("questionTypeList"));
			if (array == null || 0 == array.length()) {
				list = null;
			}else{
				// Both tables are emptied before any category is parsed, so an exception partway
				// leaves only the categories stored up to that point.
				TQuestion.removeAll();
				TCategory.removeAll();
				for(int i = 0; i < array.length(); ++i){
					JSONObject json = new JSONObject(array.optString(i));
					QuestionCategory info = new QuestionCategory();
					info.setmIconUrl(json.optString("channelicon1"));
					info.setmTitle(json.optString("channelname"));
					info.setCid(json.optLong("channelid"));
					info.setVerNO(questionListVer);
					// If questionDetailList is absent, the JSONArray constructor throws, and that
					// ends parsing for every later category, not just this one.
					JSONArray itmeArray = new JSONArray(json.optString("questionDetailList"));
					// A category without questions is skipped, and parsing goes on with the
					// next category.
					if (itmeArray == null || 0 == itmeArray.length()) {
						continue;
					}else {
						List<QuestionItem> listItem = new ArrayList<QuestionItem>();
						for(int s = 0; s < itmeArray.length(); ++s){
							JSONObject jsonItem = new JSONObject(itmeArray.optString(s));
							QuestionItem item = new QuestionItem();
							// The qid is the category's position in the stored list, not its
							// channelid.
							item.setQid(list.size());
							item.setmTitle(jsonItem.optString("title"));
							item.setmContentUrl(jsonItem.optString("contentUrl"));
							listItem.add(item);
						}
						TQuestion.add(listItem);
						TCategory.add(info);
						info.setmChildItems(listItem);
						// The category is added only after its questions are stored, which keeps
						// list.size() equal to its own index while its qids are set. For example,
						// the third kept category gives each of its questions qid 2.
						list.add(info);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
			LogUtils.e(e);
		}
		return list;
	}
	
	public String getLversion() {
		return lversion;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			// The field verNO holds the key name, so the caller's version goes out under verNO,
			// the same key onResponse reads back from the reply.
			json.put(verNO, lversion);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
	}
}
