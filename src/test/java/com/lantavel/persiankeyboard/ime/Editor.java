package com.lantavel.persiankeyboard.ime;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/** An EditText in an activity, with PersianIME bound to it the way the system binds a keyboard. */
class Editor {

    final EditText editText;
    final PersianIME ime;

    Editor(String packageName) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        activity.setContentView(editText);
        editText.requestFocus();
        ime = Robolectric.setupService(PersianIME.class);
        EditorInfo info = new EditorInfo();
        InputConnection connection = editText.onCreateInputConnection(info);
        info.packageName = packageName;
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(ime, connection, info, false);
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
    }

    Editor type(int... codes) {
        for (int code : codes) {
            ime.onKey(code, null);
        }
        return this;
    }

    Editor type(String text) {
        return type(text.codePoints().toArray());
    }

    String text() {
        return editText.getText().toString();
    }

    /** The first key's label tells the layouts apart. */
    static String layout() {
        return PersianIME.keyboardView.getKeyboard().getKeys().get(0).label.toString();
    }
}
