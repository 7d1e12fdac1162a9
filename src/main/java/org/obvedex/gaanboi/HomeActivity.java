/*
 * Lists every lyric title from the local database and opens the chosen lyric in LyricsActivity.
 * onCreate builds the toolbar and RecyclerView, reads all rows once through prepareListData into
 * lyricsList, then closes the database. The list therefore shows the table only as it was when
 * this activity was created. A tap passes the row's id as a string extra, and a long press only
 * shows a toast. The menu opens the about screen or closes this activity, and a static reference
 * to the live instance lets another activity finish it.
 */
package org.obvedex.gaanboi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.obvedex.gaanboi.Helper.DatabaseHelper;
import org.obvedex.gaanboi.Helper.ListAdapter;
import org.obvedex.gaanboi.Helper.ListItem;
import org.obvedex.gaanboi.Helper.RecyclerTouchListener;
import org.obvedex.gaanboi.Helper.TypefaceSpan;

public class HomeActivity extends AppCompatActivity {

    private Toolbar actionbar;
    private List<ListItem> lyricsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    SQLiteDatabase db;
    Intent aboutIntent;
    /**
     * Set to the newest instance in onCreate. MainActivity's restart dialog calls finish on it so
     * that a fresh list can be built.
     */
    public static Activity homeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        homeActivity = this;
        actionbar = findViewById(R.id.toolbar_top);
        SpannableString abString = new SpannableString(getResources().getString(R.string.app_name_bn));
        abString.setSpan(new TypefaceSpan(this, "font.ttf"), 0, abString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionbar.setTitle(abString);
        setSupportActionBar(actionbar);

        DatabaseHelper dbh = new DatabaseHelper(this);
        db = dbh.getReadableDatabase();
        aboutIntent = new Intent(this, AboutActivity.class);
        recyclerView = findViewById(R.id.recycler_view);
        listAdapter = new ListAdapter(this, lyricsList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Taps are ignored while the list is scrolling or settling, so a touch that stops
                // a fling does not open a lyric.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
                    ListItem listItem = lyricsList.get(position);
                    Context context = view.getContext();
                    Intent intent = new Intent(context, LyricsActivity.class);
                    // The id is made into a string by joining it to an empty string.
                    // LyricsActivity reads it back with getStringExtra and binds it into its
                    // query.
                    intent.putExtra("id", "" + listItem.getID());
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
                    ListItem listItem = lyricsList.get(position);
                    Toast.makeText(getApplicationContext(), "You can not edit " + listItem.getTitle(), Toast.LENGTH_LONG).show();
                }
            }
        }));
        // prepareListData reads through db, so it has to run before the close on the next line.
        prepareListData();
        db.close();
    }

    private void prepareListData() {
        // Each row becomes one ListItem, in cursor order. The id column is read as text and
        // parsed, so a non-numeric id throws NumberFormatException, and a missing column makes
        // getColumnIndexOrThrow throw.
        Cursor c = db.rawQuery("select * from " + getResources().getString(R.string.db_tableName) + " ;", null);
        while(c.moveToNext()){
            int id = Integer.valueOf(c.getString(c.getColumnIndexOrThrow(getResources().getString(R.string.db_columnId))));
            String title = c.getString(c.getColumnIndexOrThrow(getResources().getString(R.string.db_columnTitle)));
            ListItem listItem = new ListItem(id, title);
            lyricsList.add(listItem);
        }
        c.close();
        // Called once, after every row has been added, so the adapter redraws with the full list.
        listAdapter.notifyDataSetChanged();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about: {
                startActivity(aboutIntent);
                break;
            }
            case R.id.exit: {
                finish();
                break;
            }
            default:
        }
        // Any other item id is not handled here and goes straight to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
