/*
 * Supplies the RecyclerView adapters the screens share, plus an accent-folding helper for search.
 * Categories draws a row or column of chips, keeps one chip activated and reports each tap through
 * its Pick callback. Items draws channel rows or posters from a list of Xtream items, marks
 * favourites from a key set and loads pictures in the background through Session.run. It reports
 * taps and long presses through two Action callbacks. Callers swap data with set(), which redraws
 * the whole list; the plain fields are read when views are created or bound, so they should be set
 * before binding.
 */
package net.lannotia.tv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.text.Normalizer;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/** The lists' adapters: category chips and items (channel rows and posters). */
final class Adapters {
    private Adapters() {}

    /** Lower case without accents, so that "accion" finds "Acción". */
    static String plain(String text) {
        // NFD splits an accented letter into its base letter and a combining mark, and removing
        // \p{M} drops the mark: "Acción" becomes "Accion", then "accion". Locale.ROOT keeps the
        // lower-casing independent of the device language.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The one holder type for every list; binding looks child views up by id each time.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) { super(view); }
    }

    /** Category chips; the selected one is shown activated and stays so after a tap. */
    static final class Categories extends RecyclerView.Adapter<Holder> {
        /**
         * Called with the tapped chip's position after the selection has already moved and both
         * chips have been redrawn.
         */
        interface Pick { void pick(int index); }

        boolean horizontal;
        /**
         * -1 means no chip is activated; binding compares it with each position.
         */
        int selected = -1;
        /**
         * Put before each name with two spaces between, so a prefix P and "Noticias" give "P
         * Noticias".
         */
        String fallback = "";
        private List<String> names = Collections.emptyList();
        private final Pick pick;

        Categories(Pick pick) { this.pick = pick; }

        void set(List<String> names, int selected) {
            this.names = names;
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override public Holder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categoria, parent, false);
            // In a vertical list each chip is stretched to the list's full width; horizontal chips
            // keep the layout's width.
            if (!horizontal) view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return new Holder(view);
        }

        @Override public void onBindViewHolder(Holder holder, int position) {
            TextView chip = (TextView) holder.itemView;
            chip.setText(fallback + "  " + names.get(position));
            chip.setActivated(position == selected);
            chip.setOnClickListener(v -> {
                // The position is read at tap time, not bind time, so a holder moved since binding
                // still reports its current place; a negative value means it is being removed or
                // laid out, and the tap is dropped.
                int index = holder.getBindingAdapterPosition();
                if (index < 0) return;
                int old = selected;
                selected = index;
                // Only the old and the new chip are redrawn; the old one is skipped while nothing
                // was selected.
                if (old >= 0) notifyItemChanged(old);
                notifyItemChanged(index);
                pick.pick(index);
            });
        }

        @Override public int getItemCount() { return names.size(); }
    }

    /** Items: 0 channel rows, 1 grid posters of height posterHeight, 2 posters as tall as their row. */
    static final class Items extends RecyclerView.Adapter<Holder> {
        interface Action { void on(int position, Xtream.Item item); }

        /**
         * Used only in mode 1; zero or less leaves the layout's own height.
         */
        int posterHeight;
        /**
         * Keys in Session.favoriteKey form, type and id joined by a slash.
         */
        Set<String> favorites = Collections.emptySet();
        List<Xtream.Item> list = Collections.emptyList();
        /**
         * Returned as the view type, so the RecyclerView keeps row holders and poster holders
         * apart.
         */
        private int mode;
        /**
         * Kept on attach because mode 2 sizes posters from this list's height.
         */
        private RecyclerView row;
        private final Action open, hold;

        Items(Action open, Action hold) { this.open = open; this.hold = hold; }

        void set(List<Xtream.Item> list, int mode) {
            this.list = list;
            this.mode = mode;
            notifyDataSetChanged();
        }

        @Override public int getItemViewType(int position) { return mode; }

        @Override public void onAttachedToRecyclerView(RecyclerView view) { row = view; }

        @Override public Holder onCreateViewHolder(ViewGroup parent, int type) {
            // Type 0 inflates a channel row; any other type inflates a poster.
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(type == 0 ? R.layout.item_canal : R.layout.item_poster, parent, false));
        }

        @Override public void onBindViewHolder(Holder holder, int position) {
            Xtream.Item item = list.get(position);
            View view = holder.itemView;
            RecyclerView.LayoutParams size = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (mode == 1 && posterHeight > 0) size.height = posterHeight;
            if (mode == 2) {
                // Posters fill the row's inner height at a 2:3 ratio: a 600 px row with 20 px
                // padding above and below and 8 px margins gives height 544 and width round(544 /
                // 1.5) = 363.
                int height = row.getHeight() - row.getPaddingTop() - row.getPaddingBottom()
                        - size.topMargin - size.bottomMargin;
                // Before the row is measured the height is zero or less, and the layout's size is
                // kept.
                if (height > 0) {
                    size.height = height;
                    size.width = Math.round(height / 1.5f);
                }
            }
            ((TextView) view.findViewById(R.id.nombre)).setText(item.name);
            // The mark shows only when the item's favourite key is in the set.
            view.findViewById(R.id.marca).setVisibility(
                    favorites.contains(Session.favoriteKey(item)) ? View.VISIBLE : View.GONE);
            ImageView icon = view.findViewById(R.id.icono);
            // A rebind (each search keystroke, favourite or resize) keeps a picture already shown.
            if (icon.getDrawable() == null || !Objects.equals(item.icon, icon.getTag())) {
                // A recycled holder may still show another item's picture, so it is cleared, and
                // the tag records which address this view now waits for.
                icon.setImageDrawable(null);
                icon.setTag(item.icon);
                if (item.icon != null && !item.icon.isEmpty()) {
                    // Download and decoding run off the main thread; a failure is ignored and the
                    // icon stays empty.
                    Session.run(() -> {
                        try (InputStream in = new URL(item.icon).openStream()) {
                            return BitmapFactory.decodeStream(in);
                        }
                    }, (Bitmap picture) -> {
                        // While the picture downloads the holder may be rebound to another item,
                        // so it is set only when the tag still holds this item's address.
                        if (item.icon.equals(icon.getTag())) icon.setImageBitmap(picture);
                    }, error -> {});
                }
            }
            view.setOnClickListener(v -> {
                int index = holder.getBindingAdapterPosition();
                // The item is read from the current list at tap time, matching the current
                // position.
                if (index >= 0) open.on(index, list.get(index));
            });
            view.setOnLongClickListener(v -> {
                int index = holder.getBindingAdapterPosition();
                if (index >= 0) hold.on(index, list.get(index));
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        @Override public int getItemCount() { return list.size(); }
    }
}
