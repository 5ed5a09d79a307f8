/*
 * Stores a favourite flag per track path in a one-table SQLite database. open must run before any
 * other method, since they all use the database field it sets. Because path is the primary key, a
 * second insertFlag for the same path adds no row, so a path that is already stored has to be
 * changed with updateFlag.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Favourite flags of tracks, one row per track path. Flag 0 marks a favourite, 1 a track that was
 * un-favourited.
 */
public class FavoriteRingtoneStore extends SQLiteOpenHelper {
    private static final String TABLE = "favorites";
    private SQLiteDatabase database;

    public FavoriteRingtoneStore(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, flag INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    public Cursor queryFlag(String path) {
        // Returns at most one row, since path is the key; the caller must close the cursor.
        return database.query(TABLE, new String[]{"flag"}, "path=?", new String[]{path}, null, null, null);
    }

    public void updateFlag(String path, int flag) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        // Changes nothing when the path has no row yet.
        database.update(TABLE, values, "path=?", new String[]{path});
    }

    public void insertFlag(String path, int flag) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("flag", flag);
        // SQLiteDatabase.insert returns -1 instead of throwing when the path already exists.
        database.insert(TABLE, null, values);
    }

    public ArrayList<String> getRingtonePaths(int flag) {
        ArrayList<String> paths = new ArrayList<>();
        // Rows come back in whatever order SQLite returns; the cursor is closed here.
        Cursor cursor = database.query(TABLE, new String[]{"path"}, "flag=?", new String[]{String.valueOf(flag)}, null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }
}
