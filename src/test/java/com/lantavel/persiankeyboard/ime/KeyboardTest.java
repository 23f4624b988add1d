package com.lantavel.persiankeyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.google.android.gms.ads.AdView;
import com.lantavel.persiankeyboard.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @Test
    public void startsInAnEditorWithPersianLayoutStripAndAd() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Editor editor = new Editor("com.example.notes");
        assertEquals("Q", Editor.layout());
        FrameLayout ads = editor.ime.inputView.findViewById(R.id.adContainerView);
        assertTrue(ads.getChildAt(ads.getChildCount() - 1) instanceof AdView);
        assertTrue(editor.ime.inputView.findViewById(R.id.recycler) != null);
    }
}
