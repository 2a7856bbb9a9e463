/*
 * Keeps a local SQLite store of chat messages and the visitors they involve: MESSAGE rows link two
 * visitor ids, and VISITOR rows hold each visitor's profile. Inserting a message also inserts its
 * other party. Reads that load messages look that party up through getVisitor, choosing sender or
 * receiver by comparing sender_id with the account id from MyAccount. Counting queries treat
 * is_unread 0 as unread, and updateReadMessage flips a whole conversation to 1. Rows are read by
 * column position, so the column order in onCreate must stay as it is.
 */
package com.brisaro.eventapple.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brisaro.eventapple.model.Message;
import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.eventapple.model.Visitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "EventHall";

	// Database version; bump it on each schema change, onUpgrade recreates the tables
	private static final int DATABASE_VERSION = 7;

	// Constructor
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Database Helper Functions

	@Override
	public void onCreate(SQLiteDatabase db) {

		// message_sent_time is never set on insert, so SQLite fills it with CURRENT_TIMESTAMP as
		// "yyyy-MM-dd HH:mm:ss" text, the exact pattern getMessageDetail parses; reads use indexes
		// 0 to 4 in this column order.
		String CREATE_MESSAGE_TABLE = "CREATE TABLE MESSAGE (message_id INTEGER PRIMARY KEY AUTOINCREMENT,sender_id INTEGER,receiver_id INTEGER, message_text TEXT, message_sent_time DATETIME DEFAULT CURRENT_TIMESTAMP, is_unread INTEGER)";
		// id has no AUTOINCREMENT, so ids come from the caller and a second insert with the same
		// id fails; getVisitor reads columns in this order, so image is index 3, not the order
		// insert(Visitor) puts them.
		String CREATE_VISITOR_TABLE = "CREATE TABLE VISITOR (id INTEGER PRIMARY KEY,name VARCHAR, surname VARCHAR, image VARCHAR, company VARCHAR, position VARCHAR)";

		// create tables
		db.execSQL(CREATE_MESSAGE_TABLE);
		 db.execSQL(CREATE_VISITOR_TABLE);

	}

	/**
	 * Stores one message row, then its other visitor, and returns only the message's row id.
	 */
	public long insert(Message message) {
		// get reference of the SQLiteDatabase
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sender_id", message.getSender_id());
		values.put("receiver_id", message.getReceiver_id());
		values.put("message_text", message.getMessage_text());
		values.put("is_unread", message.getIs_unread());

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long result = db.insert("MESSAGE", // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
							// values

		db.close();

		// The visitor insert's result is dropped; a null other visitor throws inside
		// insert(Visitor), which returns -1 through its catch.
		insert(message.getOther_visitor());
		return result;
	}

	/**
	 * Returns the new row id, or -1 on any failure, including a null visitor or an id that already
	 * exists, in which case the stored row stays unchanged.
	 */
	public long insert(Visitor visitor) {
		long result;
		try {
			// get reference of the SQLiteDatabase
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", visitor.getId());
			values.put("name", visitor.getName());
			values.put("surname", visitor.getSurname());
			values.put("company", visitor.getCompany());
			values.put("position", visitor.getPosition());
			values.put("image", visitor.getImage());

			result = db.insert("VISITOR", // table
					null, // nullColumnHack
					values); // key/value -> keys = column names/ values =
								// column values

			db.close();
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	/**
	 * Counts every message stored with is_unread 0 across all conversations;
	 * ParseBroadcastReceiver uses it for the badge number.
	 */
	public int getMessageCount() {
		String countQuery = "SELECT COUNT(message_id) FROM MESSAGE WHERE is_unread=0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		if (cursor.moveToFirst()) {
			// COUNT yields one row even for an empty table, so this branch normally runs and
			// returns 0 there.
			int cnt = Integer.parseInt(cursor.getString(0));
			cursor.close();
			return cnt;
		}
		cursor.close();
		return 0;
	}

	/**
	 * Loads up to 200 of the newest messages where the receiver_id argument is either party,
	 * returned oldest first, with each message's other visitor attached.
	 */
	public ArrayList<Message> getMessageDetail(Activity activity,int sender_id,int receiver_id) {
		String last_date = null;
		ArrayList<Message> messages = new ArrayList<Message>();
		// select query
		String sql = ""; // 1. build the query
		sql += "SELECT * FROM MESSAGE WHERE sender_id="+receiver_id+" OR receiver_id="+receiver_id+" ORDER BY message_sent_time DESC LIMIT 200";
								
		// 2. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {

			do {
				Message message = new Message();
				// Indexes follow the MESSAGE column order in onCreate: id, sender, receiver, text,
				// sent time.
				message.setMessage_id(Integer.parseInt(cursor.getString(0)));
				message.setSender_id(Integer.parseInt(cursor.getString(1)));
				message.setReceiver_id(Integer.parseInt(cursor.getString(2)));
				message.setMessage_text(cursor.getString(3));
				message.setMessage_sent_time(cursor.getString(4));
				// Example: account id 5 and a row with sender 5 and receiver 9 attaches visitor 9;
				// a row with sender 9 attaches visitor 9 too.
				if (new MyAccount().getId(activity) == message.getSender_id()) {		
					message.setOther_visitor(getVisitor(message.getReceiver_id()));
				} else {
					message.setOther_visitor(getVisitor(message.getSender_id()));
				}

				// The cursor runs newest first, so inserting at index 0 reverses the list to
				// oldest first for the date pass below.
				messages.add(0,message);
			} while (cursor.moveToNext());
			
		}
		cursor.close();
		
		// show the sent time only on the first message of each day
		ArrayList<Message> messages2 = new ArrayList<Message>();
		// Each timestamp is reduced with Util.toDateString and compared with the last distinct
		// value, so only a change of that value keeps a time; a parse failure ends the loop, and
		// the result holds only the messages before it.
		try {
			for (Message message : messages) {
				if (last_date == null){
					last_date = Util.toDateString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(message.getMessage_sent_time()));
				} else {
					 // Example: 09:00 and 17:00 on one date, then 08:00 on the next; the first
					 // keeps its time, the second is blanked, the third keeps its time and becomes
					 // last_date.
					 if (last_date.equals(Util.toDateString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(message.getMessage_sent_time())))){
						
						 message.setMessage_sent_time("");
					} else {
						 last_date = Util.toDateString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(message.getMessage_sent_time()));
					}
				}		
				
				messages2.add(message);		
			}
		} catch(Exception e) {
			
		}

		return messages2;
	}

	/**
	 * Always returns a Visitor object; when no row matches or the query fails, its fields stay as
	 * the Visitor constructor leaves them.
	 */
	private Visitor getVisitor(int id) {
		Visitor visitor = new Visitor();
		try {
			// select query
			String sql = ""; // 1. build the query
			sql += "SELECT * FROM VISITOR WHERE id=" + id;

			// 2. get reference to readable DB
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {

				visitor.setId(Integer.parseInt(cursor.getString(0)));
				visitor.setName(cursor.getString(1));
				visitor.setSurname(cursor.getString(2));
				visitor.setImage(cursor.getString(3));
				visitor.setCompany(cursor.getString(4));
				visitor.setPosition(cursor.getString(5));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return visitor;
	}

	/**
	 * Counts is_unread 0 messages between the account and visitor_id in either direction, so both
	 * sent and received rows are included.
	 */
	public int getUnReadMessage(Activity activity, int visitor_id) {
		String countQuery = "SELECT COUNT(message_id) FROM MESSAGE WHERE is_unread=0 AND ((sender_id="+new MyAccount().getId(activity)+" AND receiver_id="+visitor_id+") OR (receiver_id="+new MyAccount().getId(activity)+" AND sender_id="+visitor_id+")) ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		if (cursor.moveToFirst()) {
			int cnt = Integer.parseInt(cursor.getString(0));
			cursor.close();
			return cnt;
		}
		cursor.close();
		return 0;
	}
	
	/**
	 * Marks every message between the account and visitor_id, in either direction, with is_unread
	 * 1, so getUnReadMessage then returns 0 for that visitor.
	 */
	public void updateReadMessage(Activity activity, int visitor_id){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv= new ContentValues();
		cv.put("is_unread", 1);
		db.update("MESSAGE",cv,"((sender_id="+new MyAccount().getId(activity)+" AND receiver_id="+visitor_id+") OR (receiver_id="+new MyAccount().getId(activity)+" AND sender_id="+visitor_id+")) ", null);
		db.close();
		
	}
	
    /**
     * Builds a conversation list: for each other visitor, only the newest message involving the
     * account is kept.
     */
    public ArrayList<Message> getMessageVisitor(Activity activity) {
    	
    	ArrayList<Message> messages = new ArrayList<Message>();
    	
        // select query
        String sql = ""; // 1. build the query
        // Newest first ordering matters: the first row met for a visitor is the one kept by the
        // scan below.
        sql += "SELECT * FROM MESSAGE WHERE sender_id="+new MyAccount().getId(activity)+" OR receiver_id="+new MyAccount().getId(activity)+" ORDER BY message_sent_time DESC";
        
        // 2. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
       
        if (cursor.moveToFirst()) {

			do {
				Message message = new Message();
				message.setMessage_id(Integer.parseInt(cursor.getString(0)));
				message.setSender_id(Integer.parseInt(cursor.getString(1)));
				message.setReceiver_id(Integer.parseInt(cursor.getString(2)));
				 try {
					if (new MyAccount().getId(activity) == message.getSender_id()){
						 message.setOther_visitor(getVisitor(message.getReceiver_id()));
					 } else {
						 message.setOther_visitor(getVisitor(message.getSender_id()));
					 }
					} catch(Exception e){
						
					}			

				
				message.setMessage_text(cursor.getString(3));
				
				message.setMessage_sent_time(cursor.getString(4));
				
				// keep only the latest message per conversation partner
				boolean deger = false;
				// Linear scan over the kept messages by other visitor id; a match means a newer
				// message for that visitor is already in the list.
				for (Message m : messages){
					if (m.getOther_visitor().getId() == message.getOther_visitor().getId()){
						deger = true;
					}		
				}
				
				if (!deger){
					 messages.add(message);
					 Log.d("EventHall","sender_id : " + message.getSender_id() + " receiver_id : "+message.getReceiver_id());
				}

			} while (cursor.moveToNext());

		}
		cursor.close();

        // 5. return the list
        return messages;
    }
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop older table if exists and create a new one
		if (newVersion > oldVersion) {
			// A version bump discards every stored message and visitor before onCreate rebuilds
			// empty tables.
			db.execSQL("DROP TABLE IF EXISTS MESSAGE");
			db.execSQL("DROP TABLE IF EXISTS VISITOR");
		}
		// create fresh tables
		onCreate(db);
	}

}
