/*
 * Names the msgs table and columns that DbOpenHelper creates on fresh installs and on upgrades
 * from below version 25. It forwards the saving, paging and deleting of GroupSendMessage records
 * to RayChatDBManager and returns whatever that returns.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.talvinor.raychat.domain.GroupSendMessage;

import java.util.List;

/**
 * 群发消息
 *
 */
public class GroupSendMessageDao {
	
	public static final String TABLE_NAME = "msgs";
	/**
	 * Created as INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it; deleteGroupSendMessages
	 * takes this id as an int.
	 */
	public static final String MSGID = "msgid";
	public static final String MSGTIME = "msgtime";
	public static final String MSGCREATE = "msgcreate";
	public static final String MSGTYPE= "msgtype";
	public static final String MSGBODY = "msgbody";
	public static final String FILENAME = "filename";
	public static final String SECRET = "secret";
	public static final String LENGTH = "length";
	/**
	 * file_length is the only column here whose name differs from its constant's spelling.
	 */
	public static final String FILELENGTH = "file_length";

	public static final String MSGMEMBERS = "msgmembers";

	public GroupSendMessageDao(Context context) {
		
	}

	/**
	 * 添加群发消息
	 */
	public int saveGroupSendMessage(GroupSendMessage groupSendMessage) {
	return RayChatDBManager.getInstance().saveGroupSendMessage(groupSendMessage);	
	}
	/**
     * 获取群发消息
     */
	public List<GroupSendMessage> getGroupSendMessages(int page,int pagesize) {
		return RayChatDBManager.getInstance().getGroupSendMessage(page,pagesize);
	}
	/**
     * delete GroupSendmessage
     */
	public int deleteGroupSendMessages(int msgid){
		return RayChatDBManager.getInstance().deleteGroupSendMessage(msgid);
	}

}
