/*
 * Defines and migrates the per-user SQLite schema behind the DAO classes. One cached helper is
 * built lazily by getInstance, and its database file is named after the user who is current at
 * that moment. onCreate builds every table in its latest layout from the CREATE strings, while
 * onUpgrade replays numbered steps so that an older file ends up with the same columns. Several
 * table and column names come from constants on the DAO classes, so those constants and this
 * schema must change together. closeDB closes the database and drops the cached helper, so the
 * next getInstance opens the file of whoever is then current.
 */
package com.talvinor.raychat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvinor.raychat.RayChatHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper. The last onUpgrade step is keyed on being below
	 * 33, so raising this number needs a matching new step and the same change in the CREATE
	 * strings; otherwise new installs and upgraded files end up with different columns.
	 */
	private static final int DATABASE_VERSION = 33;

	/**
	 * Shared helper returned by getInstance; it stays bound to the file chosen when it was built
	 * until closeDB clears it.
	 */
	private static DbOpenHelper instance;

	/**
	 * Final layout of the uers table. Upgrades add most of these columns one ALTER at a time, and
	 * username is the primary key, so it must be unique within the table.
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers ("
			+ "nick TEXT, "
			+ "avatar TEXT, "
			+ "partTel TEXT, "
			+ "userInfo TEXT, "
			+ "tel TEXT, "
			+ "dept TEXT, "
			+ "fletter TEXT, "
			+ "deptname TEXT, "
			+ "pname TEXT, "
			+ "job TEXT, "
			+ "type TEXT, "
			+ "provice TEXT, "
			+ "city TEXT, "
			+ "like INTEGER, "
			+ "destel TEXT, "
			+ "destelt TEXT, "
			+ "username TEXT PRIMARY KEY);";

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs ("
		    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + "username TEXT, "
		    + "groupid TEXT, "
		    + "groupname TEXT, "
		    + "reason TEXT, "
		    + "status INTEGER, "
		    + "isInviteFromMe INTEGER, "
		    + "unreadMsgCount INTEGER, "
		    + "time TEXT, "
		    + "groupinviter TEXT); ";

	private static final String ROBOT_TABLE_CREATE = "CREATE TABLE robots ("
			+ "username TEXT PRIMARY KEY, "
			+ "nick TEXT, "
			+ "avatar TEXT);";

	private static final String TOPUSER_TABLE_CREATE = "CREATE TABLE top_user ("
			+ "time TEXT, "
			+ "is_group TEXT, "
			+ "username TEXT PRIMARY KEY);";

	/**
	 * The table and column names come from JobDao, so renaming a constant there renames the column
	 * for new installs and for upgrades that create the table.
	 */
	private static final String JOB_TABLE = "CREATE TABLE "
			+ JobDao.TABLE_NAME + " ("
			+ JobDao.COLUMN_NAME + " TEXT, "
			+ JobDao.COLUMN_PINYIN + " TEXT, "
			+ JobDao.COLUMN_PHONE + " TEXT);";
	/**
	 * Created whole on fresh installs and on upgrades from below version 11. hcode, like and seq
	 * are added later by ALTER steps that run only for files already at 11 or above, where the
	 * table existed without them.
	 */
	private static final String BUMEN_TABLE = "CREATE TABLE depts ("
			+ "name TEXT, "
			+ "code TEXT, "
			+ "hcode TEXT, "
			+ "like INTEGER, "
			+ "seq INTEGER, "
			+ "fathercode TEXT);";

	private static final String CREATE_PREF_TABLE = "CREATE TABLE pref ("
			+ "disabled_groups TEXT, "
			+ "disabled_ids TEXT);";

	/**
	 * Full teledetail layout. When this string runs during an upgrade from below version 13, the
	 * table gets every column at once, which is why the teledetail ALTER steps are limited to old
	 * versions of 13 and up.
	 */
	private static final String TELEPHONE_DETAIL = "CREATE TABLE teledetail ("
			+ "teleid INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "historyid TEXT, "
			+ "telename TEXT, "
			+ "telephone TEXT, "
			+ "teletime TEXT, "
			+ "telepinyin TEXT, "
			+ "formatquan TEXT, "
			+ "formatnumber TEXT, "
			+ "telecreattime TEXT, "
			+ "teledepts TEXT, "
			+ "telejobs TEXT, "
			+ "teletype TEXT, "
			+ "zhenphone TEXT, "
			+ "teleruixinid TEXT, "
			+ "torayadid TEXT, "
			+ "fromphone TEXT, "
			+ "fromraydaid TEXT, "
			+ "staretime TEXT, "
			+ "timethrough TEXT, "
			+ "type INTEGER);";

	private static final String TONGZHI_TABLE = "CREATE TABLE tongzhi ("
			+ "name TEXT "
			+ ");";
	private static final String FREQUENT_CONTACTS_TABLE = "CREATE TABLE "
			+ FrequentContactsDao.TABLE_NAME + " ("
			+ FrequentContactsDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FrequentContactsDao.COLUMN_NAME_USERNAME + " TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_NICK + " TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_PNAME + " TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_AVATAR +" TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_PHONE +" TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_DEPTID + " TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_DEPT + " TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_JOBID + " TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_JOB + " TEXT, "
			+ FrequentContactsDao.COLUMN_NAME_LIKE + " INTEGER );";
	private static final String GROUP_SEND_MESSAGE_TABLE = "CREATE TABLE "
			+ GroupSendMessageDao.TABLE_NAME + " ("
			+ GroupSendMessageDao.MSGID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ GroupSendMessageDao.MSGTIME + " TEXT, "
			+ GroupSendMessageDao.MSGCREATE + " TEXT, "
			+ GroupSendMessageDao.MSGTYPE + " TEXT, "
			+ GroupSendMessageDao.MSGBODY + " TEXT, "
			+ GroupSendMessageDao.FILENAME + " TEXT, "
			+ GroupSendMessageDao.SECRET + " TEXT, "
			+ GroupSendMessageDao.LENGTH + " TEXT, "
			+ GroupSendMessageDao.FILELENGTH + " TEXT, "
			+ GroupSendMessageDao.MSGMEMBERS + " TEXT )";
	private static final String NOTICE_TABLE = "CREATE TABLE "
			+ NoticeDao.TABLE_NAME + " ("
			+ NoticeDao.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ NoticeDao.COLUMN_ITEMLOGO + " TEXT, "
			+ NoticeDao.COLUMN_ITEMNAME + " TEXT, "
			+ NoticeDao.COLUMN_ITEMID +" INTEGER, "
			+ NoticeDao.COLUMN_UPDATETIME +" TEXT, "
			+ NoticeDao.COLUMN_ITEMLEVEL +" INTEGER, "
			+ NoticeDao.COLUMN_COUNT +" INTEGER, "
			+ NoticeDao.COLUMN_CONCEPT + " TEXT, "
			+ NoticeDao.COLUMN_NOTICE + " TEXT, "
			+ NoticeDao.COLUMN_HREFADD + " TEXT )";
	private static final String SOCIAL_TABLE = "CREATE TABLE socials ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid TEXT, "
			+ "time TEXT, "
			+ "token TEXT, "
			+ "sid TEXT, "
			+ "deptids TEXT, "
			+ "avatar TEXT, "
			+ "contenttype TEXT, "
			
			+ "content TEXT, "
			+ "favicon TEXT, "
			+ "title TEXT, "
			+ "imageStr TEXT, "
			
			+ "location TEXT, "
			+ "logic TEXT, "
			+ "good TEXT, "
			+ "href TEXT, "
			
			+ "comment TEXT, "
			+ "nickname TEXT, "
			+ "jobids TEXT )";
	
	private static final String FUNCTION_TABLE = "CREATE TABLE "
			+ FunctionDao.TABLE_NAME + " ("
			+ FunctionDao.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FunctionDao.COLUMN_NAME + " TEXT, "
			+ FunctionDao.COLUMN_ICON + " TEXT, "
			+ FunctionDao.COLUMN_USE + " INTEGER, "
			+ FunctionDao.COLUMN_FUNID + " INTEGER, "
			+ FunctionDao.COLUMN_SORT +" INTEGER )";
	private static final String NOTICE_READ_MESSAGE_TABLE = "CREATE TABLE noticereadmessage ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "noticeid INTEGER, "
			+ "count INTEGER )";
	private static final String BIND_TABLE = "CREATE TABLE binds ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "state INTEGER, "
			+ "number TEXT, "
			+ "createtime TEXT )";
	/**
	 * Private, so instances come only through getInstance; the file name is computed here once and
	 * does not follow later user changes.
	 */
	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * Lazily creates the shared helper from the application context rather than the caller's
	 * context, so the helper does not hold a short-lived component such as an activity.
	 */
	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Appends a fixed suffix to the current user's name from RayChatHelper, giving each user a
	 * separate file; for user u1 the file is u1_demo.db.
	 */
	private static String getUserDatabaseName() {
		return RayChatHelper.getInstance().getCurrentUsernName() + "_demo.db";
	}

	/**
	 * Runs only when the file does not exist yet, so it must build every table in its final
	 * layout; onUpgrade does not run for that file until DATABASE_VERSION is raised again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(CREATE_PREF_TABLE);
		db.execSQL(ROBOT_TABLE_CREATE);
		db.execSQL(TOPUSER_TABLE_CREATE);
		db.execSQL(JOB_TABLE);
		db.execSQL(BUMEN_TABLE);
		db.execSQL(TELEPHONE_DETAIL);
		db.execSQL(TONGZHI_TABLE);
		db.execSQL(FREQUENT_CONTACTS_TABLE);
		db.execSQL(GROUP_SEND_MESSAGE_TABLE);
		db.execSQL(NOTICE_TABLE);
		db.execSQL(SOCIAL_TABLE);
		db.execSQL(FUNCTION_TABLE);
		db.execSQL(NOTICE_READ_MESSAGE_TABLE);
		db.execSQL(BIND_TABLE);
	}

	/**
	 * Each block is keyed on the file's previous version, so one call runs every later step in
	 * order. For example, from version 20 the steps for below 21 through below 33 run. They add
	 * historyid to teledetail, because 20 is at least 13, and hcode, like and seq to depts,
	 * because 20 is at least 11. They also create functions with funid already in it, so the step
	 * limited to version 30 is skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE uers ADD COLUMN avatar TEXT ;");
		}
		if (oldVersion < 3) {
			db.execSQL(CREATE_PREF_TABLE);
		}
		if (oldVersion < 4) {
			db.execSQL(ROBOT_TABLE_CREATE);
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE new_friends_msgs ADD COLUMN unreadMsgCount INTEGER ;");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE new_friends_msgs ADD COLUMN groupinviter TEXT ;");
		}
		if (oldVersion < 7) {
		    db.execSQL(TOPUSER_TABLE_CREATE);
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE uers ADD COLUMN userInfo TEXT;");
		}
		if (oldVersion < 9) {
		    db.execSQL(JOB_TABLE);
		}
		if (oldVersion < 11) {
		    db.execSQL(BUMEN_TABLE);
		}
		if (oldVersion < 12) {
			db.execSQL("ALTER TABLE uers ADD COLUMN partTel TEXT;");
		}
		if (oldVersion < 13) {
		    db.execSQL(TELEPHONE_DETAIL);
		}
		if (oldVersion < 14) {
			db.execSQL(TONGZHI_TABLE);
		}
		// The lower bound of 13 keeps these ALTERs off files that only got teledetail from the
		// CREATE above in this same upgrade; adding a column the table already has makes execSQL
		// throw.
		if (oldVersion >= 13 && oldVersion < 15) {
			db.execSQL("ALTER TABLE teledetail ADD COLUMN teleid INTEGER;");
		}
		if (oldVersion >= 13 && oldVersion < 16) {
			db.execSQL("ALTER TABLE teledetail ADD COLUMN zhenphone TEXT;");
		}
		if (oldVersion >= 13 && oldVersion < 17) {
			db.execSQL("ALTER TABLE teledetail ADD COLUMN teletype TEXT;");
			db.execSQL("ALTER TABLE teledetail ADD COLUMN telecreattime TEXT;");
			db.execSQL("ALTER TABLE teledetail ADD COLUMN teledepts TEXT;");
			db.execSQL("ALTER TABLE teledetail ADD COLUMN telejobs TEXT;");
		}
		if (oldVersion >= 13 && oldVersion < 18) {
			db.execSQL("ALTER TABLE teledetail ADD COLUMN teleruixinid TEXT;");
		}
		if (oldVersion >= 13 && oldVersion < 19) {
			db.execSQL("ALTER TABLE teledetail ADD COLUMN fromraydaid TEXT;");
			db.execSQL("ALTER TABLE teledetail ADD COLUMN fromphone TEXT;");
			db.execSQL("ALTER TABLE teledetail ADD COLUMN torayadid TEXT;");
			db.execSQL("ALTER TABLE teledetail ADD COLUMN staretime TEXT;");
		}
		if (oldVersion < 20) {
			db.execSQL("ALTER TABLE uers ADD COLUMN dept TEXT;");
			db.execSQL("ALTER TABLE uers ADD COLUMN fletter TEXT;");
		}
		if (oldVersion >= 13 && oldVersion < 21) {
			db.execSQL("ALTER TABLE teledetail ADD COLUMN historyid TEXT;");
		}
		if (oldVersion < 22) {
			db.execSQL("ALTER TABLE uers ADD COLUMN deptname TEXT;");
			db.execSQL("ALTER TABLE uers ADD COLUMN pname TEXT;");
			db.execSQL("ALTER TABLE uers ADD COLUMN job TEXT;");
		}

		// Builds the same columns as FREQUENT_CONTACTS_TABLE inline, so a change to one has to be
		// copied to the other.
		if (oldVersion < 23) {
			db.execSQL("CREATE TABLE " + FrequentContactsDao.TABLE_NAME + " ("
				    + FrequentContactsDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				    + FrequentContactsDao.COLUMN_NAME_USERNAME + " TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_NICK + " TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_PNAME + " TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_AVATAR +" TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_PHONE +" TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_DEPTID + " TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_DEPT + " TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_JOBID + " TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_JOB + " TEXT, "
				    + FrequentContactsDao.COLUMN_NAME_LIKE + " INTEGER );");
	
			db.execSQL("ALTER TABLE uers ADD COLUMN like INTEGER;");

			// Only files at version 11 or later already had depts; older ones created it above
			// with these columns in place.
			if (oldVersion >= 11) {
				db.execSQL("ALTER TABLE depts ADD COLUMN hcode TEXT;");

				db.execSQL("ALTER TABLE depts ADD COLUMN like INTEGER;");
			}
		}
		if (oldVersion < 24) {
		
			db.execSQL("ALTER TABLE uers ADD COLUMN provice TEXT;");

			db.execSQL("ALTER TABLE uers ADD COLUMN city TEXT;");
		}
		
		if (oldVersion < 25) {
			db.execSQL(GROUP_SEND_MESSAGE_TABLE);
		}
		
		if (oldVersion >= 13 && oldVersion < 26) {
			db.execSQL("ALTER TABLE teledetail ADD COLUMN type INTEGER;");
		}
		
		if (oldVersion >= 11 && oldVersion < 27) {
			db.execSQL("ALTER TABLE depts ADD COLUMN seq INTEGER;");
		}

		if (oldVersion < 28) {
			db.execSQL(NOTICE_TABLE);
			db.execSQL(SOCIAL_TABLE);
			
		}

		
		if (oldVersion < 29) {
			db.execSQL("ALTER TABLE uers ADD COLUMN destel TEXT;");

			db.execSQL("ALTER TABLE uers ADD COLUMN destelt TEXT;");
		}
		
		// functions is created here with funid already present, so the funid ALTER below is
		// limited to files that were exactly at version 30.
		if (oldVersion < 30) {
			db.execSQL(FUNCTION_TABLE);			
			db.execSQL(NOTICE_READ_MESSAGE_TABLE);
			
		}
		
		if (oldVersion >= 30 && oldVersion < 31) {
		
			db.execSQL("ALTER TABLE " + FunctionDao.TABLE_NAME + " ADD COLUMN "
					+ FunctionDao.COLUMN_FUNID + " INTEGER;");
		}
		
		if (oldVersion < 32) {
			db.execSQL("ALTER TABLE uers ADD COLUMN type TEXT;");
		}
		if (oldVersion < 33) {
			db.execSQL(BIND_TABLE);
		}
	}

	/**
	 * close db
	 */
	public void closeDB(){
	    // Acts on the shared instance rather than on this object, so it closes whichever helper
	    // getInstance last built.
	    if(instance != null){
            try{
                // getWritableDatabase may open, create or upgrade the file if it is not open yet,
                // only for it to be closed right after; any failure is printed and then ignored.
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            }catch(Exception e){
                e.printStackTrace();
            }

	        // Cleared even when closing failed, so the next getInstance builds a new helper and
	        // recomputes the file name from the current user.
	        instance = null;
	    }
	}
}
