/*
 * Stores words and their meanings in the SQLite table keyboardpersian of the database
 * keyboards.sql, and looks them up by exact word match. insertWord adds a row, containsWord checks
 * whether a word is present, findMeaning returns a single meaning and findWords returns every
 * matching row as Word objects. Changing the version number passed to the constructor drops the
 * table with all its rows and recreates it empty.
 */
package com.lantavel.persiankeyboard.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class WordDatabase extends SQLiteOpenHelper {

    public WordDatabase(Context context) {
        // Version 3; raising this number runs onUpgrade on existing installs and deletes every
        // stored word.
        super(context, "keyboards.sql", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An integer primary key lets SQLite assign id when an insert leaves it out; word has no
        // unique constraint, so the same word can be stored more than once.
        db.execSQL("create table keyboardpersian(id integer primary key unique, word text," +
                "meaning text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS keyboardpersian");
        onCreate(db);
    }

    public boolean insertWord(Word word) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("word", word.getWord());
        contentValues.put("meaning", word.getMeaning());
        Log.d("contentValu", contentValues.toString());
        // The row id returned by insert (-1 on failure) is not read, so the method returns true
        // whatever happens.
        db.insert("keyboardpersian", null, contentValues);
        return true;
    }

    public boolean containsWord(String inputText) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{"word"};
        // SQL WHERE clause.
        String selection = "word =?";
        // WHERE clause arguments.
        String[] selectionArgs = {inputText};
        // Only existence matters, so the query stops after the first match and the count is 0 or
        // 1.
        String limit = "1";
        Cursor cursor = db.query("keyboardpersian", columns, selection, selectionArgs, null, null, null, limit);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    public String findMeaning(String keyword) {

        // All columns in dictionary table

        String selectQuery = "select * from keyboardpersian where word=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{keyword});
        // Stays null when no row matches.
        String meaning=null;
        if (cursor != null)
            if (cursor.moveToFirst()) {
                // Visits every match and overwrites meaning each time, so with duplicate words the
                // last row returned wins.
                do {
                    meaning= cursor.getString(cursor.getColumnIndex("meaning"));
                } while (cursor.moveToNext());
            }
        cursor.close();
        // Closes the shared connection; the helper opens it again on the next getReadableDatabase
        // or getWritableDatabase call.
        db.close();
        return meaning;
    }

    public ArrayList<Word> findWords(String keyword) {

        // All columns in dictionary table

        String selectQuery = "select * from keyboardpersian where word=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{keyword});
        ArrayList<Word> wordlist = new ArrayList<Word>();

        if (cursor != null)
            if (cursor.moveToFirst()) {
                do {
                    Word word = new Word();
                    // id is stored as an integer primary key, so its text form always parses.
                    word.setWordId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                    word.setWord(cursor.getString(cursor.getColumnIndex("word")));
                    word.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                    wordlist.add(word);
                } while (cursor.moveToNext());
            }
        cursor.close();
        db.close();

        // Returns an empty list, not null, when nothing matches.
        return wordlist;

    }
}
