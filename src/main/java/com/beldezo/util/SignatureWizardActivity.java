/*
 * Shows a four-page swipeable wizard of SignatureWizardFragment pages, with Previous, Next and
 * Hide buttons and four indicator dots. The pager's scroll callback greys out and disables
 * Previous on the first page and Next on the last. It then calls onSlideChanged to highlight the
 * dot for the current page. Tapping Hide or the outer wrapper closes the activity. The buttons and
 * dots are looked up after the scroll listener is registered, so that listener must not run before
 * onCreate has finished.
 */
package com.beldezo.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrotia.mydevicelock.R;

public class SignatureWizardActivity extends AppCompatActivity implements SignatureWizardFragment.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * The number of total pages.
     */
    private static final int NUM_PAGES = 4;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    protected ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    private ImageView ivDot1 = null;
    private ImageView ivDot2 = null;
    private ImageView ivDot3 = null;
    private ImageView ivDot4 = null;
    /**
     * Indexed like the pager pages, 0 to 3; its length has to match NUM_PAGES for the dot
     * highlighting to line up.
     */
    private ImageView[] dots;

    private AppCompatButton hideBtn, prevBtn, nextBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signature_wizard_activity);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The work happens in onPageScrolled, not onPageSelected, so it runs for every scroll
        // frame. Position is the page at the left edge of the scroll: while swiping from page 1 to
        // page 2, position stays 1 until the swipe settles on 2.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On page 0 there is nothing to go back to, so Previous is greyed out and
                // disabled.
                if (position == 0) {
                    prevBtn.setTextColor(ContextCompat.getColor(SignatureWizardActivity.this, R.color.main_grey_500));
                    prevBtn.setEnabled(false);
                } else {
                    prevBtn.setTextColor(ContextCompat.getColor(SignatureWizardActivity.this, R.color.main_blue));
                    prevBtn.setEnabled(true);

                }

                // 3 is the last page index (NUM_PAGES - 1) written out by hand; it must be changed
                // if NUM_PAGES changes.
                if (position == 3) {
                    nextBtn.setTextColor(ContextCompat.getColor(SignatureWizardActivity.this, R.color.main_grey_500));
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setTextColor(ContextCompat.getColor(SignatureWizardActivity.this, R.color.main_blue));
                    nextBtn.setEnabled(true);
                }

                // Keeps the dot indicator in step with the same position used for the button
                // states.
                onSlideChanged(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout activityWrapper = (LinearLayout) findViewById(R.id.activity_wrapper);
        // A tap that reaches the outer wrapper closes the wizard, just like the Hide button.
        activityWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivDot1 = (ImageView) findViewById(R.id.dot1);
        ivDot2 = (ImageView) findViewById(R.id.dot2);
        ivDot3 = (ImageView) findViewById(R.id.dot3);
        ivDot4 = (ImageView) findViewById(R.id.dot4);

        // Built only after all four views have been found; onSlideChanged walks this array in page
        // order.
        dots = new ImageView[]{ivDot1, ivDot2, ivDot3, ivDot4};

        hideBtn = (AppCompatButton) findViewById(R.id.hide_btn);
        hideBtn.setOnClickListener(this);
        prevBtn = (AppCompatButton) findViewById(R.id.previous_btn);
        prevBtn.setOnClickListener(this);
        nextBtn = (AppCompatButton) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
    }

    /**
     * Turns the dot at index blue and all the others grey. For index 2, dot3 turns blue and dots
     * 1, 2 and 4 turn grey; an index outside 0 to 3 leaves every dot grey.
     */
    @Override
    public void onSlideChanged(int index) {
        for (int i = 0; i < dots.length; i++) {
            if (i == index)
                dots[i].setImageResource(R.drawable.shape_small_dot_blue);
            else
                dots[i].setImageResource(R.drawable.shape_small_dot_grey);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_btn:
                finish();
                break;
            case R.id.previous_btn:
                // Steps one page back from the current one. ViewPager clamps out-of-range items,
                // and this button is disabled on page 0 anyway.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                break;
            case R.id.next_btn:
                // Steps one page forward; this button is disabled on page 3 by the scroll
                // listener.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                break;
            default:
                break;
        }
    }


    /**
     * A simple pager adapter that represents {@link #NUM_PAGES} {@link SignatureWizardFragment} objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter can destroy off-screen pages and keep only their saved state,
         * so pages are rebuilt through getItem when needed.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every call creates a new fragment for the position, so a page's setup has to come
            // from newInstance's argument alone.
            return SignatureWizardFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }


}
