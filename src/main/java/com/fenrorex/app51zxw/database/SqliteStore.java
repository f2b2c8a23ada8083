/*
 * Wraps one SQLite database behind helpers that build select, insert, update and delete calls from
 * table and column names. Every instance shares it through static fields. Each helper goes through
 * getDatabase, which opens the connection lazily through the nested SQLiteOpenHelper. On a fresh
 * install that helper creates seven tables; on an older file it runs the table and column
 * additions that bring it to schema version 9. The connection stays open for the life of the
 * process, since close does nothing. The caller must close every Cursor a query helper returns.
 */
package com.fenrorex.app51zxw.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrorex.app51zxw.android.app.App;

public class SqliteStore {
	/**
	 * Built once, when the class loads, from the application instance, so App.getInstance must
	 * already return a usable context by then. The constructor's context is not used.
	 */
	private static DatabaseHelper dbHelper = new DatabaseHelper(App.getInstance());
	/**
	 * The single connection shared by all instances; open replaces it only when it is null or has
	 * been closed.
	 */
	private static SQLiteDatabase database;
	/**
	 * Per instance, and counts only the calls to open that actually had to obtain the shared
	 * connection.
	 */
	private int openCount;
	//记录更新是否有新加数据表或字段
	public static boolean upgraded = false;
	
