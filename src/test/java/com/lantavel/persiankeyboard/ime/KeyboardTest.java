/*
 * Robolectric tests of PersianIME's keys and layouts, driven through Editor. They cover the layout
 * before and after the input view starts, the ad banner and the packages that get none, letters,
 * shift, delete and enter, and the negative codes that switch layouts. A layout is known by the
 * name of the IME field holding the keyboard on screen, so renaming those fields changes the
 * expected strings here.
 */
package com.lantavel.persiankeyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.google.android.gms.ads.AdView;
import com.lantavel.persiankeyboard.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @Test
    public void opensInAnEditorWithPersianLayoutThenQwertyStripAndBanner() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Editor editor = new Editor("com.example.notes");
        // Before onStartInputView the Persian layout shows; start() moves to qwerty and sets up
        // the strip and the banner.
        assertEquals("urduKeyboard", editor.layout());
        editor.start();
        assertEquals("qwertyKeyboard", editor.layout());
        assertTrue(editor.ime.inputView.findViewById(R.id.recycler) != null);
        FrameLayout ads = editor.ime.inputView.findViewById(R.id.adContainerView);
        assertEquals(1, ads.getChildCount());
        AdView adView = (AdView) ads.getChildAt(0);
        DisplayMetrics metrics = editor.ime.getResources().getDisplayMetrics();
        // The banner width is the screen width in dp, truncated: 1080 px at density 2.625 gives
        // 411.43, so 411.
        assertEquals((int) (metrics.widthPixels / metrics.density), adView.getAdSize().getWidth());
    }

    @Test
    public void listedAppsGetNoBanner() throws Exception {
        Editor editor = new Editor("com.android.chrome").start();
        // For com.android.chrome the banner frame is GONE and no AdView is added.
        assertEquals(View.GONE, editor.ime.inputView.findViewById(R.id.main_fram).getVisibility());
        assertEquals(0, ((FrameLayout) editor.ime.inputView.findViewById(R.id.adContainerView)).getChildCount());
    }

    @Test
    public void lettersCommitAndSpaceFollowsPersianWord() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        // -3 switches to Persian, 32 is space and -99 returns to qwerty, so each part of the text
        // is typed on its own layout.
        editor.type(-3).type("سلام").type(32).type(-99).type("Hi");
        assertEquals("سلام Hi", editor.text());
    }

    @Test
    public void shiftFlipsCaseAndQwertyShiftedState() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        editor.type(-1).type("a");
        // The keyboard stays shifted after a letter, so shift holds until the second -1.
        assertTrue(PersianIME.keyboardView.getKeyboard().isShifted());
        editor.type(-1).type("a");
        assertFalse(PersianIME.keyboardView.getKeyboard().isShifted());
        assertEquals("Aa", editor.text());
    }

    @Test
    public void deleteRemovesCharacterBeforeCursorAndIgnoresEmptyEditor() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        // Delete on an empty editor must leave it empty without failing.
        editor.type(-5);
        assertEquals("", editor.text());
        editor.type("ab").type(-5);
        assertEquals("a", editor.text());
    }

    @Test
    public void typesAndDeletesInAnEditorWithoutExtractedText() throws Exception {
        // The editor's connection gives null extracted text here, so typing and deleting must not
        // depend on it.
        Editor editor = new Editor("com.example.notes", false).start();
        editor.type("ab").type(-5);
        assertEquals("a", editor.text());
    }

    @Test
    public void enterAndDoneSendEnterKey() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        editor.type("a").type(10);
        // The newline appears only once queued main-looper work has run, hence the idle before
        // each check. KEYCODE_DONE is -4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a\n", editor.text());
        editor.type(Keyboard.KEYCODE_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a\n\n", editor.text());
    }

    @Test
    public void eachSwitchGoesToItsLayoutAndTogglesBack() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        View strip = editor.ime.inputView.findViewById(R.id.recycler);
        // Applied in order, each step starting from the previous step's layout. -97, -98, -94 and
        // -744 toggle between a layout and its pair, and the other codes go to one fixed layout;
        // -10 reaches small letters and -919 leaves them.
        Object[][] steps = {{-2, "symbolsKeyboard"}, {-97, "symbolsShiftKeyboard"},
                {-97, "symbolsKeyboard"}, {-3, "urduKeyboard"}, {-98, "shiftUrduKeyboard"},
                {-98, "urduKeyboard"}, {-99, "qwertyKeyboard"}, {-94, "smallAlphabetsKeyboard"},
                {-94, "qwertyKeyboard"}, {-10, "smallAlphabetsKeyboard"}, {-919, "qwertyKeyboard"},
                {-84, "translationOffKeyboard"}, {-744, "translationOffShiftKeyboard"},
                {-744, "translationOffKeyboard"}};
        for (Object[] step : steps) {
            editor.type((Integer) step[0]);
            assertEquals("code " + step[0], step[1], editor.layout());
        }
        // The translation-off layouts hide the suggestion strip; -81 brings back qwerty along with
        // the strip.
        assertEquals(View.GONE, strip.getVisibility());
        editor.type(-81);
        assertEquals("qwertyKeyboard", editor.layout());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void switchKeysOnTheLayoutsReachEveryLayoutAndLeadBackToPersian() throws Exception {
        Editor editor = new Editor("com.example.notes").start();
        // Breadth-first walk from the Persian layout. On each reached layout, every negative key
        // except delete, shift and done is pressed, and the layout it leads to is recorded.
        editor.type(-3);
        Map<Keyboard, Set<Keyboard>> reaches = new HashMap<>();
        Deque<Keyboard> toVisit = new ArrayDeque<>();
        Keyboard persian = PersianIME.keyboardView.getKeyboard();
        toVisit.add(persian);
        while (!toVisit.isEmpty()) {
            Keyboard keyboard = toVisit.poll();
            if (reaches.containsKey(keyboard)) {
                continue;
            }
            reaches.put(keyboard, new HashSet<Keyboard>());
            for (Keyboard.Key key : keyboard.getKeys()) {
                int code = key.codes[0];
                if (code < 0 && code != Keyboard.KEYCODE_DELETE && code != Keyboard.KEYCODE_SHIFT
                        && code != Keyboard.KEYCODE_DONE) {
                    // Reset before each press, so every key acts from the layout it sits on, not
                    // from where the previous press left the view.
                    PersianIME.keyboardView.setKeyboard(keyboard);
                    editor.type(code);
                    reaches.get(keyboard).add(PersianIME.keyboardView.getKeyboard());
                    toVisit.add(PersianIME.keyboardView.getKeyboard());
                }
            }
        }
        // Eight layouts: the same eight named in the switch test.
        assertEquals(8, reaches.size());
        // From every layout, the recorded switches, followed until no new layout appears, must
        // lead back to Persian. seen.add returning false stops cycles.
        for (Keyboard start : reaches.keySet()) {
            Set<Keyboard> seen = new HashSet<>();
            Deque<Keyboard> queue = new ArrayDeque<>(reaches.get(start));
            while (!queue.isEmpty()) {
                Keyboard next = queue.poll();
                if (seen.add(next)) {
                    queue.addAll(reaches.get(next));
                }
            }
            assertTrue(seen.contains(persian));
        }
    }
}
