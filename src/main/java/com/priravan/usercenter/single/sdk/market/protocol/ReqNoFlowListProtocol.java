/*
 * Requests the list tied to an activity ID under REQ_NO_FLOW_LIST, optionally with a page window,
 * and hands the raw reply string back unparsed.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

/**
 * 请求不计流量的列表
 * 
 * 
 */
public class ReqNoFlowListProtocol extends MarketJsonProtocol<String> {

	public static final String KEY = "REQ_NO_FLOW_LIST";

	/**
	 * 激活列表的指定编号
	 */
	public static final String ACTIVITY_ID = "ACTIVITY_ID";

	private int mActivityId;

    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    /**
     * -1 marks the page window as unset; the three-argument constructor leaves both at -1, so no
     * paging keys are sent.
     */
    private int mIndexStart = -1;
    private int mIndexSize = -1;

	public ReqNoFlowListProtocol(MainActivityProxy context, String appKey,
			int activityId) {
		super(context);
		mActivityId = activityId;
	}


    public ReqNoFlowListProtocol(MainActivityProxy context, String appKey,
                                 int activityId, int indexStart, int indexSize) {
        super(context);
        mActivityId = activityId;
        mIndexStart = indexStart;
        mIndexSize = indexSize;
    }

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	public void createJsonData(JSONObject request) {
		try {
			// Any put failure is swallowed by the empty catch below, without a log.
			request.put(ACTIVITY_ID, mActivityId);

            // Paging keys go out only when start is 0 or more and size at least 1; for example
            // start 0, size 20 sends both, while start 0, size 0 sends neither.
            if(mIndexStart >= 0 && mIndexSize > 0) {
                request.put(FIELD_LIST_INDEX_START, mIndexStart);
                request.put(FIELD_LIST_INDEX_SIZE, mIndexSize);
            }

		} catch (Exception e) {
		}
	}

	@Override
	public String onResponse(String responseStr) {
		// No parsing happens here; the caller gets the reply text exactly as passed in.
		return responseStr;
	}

}
