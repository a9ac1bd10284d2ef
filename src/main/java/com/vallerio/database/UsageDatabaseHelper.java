package com.vallerio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallerio.util.PrefsHelper;

/**
 * Opens the "LauncherDB" SQLite file and creates the app usage, call log, hidden contact and
 * custom contact tables.
 */
public class UsageDatabaseHelper extends SQLiteOpenHelper
{

	static String DB_NAME = "LauncherDB";

	Context context;

	private PrefsHelper preferences = new PrefsHelper();

	public UsageDatabaseHelper(Context context)
	{
		// Schema version 4: a new file runs onCreate, and an existing file with a lower version
		// runs onUpgrade.
		super(context, DB_NAME, null, 4);
		this.context = context;
	}

	/**
	 * hr0 to hr23 give one INTEGER column per hour, 24 in all. AppUsageHistory.status starts at 0;
	 * the activities write 1 for hidden apps and 2 for custom apps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Create a new table AppUsageHistory
		// query for create this table withing db
		db.execSQL("create table AppUsageHistory( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "package_name text, date text, minutes INTEGER, home INTEGER,"
				+ " work INTEGER,driving INTEGER,status INTEGER DEFAULT 0,"
				+ "hr0 INTEGER,hr1 INTEGER,hr2 INTEGER,hr3 INTEGER,hr4 INTEGER,hr5 INTEGER,hr6 INTEGER,hr7 INTEGER,hr8 INTEGER,hr9 INTEGER,"
				+ "hr10 INTEGER,hr11 INTEGER,hr12 INTEGER,hr13 INTEGER,hr14 INTEGER,hr15 INTEGER,hr16 INTEGER,hr17 INTEGER,hr18 INTEGER,hr19 INTEGER,"
				+ "hr20 INTEGER,hr21 INTEGER,hr22 INTEGER,hr23 INTEGER"
				+ ");");

		// Create a new table CallInfo
		// query for create this table withing db
		db.execSQL("create table CallInfo( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "caller_name text, caller_no text,total_call_duration INTEGER,caller_img_uri text,home INTEGER, "
				+ "work INTEGER,driving INTEGER,date text,"
				+ "hr0 INTEGER,hr1 INTEGER,hr2 INTEGER,hr3 INTEGER,hr4 INTEGER,hr5 INTEGER,hr6 INTEGER,hr7 INTEGER,hr8 INTEGER,hr9 INTEGER,"
				+ "hr10 INTEGER,hr11 INTEGER,hr12 INTEGER,hr13 INTEGER,hr14 INTEGER,hr15 INTEGER,hr16 INTEGER,hr17 INTEGER,hr18 INTEGER,hr19 INTEGER,"
				+ "hr20 INTEGER,hr21 INTEGER,hr22 INTEGER,hr23 INTEGER"
				+ ");");

		// Hidden and custom contact tables
		// Only Contact Person Name and No Stored Here
		// Create Hidden Call Info Table
		db.execSQL("create table hiddenCallInfo( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" caller_no text,caller_name text);");

		// create custom call info table
		db.execSQL("create table customCallInfo( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" caller_no text,caller_name text);");
	}

	/**
	 * Builds the call tables when the old version, below 3, had none. Any other upgrade leaves the
	 * schema as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 3)
		{

			db.execSQL("create table CallInfo( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "caller_name text, caller_no text,total_call_duration INTEGER,caller_img_uri text,home INTEGER, "
					+ "work INTEGER,driving INTEGER,date text,"
					+ "hr0 INTEGER,hr1 INTEGER,hr2 INTEGER,hr3 INTEGER,hr4 INTEGER,hr5 INTEGER,hr6 INTEGER,hr7 INTEGER,hr8 INTEGER,hr9 INTEGER,"
					+ "hr10 INTEGER,hr11 INTEGER,hr12 INTEGER,hr13 INTEGER,hr14 INTEGER,hr15 INTEGER,hr16 INTEGER,hr17 INTEGER,hr18 INTEGER,hr19 INTEGER,"
					+ "hr20 INTEGER,hr21 INTEGER,hr22 INTEGER,hr23 INTEGER"
					+ ");");
			db.execSQL("create table hiddenCallInfo( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "caller_name text, caller_no text,caller_img_uri text" +
					");");
			db.execSQL("create table customCallInfo( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "caller_name text, caller_no text,caller_img_uri text" +
					");");
		}
	}

}
