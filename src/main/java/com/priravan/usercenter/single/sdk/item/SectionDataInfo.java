package com.priravan.usercenter.single.sdk.item;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an expandable list, holding its id, its name and the child items shown under it.
 */
public class SectionDataInfo<T> {
	/**
	 * 每组的id
	 */
	private int mGroupId;
	/**
	 * 每组的名字
	 */
	private String mGroupName;
	/**
	 * 每组展开的孩子
	 */
	private List<T> mChildItems = new ArrayList<T>();

	/**
	 * 构造函数
	 * 
	 * @param groupId
	 *            每组的id
	 * @param groupName
	 *            每组的名字
	 * @param childDatas
	 *            展开的孩子
	 */
	public SectionDataInfo(int groupId, String groupName,
			List<T> childDatas) {
		this.mGroupId = groupId;
		this.mGroupName = groupName;
		// The initial empty list is replaced by the caller's list. If null is passed,
		// getChildItems returns null.
		this.mChildItems = childDatas;
	}

	/**
	 * 获取每组的id
	 * 
	 * @return 每组的id
	 */
	public int getmGroupId() {
		return mGroupId;
	}

	/**
	 * 获取每组的名字
	 * 
	 * @return 每组的名字
	 */
	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * 获取每组的孩子
	 * 
	 * @return 每组的孩子
	 */
	public List<T> getChildItems() {
		// The live list is returned, so adding or removing items changes this group.
		return mChildItems;
	}

	/**
	 * 设置每组的id
	 * 
	 * @param groupId
	 *            每组的id
	 */
	public void setGroupId(int groupId) {
		this.mGroupId = groupId;
	}

	/**
	 * 设置每组的name
	 * 
	 * @param groupName
	 *            每组的名字
	 */
	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}

	/**
	 * 设置每组的Item项
	 * 
	 * @param childItems
	 *            每组的Item项
	 */
	public void setChildItems(List<T> childItems) {
		this.mChildItems = childItems;
	}
}
