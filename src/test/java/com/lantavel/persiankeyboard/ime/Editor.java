/*
 * Puts an EditText in a Robolectric activity and binds a PersianIME to it by calling
 * InputMethodService's private doStartInput through reflection, which hands the IME the text's
 * input connection and EditorInfo. The constructor also creates the input view but does not start
 * it. start() runs onStartInputView with the same EditorInfo, and type() sends codes to onKey as
 * key taps would. layout() tells which Keyboard field of the IME is on screen.
 */
package com.lantavel.persiankeyboard.ime;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** An EditText in an activity, with PersianIME bound to it the way the system binds a keyboard. */
class Editor {

    final EditText editText;
    final PersianIME ime;
    /**
     * Shared by doStartInput and start(), so the package name given to the constructor reaches
     * onStartInputView too.
     */
    private final EditorInfo info = new EditorInfo();

    Editor(String packageName) throws Exception {
        this(packageName, true);
    }

    /** With extractedText false the editor's connection gives no extracted text, as some editors do. */
    Editor(String packageName, final boolean extractedText) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        editText = new EditText(controller.get()) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                return extractedText ? super.onCreateInputConnection(outAttrs)
                        : new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), false) {
                            @Override
                            public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
                                return null;
                            }
                        };
            }
        };
        controller.get().setContentView(editText);
        editText.requestFocus();
        controller.windowFocusChanged(true);
        ime = Robolectric.setupService(PersianIME.class);
        InputConnection connection = editText.onCreateInputConnection(info);
        // Set after onCreateInputConnection has filled info, so nothing that call writes replaces
        // the given package.
        info.packageName = packageName;
        // Found by exact parameter types: a signature other than (InputConnection, EditorInfo,
        // boolean) throws NoSuchMethodException. The restarting argument is false, so the input
        // starts fresh.
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(ime, connection, info, false);
        // Done here so layout() already answers before start(), as KeyboardTest's first check
        // needs.
        ime.onCreateInputView();
    }

    Editor start() {
        ime.onStartInputView(info, false);
        return this;
    }

    Editor type(int... codes) {
        for (int code : codes) {
            // No neighbouring-key codes are passed.
            ime.onKey(code, null);
        }
        return this;
    }

    Editor type(String text) {
        // One key code per Unicode code point: "Hi" sends 72, then 105.
        return type(text.codePoints().toArray());
    }

    String text() {
        return editText.getText().toString();
    }

    /** The name of PersianIME's field that holds the keyboard on screen. */
    String layout() throws IllegalAccessException {
        for (Field field : PersianIME.class.getDeclaredFields()) {
            field.setAccessible(true);
            // Compares by identity with the keyboard on the static keyboardView. The first
            // matching field is named, and null means no Keyboard field holds it.
            if (field.getType() == Keyboard.class && field.get(ime) == PersianIME.keyboardView.getKeyboard()) {
                return field.getName();
            }
        }
        return null;
    }
}
