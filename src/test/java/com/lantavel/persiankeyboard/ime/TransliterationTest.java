/*
 * Robolectric tests of the word lookup that runs on space. Online lookups go to a
 * TransliterationServer on loopback, whose address is passed in the persiankeyboard.inputtools
 * system property; offline lookups use WordDatabase. The tests also cover tapping a row of the
 * suggestion strip and WordDatabase's own queries. Online results are checked against what
 * findMeaning reads back, so the IME must store them there as comma-separated candidates.
 * AsyncTask work runs inline, but the online tests still idle the main looper before reading the
 * text.
 */
package com.lantavel.persiankeyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.lantavel.persiankeyboard.data.Word;
import com.lantavel.persiankeyboard.data.WordDatabase;
import com.sun.net.httpserver.HttpServer;

import inputtools.TransliterationServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransliterationTest {

    private static HttpServer server;
    private WordDatabase database;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes a free port, which is read back from the server's address.
        server = TransliterationServer.start(0);
        System.setProperty("persiankeyboard.inputtools", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        // The lookup runs to its end before the key press returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test opens its own instance; findMeaningGivesLastRowAndFindWordsEveryRow needs it
        // to start without "dost", which other tests store.
        database = new WordDatabase(RuntimeEnvironment.getApplication());
    }

    private void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network. The offline tests read the text without idling the looper, so the
        // stored meaning must be applied within the key press.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private Word word(String word, String meaning) {
        Word entry = new Word();
        entry.setWord(word);
        entry.setMeaning(meaning);
        return entry;
    }

    /** Lays the input view out, as the window would, and reads the rows of the strip. */
    private static RecyclerView strip(Editor editor) {
        View view = editor.ime.inputView;
        // 1080 px wide with unbounded height. RecyclerView adds its row views only in a layout
        // pass, so without one the strip has no children to read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.findViewById(R.id.recycler);
    }

    private static List<String> rows(Editor editor) {
        RecyclerView strip = strip(editor);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Only laid-out rows are read, each through the text of its R.id.tv view.
            rows.add(((TextView) strip.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return rows;
    }

    private static void tap(Editor editor, int row) {
        RecyclerView strip = strip(editor);
        View child = strip.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same instant, 2 px inside the row's top-left corner, so the
            // strip's item touch listener sees a tap, not a long press.
            strip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, child.getLeft() + 2, child.getTop() + 2, 0));
        }
    }

    @Test
    public void onlineWordsBecomeTheirFirstCandidateAndFillTheStrip() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        editor.type(-94).type("salam").type(32);
        shadowOf(Looper.getMainLooper()).idle();
        // The candidates stored for salam: there must be more than one, and the first has replaced
        // the word, with the space kept.
        List<String> first = Arrays.asList(database.findMeaning("salam").split(","));
        assertTrue(first.size() > 1);
        assertEquals(first.get(0) + " ", editor.text());
        assertEquals(first, rows(editor));

        editor.type("dost").type(32);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> second = Arrays.asList(database.findMeaning("dost").split(","));
        // Only the second word is replaced, and the strip now holds its candidates.
        assertEquals(first.get(0) + " " + second.get(0) + " ", editor.text());
        assertEquals(second, rows(editor));

        // A word stored earlier gets its own candidates in the strip too.
        editor.type("salam").type(32);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, rows(editor));
    }

    @Test
    public void textNotReplacedStaysWhenALaterWordIsReplaced() throws Exception {
        Editor editor = new Editor("com.example.notes");
        editor.editText.setText("hello ");
        // The cursor is at 6, right after "hello ", so the IME starts with text it did not type.
        editor.editText.setSelection(6);
        editor.start();
        // A Persian word, a word on the layout without transliteration, then a transliterated one.
        editor.type(-3).type("سلام").type(32, -84).type("abc").type(32, -81).type("dost").type(32);
        shadowOf(Looper.getMainLooper()).idle();
        String dost = database.findMeaning("dost").split(",")[0];
        assertEquals("hello سلام abc " + dost + " ", editor.text());
    }

    @Test
    public void deleteInAWordLooksUpTheCorrectedWord() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        // The x is deleted before "am" is typed, so the lookup must be for salam, not salx or
        // salxam.
        editor.type("salx").type(-5).type("am").type(32);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(database.findMeaning("salam").split(",")[0] + " ", editor.text());
    }

    @Test
    public void wordStaysWithItsSpaceWhenTheServiceFails() throws Exception {
        String address = System.getProperty("persiankeyboard.inputtools");
        // HttpServer answers 404 for any path outside its /inputtools/request context, so every
        // lookup fails. The finally block restores the global property for later tests.
        System.setProperty("persiankeyboard.inputtools", address + "/missing");
        try {
            Editor editor = new Editor("com.example.notes").start();
            editor.type("salam").type(32);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("salam ", editor.text());
            // The strip stays empty when no candidates arrive.
            assertTrue(rows(editor).isEmpty());
        } finally {
            System.setProperty("persiankeyboard.inputtools", address);
        }
    }

    @Test
    public void offlineStoredWordBecomesItsFirstMeaningAndUnknownWordStays() throws Exception {
        database.insertWord(word("salam", "سلام,صلام"));
        offline();
        Editor editor = new Editor("com.example.notes").start();
        editor.type("salam").type(32);
        // The first stored meaning, سلام, replaces the word, and both meanings fill the strip in
        // their stored order.
        assertEquals("سلام ", editor.text());
        assertEquals(Arrays.asList("سلام", "صلام"), rows(editor));
        // xyz has no stored row and stays as typed; salam is replaced again.
        editor.type("xyz").type(32).type("salam").type(32);
        assertEquals("سلام xyz سلام ", editor.text());
    }

    @Test
    public void tapOnlineInsertsTheSuggestionAndEmptiesTheStrip() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        editor.type("salam").type(32);
        shadowOf(Looper.getMainLooper()).idle();
        // The second row is used, so a tap can be told apart from the first candidate put in on
        // space.
        String second = rows(editor).get(1);
        Field listeners = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
        listeners.setAccessible(true);
        // Exactly one item touch listener is on the strip, so one tap gives one insertion.
        assertEquals(1, ((List<?>) listeners.get(strip(editor))).size());
        tap(editor, 1);
        // The tapped candidate goes in after the word already replaced, with a space after it:
        // offline, "سلام " becomes "سلام صلام ". The adapter is then emptied.
        assertTrue(editor.text().endsWith(" " + second + " "));
        assertEquals(0, strip(editor).getAdapter().getItemCount());
    }

    @Test
    public void tapOfflineInsertsTheSuggestionAndEmptiesTheStrip() throws Exception {
        database.insertWord(word("salam", "سلام,صلام"));
        offline();
        Editor editor = new Editor("com.example.notes").start();
        editor.type("salam").type(32);
        tap(editor, 1);
        assertTrue(editor.text().endsWith(" صلام "));
        assertEquals(0, strip(editor).getAdapter().getItemCount());
    }

    @Test
    public void storedWordsMatchExactlyAndCaseSensitively() {
        database.insertWord(word("salam", "سلام"));
        assertTrue(database.containsWord("salam"));
        // Lookups are exact and case-sensitive: neither "Salam" nor the prefix "sala" matches.
        assertFalse(database.containsWord("Salam"));
        assertFalse(database.containsWord("sala"));
        assertTrue(database.findWords("Salam").isEmpty());
    }

    @Test
    public void findMeaningGivesLastRowAndFindWordsEveryRow() {
        assertNull(database.findMeaning("dost"));
        database.insertWord(word("dost", "دوست"));
        database.insertWord(word("dost", "دست"));
        // findMeaning is null for an unknown word and gives the row inserted last when there are
        // several. findWords gives every row in insertion order.
        assertEquals("دست", database.findMeaning("dost"));
        List<Word> words = database.findWords("dost");
        assertEquals(2, words.size());
        assertEquals("دوست", words.get(0).getMeaning());
        assertEquals("دست", words.get(1).getMeaning());
    }
}
