/*
 * Creates and migrates the app's SQLite store of five tables: channels, show pictures, a refresh
 * value per email, users, and the last played channel per auth string. Android's open helper calls
 * onCreate on a new file and onUpgrade when the stored version is below 4. onUpgrade adds the two
 * newer channel columns. For version 2 or lower it then drops every table and rebuilds them all
 * through onCreate.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.utils.Log;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	// nom de la base de donnee
	private static final String MY_DATABASE_NAME = "DorvaDor.db";
	// table des chaines
	public static final String MY_DATABASE_TABLE_LFP_CHAINES = "LFP_CHAINES";
	// table des images
	public static final String MY_DATABASE_TABLE_LFP_PICT = "LFP_PICT";
	// table rafraichissement
	public static final String MY_DATABASE_TABLE_LFP_REFRESH_CHAN = "LFP_REFRESH";
	// table utilisateurs
	public static final String MY_DATABASE_TABLE_LFP_USER = "LFP_USERS";
	// table last show played
	public static final String MY_DATABASE_TABLE_LFP_LAST_PLAY_CHANNEL = "LFP_LAST_PLAYED_CHAN";
	// derniere version de la base de donnees
	private static final int DATABASE_VERSION = 4;

	// ancinen version de la base de donnees
	private static final int OLD_VERSION_OLD = 2;

	// ancinen version de la base de donnees
	private static final int OLD_VERSION_UPDATE = 3;

	// ancinen version de la base de donnees
	private static final int OLD_VERSION_UPDATE_NEW = 4;

	/**
	 * The file is opened at version 4. The SQLiteOpenHelper base compares that number with the
	 * version stored in the file to decide whether onCreate or onUpgrade runs on first open.
	 */
	public DatabaseOpenHelper(Context context) {
		super(context, MY_DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call onCreate again after its drops without failing on any
		// table that is still present. The channel schema already holds editable and new, the two
		// columns onUpgrade adds, so a fresh file never needs the ALTER steps.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ MY_DATABASE_TABLE_LFP_CHAINES
				+ " (ID integer primary key autoincrement, channelID VARCHAR not null, "
				+ "user_email VARCHAR not null, title VARCHAR not null, author VARCHAR not null, "
				+ "icon VARCHAR not null, type VARCHAR not null, address VARCHAR not null, downloadable VARCHAR not null,"
				+ "refresh INTEGER not null, hidden VARCHAR not null,accepted VARCHAR not null,ordre VARCHAR not null,"
				+ "description VARCHAR not null, date_abo VARCHAR not null,date_maj VARCHAR not null, "
				+ "code VARCHAR not null,  lastShowPlay VARCHAR not null, "
				+ "lastPictPlay VARCHAR not null, hasCode VARCHAR not null, editable VARCHAR NOT NULL, "
				+ "new VARCHAR NOT NULL" + " );");
		// This table has no primary key, so the same channel and show pair can be stored more than
		// once.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ MY_DATABASE_TABLE_LFP_PICT
				+ " "
				+ "(channelID VARCHAR not null, showID VARCHAR not null, showName VARCHAR not null, showIcon VARCHAR not null, showOrdre INTEGER not null);");
		// The email is the primary key, so each email holds at most one refreshGlobal row.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ MY_DATABASE_TABLE_LFP_REFRESH_CHAN
				+ " " + "(email VARCHAR primary key, refreshGlobal INTEGER not null );");
		db.execSQL("CREATE TABLE IF NOT EXISTS"
				+ " "
				+ MY_DATABASE_TABLE_LFP_USER
				+ " "
				+ "(Login VARCHAR primary key, auth_string VARCHAR not null,"
				+ "directorname VARCHAR , dajout VARCHAR not null, dupdate VARCHAR not null, "
				+ "activer integer not null );");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ MY_DATABASE_TABLE_LFP_LAST_PLAY_CHANNEL
				+ " "
				+ "(auth_string VARCHAR primary key, lastPlayedChannel VARCHAR not null, "
				+ "lastPlayedDate VARCHAR not null);");
	}

	/**
	 * The checks run in order against oldVersion. From version 3, only the new column is added.
	 * From version 2, editable and new are both added, then all five tables are dropped and
	 * rebuilt, so their stored rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("database", "Upgrading database from version " + oldVersion
				+ " to " + newVersion);
		// traitement des nouvelle versions de la bdd
		if(oldVersion < OLD_VERSION_UPDATE){
			// SQLite accepts an added NOT NULL column only with a default, and every existing
			// channel row receives 'false'.
			db.execSQL("ALTER TABLE LFP_CHAINES ADD COLUMN editable VARCHAR NOT NULL DEFAULT 'false' ");
		}
		if(oldVersion < OLD_VERSION_UPDATE_NEW){
			db.execSQL("ALTER TABLE LFP_CHAINES ADD COLUMN new VARCHAR NOT NULL DEFAULT 'false' ");
		}
		// traitement des anciennes version de la bdd (<= 2)
		if (oldVersion <= OLD_VERSION_OLD) {
			// This rebuild comes after the ALTER steps, so for old files the altered table is
			// discarded and the final schema comes only from onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + MY_DATABASE_TABLE_LFP_CHAINES);
			db.execSQL("DROP TABLE IF EXISTS " + MY_DATABASE_TABLE_LFP_PICT);
			db.execSQL("DROP TABLE IF EXISTS "
					+ MY_DATABASE_TABLE_LFP_REFRESH_CHAN);
			db.execSQL("DROP TABLE IF EXISTS " + MY_DATABASE_TABLE_LFP_USER);
			db.execSQL("DROP TABLE IF EXISTS "
					+ MY_DATABASE_TABLE_LFP_LAST_PLAY_CHANNEL);
			onCreate(db);
		}
	}
}
