package com.priravan.usercenter.single.sdk.item;

/**
 * Question type offered by the online feedback form (FeedBackTypeProtocol).
 */
public class QuestionTypeInfo {

    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
