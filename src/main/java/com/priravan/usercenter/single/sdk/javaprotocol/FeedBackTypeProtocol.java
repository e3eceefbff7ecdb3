/*
 * Fetches the list of feedback question types from feedbackType with an empty request body.
 * onResponse maps each typeList entry to a QuestionTypeInfo holding its name and number. Any parse
 * failure is logged and the whole result becomes null rather than a partial list.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.QuestionTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题类型查询
 */

public class FeedBackTypeProtocol extends JsonProtocol<List<QuestionTypeInfo>>{

    public FeedBackTypeProtocol(MainActivityProxy frame) {
        super(frame);
    }

    @Override
    public String getUrlToken() {
        return "feedbackType";
    }

    @Override
    public void creatDataJson(JSONObject json) {
    }
    
    @Override
    public List<QuestionTypeInfo> onResponse(int code, JSONObject response) throws Exception {
        try {
            // typeList is read as text and reparsed. A missing key gives an empty string, which
            // throws and yields null.
            JSONArray array=new JSONArray(response.optString("typeList"));
            List<QuestionTypeInfo> list=new ArrayList<QuestionTypeInfo>();
            JSONObject json;
            for (int i = 0; i < array.length(); i++) {
                QuestionTypeInfo info=new QuestionTypeInfo();
                json=new JSONObject(array.optString(i));
                info.setContent(json.optString("typeName"));
                // The type number is kept as a string even when the server sends a number, since
                // optString converts it.
                info.setId(json.optString("typeNO"));
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
        
    }

}
