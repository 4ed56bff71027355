/*
 * Loads every row of a cursor into Title objects and shows them in a RecyclerView, with an
 * alphabet index built from the same rows. swapCursor takes one pass over the cursor, so counting
 * and binding use the titles list and not the cursor's position. swapCursor also rebuilds the
 * Indexer in the locale of StaticData.lang. Each row shows a name, a star and a Glide-loaded
 * preview. Tapping the star writes the favourite through the content provider and redraws that
 * row; tapping the row opens the detail screen with the item's id.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.data.models.Title;
import com.sylerel.medical.app.data.provider.ContentContract;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.detailscreen.DetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the loader's cursor: name, favourite star and preview of each item.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept only so swapCursor can hand it back; closing it is the caller's job, or changeCursor's.
     */
    private Cursor cursor;
    /**
     * getItemCount and onBindViewHolder read only this list, so moving the cursor after a swap
     * does not change what is shown.
     */
    private List<Title> titles = new ArrayList<>();
    public String filterText;
    /**
     * Until the first swapCursor this indexes an empty list, so its only section is "#".
     */
    public Indexer indexer = new Indexer(titles, Locale.ROOT);

    public ItemListAdapter(Context context, String filter) {
        this.context = context;
        this.filterText = filter;
    }

    /**
     * Shows a new cursor and returns the old one without closing it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        titles = new ArrayList<>();
        // moveToFirst returns false for an empty cursor, and a null cursor is skipped, so either
        // case leaves titles empty and the list shows no rows.
        if (newCursor != null && newCursor.moveToFirst()) {
            do {
                titles.add(new Title(context, newCursor));
            } while (newCursor.moveToNext());
        }
        // Built after every swap so the section letters match the new rows, and the letters are
        // case-folded in the dictionary's current language.
        indexer = new Indexer(titles, LocaleHelper.toLocale(StaticData.lang));
        notifyDataSetChanged();
        return old;
    }

    /**
     * Shows a new cursor and closes the old one.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        // Passing the cursor that is already shown would otherwise close the cursor that was just
        // put on screen.
        if (old != null && old != newCursor) {
            old.close();
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Title title = titles.get(position);
        holder.name.setText(title.name);
        // Any positive isFavorite counts as marked.
        holder.favorite.setImageResource(title.isFavorite > 0 ? R.drawable.star_on : R.drawable.star_off);
        // With an empty previewUrl the image is cleared, so a recycled holder does not keep the
        // picture it was last given.
        if (title.previewUrl.isEmpty()) {
            holder.preview.setImageDrawable(null);
        } else {
            Glide.with(context).load(title.previewUrl).into(holder.preview);
        }
        // The position is read at tap time and not captured at bind time, so the redraw hits the
        // holder's current row even if rows have moved since binding.
        holder.favorite.setOnClickListener(v -> toggleFavorite(title, holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v ->
                context.startActivity(new Intent(context, DetailActivity.class).putExtra("item_id", title.id)));
    }

    /**
     * Removes or adds the favourite for title.id, depending on the star's current state. The item
     * id travels only in the URI; no values are passed. The in-memory Title is then flipped so the
     * star changes without reloading the cursor.
     */
    private void toggleFavorite(Title title, int position) {
        Uri uri = ContentUris.withAppendedId(ContentContract.Favorites.CONTENT_URI, title.id);
        if (title.isFavorite > 0) {
            context.getContentResolver().delete(uri, null, null);
            title.isFavorite = 0;
        } else {
            context.getContentResolver().insert(uri, null);
            title.isFavorite = 1;
        }
        notifyItemChanged(position);
    }

    /**
     * Finds the three views once for each inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView favorite;
        final ImageView preview;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            favorite = view.findViewById(R.id.favorite);
            preview = view.findViewById(R.id.preview);
        }
    }

    /**
     * The first letters of the rows: '#' (search) and each letter upper-cased for the side index,
     * and each lower-case letter with its first row.
     */
    public static class Indexer {
        public final List<Pair<Character, Integer>> letterPositions = new ArrayList<>();
        private final List<String> sections = new ArrayList<>();

        /**
         * Walks the titles in list order. For the first title with each new first letter it
         * records a pair of the lower-case character and that row, and adds the upper-case form as
         * a section. Titles with an empty name are skipped. Example: "Anemia", "Aspirin",
         * "Bronchitis" give the sections #, A, B and the pairs ('a',0) and ('b',2).
         */
        Indexer(List<Title> titles, Locale locale) {
            sections.add("#");
            for (int i = 0; i < titles.size(); i++) {
                String name = titles.get(i).name;
                if (name.isEmpty()) {
                    continue;
                }
                String letter = name.substring(0, 1).toLowerCase(locale);
                if (!sections.contains(letter.toUpperCase(locale))) {
                    letterPositions.add(new Pair<>(letter.charAt(0), i));
                    sections.add(letter.toUpperCase(locale));
                }
            }
        }

        /**
         * Returns a new String array on each call, with "#" always at index 0.
         */
        public Object[] getSections() {
            return sections.toArray(new String[0]);
        }
    }
}
