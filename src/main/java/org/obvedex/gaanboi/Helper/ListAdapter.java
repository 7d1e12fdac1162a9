/*
 * Shows lyric entries in a RecyclerView, one row per ListItem, with a number column and a title
 * column. The rows use a typeface loaded from the asset "font.ttf". Ids are right-aligned to three
 * characters and written with the Unicode digits U+09E6 to U+09EF instead of ASCII digits. The
 * list passed to the constructor is read directly on each bind and count call.
 */
package org.obvedex.gaanboi.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.obvedex.gaanboi.R;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

    private List<ListItem> lyricsList   = null;
    private Context context             = null;

    /**
     * This is a non-static inner class, so it can use the adapter's context field when it loads
     * the font.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView itemId;
        public TextView itemTitle;

        public MyViewHolder(View view) {
            super(view);
            itemId      = view.findViewById(R.id.itemId);
            itemTitle   = view.findViewById(R.id.itemTitle);

            // The font asset is loaded again for every holder that is created, with no cache,
            // although holders are recycled after they are first made.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "font.ttf");
            itemId.setTypeface(font);
            itemTitle.setTypeface(font);
        }
    }

    public ListAdapter(Context context, List<ListItem> lyricsList) {
        this.lyricsList     = lyricsList;
        this.context        = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.lyrics_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ListItem listItem = lyricsList.get(position);

        holder.itemId.setText(idTranslate(listItem.getID()));
        holder.itemTitle.setText(listItem.getTitle());
    }

    @Override
    public int getItemCount() {
        return lyricsList.size();
    }

    private String idTranslate(int id) {
        // Pads with spaces to a width of three before the digits are swapped, for example 7
        // becomes "  7" and 42 becomes " 42". Ids of 1000 or more are not padded, and negative ids
        // fall into the first branch, keeping the minus sign.
        String stringId = (id < 10) ? "  " + id : (id < 100) ? " " + id : String.valueOf(id);
        // The order of these replacements does not matter because none of the new characters is an
        // ASCII digit. For example " 42" becomes a space followed by U+09EA and U+09E8.
        stringId = stringId.replaceAll("0", "\u09E6");
        stringId = stringId.replaceAll("1", "\u09E7");
        stringId = stringId.replaceAll("2", "\u09E8");
        stringId = stringId.replaceAll("3", "\u09E9");
        stringId = stringId.replaceAll("4", "\u09EA");
        stringId = stringId.replaceAll("5", "\u09EB");
        stringId = stringId.replaceAll("6", "\u09EC");
        stringId = stringId.replaceAll("7", "\u09ED");
        stringId = stringId.replaceAll("8", "\u09EE");
        stringId = stringId.replaceAll("9", "\u09EF");

        return stringId;
    }
}
