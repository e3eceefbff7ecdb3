/*
 * Carries one payment order between components: a float amount, a selector int in which,
 * description text, order id, goods name, the game's callback string and extra order fields. It
 * implements Parcelable, with writeToParcel and CREATOR exchanging 11 values in one fixed order.
 * channelHint and price are kept only in memory and come back null after a parcel round trip.
 */
package com.priravan.usercenter.single.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付订单数据模型
 *
 */
public class PaymentItem implements Parcelable {
    /**
     * which, money, desc and callBackInfo are public, so they can be set directly or through
     * setters. desc and callBackInfo start as empty strings, but after a parcel round trip they
     * are null if null was stored before writing.
     */
    public int which = 0;
    public float money = 0;
    public String desc = "";
    private String orderId;
    private String channelHint;
    private String explain;	   //订单描述
    private String price;       //价格
    private String goodName;    //商品名称
    private int useAzb;
    private String cerArray;
    private int cerNum;
    private String payPwd; 
    public String callBackInfo = "";// 游戏的CallBackInfo字段,结束后会告知游戏
    
    public PaymentItem() {

    }

    public void setChannelHint(String hint){
    	channelHint = hint;
    }
    
    public String getChannelHint(){
    	return channelHint;
    }
    
    public int getWhich() {
        return which;
    }

    public float getMoney() {
        return money;
    }

    public String getDesc() {
        return desc;

    }
    
    public String getCallBackInfo(){
    	return callBackInfo;
    }

    public void setWhich(int which) {
        this.which = which;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    public void setCallBackInfo(String callBackInfo){
    	this.callBackInfo= callBackInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
    
    public String getOrderId() {
		return orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getExplain() {
		return explain;
	}
	/**
	 * 支付描述
	 * @param explain
	 */
	public void setExplain(String explain) {
		this.explain = explain;
	}

	/**
	 * 商品的名称
	 * @return
	 */
	public String getGoodName() {
		return goodName;
	}

	/**
	 * 商品的名称
	 * @param goodName
	 */
	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public int getUseAzb() {
		return useAzb;
	}

	public void setUseAzb(int useAzb) {
		this.useAzb = useAzb;
	}

	/**
	 * getArray and setArray read and write the cerArray field.
	 */
	public String getArray() {
		return cerArray;
	}

	public void setArray(String array) {
		this.cerArray = array;
	}

	public int getCerNum() {
		return cerNum;
	}

	public void setCerNum(int cerNum) {
		this.cerNum = cerNum;
	}

	/**
	 * Reads back in the order money, desc, which, callBackInfo, orderId, explain, goodName,
	 * useAzb, cerArray, cerNum, payPwd, matching writeToParcel line for line. A float, string or
	 * int read out of place misaligns every later field.
	 */
	public static final Parcelable.Creator<PaymentItem> CREATOR = new Parcelable.Creator<PaymentItem>() {
        public PaymentItem createFromParcel(Parcel source) {
        	PaymentItem paymentItem = new PaymentItem();
        	paymentItem.setMoney(source.readFloat());
        	paymentItem.setDesc(source.readString());
        	paymentItem.setWhich(source.readInt());
        	paymentItem.setCallBackInfo(source.readString());
        	paymentItem.setOrderId(source.readString());
        	paymentItem.setExplain(source.readString());
        	paymentItem.setGoodName(source.readString());
        	paymentItem.setUseAzb(source.readInt());
        	paymentItem.setArray(source.readString());
        	paymentItem.setCerNum(source.readInt());
        	paymentItem.setPayPwd(source.readString());
			return paymentItem;
        }

        public PaymentItem[] newArray(int size) {
            return new PaymentItem[size];
        }
    };
    
    /**
     * channelHint and price are left out, so a receiver that needs them must set them again after
     * unparcelling. A new field must be added here and in CREATOR at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(money);
        dest.writeString(desc);
        dest.writeInt(which);
        dest.writeString(callBackInfo);
        dest.writeString(orderId);
        dest.writeString(explain);
        dest.writeString(goodName);
        dest.writeInt(useAzb);
        dest.writeString(cerArray);
        dest.writeInt(cerNum);
        dest.writeString(payPwd);
    }

	public String getPayPwd() {
		return payPwd;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}
}
