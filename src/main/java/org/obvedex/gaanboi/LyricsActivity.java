/*
 * Shows one lyric. The id from the launching intent selects a row, and its title becomes the
 * toolbar title in the asset font. Its text is shown as HTML in a WebView, styled by a stylesheet
 * from the assets. The database is opened, read and closed within onCreate.
 */
package org.obvedex.gaanboi;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import org.obvedex.gaanboi.Helper.DatabaseHelper;
import org.obvedex.gaanboi.Helper.TypefaceSpan;

public class LyricsActivity extends AppCompatActivity {

    private Toolbar actionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);

        actionbar = findViewById(R.id.toolbar_top);

        Intent intent = getIntent();
        String idString = intent.getStringExtra("id");
        WebView webView = findViewById(R.id.webview);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");

        DatabaseHelper dbh = new DatabaseHelper(this);
        SQLiteDatabase db = dbh.getReadableDatabase();
        // The id is bound as a query parameter. If the extra is absent, String.valueOf turns null
        // into the text "null", and that text is what gets bound.
        Cursor c = db.rawQuery("select * from " + getResources().getString(R.string.db_tableName) + " where " + getResources().getString(R.string.db_columnId) + "=?;", new String[]{String.valueOf(idString)});

        String title = "";
        String text = "";

        // With no matching row, title and text stay empty, which gives a blank title and an empty
        // page. With several matching rows the loop overwrites the values, so the last row wins.
        if(c.moveToFirst()){
            do{
                title = c.getString(c.getColumnIndex(getResources().getString(R.string.db_columnTitle)));
                text = c.getString(c.getColumnIndex(getResources().getString(R.string.db_columnText)));
            }while(c.moveToNext());
        }
        c.close();
        db.close();
        SpannableString abString = new SpannableString(title);
        abString.setSpan(new TypefaceSpan(this, "font.ttf"), 0, abString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionbar.setTitle(abString);
        setSupportActionBar(actionbar);
        // The asset base URL lets the relative href to style.css load from the app's assets. The
        // text is inserted without escaping, so any markup stored in it renders as HTML.
        webView.loadDataWithBaseURL("file:///android_asset/", "<html><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /><body>" + text + "</body></html>", "text/html; charset=utf-8", "utf-8", null);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the lyric and returns to the screen that opened it.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
