/*
 * Singleton store for the app's local tables: contacts, robots, preferences, pinned chats, bound
 * numbers, departments, frequent contacts, workbench functions, group-send messages, outbound
 * contacts, notices and their unread counts, social posts, call history and the latest notice
 * JSON. Each public method is synchronized on the instance and reaches the database through db().
 * Writes turn domain objects into ContentValues, and reads rebuild them from cursor columns,
 * closing each cursor before returning. The writers that use a transaction (contacts, departments,
 * functions, outbound contacts, notices, social posts, call history) keep the old rows if a write
 * throws. Private helpers are not synchronized; they are only reached from synchronized methods,
 * which already hold the lock.
 */
package com.talvinor.raychat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.domain.BindInfo;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.FunctionInfo;
import com.talvinor.raychat.domain.GroupSendMessage;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.domain.NoticeReadMessageInfo;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.domain.RobotUser;
import com.talvinor.raychat.domain.TongZhiEntity;
import com.talvinor.raychat.main.db.TopUser;
import com.talvinor.raychat.main.db.TopUserDao;
import com.talvinor.raychat.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 所有DAO的读写都在这里。每次操作都取当前用户的库(DbOpenHelper),closeDB之后的下一次操作
 * 打开那时登录用户的库文件。方法都同步,界面线程和后台线程可以同时调用。
 */
public class RayChatDBManager {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static RayChatDBManager instance = new RayChatDBManager();

	/**
	 * The last helper handed out by db(); closeDB closes it through this reference.
	 */
	private DbOpenHelper dbHelper;

	/**
	 * 动态在socials表中按列存放的键,列名为SOCIAL_COLUMNS的同位项;good和comment是JSON数组
	 */
	private static final String[] SOCIAL_KEYS = {"userID", "time", "token", "sID", "deptids", "avatar",
			"contentType", "content", "favicon", "title", "imageStr", "location", "logic", "good", "href",
			"comment", "nickName", "jobids"};
	/**
	 * Must match SOCIAL_KEYS in length and order, since the loops index both arrays by the key's
	 * position. A shorter array throws; a shifted one stores values under the wrong column.
	 */
	private static final String[] SOCIAL_COLUMNS = {SocialDao.COLUMN_USERID, SocialDao.COLUMN_TIME,
			SocialDao.COLUMN_TOKEN, SocialDao.COLUMN_SID, SocialDao.COLUMN_DEPTIDS, SocialDao.COLUMN_AVATAR,
			SocialDao.COLUMN_CONTENTTYPE, SocialDao.COLUMN_CONTENT, SocialDao.COLUMN_FAVICON,
			SocialDao.COLUMN_TITLE, SocialDao.COLUMN_IMAGESTR, SocialDao.COLUMN_LOCATION, SocialDao.COLUMN_LOGIC,
			SocialDao.COLUMN_GOOD, SocialDao.COLUMN_HREF, SocialDao.COLUMN_COMMENT, SocialDao.COLUMN_NICKNAME,
			SocialDao.COLUMN_JOBIDS};

	private RayChatDBManager() {
	}

	public static RayChatDBManager getInstance() {
		return instance;
	}

	/**
	 * Looks the helper up on every call instead of caching it, and records it for closeDB.
	 */
	private SQLiteDatabase db() {
		dbHelper = DbOpenHelper.getInstance(RayChatApplication.getInstance());
		return dbHelper.getWritableDatabase();
	}

	/**
	 * 关闭当前用户的库,切换用户后下一次操作打开新用户的库
	 */
	synchronized public void closeDB() {
		if (dbHelper != null) {
			// Nulling it makes a repeated closeDB do nothing until the next database call.
			dbHelper.closeDB();
			dbHelper = null;
		}
	}

