/*
 * Opens message.db at version 1 and, on first creation, makes two tables with the same notice
 * columns. The NoticeDao it exposes writes through this helper.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local message database: the notices sent and received. */
public class MessageDbManager extends SQLiteOpenHelper {

	/** The columns of both notice tables, as the notices are put into them. */
	private static final String NOTICE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT UNIQUE,"
			+ " msg_type INTEGER, send_uid TEXT, title TEXT, msg_content TEXT, create_time INTEGER,"
			+ " real_send_time INTEGER, recv_time INTEGER, is_read INTEGER, is_cancel INTEGER, schedule_flag INTEGER,"
			+ " is_receipt INTEGER, receipt_opt TEXT, is_official INTEGER, read_count INTEGER DEFAULT 0)";

	/**
	 * Built with this helper before the constructor body runs; it only stores the reference, and
	 * the database opens on its first write.
	 */
	public final NoticeDao noticeDao = new NoticeDao(this);

	public MessageDbManager(Context context) {
		super(context, "message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// msg_id is UNIQUE in both tables, which insertSentNotice's replace-on-conflict relies on;
		// read_count starts at 0 when not given.
		db.execSQL("CREATE TABLE " + NoticeDao.SENT_TABLE + " " + NOTICE_COLUMNS);
		db.execSQL("CREATE TABLE " + NoticeDao.RECEIVED_TABLE + " " + NOTICE_COLUMNS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
