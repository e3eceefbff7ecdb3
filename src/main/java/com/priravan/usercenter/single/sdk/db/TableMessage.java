/*
 * Persists MessageInfo records in the messageInfo table of AnzhiInnerDB under the short column
 * names M1 to M14. getData and getContentValues convert between cursor rows and items, and both
 * store the deleted flag inverted. queryNewMessageCount and cancelTopMessage first load every row
 * whose pid equals the pid of the user held by DataControl. The first counts the unread rows; the
 * second clears the top flag on rows that have expired and writes each of them back with set.
 * getInstance is synchronized, so callers racing on first use get one shared instance.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.MessageInfo;

import java.util.List;

public class TableMessage extends AbstractTable<MessageInfo>{
	private static TableMessage sInstance;
	
	public TableMessage(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}
	
	public static synchronized TableMessage getInstance(Context context){
		if(sInstance == null){
			
			AnzhiInnerDB db=AnzhiInnerDB.getInstance(context);
			sInstance=new TableMessage(db);
		}
		return sInstance;
	}
	private static final String TABLE_NAME="messageInfo";
	/**
	 * This array refers to constants declared below it; they are static final String constants, so
	 * their values are already set when the array is built.
	 */
	private Column[] mColumns={
			Column.makeText(MESSAGE_ID),
			Column.makeInteger(MESSAGE_TYPE),
			Column.makeText(MESSAGE_SENDTIME),
			Column.makeText(P_ID),
			Column.makeText(MESSAGE_ENDTIME),
			Column.makeText(MESSAGE_ISTOP),
			Column.makeText(MESSAGE_COMEFROM),
			Column.makeText(MESSAGE_TOPTIME),
			Column.makeInteger(MESSAGE_ISREAD),//9
			Column.makeInteger(MESSAGE_ISDEL),
			Column.makeInteger(MESSAGE_NEEDDEL),
			Column.makeInteger(MESSAGE_ISACTIVITY),
			Column.makeInteger(MESSAGE_TITLESTYLE),
			Column.makeText(MESSAGE_ACTIVITYID)
	};
	/**
	 * MESSAGE_ID and P_ID are public so code outside this class can build where clauses on these
	 * columns.
	 */
	public static final String MESSAGE_ID="M2";
	private static final String MESSAGE_TYPE="M3";
	private static final String MESSAGE_SENDTIME="M4";
	public static final String P_ID="M1";
	private static final String MESSAGE_ENDTIME="M5";
	private static final String MESSAGE_ISTOP="M6";
	private static final String MESSAGE_COMEFROM="M7";
	private static final String MESSAGE_TOPTIME="M8";
	private static final String MESSAGE_ISREAD="M9";
	private static final String MESSAGE_ISDEL="M10";
	private static final String MESSAGE_NEEDDEL="M11";
	private static final String MESSAGE_ISACTIVITY="M12";
	private static final String MESSAGE_TITLESTYLE="M13";
	private static final String MESSAGE_ACTIVITYID = "M14";
	@Override
	public MessageInfo getData(Cursor cur) {
		MessageInfo access = new MessageInfo();
		int id;
		id=cur.getColumnIndex(MESSAGE_ID);
		if(id!=-1){
			access.setId(cur.getString(id));
		}
		id=cur.getColumnIndex(MESSAGE_TYPE);
		if(id!=-1){
			access.setMessage_type(cur.getInt(id));
		}
		id=cur.getColumnIndex(P_ID);
		if(id!=-1){
			access.setPid(cur.getString(id));
		}
		id=cur.getColumnIndex(MESSAGE_SENDTIME);
		if(id!=-1){
			// Send and end times sit in TEXT columns. A number put there is stored as text, and
			// getLong parses it back, so 1700 goes in as "1700" and comes out as 1700.
			access.setBegin_time(cur.getLong(id));
		}
		id=cur.getColumnIndex(MESSAGE_ENDTIME);
		if(id!=-1){
			access.setEnd_time(cur.getLong(id));
		}
		
		id=cur.getColumnIndex(MESSAGE_TITLESTYLE);
		if(id!=-1){
			// The title style column is an INTEGER column but is read back as a string, so a
			// stored 2 arrives as "2".
			access.setTitleStyle(cur.getString(id));
		}
		id=cur.getColumnIndex(MESSAGE_ISTOP);
		if(id!=-1){
			access.setIstop(cur.getInt(id));
		}
		id=cur.getColumnIndex(MESSAGE_COMEFROM);
		if(id!=-1){
			access.setSource(cur.getString(id));
		}
		id=cur.getColumnIndex(MESSAGE_TOPTIME);
		if(id!=-1){
			access.setTopTime(cur.getString(id));
		}
		id=cur.getColumnIndex(MESSAGE_ACTIVITYID);
		if(id!=-1){
			// Long.valueOf needs numeric text. A NULL or non-numeric value throws
			// NumberFormatException, which ends the read of this row.
			access.setActivityId(Long.valueOf(cur.getString(id)));
		}
		//9
		id=cur.getColumnIndex(MESSAGE_ISREAD);
		if(id!=-1){
			access.setIs_read(cur.getInt(id));
		}
		
		//12
		id=cur.getColumnIndex(MESSAGE_ISACTIVITY);
		if(id!=-1){
			access.setIs_activity_message(cur.getInt(id));
		}
		id=cur.getColumnIndex(MESSAGE_ISDEL);
		if(id!=-1){
			// The deleted flag is stored inverted: 0 in the column means deleted (true), and any
			// other value means false.
			access.setIs_del(cur.getInt(id)==0?true:false);
		}
		id=cur.getColumnIndex(MESSAGE_NEEDDEL);
		if(id!=-1){
			// Only 1 counts as true, which matches what a Boolean put writes in getContentValues.
			access.setNeed_del(cur.getInt(id)==1?true:false);
		}
		return access;
	}

	@Override
	protected ContentValues getContentValues(MessageInfo data) {
		ContentValues access=new ContentValues();
		access.put(P_ID, data.getPid());
		access.put(MESSAGE_ID, data.getId());
		access.put(MESSAGE_TYPE, data.getMessage_type());
		access.put(MESSAGE_SENDTIME, data.getBegin_time());
		access.put(MESSAGE_ENDTIME, data.getEnd_time());
		access.put(MESSAGE_ISTOP, data.getIstop());
		access.put(MESSAGE_COMEFROM, data.getSource());
		access.put(MESSAGE_TOPTIME, data.getTopTime());
		//9
		access.put(MESSAGE_ISREAD, data.getIs_read());
		//10
		access.put(MESSAGE_ISDEL, data.getIs_del()==true?0:1);
		//11
		access.put(MESSAGE_NEEDDEL, data.isNeed_del());
		//12
		access.put(MESSAGE_ISACTIVITY, data.getIs_activity_message());
		access.put(MESSAGE_TITLESTYLE, data.getTitleStyle());
		access.put(MESSAGE_ACTIVITYID, data.getActivityId());
		return access;
	}
	
	/**
	 * Counts the rows of the current user whose read flag is 0. For example, rows with read flags
	 * 0, 1 and 0 give 2. If the query returns nothing, the count is 0.
	 */
	public int queryNewMessageCount(Context context){
		// The pid is escaped and quoted, so it is compared against the text stored in the M1
		// column.
		String where=P_ID+"="+DatabaseUtils.sqlEscapeString(String.valueOf(DataControl.getInstance(context).getUserInfo().getPid()));
		List<MessageInfo> list=find(where, null, null, null);
		int count=0;
		if(list!=null&&list.size()>0){
			for(MessageInfo m:list){
				if(m.getIs_read()==0){
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * 
	 * @param context 用于获取userinfo中的信息
	 * @param currentTime 当前的系统时间
	 */
	public void cancelTopMessage(Context context,long currentTime){
		String where=P_ID+"="+DatabaseUtils.sqlEscapeString(String.valueOf(DataControl.getInstance(context).getUserInfo().getPid()));
		List<MessageInfo> list=find(where, null, null, null);
		if(list!=null&&list.size()>0){
			for(MessageInfo m:list){
				// Only messages marked top whose end time is strictly before currentTime are
				// cleared. For example, end 1000 and now 1001 clears the flag; end 1001 and now
				// 1001 does not.
				if(m.getIstop()==1&&m.getEnd_time()<currentTime){
					m.setIstop(0);
					where=MESSAGE_ID+"="+DatabaseUtils.sqlEscapeString(String.valueOf(m.getId()))+" AND "+" "+P_ID+"="+DatabaseUtils.sqlEscapeString(String.valueOf(m.getPid()));
					set(m, where);
				}
			}
		}
	}
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	@Override
	protected int getCreateVersion() {
		return 2;
	}

}
