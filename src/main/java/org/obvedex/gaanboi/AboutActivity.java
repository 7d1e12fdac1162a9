/*
 * Shows a static about screen whose toolbar title and body text are both drawn in the bundled font
 * asset, and closes when any menu item is chosen.
 */
package org.obvedex.gaanboi;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.obvedex.gaanboi.Helper.TypefaceSpan;

public class AboutActivity extends AppCompatActivity {

    private Toolbar actionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        actionbar = findViewById(R.id.toolbar_top);
        // The span runs from 0 to the title's length, so every character of the title uses the
        // asset font.
        SpannableString abString = new SpannableString(getResources().getString(R.string.about_title));
        abString.setSpan(new TypefaceSpan(this, "font.ttf"), 0, abString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionbar.setTitle(abString);
        setSupportActionBar(actionbar);

        TextView aboutBody = findViewById(R.id.txt_about_body);
        // The body takes a Typeface loaded from the same asset file, because setTypeface applies
        // to the whole view, while the toolbar title needs a span.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");
        aboutBody.setTypeface(typeface);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is never checked, so every item, not only the back entry, closes this
        // screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
