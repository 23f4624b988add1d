/*
 * Checks on launch whether any enabled input method belongs to this app's package. Only if none
 * does, it starts MyService and opens the input-method settings screen. The static openActivity
 * lets closeActivity finish the latest instance from outside it.
 */
package com.lantavel.persiankeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lantavel.persiankeyboard.service.MyService;

/**
 * The launcher. While this keyboard is not enabled it starts MyService, which waits for it to be
 * enabled, and opens the system's input-method settings.
 */
public class MainActivity extends Activity {

    /**
     * Set on every onCreate and never cleared, so it holds the newest instance even after that
     * instance has finished.
     */
    private static MainActivity openActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivity = this;
        if (!isKeyboardEnabled()) {
            startService(new Intent(this, MyService.class));
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        }
    }

    /**
     * Matches by package name, so any input method declared in this package counts as the
     * keyboard.
     */
    private boolean isKeyboardEnabled() {
        for (InputMethodInfo info : ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .getEnabledInputMethodList()) {
            if (info.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void closeActivity() {
        if (openActivity != null) {
            openActivity.finish();
        }
    }
}