	private static String[] args(Object... values) {
		// Each value becomes a bind argument through String.valueOf: ints become their decimal
		// text, and null becomes the text "null".
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	private static String str(Cursor c, String column) {
		// The column must be in the cursor's projection; otherwise getColumnIndex returns -1 and
		// the read fails.
		return c.getString(c.getColumnIndex(column));
	}

	private static int num(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	// 联系人 uers

	/**
	 * 按username覆盖保存,返回1
	 */
	synchronized public int saveContactList(List<EaseUser> users) {
		SQLiteDatabase db = db();
		// All users are committed together, or none if one write throws, with one commit instead
		// of one per row.
		db.beginTransaction();
		try {
			for (EaseUser user : users) {
				saveUser(db, user);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Returned whatever was written, including for an empty list.
		return 1;
	}

	synchronized public void saveContact(EaseUser user) {
		// A single write outside any transaction, using the same column mapping as the list
		// version.
		saveUser(db(), user);
	}

	private void saveUser(SQLiteDatabase db, EaseUser user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNickName());
		values.put("avatar", user.getAvatar());
		values.put("userInfo", user.getUserInfo());
		values.put("fletter", user.getInitialLetter());
		values.put("dept", user.getDeptId());
		values.put("deptname", user.getDept());
		values.put("pname", user.getPname());
		values.put("job", user.getJob());
		values.put("type", user.getType());
		values.put("tel", user.getPhone());
		values.put("partTel", user.getTypephone());
		values.put("destel", user.getDesTel());
		values.put("destelt", user.getDesTel2());
		// replace inserts the row after removing any row that conflicts on a unique constraint.
		db.replace("uers", null, values);
	}

	/**
	 * 用户由保存的原始JSON(userInfo)还原,与从服务器解析的相同;没有userInfo时取各列
	 */
	private EaseUser readUser(Cursor c) {
		String info = str(c, "userInfo");
		EaseUser user;
		// When the raw JSON is stored, Gson rebuilds the whole object from it, and only username,
		// userInfo and the initial letter come from columns. Without JSON, only five profile
		// columns are restored, and fields such as the phone stay unset.
		if (info != null) {
			user = GsonUtil.getInstance().getGson().fromJson(info, EaseUser.class);
		} else {
			user = new EaseUser(null);
			user.setNickName(str(c, "nick"));
			user.setAvatar(str(c, "avatar"));
			user.setDeptId(str(c, "dept"));
			user.setDept(str(c, "deptname"));
			user.setJob(str(c, "job"));
		}
		user.setUsername(str(c, "username"));
		user.setUserInfo(info);
		user.setInitialLetter(str(c, "fletter"));
		if (user.getInitialLetter() == null) {
			// A missing stored letter is recomputed here rather than left null.
			EaseCommonUtils.setUserInitialLetter(user);
		}
		return user;
	}

	private Map<String, EaseUser> readUsers(Cursor c) {
		// Hashtable rejects null keys and values, so a row with a null username makes put throw.
		Map<String, EaseUser> users = new Hashtable<String, EaseUser>();
		while (c.moveToNext()) {
			EaseUser user = readUser(c);
			users.put(user.getUsername(), user);
		}
		c.close();
		return users;
	}

	synchronized public Map<String, EaseUser> getContactList() {
		return readUsers(db().query("uers", null, null, null, null, null, null));
	}

	synchronized public Map<String, EaseUser> getPageContactList(int page, int pagesize) {
		// Ordered by username, with an "offset,count" limit: page 2 with pagesize 20 gives
		// "40,20", which is rows 41 to 60.
		return readUsers(db().query("uers", null, null, null, null, null, "username", page * pagesize + "," + pagesize));
	}

	synchronized public EaseUser getUser(String username) {
		Cursor c = db().query("uers", null, "username=?", args(username), null, null, null);
		// Only the first match is read; the result is null when there is none.
		EaseUser user = c.moveToFirst() ? readUser(c) : null;
		c.close();
		return user;
	}

	synchronized public void deleteContact(String username) {
		// Deletes by exact username; a name with no row removes nothing.
		db().delete("uers", "username=?", args(username));
	}

	synchronized public Map<String, RobotUser> getRobotList() {
		Cursor c = db().query("robots", null, null, null, null, null, null);
		Map<String, RobotUser> robots = new Hashtable<String, RobotUser>();
		while (c.moveToNext()) {
			RobotUser robot = new RobotUser(str(c, "username"));
			robot.setNickName(str(c, "nick"));
			robot.setAvatar(str(c, "avatar"));
			robots.put(robot.getUsername(), robot);
		}
		c.close();
		return robots;
	}

	synchronized public void saveRobotList(List<RobotUser> robots) {
		SQLiteDatabase db = db();
		// The table is emptied first, so the given list becomes the whole set of stored robots.
		db.delete("robots", null, null);
		for (RobotUser robot : robots) {
			ContentValues values = new ContentValues();
			values.put("username", robot.getUsername());
			values.put("nick", robot.getNickName());
			values.put("avatar", robot.getAvatar());
			db.replace("robots", null, values);
		}
	}

	/**
	 * pref表只有一行,column为disabled_groups或disabled_ids,以逗号分隔保存
	 */
	synchronized public void setPrefList(String column, List<String> list) {
		ContentValues values = new ContentValues();
		// TextUtils.join gives "a,b" for ["a","b"] and "" for an empty list.
		values.put(column, TextUtils.join(",", list));
		SQLiteDatabase db = db();
		// Updates every row in the table; the first row is inserted only when none exists yet.
		if (db.update("pref", values, null, null) == 0) {
			db.insert("pref", null, values);
		}
	}

	synchronized public List<String> getPrefList(String column) {
		Cursor c = db().query("pref", new String[]{column}, null, null, null, null, null);
		List<String> list = null;
		// null means there is no row or nothing is saved in that column. A saved empty list reads
		// back as an empty list, because TextUtils.split returns no items for "".
		if (c.moveToFirst() && c.getString(0) != null) {
			list = new ArrayList<String>(Arrays.asList(TextUtils.split(c.getString(0), ",")));
		}
		c.close();
		return list;
	}

	// 置顶 top_user

	synchronized public Map<String, TopUser> getTopUserList() {
		Cursor c = db().query(TopUserDao.TABLE_NAME, null, null, null, null, null, null);
		Map<String, TopUser> users = new HashMap<String, TopUser>();
		while (c.moveToNext()) {
			TopUser user = new TopUser();
			user.setUserName(str(c, TopUserDao.COLUMN_NAME_ID));
			// Read as a long, although saveTopUser writes the time as text; SQLite converts
			// numeric text when it is read.
			user.setTime(c.getLong(c.getColumnIndex(TopUserDao.COLUMN_NAME_TIME)));
			user.setType(num(c, TopUserDao.COLUMN_NAME_IS_GROUP));
			users.put(user.getUserName(), user);
		}
		c.close();
		return users;
	}

	synchronized public void saveTopUser(TopUser user) {
		ContentValues values = new ContentValues();
		values.put(TopUserDao.COLUMN_NAME_ID, user.getUserName());
		values.put(TopUserDao.COLUMN_NAME_TIME, String.valueOf(user.getTime()));
		values.put(TopUserDao.COLUMN_NAME_IS_GROUP, String.valueOf(user.getType()));
		db().replace(TopUserDao.TABLE_NAME, null, values);
	}

	synchronized public void deleteTopUser(String username) {
		db().delete(TopUserDao.TABLE_NAME, TopUserDao.COLUMN_NAME_ID + "=?", args(username));
	}

	// 绑定号码 binds

	/**
	 * 同一state只留最新一条,返回新记录的id
	 */
	synchronized public int saveBindInfo(BindInfo info) {
		SQLiteDatabase db = db();
		// Removing the existing row for this state first keeps at most one binding per state.
		db.delete(BindDao.TABLE_NAME, BindDao.COLUMN_STATE + "=?", args(info.getState()));
		ContentValues values = new ContentValues();
		values.put(BindDao.COLUMN_STATE, info.getState());
		values.put(BindDao.COLUMN_NUMBER, info.getNumber());
		values.put(BindDao.COLUMN_CREATETIME, info.getCreatetime());
		// The new row id, or -1 if the insert failed, narrowed to int.
		return (int) db.insert(BindDao.TABLE_NAME, null, values);
	}

	synchronized public BindInfo getBindInfo(int state) {
		Cursor c = db().query(BindDao.TABLE_NAME, null, BindDao.COLUMN_STATE + "=?", args(state), null, null, null);
		BindInfo info = null;
		// Only the first row is read; the result is null when the state has no binding.
		if (c.moveToFirst()) {
			info = new BindInfo();
			info.setState(num(c, BindDao.COLUMN_STATE));
			info.setNumber(str(c, BindDao.COLUMN_NUMBER));
			info.setCreatetime(str(c, BindDao.COLUMN_CREATETIME));
		}
		c.close();
		return info;
	}

	synchronized public int deleteBindInfo(int state) {
		// Number of rows removed, 0 when none matched.
		return db().delete(BindDao.TABLE_NAME, BindDao.COLUMN_STATE + "=?", args(state));
	}

	// 部门 depts

	/**
	 * 用新的部门列表替换全部部门
	 */
	synchronized public void saveBumen(List<BumenInfo> bumenInfos) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so a failure midway brings back
			// the previous departments.
			db.delete(BumenDao.TABLE_NAME, null, null);
			for (BumenInfo info : bumenInfos) {
				db.insert(BumenDao.TABLE_NAME, null, bumenValues(info));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private ContentValues bumenValues(BumenInfo info) {
		ContentValues values = new ContentValues();
		values.put(BumenDao.COLUMN_NAME, info.getBumen());
		values.put(BumenDao.COLUMN_CODE, info.getCode());
		values.put(BumenDao.COLUMN_HCODE, info.getHcode());
		values.put(BumenDao.COLUMN_PCODE, info.getFathercode());
		values.put(BumenDao.COLUMN_SEQ, info.getSeq());
		values.put(BumenDao.COLUMN_LIKE, info.getLike());
		return values;
	}

	private List<BumenInfo> queryBumen(String selection, String[] args) {
		// Every department query is ordered by seq.
		Cursor c = db().query(BumenDao.TABLE_NAME, null, selection, args, null, null, BumenDao.COLUMN_SEQ);
		List<BumenInfo> list = new ArrayList<BumenInfo>();
		while (c.moveToNext()) {
			BumenInfo info = new BumenInfo();
			info.setBumen(str(c, BumenDao.COLUMN_NAME));
			info.setCode(str(c, BumenDao.COLUMN_CODE));
			info.setHcode(str(c, BumenDao.COLUMN_HCODE));
			info.setFathercode(str(c, BumenDao.COLUMN_PCODE));
			info.setSeq(num(c, BumenDao.COLUMN_SEQ));
			info.setLike(num(c, BumenDao.COLUMN_LIKE));
			list.add(info);
		}
		c.close();
		return list;
	}

	synchronized public List<BumenInfo> getBumenInfo() {
		return queryBumen(null, null);
	}

	/**
	 * 按部门编码取一个部门
	 */
	synchronized public BumenInfo getBumenInfo(String code) {
		List<BumenInfo> list = queryBumen(BumenDao.COLUMN_CODE + "=?", args(code));
		// When several rows share a code, the one first by seq is returned; null when none
		// matches.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 上级部门编码为pid的下级部门
	 */
	synchronized public List<BumenInfo> getBumenInfos(String pid) {
		return queryBumen(BumenDao.COLUMN_PCODE + "=?", args(pid));
	}

	synchronized public int updateBumenInfo(BumenInfo info) {
		// Every column, including like and seq, is overwritten from the object; returns the number
		// of rows matched by code.
		return db().update(BumenDao.TABLE_NAME, bumenValues(info), BumenDao.COLUMN_CODE + "=?", args(info.getCode()));
	}

	/**
	 * 记到该用户所在部门的收藏值上
	 */
	synchronized public void saveBumenLike(EaseUser user, int like) {
		ContentValues values = new ContentValues();
		values.put(BumenDao.COLUMN_LIKE, like);
		// Sets the value rather than adding to it; nothing changes when no department has the
		// user's dept id.
		db().update(BumenDao.TABLE_NAME, values, BumenDao.COLUMN_CODE + "=?", args(user.getDeptId()));
	}

	/**
	 * 各部门的收藏值,与参数同序
	 */
	synchronized public List<Integer> numBumenLike(List<BumenInfo> bumenInfos) {
		List<Integer> likes = new ArrayList<Integer>();
		for (BumenInfo info : bumenInfos) {
			// Each lookup is a separate query on the reentrant lock already held. Example: codes A
			// (like 3) and X (not stored) give [3, 0].
			BumenInfo saved = getBumenInfo(info.getCode());
			likes.add(saved == null ? 0 : saved.getLike());
		}
		return likes;
	}

	// 常用联系人 frequentcontacts

	/**
	 * like为累加值:已有该联系人时在原值上加like并更新资料,否则在insert为true时新增
	 */
	private int addFrequentContact(EaseUser user, int like, boolean insert) {
		// The old like is read and the new values written under the caller's lock, since every
		// caller of this method is synchronized.
		SQLiteDatabase db = db();
		String where = FrequentContactsDao.COLUMN_NAME_USERNAME + "=?";
		Cursor c = db.query(FrequentContactsDao.TABLE_NAME, new String[]{FrequentContactsDao.COLUMN_NAME_LIKE}, where,
				args(user.getUsername()), null, null, null);
		boolean exists = c.moveToFirst();
		if (exists) {
			// If the stored like is 5 and the call passes 2, 7 is stored; a new contact stores 2.
			like += c.getInt(0);
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put(FrequentContactsDao.COLUMN_NAME_USERNAME, user.getUsername());
		values.put(FrequentContactsDao.COLUMN_NAME_NICK, user.getNickName());
		values.put(FrequentContactsDao.COLUMN_NAME_PNAME, user.getPname());
		values.put(FrequentContactsDao.COLUMN_NAME_AVATAR, user.getAvatar());
		values.put(FrequentContactsDao.COLUMN_NAME_PHONE, user.getPhone());
		values.put(FrequentContactsDao.COLUMN_NAME_DEPTID, user.getDeptId());
		values.put(FrequentContactsDao.COLUMN_NAME_DEPT, user.getDept());
		values.put(FrequentContactsDao.COLUMN_NAME_JOB, user.getJob());
		values.put(FrequentContactsDao.COLUMN_NAME_LIKE, like);
		if (exists) {
			// Returns the number of rows updated; the profile fields are refreshed from user as
			// well.
			return db.update(FrequentContactsDao.TABLE_NAME, values, where, args(user.getUsername()));
		}
		// 1 when the insert succeeds; 0 when insert is false or the insert returns -1.
		return insert && db.insert(FrequentContactsDao.TABLE_NAME, null, values) != -1 ? 1 : 0;
	}

	synchronized public int saveFrequentContacts(List<EaseUser> users, int like) {
		int count = 0;
		for (EaseUser user : users) {
			// Each user's own total grows by like; the sum counts the users written.
			count += addFrequentContact(user, like, true);
		}
		return count;
	}

	synchronized public int saveFrequentContact(EaseUser user, int like) {
		return addFrequentContact(user, like, true);
	}

	/**
	 * Never inserts: 0 is returned when the user is not stored yet.
	 */
	synchronized public int updateFrequentContact(EaseUser user, int like) {
		return addFrequentContact(user, like, false);
	}

	/**
	 * Same behaviour as updateFrequentContact: the like is added and the profile refreshed, for
	 * existing contacts only.
	 */
	synchronized public int updateFrequentContactLike(EaseUser user, int like) {
		return addFrequentContact(user, like, false);
	}

	synchronized public int deleteFrequentContact(String username) {
		return db().delete(FrequentContactsDao.TABLE_NAME, FrequentContactsDao.COLUMN_NAME_USERNAME + "=?", args(username));
	}

	private List<EaseUser> queryFrequentContacts(String selection, String[] args, String limit) {
		// Highest like first, with the id column breaking ties.
		Cursor c = db().query(FrequentContactsDao.TABLE_NAME, null, selection, args, null, null,
				FrequentContactsDao.COLUMN_NAME_LIKE + " desc, " + FrequentContactsDao.COLUMN_NAME_ID, limit);
		List<EaseUser> users = new ArrayList<EaseUser>();
		while (c.moveToNext()) {
			EaseUser user = new EaseUser(str(c, FrequentContactsDao.COLUMN_NAME_USERNAME));
			user.setNickName(str(c, FrequentContactsDao.COLUMN_NAME_NICK));
			user.setPname(str(c, FrequentContactsDao.COLUMN_NAME_PNAME));
			user.setAvatar(str(c, FrequentContactsDao.COLUMN_NAME_AVATAR));
			user.setPhone(str(c, FrequentContactsDao.COLUMN_NAME_PHONE));
			user.setDeptId(str(c, FrequentContactsDao.COLUMN_NAME_DEPTID));
			user.setDept(str(c, FrequentContactsDao.COLUMN_NAME_DEPT));
			user.setJob(str(c, FrequentContactsDao.COLUMN_NAME_JOB));
			// The initial letter is not stored in this table, so it is computed on every read.
			EaseCommonUtils.setUserInitialLetter(user);
			users.add(user);
		}
		c.close();
		return users;
	}

	/**
	 * like不小于参数的联系人,like大的在前,从第offset条起取size条
	 */
	synchronized public List<EaseUser> getFrequentContacts(int like, int offset, int size) {
		// Example: like 1, offset 0 and size 10 give the ten top-ranked contacts whose like is at
		// least 1.
		return queryFrequentContacts(FrequentContactsDao.COLUMN_NAME_LIKE + ">=?", args(like), offset + "," + size);
	}

	synchronized public EaseUser getFrequentContact(String username) {
		// Limit "1" reads one row; the result is null when the user is absent.
		List<EaseUser> users = queryFrequentContacts(FrequentContactsDao.COLUMN_NAME_USERNAME + "=?", args(username), "1");
		return users.isEmpty() ? null : users.get(0);
	}

	// 工作台功能 functions

	/**
	 * 按funid保存:已有的只更新名称和图标,保留用户设置的isuse和sort
	 */
	synchronized public void saveFunctions(List<FunctionInfo> functions) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (FunctionInfo info : functions) {
				ContentValues values = new ContentValues();
				values.put(FunctionDao.COLUMN_NAME, info.getName());
				values.put(FunctionDao.COLUMN_ICON, info.getIcon());
				// Existing rows keep isuse and sort; only when the update matches nothing are
				// those fields added and the row inserted. Example: funid 7 stored with isuse 0
				// stays 0 even if the server sends 1.
				if (db.update(FunctionDao.TABLE_NAME, values, FunctionDao.COLUMN_FUNID + "=?", args(info.getFunid())) == 0) {
					values.put(FunctionDao.COLUMN_FUNID, info.getFunid());
					values.put(FunctionDao.COLUMN_USE, info.getIsuse());
					values.put(FunctionDao.COLUMN_SORT, info.getSort());
					db.insert(FunctionDao.TABLE_NAME, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * id为行id(FunctionInfo.getId())
	 */
	synchronized public int updateFunction(int id, int isuse) {
		ContentValues values = new ContentValues();
		values.put(FunctionDao.COLUMN_USE, isuse);
		// Matches the row id column, not funid.
		return db().update(FunctionDao.TABLE_NAME, values, FunctionDao.COLUMN_ID + "=?", args(id));
	}

	private List<FunctionInfo> queryFunctions(String selection, String[] args) {
		// Ordered by sort, the value sortFunctions writes.
		Cursor c = db().query(FunctionDao.TABLE_NAME, null, selection, args, null, null, FunctionDao.COLUMN_SORT);
		List<FunctionInfo> list = new ArrayList<FunctionInfo>();
		while (c.moveToNext()) {
			FunctionInfo info = new FunctionInfo();
			info.setId(num(c, FunctionDao.COLUMN_ID));
			info.setName(str(c, FunctionDao.COLUMN_NAME));
			info.setIcon(str(c, FunctionDao.COLUMN_ICON));
			info.setIsuse(num(c, FunctionDao.COLUMN_USE));
			info.setFunid(num(c, FunctionDao.COLUMN_FUNID));
			info.setSort(num(c, FunctionDao.COLUMN_SORT));
			list.add(info);
		}
		c.close();
		return list;
	}

	synchronized public List<FunctionInfo> queryFunctions() {
		return queryFunctions(null, null);
	}

	synchronized public List<FunctionInfo> queryFunctions(int isuse) {
		return queryFunctions(FunctionDao.COLUMN_USE + "=?", args(isuse));
	}

	synchronized public void sortFunctions(List<FunctionInfo> functions) {
		SQLiteDatabase db = db();
		for (FunctionInfo info : functions) {
			ContentValues values = new ContentValues();
			values.put(FunctionDao.COLUMN_SORT, info.getSort());
			// One update per item, matched by row id.
			db.update(FunctionDao.TABLE_NAME, values, FunctionDao.COLUMN_ID + "=?", args(info.getId()));
		}
	}

	synchronized public void clearFunctions() {
		db().delete(FunctionDao.TABLE_NAME, null, null);
	}

	// 群发消息 msgs

	synchronized public int saveGroupSendMessage(GroupSendMessage message) {
		ContentValues values = new ContentValues();
		values.put(GroupSendMessageDao.MSGTIME, message.getMsgtime());
		values.put(GroupSendMessageDao.MSGCREATE, message.getMsgcreate());
		values.put(GroupSendMessageDao.MSGTYPE, message.getMsgtype());
		values.put(GroupSendMessageDao.MSGBODY, message.getMsgbody());
		values.put(GroupSendMessageDao.SECRET, message.getSecret());
		values.put(GroupSendMessageDao.LENGTH, String.valueOf(message.getLength()));
		values.put(GroupSendMessageDao.MSGMEMBERS, message.getMsgmembers());
		// The new row id, or -1 if the insert failed.
		return (int) db().insert(GroupSendMessageDao.TABLE_NAME, null, values);
	}

	/**
	 * 第page页(从0起),旧的在前
	 */
	synchronized public List<GroupSendMessage> getGroupSendMessage(int page, int pagesize) {
		// Ordered by msgid ascending: page 1 with pagesize 15 gives "15,15", the 16th to 30th
		// oldest messages.
		Cursor c = db().query(GroupSendMessageDao.TABLE_NAME, null, null, null, null, null,
				GroupSendMessageDao.MSGID, page * pagesize + "," + pagesize);
		List<GroupSendMessage> list = new ArrayList<GroupSendMessage>();
		while (c.moveToNext()) {
			GroupSendMessage message = new GroupSendMessage();
			message.setMsgid(num(c, GroupSendMessageDao.MSGID));
			message.setMsgtime(str(c, GroupSendMessageDao.MSGTIME));
			message.setMsgcreate(str(c, GroupSendMessageDao.MSGCREATE));
			message.setMsgtype(str(c, GroupSendMessageDao.MSGTYPE));
			message.setMsgbody(str(c, GroupSendMessageDao.MSGBODY));
			message.setSecret(str(c, GroupSendMessageDao.SECRET));
			message.setLength(num(c, GroupSendMessageDao.LENGTH));
			message.setMsgmembers(str(c, GroupSendMessageDao.MSGMEMBERS));
			list.add(message);
		}
		c.close();
		return list;
	}

	synchronized public int deleteGroupSendMessage(int msgid) {
		return db().delete(GroupSendMessageDao.TABLE_NAME, GroupSendMessageDao.MSGID + "=?", args(msgid));
	}

	// 外呼联系人 jobs

	synchronized public void saveJobContactList(List<JobPosionEntity> jobs) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The whole list is replaced inside one transaction.
			db.delete(JobDao.TABLE_NAME, null, null);
			for (JobPosionEntity job : jobs) {
				ContentValues values = new ContentValues();
				values.put(JobDao.COLUMN_NAME, job.getName());
				values.put(JobDao.COLUMN_PINYIN, job.getPinYin());
				values.put(JobDao.COLUMN_PHONE, job.getPhone());
				db.insert(JobDao.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	synchronized public List<JobPosionEntity> queryContacyList() {
		// There is no order clause, so rows come back in whatever order SQLite returns them.
		Cursor c = db().query(JobDao.TABLE_NAME, null, null, null, null, null, null);
		List<JobPosionEntity> list = new ArrayList<JobPosionEntity>();
		while (c.moveToNext()) {
			JobPosionEntity job = new JobPosionEntity();
			job.setName(str(c, JobDao.COLUMN_NAME));
			job.setPinYin(str(c, JobDao.COLUMN_PINYIN));
			job.setPhone(str(c, JobDao.COLUMN_PHONE));
			list.add(job);
		}
		c.close();
		return list;
	}

	// 应用中心 notices

	synchronized public void saveNoticeInfos(List<TongZhiEntity> notices) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The notices are replaced as a whole inside one transaction.
			db.delete(NoticeDao.TABLE_NAME, null, null);
			for (TongZhiEntity notice : notices) {
				ContentValues values = new ContentValues();
				values.put(NoticeDao.COLUMN_ITEMID, notice.getID());
				values.put(NoticeDao.COLUMN_ITEMNAME, notice.getTitle());
				values.put(NoticeDao.COLUMN_ITEMLOGO, notice.getTuxiang());
				values.put(NoticeDao.COLUMN_ITEMLEVEL, notice.getLeve());
				values.put(NoticeDao.COLUMN_UPDATETIME, notice.getTimenew());
				values.put(NoticeDao.COLUMN_COUNT, notice.getNumber());
				values.put(NoticeDao.COLUMN_CONCEPT, notice.getContent());
				values.put(NoticeDao.COLUMN_NOTICE, notice.getSendNotice());
				values.put(NoticeDao.COLUMN_HREFADD, notice.getHerfAddress());
				db.insert(NoticeDao.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	synchronized public List<TongZhiEntity> queryNoticeInfos() {
		Cursor c = db().query(NoticeDao.TABLE_NAME, null, null, null, null, null, NoticeDao.COLUMN_ID);
		List<TongZhiEntity> list = new ArrayList<TongZhiEntity>();
		while (c.moveToNext()) {
			TongZhiEntity notice = new TongZhiEntity();
			notice.setID(str(c, NoticeDao.COLUMN_ITEMID));
			notice.setTitle(str(c, NoticeDao.COLUMN_ITEMNAME));
			notice.setTuxiang(str(c, NoticeDao.COLUMN_ITEMLOGO));
			notice.setLeve(str(c, NoticeDao.COLUMN_ITEMLEVEL));
			notice.setTimenew(str(c, NoticeDao.COLUMN_UPDATETIME));
			notice.setNumber(str(c, NoticeDao.COLUMN_COUNT));
			notice.setContent(str(c, NoticeDao.COLUMN_CONCEPT));
			notice.setSendNotice(str(c, NoticeDao.COLUMN_NOTICE));
			notice.setHerfAddress(str(c, NoticeDao.COLUMN_HREFADD));
			list.add(notice);
		}
		c.close();
		return list;
	}

	// 通知未读数 noticereadmessage

	synchronized public void saveNoticeReadMessages(List<NoticeReadMessageInfo> infos) {
		SQLiteDatabase db = db();
		// Inserts without clearing or checking, so saving a notice id twice adds a second row, and
		// the sums count both.
		for (NoticeReadMessageInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put(NoticeReadMessageDao.COLUMN_NOTICE_ID, info.getNoticeid());
			values.put(NoticeReadMessageDao.COLUMN_COUNT, info.getCount());
			db.insert(NoticeReadMessageDao.TABLE_NAME, null, values);
		}
	}

	synchronized public void updateNoticeReadMessage(int noticeid, int count) {
		ContentValues values = new ContentValues();
		values.put(NoticeReadMessageDao.COLUMN_COUNT, count);
		// Sets rather than adds: every row for this notice id gets the new count.
		db().update(NoticeReadMessageDao.TABLE_NAME, values, NoticeReadMessageDao.COLUMN_NOTICE_ID + "=?", args(noticeid));
	}

	synchronized public void deleteNoticeReadMessage(int noticeid) {
		db().delete(NoticeReadMessageDao.TABLE_NAME, NoticeReadMessageDao.COLUMN_NOTICE_ID + "=?", args(noticeid));
	}

	private int sumNoticeReadMessage(String selection, String[] args) {
		Cursor c = db().query(NoticeReadMessageDao.TABLE_NAME, new String[]{"sum(" + NoticeReadMessageDao.COLUMN_COUNT + ")"},
				selection, args, null, null, null);
		// sum() always yields one row; over no rows it is SQL NULL, which getInt reads as 0.
		// Example: counts 2 and 3 for one notice give 5.
		int sum = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return sum;
	}

	synchronized public int queryAllNoticeReadMessageNum() {
		return sumNoticeReadMessage(null, null);
	}

	synchronized public int querySingleNoticeReadMessageNum(int noticeid) {
		// The count for one notice id; 0 when it has no rows.
		return sumNoticeReadMessage(NoticeReadMessageDao.COLUMN_NOTICE_ID + "=?", args(noticeid));
	}

	synchronized public List<NoticeReadMessageInfo> queryNoticeReadMessage() {
		Cursor c = db().query(NoticeReadMessageDao.TABLE_NAME, null, null, null, null, null, null);
		List<NoticeReadMessageInfo> list = new ArrayList<NoticeReadMessageInfo>();
		while (c.moveToNext()) {
			NoticeReadMessageInfo info = new NoticeReadMessageInfo();
			info.setId(num(c, NoticeReadMessageDao.COLUMN_ID));
			info.setNoticeid(num(c, NoticeReadMessageDao.COLUMN_NOTICE_ID));
			info.setCount(num(c, NoticeReadMessageDao.COLUMN_COUNT));
			list.add(info);
		}
		c.close();
		return list;
	}

	// 政务圈 socials

	/**
	 * 用第一页的动态替换缓存
	 */
	synchronized public void saveSocialInfos(List<JSONObject> socials) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The cached posts are replaced by the given ones inside one transaction.
			db.delete(SocialDao.TABLE_NAME, null, null);
			for (JSONObject social : socials) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < SOCIAL_KEYS.length; i++) {
					// getString renders nested values as JSON text, so good and comment are stored
					// as array JSON; a missing key stores NULL.
					values.put(SOCIAL_COLUMNS[i], social.getString(SOCIAL_KEYS[i]));
				}
				db.insert(SocialDao.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	synchronized public List<JSONObject> querySocialInfos() {
		Cursor c = db().query(SocialDao.TABLE_NAME, null, null, null, null, null, SocialDao.COLUMN_ID);
		List<JSONObject> list = new ArrayList<JSONObject>();
		while (c.moveToNext()) {
			JSONObject social = new JSONObject();
			for (int i = 0; i < SOCIAL_KEYS.length; i++) {
				String value = str(c, SOCIAL_COLUMNS[i]);
				if (value != null) {
					// Only good and comment are parsed back into arrays; every other field stays a
					// string. NULL columns are left out, so a post saved without a key reads back
					// without it.
					boolean array = SOCIAL_COLUMNS[i].equals(SocialDao.COLUMN_GOOD) || SOCIAL_COLUMNS[i].equals(SocialDao.COLUMN_COMMENT);
					social.put(SOCIAL_KEYS[i], array ? JSON.parseArray(value) : value);
				}
			}
			list.add(social);
		}
		c.close();
		return list;
	}

	synchronized public void deleteSocialInfo(String sid) {
		// Removes the cached post with this sID; an sID not in the cache changes nothing.
		db().delete(SocialDao.TABLE_NAME, SocialDao.COLUMN_SID + "=?", args(sid));
	}

	// 通话记录 teledetail

	synchronized public void saveTeleDetailList(List<PhoneDetail> details) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Appends rows without clearing or removing duplicates, so saving the same record
			// twice stores it twice.
			for (PhoneDetail detail : details) {
				ContentValues values = new ContentValues();
				values.put(TeleDetailDao.TELETRUE_ID, detail.getId());
				values.put(TeleDetailDao.TELE_NAME, detail.getName());
				values.put(TeleDetailDao.TELE_RUIXINID, detail.getRuixinID());
				values.put(TeleDetailDao.TELE_TIME, detail.getTime());
				values.put(TeleDetailDao.TELE_CALL_TYPE, detail.getCalltype());
				values.put(TeleDetailDao.TELE_TYPE, detail.getTypeP());
				values.put(TeleDetailDao.TELE_DEPTS, detail.getDepts());
				values.put(TeleDetailDao.TELE_JOBS, detail.getJobs());
				values.put(TeleDetailDao.TELE_BERFER, detail.getBerforephone());
				values.put(TeleDetailDao.TELE_PINYIN, detail.getPinyin());
				values.put(TeleDetailDao.TELE_FORMARNUMBER, detail.getFormattedNumber());
				values.put(TeleDetailDao.TELE_FORMATQUAN, detail.getFormattedQuanNumber());
				values.put(TeleDetailDao.TELE_fromraydaid, detail.getFromraydaid());
				values.put(TeleDetailDao.TELE_torayadid, detail.getTorayadid());
				values.put(TeleDetailDao.TELE_fromphone, detail.getFromphone());
				values.put(TeleDetailDao.TELE_staretime, detail.getStaretime());
				db.insert(TeleDetailDao.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<PhoneDetail> queryTeleDetail(String selection, String[] args) {
		// Newest first by the time text, compared as strings; equal times fall back to the higher
		// row id.
		Cursor c = db().query(TeleDetailDao.TABLE_NAME, null, selection, args, null, null,
				TeleDetailDao.TELE_TIME + " desc, " + TeleDetailDao.TELE_ID + " desc");
		List<PhoneDetail> list = new ArrayList<PhoneDetail>();
		while (c.moveToNext()) {
			PhoneDetail detail = new PhoneDetail();
			detail.setId(str(c, TeleDetailDao.TELETRUE_ID));
			detail.setName(str(c, TeleDetailDao.TELE_NAME));
			detail.setRuixinID(str(c, TeleDetailDao.TELE_RUIXINID));
			detail.setTime(str(c, TeleDetailDao.TELE_TIME));
			detail.setCalltype(str(c, TeleDetailDao.TELE_CALL_TYPE));
			detail.setTypeP(num(c, TeleDetailDao.TELE_TYPE));
			detail.setDepts(str(c, TeleDetailDao.TELE_DEPTS));
			detail.setJobs(str(c, TeleDetailDao.TELE_JOBS));
			detail.setBerforephone(str(c, TeleDetailDao.TELE_BERFER));
			detail.setPinyin(str(c, TeleDetailDao.TELE_PINYIN));
			detail.setFormattedNumber(str(c, TeleDetailDao.TELE_FORMARNUMBER));
			detail.setFormattedQuanNumber(str(c, TeleDetailDao.TELE_FORMATQUAN));
			detail.setFromraydaid(str(c, TeleDetailDao.TELE_fromraydaid));
			detail.setTorayadid(str(c, TeleDetailDao.TELE_torayadid));
			detail.setFromphone(str(c, TeleDetailDao.TELE_fromphone));
			detail.setStaretime(str(c, TeleDetailDao.TELE_staretime));
			list.add(detail);
		}
		c.close();
		return list;
	}

	/**
	 * 新的在前
	 */
	synchronized public List<PhoneDetail> qureyTeleDetailList() {
		return queryTeleDetail(null, null);
	}

	synchronized public void deleTeleDetailList() {
		// Empties the whole call history in the current database.
		db().delete(TeleDetailDao.TABLE_NAME, null, null);
	}

	/**
	 * 把最近一条来电记录(有来电人fromraydaid)的通话类型改为status("1"接听,"3"未接)并返回它,没有则返回null
	 */
	synchronized public PhoneDetail updateTel(String status) {
		// The subquery picks the highest row id among records that have a caller id. The same
		// condition is used for the update and the re-read, so the returned record is the one just
		// changed.
		String latest = TeleDetailDao.TELE_ID + "=(select max(" + TeleDetailDao.TELE_ID + ") from "
				+ TeleDetailDao.TABLE_NAME + " where " + TeleDetailDao.TELE_fromraydaid + " is not null)";
		ContentValues values = new ContentValues();
		values.put(TeleDetailDao.TELE_CALL_TYPE, status);
		// Both type fields get status, so "3" shows as missed, and in red, in the call-history
		// list.
		values.put(TeleDetailDao.TELE_TYPE, status);
		db().update(TeleDetailDao.TABLE_NAME, values, latest, null);
		// When no record has a caller id, the subquery yields NULL, nothing matches, and null is
		// returned.
		List<PhoneDetail> list = queryTeleDetail(latest, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 按服务器记录id删除,返回删除条数
	 */
	synchronized public int deleteSelectDetailList(List<String> historyids) {
		SQLiteDatabase db = db();
		int count = 0;
		for (String historyid : historyids) {
			// One delete per id; the total counts rows removed, and ids with no row add 0.
			count += db.delete(TeleDetailDao.TABLE_NAME, TeleDetailDao.TELETRUE_ID + "=?", args(historyid));
		}
		return count;
	}

	/**
	 * Same match as deleteSelectDetailList for a single id, without returning a count.
	 */
	synchronized public void deleteTel(String historyid) {
		db().delete(TeleDetailDao.TABLE_NAME, TeleDetailDao.TELETRUE_ID + "=?", args(historyid));
	}

	// 通知 tongzhi

	/**
	 * 只保存最近一次的通知JSON
	 */
	synchronized public void saveTongZhiList(String tongzhi) {
		SQLiteDatabase db = db();
		// The previous JSON is deleted first, so the table holds a single row.
		db.delete(TongZhiDao.TABLE_NAME, null, null);
		ContentValues values = new ContentValues();
		values.put(TongZhiDao.COLUMN_NAME, tongzhi);
		db.insert(TongZhiDao.TABLE_NAME, null, values);
	}

	synchronized public String qureyTongZhiList() {
		Cursor c = db().query(TongZhiDao.TABLE_NAME, null, null, null, null, null, null);
		// null when nothing has been saved.
		String tongzhi = c.moveToFirst() ? str(c, TongZhiDao.COLUMN_NAME) : null;
		c.close();
		return tongzhi;
	}
}
