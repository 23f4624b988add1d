/*
 * Waits on the IntentService worker thread until an input method from this app's own package is
 * among the enabled ones. Then it brings MainActivity forward and calls its static closeActivity.
 */
package com.lantavel.persiankeyboard.service;

import android.app.IntentService;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lantavel.persiankeyboard.MainActivity;

import java.util.List;

public class MyService extends IntentService
{
    public MyService()
    {
        super("MyService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        boolean isEnabled = false;
        String packageName = getPackageName();
        // Poll until this keyboard appears among the enabled input methods
        while(!isEnabled)
        {
            // The list is fetched again on every pass, so a keyboard enabled meanwhile in system
            // settings is seen on the next pass; the loop never pauses between passes.
            List<InputMethodInfo> imeList = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).getEnabledInputMethodList();

            for (int i = 0; i < imeList.size(); i ++)
            {
                InputMethodInfo info = imeList.get(i);
                // Matching by package means any input method this app declares ends the wait.
                if (info.getPackageName().equals(packageName))
                {
                    isEnabled = true;
                }
            }
        }

        Intent closeIntent = new Intent(this, MainActivity.class);
        // Starting an activity from a Service context requires a new-task flag.
        closeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(closeIntent);
        MainActivity.closeActivity();

    }
}
