/*
 * Creates and upgrades the app's SQLite database, which holds one table of lyrics. Each row has an
 * auto-incremented id, a title, text, a writer and three TINYINT flag columns. The public
 * constants name the database, table and columns so other code can build queries against the same
 * schema.
 */
package org.obvedex.gaanboi.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * onUpgrade deletes every stored row.
     */
    private static final int DB_VERSION     = 1;

    public static final String DB_NAME      = "GaanBoi";
    public static final String TABLE_NAME   = "lyrics";

    public static final String COLUMN_ID    = "lid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TEXT  = "text";

    public static final String COLUMN_WRITTER = "writter";

    public static final String COLUMN_CHRISTOSONGIT = "christoSongit";
    public static final String COLUMN_SEBOKSONGIT   = "sebokSongit";
    public static final String COLUMN_SHIONSONGIT   = "shionSongit";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. SQLite accepts the type names
        // VARCHAR, LONGTEXT and TINYINT through type affinity, so the three flag columns are
        // stored as integers.
        String CREATE_TABLE_ENTRY = "CREATE TABLE " + TABLE_NAME
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                  + COLUMN_TITLE + " VARCHAR, "
                  + COLUMN_TEXT + " LONGTEXT, "
                  + COLUMN_WRITTER + " VARCHAR, "
                  + COLUMN_CHRISTOSONGIT + " TINYINT, "
                  + COLUMN_SEBOKSONGIT + " TINYINT, "
                  + COLUMN_SHIONSONGIT + " TINYINT);";

        db.execSQL(CREATE_TABLE_ENTRY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and all of its rows instead of migrating them, then rebuilds the empty
        // schema through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean update() {
        return true;
    }

}
