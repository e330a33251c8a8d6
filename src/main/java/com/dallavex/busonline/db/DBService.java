/*
 * Keeps an on-device SQLite copy of the bundled raw resource bus and reads bus lines, their
 * direction details and ordered stations from it. The constructor derives filePath, and isExist,
 * copyDataBase and validateDataBase work on that file. The static query methods each open the
 * database through DatabaseHelper by DBNAME, map cursor rows onto entity objects, and close the
 * cursor and database before returning. validateDataBase copies the resource beside the live file,
 * compares the VERSION rows of both, and overwrites the live file only when the bundled copy is
 * newer.
 */
package com.dallavex.busonline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallavex.busonline.R;
import com.dallavex.busonline.entity.BusLine;
import com.dallavex.busonline.entity.BusLineDetail;
import com.dallavex.busonline.entity.Station;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBService {
	public static final String DBNAME = "bus.db";
	/**
	 * Static, so each constructor call replaces it for every instance; copyDataBase reads the
	 * resource through it, while the static queries use their own context argument.
	 */
	static Context context;
	public String filePath = null;

	public DBService(Context context) {
		this.context = context;
		// Every "files" in the app's files path becomes "databases", e.g. /data/data/app/files
		// turns into /data/data/app/databases; mkdir creates only that last directory level.
		String tmpDirName = context.getFilesDir().getAbsolutePath().replace("files", "databases");
		File tmpDir = new File(tmpDirName);
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		filePath = tmpDirName + "/" + DBNAME;
	}

	public boolean isExist() {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Streams the resource into filePath in chunks of up to 1024 bytes, writing only the count
	 * each read returns until read gives -1; FileOutputStream truncates an existing file, so an
	 * earlier copy is fully replaced.
	 */
	public void copyDataBase() throws Exception {
		InputStream in = context.getResources().openRawResource(R.raw.bus);
		File file = new File(filePath);
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		int b = -1;
		byte[] buff = new byte[1024];
		while (true) {
			b = in.read(buff);
			if (b != -1) {
				out.write(buff, 0, b);
			} else {
				break;
			}
		}
		out.close();
		in.close();
	}

	/**
	 * Returns VERSIONCODE from the first VERSION row, or 0 when the table has no rows or the
	 * database did not open.
	 */
	public static Integer getVersion(Context context) {
		Integer version = 0;
		DatabaseHelper dbHelper = new DatabaseHelper(context, DBNAME);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "VERSIONCODE" };
			Cursor cursor = db.query("VERSION", columns, null, null, null, null, null);
			if (cursor.moveToNext()) {
				version = cursor.getInt(0);
			}
			cursor.close();
		}
		db.close();
		return version;
	}

	public static List<BusLine> getAllBusLine(Context context) {
		List<BusLine> list = new ArrayList<BusLine>();
		DatabaseHelper dbHelper = new DatabaseHelper(context, DBNAME);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (db.isOpen()) {
			String[] columns = { "id", "buslinename", "runtime", "intervaltime" };
			// Columns are read back by index below, so their order here must match the getInt and
			// getString positions; rows come back sorted by line name.
			cursor = db.query("BusLine", columns, null, null, null, null, "buslinename");
		}
		while (cursor.moveToNext()) {
			BusLine bl = new BusLine();
			bl.setId(cursor.getInt(0));
			bl.setLineName(cursor.getString(1));
			bl.setRunTime(cursor.getString(2));
			bl.setIntervalTime(cursor.getString(3));
			list.add(bl);
		}
		cursor.close();
		db.close();
		return list;
	}

	public static List<BusLineDetail> getBusLineDetialByBusLineId(Context context, int busLineId) {
		List<BusLineDetail> list = new ArrayList<BusLineDetail>();
		DatabaseHelper dbHelper = new DatabaseHelper(context, DBNAME);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (db.isOpen()) {
			String[] columns = { "id", "buslineid", "buslinename", "firsttime", "lasttime", "direction" };
			// The line id is bound as a string parameter, and the matching details come back
			// sorted by id.
			cursor = db.query("BusLineDetail", columns, "buslineid=?", new String[] { String.valueOf(busLineId) }, null, null, "id");
		}
		while (cursor.moveToNext()) {
			BusLineDetail bld = new BusLineDetail();
			bld.setId(cursor.getInt(0));
			bld.setBuslineId(cursor.getInt(1));
			bld.setLineName(cursor.getString(2));
			bld.setFirstTime(cursor.getString(3));
			bld.setLastTime(cursor.getString(4));
			bld.setDirection(cursor.getString(5));
			list.add(bld);
		}
		cursor.close();
		db.close();
		return list;
	}

	public static List<Station> getLineStation(Context context, int busLineDetailId) {
		List<Station> list = new ArrayList<Station>();
		DatabaseHelper dbHelper = new DatabaseHelper(context, DBNAME);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (db.isOpen()) {
			// Joins each linestation row for the given detail to its station and sorts by
			// SEQUENCE, so the list follows the stop order of that direction.
			String sql = "select station.[ID], station.[STATIONNAME],station.[gpsx2],station.[GPSY2],linestation.[SEQUENCE]" + "from station,linestation where linestation.[BUSLINEDETAIL]=?"+"and linestation.[STATIONID]=station.id order by linestation.[SEQUENCE]";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(busLineDetailId) });
		}
		while (cursor.moveToNext()) {
			Station st = new Station();
			st.setId(cursor.getInt(0));
			st.setStationName(cursor.getString(1));
			// gpsx2 is stored as longitude and GPSY2 as latitude.
			st.setLongitude(cursor.getDouble(2));
			st.setLatitude(cursor.getDouble(3));
			st.setSequence(cursor.getInt(4));
			list.add(st);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * The order of steps matters: the temp copy must exist before its version is read, and both
	 * versions must be read before the live file is touched.
	 */
	public void validateDataBase(Context context) throws Exception {
		InputStream in = context.getResources().openRawResource(R.raw.bus);
		File file = new File(filePath + "_temp");
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		int b = -1;
		byte[] buff = new byte[1024];
		while (true) {
			b = in.read(buff);
			if (b != -1) {
				out.write(buff, 0, b);
			} else {
				break;
			}
		}
		out.close();
		in.close();
		Integer tmpVersion = 0;
		// A failure while reading either file is swallowed and leaves that version at 0.
		DatabaseHelper tmpDbHelper = new DatabaseHelper(context, DBNAME + "_temp");
		SQLiteDatabase db = tmpDbHelper.getReadableDatabase();
		try {
			if (db.isOpen()) {
				String[] columns = { "VERSIONCODE" };
				Cursor cursor = db.query("VERSION", columns, null, null, null, null, null);
				if (cursor.moveToNext()) {
					tmpVersion = cursor.getInt(0);
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}

		Integer currentVersion = 0;
		DatabaseHelper currentDbHelper = new DatabaseHelper(context, DBNAME);
		db = currentDbHelper.getReadableDatabase();
		try {
			if (db.isOpen()) {
				String[] columns = { "VERSIONCODE" };
				Cursor cursor = db.query("VERSION", columns, null, null, null, null, null);
				if (cursor.moveToNext()) {
					currentVersion = cursor.getInt(0);
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}

		// Only a strictly newer bundled version replaces the file: bundled 3 against live 2
		// replaces it, while 3 against 3 keeps it; if the live version could not be read it counts
		// as 0, so any bundled version above 0 wins.
		if (tmpVersion > currentVersion) {
			// 替换数据库
			in = context.getResources().openRawResource(R.raw.bus);
			file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			out = new FileOutputStream(file);
			b = -1;
			buff = new byte[1024];
			while (true) {
				b = in.read(buff);
				if (b != -1) {
					out.write(buff, 0, b);
				} else {
					break;
				}
			}
			out.close();
			in.close();
		}
	}
}
