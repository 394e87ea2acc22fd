/*
 * Builds a one-table SQLite database of articles from a tab-separated asset the first time the
 * database is created, then serves reads, favorite changes and LIKE searches over it. Callers must
 * call open() before any query method, because every query goes through the db field that open()
 * sets. Each query helper opens a new cursor, and cell() or count() reads one value from it and
 * closes it, so no cursor outlives a call. Rows are always ordered by _id, so a row index points
 * at the same article across getCount and getMataleb calls that use the same filter.
 */
package com.fenralia.zardi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The book: table "book" (_id, Title, Matn, Fav, Pic), made from the articles shipped in assets/book.txt,
 * one a line: title, text and picture path, separated by tabs.
 */
public class Mydb extends SQLiteOpenHelper {
	private final Context context;
	private SQLiteDatabase db;

	public Mydb(Context context) {
		super(context, "book.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when book.db doesn't exist yet. With version 1 and an empty onUpgrade,
		// the asset is read once per install.
		db.execSQL("CREATE TABLE book (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Matn TEXT, Fav TEXT, Pic TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("book.txt"), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				// Each line needs at least three tab-separated parts, or article[1] or article[2]
				// throws. Any extra parts are ignored.
				String[] article = line.split("\t");
				ContentValues values = new ContentValues();
				values.put("Title", article[0]);
				// The asset stores a line break as a backslash followed by n, since a real newline
				// would end the line. For example, "a\nb" becomes two lines of text.
				values.put("Matn", article[1].replace("\\n", "\n"));
				// Fav is stored as text, and "1" marks a favorite, which is the value liked()
				// filters on.
				values.put("Fav", "0");
				values.put("Pic", article[2]);
				db.insert("book", null, values);
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("book.txt is missing from the assets", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Makes sure the database exists. */
	public void useable() {
		getReadableDatabase();
		// Opening and then closing creates the file and runs onCreate if needed, without holding a
		// connection open.
		close();
	}

	public void open() {
		db = getWritableDatabase();
	}

	private String cell(Cursor cursor, int row, int col) {
		try {
			// Returns "" when row is out of range, for example row 5 of a 3-row result.
			return cursor.moveToPosition(row) ? cursor.getString(col) : "";
		} finally {
			cursor.close();
		}
	}

	private int count(Cursor cursor) {
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private Cursor all(String t) {
		return db.query(t, null, null, null, null, null, "_id");
	}

	private Cursor liked(String t) {
		return db.query(t, null, "Fav = ?", new String[]{"1"}, null, null, "_id");
	}

	private Cursor found(String word, String field) {
		// field is placed into the SQL unquoted, so it must be a column name. word goes in as a
		// bound argument wrapped in %, so it matches anywhere in the column.
		return db.query("book", null, field + " LIKE ?", new String[]{"%" + word + "%"}, null, null, "_id");
	}

	public int getCount(String t) {
		return count(all(t));
	}

	public String getMataleb(String t, int row, int col) {
		return cell(all(t), row, col);
	}

	public int get_like_count(String t) {
		return count(liked(t));
	}

	public String getlike_Mataleb(String t, int row, int col) {
		return cell(liked(t), row, col);
	}

	public void like_update(String t, String title, String like) {
		ContentValues values = new ContentValues();
		values.put("Fav", like);
		// Updates every row with that title, so duplicate titles change together.
		db.update(t, values, "Title = ?", new String[]{title});
	}

	public int count_serach(String word, String field) {
		return count(found(word, field));
	}

	public String get_search(int row, int col, String word, String field) {
		return cell(found(word, field), row, col);
	}

	private String column(String t, String title, String column) {
		// Uses the first matching row, or returns "" if no article has that title.
		return cell(db.query(t, new String[]{column}, "Title = ?", new String[]{title}, null, null, null), 0, 0);
	}

	public String get_Mataleb_Details(String t, String title) {
		return column(t, title, "Matn");
	}

	public String getpic(String t, String title) {
		return column(t, title, "Pic");
	}
}
