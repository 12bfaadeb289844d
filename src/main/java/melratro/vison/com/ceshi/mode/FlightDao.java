/*
 * Stores flight records in a local SQLite database. The helper creates the flight table on first
 * open, and save copies the five fields of a FlightBean into a new row.
 */
package melratro.vison.com.ceshi.mode;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 飞行记录数据库 flight.db，表 flight。
 */
public class FlightDao {

    private static final String TABLE = "flight";

    private final SQLiteOpenHelper helper;

    public FlightDao(Context context) {
        // The helper keeps only the application context. SQLiteOpenHelper opens the database
        // lazily, so the table is created on the first save, not here.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "flight.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
                        + " duration INTEGER, distance REAL, altitude REAL, speed REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void save(FlightBean bean) {
        ContentValues values = new ContentValues();
        values.put("date", bean.getDate());
        values.put("duration", bean.getDuration());
        values.put("distance", bean.getDistance());
        values.put("altitude", bean.getAltitude());
        values.put("speed", bean.getSpeed());
        // Every call adds a row with an id assigned by SQLite, so saving the same bean twice gives
        // two rows.
        helper.getWritableDatabase().insert(TABLE, null, values);
    }
}
