/*
 * A SQLiteOpenHelper fixed at version 1 with no cursor factory. Because onCreate and onUpgrade do
 * nothing, opening a name whose file is absent yields an empty database, so the file must be in
 * place before the first open.
 */
package com.dallavex.busonline.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database file of the app's databases directory by name. The bundled bus.db brings its
 * own tables, so nothing is created or upgraded here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表由拷贝的数据库文件提供
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库由新的数据库文件整体替换
	}
}