	public SqliteStore(Context context) {
	}
	/**
	 * 得到对象
	 */
	private SQLiteDatabase getDatabase(){
		// Every helper opens through here, so callers never need to call open first.
		open();
		return database;
	}
	/**
	 * tableName ----表名称 
	 * contentValues  -----------数据
	 * rangeString---范围
	 * rangeArg  --范围的值
	 */
	public void update2(String tableName,ContentValues contentValues,String rangeString,String [] rangeArg)
	{
		// rangeString may hold ? placeholders, filled in order from rangeArg; a null rangeString
		// updates every row. The count of changed rows is discarded.
		getDatabase().update(tableName, contentValues, rangeString, rangeArg);
	}
	public SqliteStore open() throws SQLException {
		// The first getWritableDatabase call runs onCreate or onUpgrade, so a schema error
		// surfaces here as an exception from the first helper called.
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
			openCount++;
		}
		return this;
	}
	/**
	 * Deliberately leaves the shared connection open, because other instances keep using the same
	 * static handle.
	 */
	public void close() {
	}
	
	/**
	 * 执行原生SQL
	 */
	public Cursor queryRaw(String sql){
		// The text runs exactly as given, with no bound arguments, so any values must already be
		// written into it.
		return getDatabase().rawQuery(sql, null);
	}
	
	/**
	 * 条件查询
	 */
	public Cursor queryByInt(String tableName,String fieldName,int fieldValue){
		// Table and field names and the int are spliced into the text; for example, ("class_item",
		// "class_id", 5) runs "select * from class_item where class_id=5".
		return getDatabase().rawQuery("select * from "+tableName+" where "+fieldName+"="+fieldValue,null);
	}
	/**
	 * 条件查询
	 */
	public Cursor queryByString(String tableName,String fieldName,String fieldValue){
		// Only the value is bound through ?, so it is compared as text and needs no quoting.
		return getDatabase().rawQuery("select * from "+tableName+" where "+fieldName+"=?",new String[]{fieldValue});
	}
	
	/**
	 * 查询全部
	 */
	public Cursor queryAll(String tableName){
		return getDatabase().rawQuery("select * from "+tableName,null);
	}

	/**
	 * 有条件排序查询
	 */
	public Cursor queryOrdered(String tableName,String whereFieldName,String  whereFieldValue,String orderFieldOne,String orderType){
		// For example, ("focus_on_msg", "courseId", "12", "attentionNumber", "desc") runs "select
		// * from focus_on_msg where courseId=? order by attentionNumber desc" with 12 bound.
		// orderType is spliced, so it must be asc, desc or empty.
		return getDatabase().rawQuery("select * from "+tableName+" where "
	                  +whereFieldName +"=?"+ " order by "+orderFieldOne+" "+orderType,new String[]{whereFieldValue});
	}
	
	/**
	 * 有条件查询 int 型
	 */
	public Cursor queryByIntField(String tableName,String whereFieldName,int  whereFieldValue){
		// Produces the same text as queryByInt: the int is written in decimal straight into the
		// where clause.
		return getDatabase().rawQuery("select * from "+tableName+" where "
	                  +whereFieldName +"="+whereFieldValue,null);
	}

	/**
	 * 查询全部(排序1个字段)
	 */
	public Cursor querySortedOne(String tableName,String orderFieldOne,String orderType){
		return getDatabase().rawQuery("select * from "+tableName+ " order by "+orderFieldOne+" "+orderType,null);
	}
	
	public Cursor querySortedTwo(String tableName,String orderFieldOne,String orderTypeOne,String orderFieldTwo,String orderTypeTwo){
		// For example, ("learning_progress", "isTop", "desc", "itemTime", "desc") runs "select *
		// from learning_progress order by isTop desc,itemTime desc"; the second field only orders
		// rows that tie on the first.
		return getDatabase().rawQuery("select * from "+tableName+ " order by "+orderFieldOne+" "+orderTypeOne+","
	                                                   +orderFieldTwo+" "+orderTypeTwo
				,null);
	}
	//插入数据
	public long insert2(String tableName,String fenyong,ContentValues values){
		// Returns the new row id, or -1 if the insert fails. The name given as fenyong is the
		// column SQLite sets to NULL when values is empty.
		return getDatabase().insert(tableName,fenyong, values);
	}
	//更新
	public long updateWhere(String tableName,ContentValues values, String whereField,String [] valueArr){
		// The clause holds one placeholder, so valueArr needs exactly one element. The result is
		// the number of rows changed, zero when nothing matches.
		return getDatabase().update(tableName,values, whereField+"=?", valueArr);
	}
	//删除
	public int deleteWhere(String tableName,String whereField,String [] valueArr){
		// Returns how many rows were removed; zero means no row had that value. valueArr must hold
		// one element for the single placeholder.
		return getDatabase().delete(tableName,whereField+"=?", valueArr);
		
	}
	//按条件删除数据
	public int deleteWhereClause(String tableName,String primaryKey,String [] valuesArr){
		// Builds the same clause as deleteWhere: the key column is compared with the single value
		// in valuesArr.
		return getDatabase().delete(tableName, primaryKey+"=?",valuesArr);
	}

	/**
	 * Opens the file SelfStudyNets at schema version 9. Raising the version needs a new onUpgrade
	 * branch, and every existing branch needs the new steps too.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context,"SelfStudyNets", null, 9);
		}
		@Override
		public void onCreate(SQLiteDatabase sqliteDatabase) {
			// One failing statement skips every table after it. The error is printed and rethrown,
			// so creation is rolled back and the database is not marked as created.
			try {
			// Builds the version 9 layout directly, so each column here must match what onUpgrade
			// adds to older files.
			sqliteDatabase.execSQL(//课程分类
	        "create table class_item (_id integer primary key autoincrement default 1,"
	      	+"class_id int not null default -1,"
			+"class_name text not null default 'selfStudy',"
			+"class_logo text not null default 'selfStudy'"+")");
			
			sqliteDatabase.execSQL(
				"create table user_set (_id integer primary key autoincrement default 1,"
			   +"userId int not null default 0,"
			   +"userName text not null default 'nameless',"
			   +"userPw text not null default 'userPw',"
			   +"userEmail text not null default 'userEmail',"
			   +"userType text not null default 'userType',"
               +"userVnum int not null default 0,"
               +"mes text default 'mes',"
               +"checkBox int not null default 0"+")");
			/*
			 * courseId --专业层传递 专项层传递
			 * professionalId --专业层传递 专项层不传递
			 * courseName -名称：都是在各自的层里面 专业层传递 专项层传递
			 * updateRecommended --传递
			 * latestDProfessional  --传递
			 * attentionNumber  --关注的条数
			 */
				sqliteDatabase.execSQL(
				"create table focus_on_msg (_id integer primary key autoincrement default 1,"
			   +"courseId int not null default -1,"
               +"professionalId int not null default -1,"
               +"courseName text not null default '无',"
               +"updateRecommended text default '暂无',"
               +"latestDProfessional text default '暂无',"
               +"courseUpdateTime int64 default 0,"
               +"professionalUpdateTime int64 default 0,"
               +"attentionNumber int default 0," 
               + " isMini int default 0" +")");
			/*
			 课程或者专项下载列表对象
			 totalProgress------总的下载进度
			 currentProgress----当前的不在进度   
			 totalFileSize----文件的总长度
			 currentFileSize----文件当前的大小
			 downloadSuspended-----下载的提示（包含：暂停/初始化下载/下载失败/继续）
			 courseTitle----课程的标题
			 videoSerialNumber （视频的序列）
			 */
			sqliteDatabase.execSQL(
				"create table being_download_msg (_id integer primary key autoincrement default 1,"
			   +"nativeFileName text not null default '-1',"
			   +"fileName text not null default '-1',"
			   +"fileUrl text not null default '-1',"
			   +"filePath text not null default '-1',"
			   +"threadName text not null default '-1',"
			   +"totalProgress int not null default -1,"
			   +"currentProgress int not null default -1,"
			   +"totalFileSize int64 not null default -1,"
			   +"currentFileSize int64 not null default -1,"
			   +"downloadSuspended int not null default 2,"
			   +"courseTitle text not null default '-1',"
			   +"videoSerialNumber int not null default -1,"
			   +"courseid text,"
			   + "errormsg text" + ")");
			/*
			 * nativeFileName 本地文件的名字（最初的全名）
			 * courseTitle--课程的标题
			  videoSerialNumber----视频的序号
			 */
			sqliteDatabase.execSQL(
				"create table complete_download_msg (_id integer primary key autoincrement default 1,"
			   +"nativeFileName text not null default '-1',"
			   +"fileName text not null default '-1',"
			   +"fileUrl text not null default '-1',"
			   +"filePath text not null default '-1',"
			   +"threadName text not null default '-1',"
			   +"totalFileSize int64 not null default -1,"
			   +"courseTitle text not null default '-1',"
			   +"videoSerialNumber int not null default -1,"
			   + "courseid text default 'null'" + ")");
			// The columns from learningtype onward are the ones onUpgrade adds to older files,
			// depending on their version.
			sqliteDatabase.execSQL(//学习进度表
	         "create table learning_progress (_id integer primary key autoincrement default 1,"
	       	+"itemId int not null default 0,"
			+"courseId int not null default 0,"
			+"itemTitle text default 'null',"
			+"courseName text default 'null',"
			+"itemTime text not null default '2014-7-25',"
			+"learningtype int default 0,"//到底是先看视频还是习题
			+" videoPosition int default 0,"
			+" courseCover text default 'null',"
			+" zid text default 'null'," 
			+" isTop int default 0," 
			+" isMini int default 0"+")");
			sqliteDatabase.execSQL(//笔记
					"create table offline_note (_id integer primary key autoincrement default 1,"
				 +"noteType int not null default 0,"
			   	 +" itemTitle text default 'null',"
				 +"general text default 'null',"
				 +" courseName text default 'null',"
				 +"timePoint text default '0',"
				 +" createTime text default 'null',"
				 +"timePointStr text default 'null',"
				 +"isUpload int default 0"+")");
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		/**
		 * Branches never fall through: each holds every step from its oldVersion up to 9, which is
		 * why later steps repeat. newVersion is not read. SQLiteOpenHelper runs this inside a
		 * transaction, so an exception escaping a branch rolls all of it back and the file keeps
		 * its old version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion==1){
				// Version 1 files lack these two download columns, which files at version 2
				// already have.
				db.execSQL("alter table being_download_msg add courseid text ");
				db.execSQL("alter table being_download_msg add errormsg text");
				// Only files upgraded from version 1 have their stored downloadSuspended value
				// rewritten from 1 to 3.
				db.execSQL("update  being_download_msg set downloadSuspended=3 where downloadSuspended=1");
				db.execSQL("alter table learning_progress add learningtype"
						+" int default  0");
				db.execSQL("alter table learning_progress add videoPosition"
						+" int default  0");
				db.execSQL("alter table learning_progress add courseCover"
						+" text default 'null'");
				db.execSQL("create table offline_note (_id integer "
						+ "primary key autoincrement "
						+ "default 1,noteType int not null default 0,"
				     	 +" itemTitle text default 'null',"
						 +"general text default 'null',"
						 +" courseName text default 'null',"
						 +"timePoint text default '0',"
						 +" createTime text default 'null',"
						 +"timePointStr text default 'null',"
						 +"isUpload int default 0"+")");
				db.execSQL("alter table learning_progress add zid"
						+" text default 'null'");
				db.execSQL("alter table learning_progress add isTop"
						+" int default 0");
				db.execSQL("alter table complete_download_msg add courseid"
				          +" default 'null' ");
				db.execSQL("alter table learning_progress add isMini"
				          +" default 0 ");
				db.execSQL("alter table focus_on_msg add isMini"
				          +" default 0 ");
				// upgraded becomes true only in the version 1 and 2 branches; it stays false for
				// every other version and for a fresh install.
				upgraded = true;
			}else if(oldVersion==2){
				db.execSQL("alter table learning_progress add learningtype"
						+" int default  0");
				db.execSQL("alter table learning_progress add videoPosition"
						+" int default  0");
				db.execSQL("alter table learning_progress add courseCover"
						+" text default 'null'");
				db.execSQL("create table offline_note (_id integer "
						+ "primary key autoincrement "
						+ "default 1,noteType int not null default 0,"
				     	 +" itemTitle text default 'null',"
						 +"general text default 'null',"
						 +" courseName text default 'null',"
						 +"timePoint text default '0',"
						 +" createTime text default 'null',"
						 +"timePointStr text default 'null',"
						 +"isUpload int default 0"+")");
				db.execSQL("alter table learning_progress add zid"
						+" text default 'null'");
				db.execSQL("alter table learning_progress add isTop"
						+" int default 0");
				db.execSQL("alter table complete_download_msg add courseid"
				          +" default 'null' ");
				upgraded = true;
				db.execSQL("alter table learning_progress add isMini"
				          +" default 0 ");
				db.execSQL("alter table focus_on_msg add isMini"
				          +" default 0 ");
			}else if(oldVersion==3){
				// Version 3 files already have learningtype, so this branch starts at
				// videoPosition.
				db.execSQL("alter table learning_progress add videoPosition"
						+" int default  0");
				db.execSQL("alter table learning_progress add courseCover"
						+" text default 'null'");
				db.execSQL("create table offline_note (_id integer "
						+ "primary key autoincrement "
						+ "default 1,noteType int not null default 0,"
				     	 +" itemTitle text default 'null',"
						 +"general text default 'null',"
						 +" courseName text default 'null',"
						 +"timePoint text default '0',"
						 +" createTime text default 'null',"
						 +"timePointStr text default 'null',"
						 +"isUpload int default 0"+")");
				db.execSQL("alter table learning_progress add zid"
						+" text default 'null'");
				db.execSQL("alter table learning_progress add isTop"
						+" int default 0");
				db.execSQL("alter table complete_download_msg add courseid"
				          +" default 'null' ");
				db.execSQL("alter table learning_progress add isMini"
				          +" default 0 ");
				db.execSQL("alter table focus_on_msg add isMini"
				          +" default 0 ");
			}else if(oldVersion==4){
					// Version 4 files already have videoPosition, so this branch starts at
					// courseCover.
					db.execSQL("alter table learning_progress add courseCover"
							+" text default 'null'");
					db.execSQL("create table offline_note (_id integer "
							+ "primary key autoincrement "
							+ "default 1,noteType int not null default 0,"
					     	 +" itemTitle text default 'null',"
							 +"general text default 'null',"
							 +" courseName text default 'null',"
							 +"timePoint text default '0',"
							 +" createTime text default 'null',"
							 +"timePointStr text default 'null',"
							 +"isUpload int default 0"+")");
					db.execSQL("alter table learning_progress add zid"
							+" text default 'null'");
					db.execSQL("alter table learning_progress add isTop"
							+" int default 0");
					db.execSQL("alter table complete_download_msg add courseid"
					          +" default 'null' ");
					db.execSQL("alter table learning_progress add isMini"
					          +" default 0 ");
					db.execSQL("alter table focus_on_msg add isMini"
					          +" default 0 ");
			}else if(oldVersion==5){
					// If creating offline_note fails, the error is printed and the column
					// additions below still run.
					try {
						db.execSQL("create table offline_note (_id integer "
								+ "primary key autoincrement "
								+ "default 1,noteType int not null default 0,"
						     	 +" itemTitle text default 'null',"
								 +"general text default 'null',"
								 +" courseName text default 'null',"
								 +"timePoint text default '0',"
								 +" createTime text default 'null',"
								 +"timePointStr text default 'null',"
								 +"isUpload int default 0"+")");
					} catch (SQLException e) {
						e.printStackTrace();
					}
					db.execSQL("alter table learning_progress add zid"
							+" text default 'null'");
					db.execSQL("alter table learning_progress add isTop"
							+" int default 0");
					db.execSQL("alter table complete_download_msg add courseid"
					          +" default 'null' ");
					db.execSQL("alter table learning_progress add isMini"
					          +" default 0 ");
					db.execSQL("alter table focus_on_msg add isMini"
					          +" default 0 ");
			}else if(oldVersion==6){
				// Version 6 files already have offline_note, so only the zid, isTop, courseid and
				// isMini columns are added.
				db.execSQL("alter table learning_progress add zid"
						+" text default 'null'");
				db.execSQL("alter table learning_progress add isTop"
						+" int default 0");
				db.execSQL("alter table complete_download_msg add courseid"
				          +" default 'null' ");
				db.execSQL("alter table learning_progress add isMini"
				          +" default 0 ");
				db.execSQL("alter table focus_on_msg add isMini"
				          +" default 0 ");
			}else if(oldVersion==7){
				// Version 7 files already have zid and isTop, so this branch starts at the
				// completed-download courseid.
				db.execSQL("alter table complete_download_msg add courseid"
				          +" default 'null' ");
				db.execSQL("alter table learning_progress add isMini"
				          +" default 0 ");
				db.execSQL("alter table focus_on_msg add isMini"
				          +" default 0 ");
			}else if(oldVersion==8){
			    // Version 8 needs only the two isMini columns.
			    db.execSQL("alter table learning_progress add isMini"
				          +" default 0 ");
		        db.execSQL("alter table focus_on_msg add isMini"
			          +" default 0 ");
			}
		}
	}
}
