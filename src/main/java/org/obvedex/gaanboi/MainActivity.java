/*
 * Runs at launch to make sure a lyrics database exists and is current, then hands over to
 * HomeActivity. On the first run, marked by a stored dbVersion of 0, it copies the bundled
 * database asset into place and records version 3; on later runs it opens the home screen at once.
 * When a mobile or Wi-Fi network is connected it fetches the server's version number. If that
 * number is higher, it downloads the whole lyric set as JSON, replaces every table row and stores
 * the new version. startHome is called on every path but launches the home screen only once, and
 * after an update it offers a restart.
 */
package org.obvedex.gaanboi;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.obvedex.gaanboi.Helper.DatabaseHelper;
import org.obvedex.gaanboi.Helper.VolleySingleton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Version read from preferences; 0 means nothing has been imported yet.
     */
    int dbVersion = 0;
    String TAG = "GaanBoiTag";
    /**
     * Set from the server's reply in versionCheck and read by upgradeDB when saving, so
     * versionCheck has to run before downloadDB.
     */
    int newDBVersion = 0;
    String dbVersionUri = "https://lyrics-server.example/_app/gaanboi/version.php";
    String dbDownloadUri = "https://lyrics-server.example/_app/gaanboi/database.php";
    SQLiteDatabase db;
    Intent homeIntent;
    /**
     * True once HomeActivity has been launched from here, so later startHome calls do not start a
     * second copy.
     */
    boolean homeStarted = false;
    /**
     * Set only after upgradeDB has written new rows; it makes startHome offer the restart dialog.
     */
    boolean updated = false;
    Context context;
    TextView progressTextField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        homeIntent = new Intent(this, HomeActivity.class);
        prefs = getSharedPreferences("gaanboi", Context.MODE_PRIVATE);
        prefsEditor = getSharedPreferences("gaanboi", Context.MODE_PRIVATE).edit();
        dbVersion = prefs.getInt("dbVersion", 0);
        // The server addresses can be pointed elsewhere through the same preferences.
        dbVersionUri = prefs.getString("dbVersionUri", dbVersionUri);
        dbDownloadUri = prefs.getString("dbDownloadUri", dbDownloadUri);
        progressTextField = findViewById(R.id.progressText);

        DatabaseHelper dbh = new DatabaseHelper(this);
        db = dbh.getWritableDatabase();
        db.close();


        // Example: a fresh install reads 0 and imports the asset. A stored 3 shows the list at
        // once and then checks the server through a queued request.
        if (dbVersion == 0) {
            importDb();
        }else{
            progressText("Database Version: " + dbVersion);
            startHome();
            if (checkInternetConnection()) {
                versionCheck(dbVersion);
            }
        }
    }

    private boolean checkInternetConnection() {
        progressText("Checking Internet Connection");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo counts as not connected. It is enough for either the mobile or the
        // Wi-Fi network to be connected.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void versionCheck(final int dbVersion) {
        progressText("Checking for Update...");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, dbVersionUri, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The body is the decimal number. Surrounding whitespace, such as a closing newline,
                // is trimmed. Any other text throws NumberFormatException.
                newDBVersion = Integer.valueOf(response.trim());
                // Example: with a stored 3 and a reply of 5, 5 > 3, so the lyrics are downloaded.
                // A reply of 3 or lower keeps the current table.
                if (newDBVersion > dbVersion) {
                    progressText("New Version Available." + newDBVersion + ":" + dbVersion);
                    downloadDB();
                }else{
                    progressText("DB OK.");
                    // Home is already running on this path, so startHome only logs, and then this
                    // activity closes.
                    startHome();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressText("Server Connection Failed.");
                startHome();
                finish();
            }
        });
        VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(stringRequest);
    }

    private void downloadDB(){
        progressText("Downloading Lyrics Database...");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, dbDownloadUri, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    ArrayList<ContentValues> cVValuesList = new ArrayList<ContentValues>();
                    // Each element must be an object with lid, title and text keys, and any
                    // missing key throws JSONException. Example:
                    // [{"lid":"7","title":"A","text":"B"}] yields one set of three column values.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject row = response.getJSONObject(i);
                        String lid = row.getString("lid");
                        String title = row.getString("title");
                        String text = row.getString("text");
                        ContentValues cV = new ContentValues();

                        cV.put(getResources().getString(R.string.db_columnId), lid);
                        cV.put(getResources().getString(R.string.db_columnTitle), title);
                        cV.put(getResources().getString(R.string.db_columnText), text);
                        cVValuesList.add(cV);
                    }
                    // The table is touched only after the whole array has parsed. upgradeDB then
                    // offers the restart and finishes this activity.
                    upgradeDB(cVValuesList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressText("Error Downloading DB.");
                    // A parse failure leaves the old rows and the stored version in place.
                    startHome();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressText("Error Downloading DB.");
                startHome();
                finish();
            }
        });
        VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Deletes all rows, then inserts each parsed row in list order, so an empty list leaves the
     * table empty. The new version is stored only after the inserts, so the next launch compares
     * against it.
     */
    public void upgradeDB(ArrayList<ContentValues> cVValuesList) {
        DatabaseHelper dbh = new DatabaseHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.execSQL("delete from "+ getResources().getString(R.string.db_tableName));
        for(int i = 0; i < cVValuesList.size(); i++){
            ContentValues cV = cVValuesList.get(i);
            db.insert(getResources().getString(R.string.db_tableName), null, cV);
        }
        prefsEditor.putInt("dbVersion", newDBVersion);
        prefsEditor.apply();
        db.close();
        progressText("Database Updated " + cVValuesList.size() + " Lyrics");
        // updated must be set before startHome, so that startHome shows the restart dialog instead
        // of only logging.
        updated = true;
        startHome();
        finish();
    }

    private void progressText(String progressDetails){
        Log.d(TAG, progressDetails);
        // Volley delivers responses on the main thread, so calls coming from its listeners can
        // update the view here.
        progressTextField.setText(progressDetails);
    }

    private void startHome(){
        progressText("Starting Home.");
        // The first call launches HomeActivity. Later calls relaunch it only after an update, and
        // only if the user accepts the dialog.
        if (homeStarted) {
            progressText("Home Already Running.");
            if (updated) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("Alert");
                dialog.setMessage("\u0997\u09be\u09a8\u09ac\u0987\u09df\u09c7\u09b0 \u09a1\u09be\u099f\u09be\u09ac\u09c7\u099c \u0986\u09aa\u09a1\u09c7\u099f \u09b9\u09df\u09c7\u099b\u09c7\u0964 \u09b0\u09bf\u09b7\u09cd\u099f\u09be\u09b0\u09cd\u099f \u0995\u09b0\u09ac\u09c7\u09a8?");
                // The negative choice only closes the dialog, so the open list keeps the rows it
                // read before the update.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "না", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The positive choice finishes the running home screen through its static
                // reference and starts a new one, whose onCreate reads the updated table.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "হ্যাঁ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeActivity.homeActivity.finish();
                        startActivity(homeIntent);
                        homeStarted = true;
                    }
                });
                dialog.show();
            }
        }else{
            startActivity(homeIntent);
            homeStarted = true;
        }
    }

    /**
     * Copies the bundled asset byte for byte over the app's database file GaanBoi, 1024 bytes at a
     * time, until read returns -1 at end of stream.
     */
    private void importDb() {
        progressText("Constructing Database.");
        try {
            InputStream dbAsset = context.getAssets().open("GaanBoi.db");
            OutputStream mOutput = new FileOutputStream(context.getDatabasePath("GaanBoi"));
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = dbAsset.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            mOutput.close();
            dbAsset.close();
            // Records 3 both in preferences and in the field, so the server check that follows
            // downloads only when the server reports more than 3.
            prefsEditor.putInt("dbVersion", 3);
            prefsEditor.apply();
            dbVersion = 3;
            startHome();
            if (checkInternetConnection()) {
                versionCheck(dbVersion);
            }
        } catch (IOException e) {
            // On IOException only the stack trace is printed. Home is not started and the stored
            // version stays 0, so the next launch tries the copy again.
            e.printStackTrace();
        }
    }
}
