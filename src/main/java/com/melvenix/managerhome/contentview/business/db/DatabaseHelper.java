/*
 * Provides one shared SQLiteOpenHelper for the database coverhome.db at version 1. The helper is
 * created on the first call to getInstance and reused after that. onCreate builds five tables
 * (client, users, manager, transactions, house), each keyed by an autoincrement _id, with the
 * remaining columns stored as varchar. Android runs onCreate only when the database file does not
 * exist yet, so editing the table definitions has no effect on an installed database unless the
 * version changes and onUpgrade does the work.
 */
package com.melvenix.managerhome.contentview.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	private static final String DB_NAME = "coverhome.db";
	private static final int VERSION = 1;
	private static DatabaseHelper instance = null;

	/**
	 * The helper keeps the context from the first call; contexts passed on later calls are
	 * ignored.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {// 单例模式
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created one statement at a time, because execSQL runs a single SQL statement
		// per call.
		String sql = "create table client(" + "_id integer primary key autoincrement,"
				+ "name varchar(20)," + "phonenumber varchar," + "source varchar,"
				+ "address varchar," + "price varchar," + "type varchar," 
				+ "area varchar," + "requirements varchar);";
		db.execSQL(sql);
		sql = "create table users(" + "_id integer primary key autoincrement,"
				+ "name varchar(20)," + "id varchar," + "role varchar," 
				+ "city varchar," + "company varchar," + "store varchar);";
		db.execSQL(sql);
		sql = "create table manager(" + "_id integer primary key autoincrement,"
				+ "name varchar(20)," + "phonenumber VARCHAR);";
		db.execSQL(sql);
		sql = "CREATE TABLE transactions(" + "_id integer primary key autoincrement,"
				+ "state varchar," + "housename varchar,"
				+ "price varchar," + "time varchar," 
				+ "clientname varchar," + "clientnumber varchar," + " url VARCHAR, phonenumber VARCHAR);";
		db.execSQL(sql);
		sql = "create table house(" + "_id integer primary key autoincrement,"
				+ "name varchar," + "levelprice varchar," 
				+ "times varchar," + "address varchar," + "url varchar,phonenumber varchar);";
		db.execSQL(sql);
	}

	/**
	 * With VERSION at 1 this is not called; raising VERSION as things stand would leave the
	 * existing tables exactly as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
