/*
 * Shows a list of Word entries in a RecyclerView, one row per entry, with each row displaying the
 * entry's meaning. The constructor keeps the caller's list object itself, so later edits to that
 * list show up after refresh(). onCreateViewHolder inflates the row layout, and onBindViewHolder
 * fills a row by its position.
 */
package com.lantavel.persiankeyboard.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.lantavel.persiankeyboard.data.Word;

import java.util.ArrayList;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> {

    private ArrayList<Word> words = new ArrayList<>();
    /**
     * Filled once in the constructor with the entries present at that moment, so it does not
     * follow later edits to the shared list.
     */
    private ArrayList<Word> allWords = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by every adapter instance and holds the meaning of whichever row was
     * bound last.
     */
    public static String lastBoundMeaning;

    public WordAdapter(Context context, ArrayList<Word> wordList) {
        // LayoutInflater
        inflater = LayoutInflater.from(context);
        this.words = wordList;
        // With a null list only a toast is shown, allWords stays empty and there are no rows.
        if (wordList == null) {
            Toast.makeText(context, "No item loaded", Toast.LENGTH_SHORT).show();
        } else {
            allWords.addAll(wordList);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached for it.
        return words == null ? 0 : words.size();
    }

    @Override
    public void onBindViewHolder(final WordViewHolder holder, int position) {
        // The row shows the meaning, not the word.
        lastBoundMeaning=words.get(position).getMeaning();
        // Rebinding a recycled row sets a new listener, which replaces the old one; the log reads
        // the text at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener(
        ) {
            @Override
            public void onClick(View v) {
                Log.e("name",holder.wordView.getText().toString());
            }
        });
        holder.wordView.setText(lastBoundMeaning);
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recycler_item, viewGroup, false);
        return new WordViewHolder(view);
    }

    /**
     * The rows come from the list shared with the caller; call this after changing it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public static class WordViewHolder extends RecyclerView.ViewHolder {

        TextView wordView;

        public WordViewHolder(View view) {
            super(view);
            wordView = view.findViewById(R.id.tv);
        }
    }
}
