package com.beldezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignatureWizardActivityTest {

    private static String titles(ViewPager pager) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            s.append(((TextView) pager.getChildAt(i).findViewById(R.id.slide_title)).getText()).append('|');
        }
        return s.toString();
    }

    /** Clicks, then lets the smooth scroll run out; Robolectric draws no frames, so computeScroll stands for them. */
    private static void click(View button, ViewPager pager) {
        button.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nextAndPreviousWalkTheFourPagesAndHideCloses() {
        SignatureWizardActivity a = Robolectric.buildActivity(SignatureWizardActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        View next = a.findViewById(R.id.next_btn);
        View previous = a.findViewById(R.id.previous_btn);
        for (int i = 0; i < 5; i++) {
            click(next, pager);
        }
        assertEquals(3, pager.getCurrentItem());
        assertFalse(next.isEnabled());
        assertTrue(titles(pager).contains(a.getString(R.string.train_wizard_title_4)));
        click(previous, pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(next.isEnabled());
        a.findViewById(R.id.hide_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
