/*
 * Writes notices into the two tables MessageDbManager creates, matching rows by msg_id. Each call
 * opens the writable database through the shared helper.
 */
package com.prirarix.whistle.common.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The sent and received notice tables. */
public class NoticeDao {

	public static final String SENT_TABLE = "sent_notice";
	public static final String RECEIVED_TABLE = "received_notice";
	private final SQLiteOpenHelper helper;

	NoticeDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/** Stores a sent notice; one sent again under the same msg_id replaces the old row. */
	public void insertSentNotice(ContentValues values) {
		// Replace deletes the old row and inserts a new one, so _id changes, and columns absent
		// from values (read_count included) go back to their defaults.
		helper.getWritableDatabase().insertWithOnConflict(SENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateSentNotice(String msgId, ContentValues values) {
		// Changes only the row with that msg_id; an unknown id changes nothing, and the returned
		// count is dropped.
		helper.getWritableDatabase().update(SENT_TABLE, values, "msg_id = ?", new String[]{msgId});
	}

	public void updateReceivedNotice(String msgId, ContentValues values) {
		helper.getWritableDatabase().update(RECEIVED_TABLE, values, "msg_id = ?", new String[]{msgId});
	}
}
