/*
 * Builds a ViewPager of coloured title pages, with a dot indicator along the bottom. pages holds
 * the ids of the shown pages, and those ids index the parallel NAMES, ROUTES, TITLES and COLORS
 * arrays. setOpenSocialSwitch must be called before anything else reads pages. Scrolling blends
 * the colours of neighbouring pages into the linked LinearGradientView. A self-posting runnable
 * advances the pages while the window is visible.
 */
package com.seltezo.homepage.topbanner;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cam001.selfie.route.Router;
import com.seltezo.homepage.HomeCallback;
import com.seltezo.homepage.LinearGradientView;
import com.seltezo.homepage.topbanner.indicator.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's top banner: pages that open the contest, the voting (with the social switch
 * on) and the points, turning every few seconds, with their dots and a background in the page's
 * colour.
 */
public class TopBannerLayout extends RelativeLayout {

    /**
     * These four arrays are parallel: index 0 is the contest, 1 the vote, and 2 the points. Adding
     * a page means adding to all four.
     */
    private static final String[] NAMES = {"contest", "vote", "points"};
    private static final String[] ROUTES = {"bcthomepage", "challenge/vote/homepage", "makePoint"};
    private static final int[] TITLES = {R.string.home_banner_contest, R.string.home_banner_vote, R.string.home_banner_points};
    private static final int[] COLORS = {R.color.home_banner_contest, R.color.home_banner_vote, R.color.home_banner_points};
    private static final int TURN_MILLIS = 4000;

    private final ViewPager pager;
    private final ViewPagerIndicator indicator;
    /**
     * The page ids in the order shown. A position in the pager is mapped to an id through this
     * list.
     */
    private final List<Integer> pages = new ArrayList<>();
    private LinearGradientView gradientView;

    /**
     * It advances one page and wraps around: with three pages, position 2 goes to (2 + 1) % 3 = 0.
     * With one page or none it only reschedules itself. It re-posts itself, so it keeps running
     * until removeCallbacks.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            postDelayed(this, TURN_MILLIS);
        }
    };

    public TopBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // The pager fills the layout and the indicator is added after it, so the dots are drawn on
        // top along the bottom edge.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new ViewPagerIndicator(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The background follows the finger, so a half-swiped page shows a colour halfway
                // between the two pages.
                paint(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setSelected(position, R.drawable.shape_view_pager_rect_indicator_selected,
                        R.drawable.shape_view_pager_rect_indicator_unselected);
            }
        });
    }

    public void setLinearGradientView(LinearGradientView view) {
        gradientView = view;
    }

    /** The vote page shows only with the social switch on. */
    public void setOpenSocialSwitch(boolean open) {
        pages.clear();
        for (int i = 0; i < NAMES.length; i++) {
            if (i != 1 || open) {
                pages.add(i);
            }
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The id is captured here so the click listener opens the route of the page that
                // was built, not of the current position.
                final int page = pages.get(position);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(22);
                view.setTextColor(getResources().getColor(R.color.white));
                view.setText(TITLES[page]);
                view.setBackgroundColor(getResources().getColor(COLORS[page]));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast assumes the layout was inflated with an Activity context.
                        Router.getInstance().build(ROUTES[page]).exec((Activity) getContext());
                    }
                });
                container.addView(view);
                // The view itself is the key object, which is what isViewFromObject's identity
                // check expects.
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The dots are resized to match the new page count and reset to the first page.
        indicator.setLength(pages.size());
        indicator.setSelected(0, R.drawable.shape_view_pager_rect_indicator_selected,
                R.drawable.shape_view_pager_rect_indicator_unselected);
    }

    /** The pages are built: the host shows the banner at its first page. */
    public void setCallBack(HomeCallback callback) {
        // The host is told right away, so the pages must already be built by setOpenSocialSwitch.
        callback.showTopBanner();
    }

    /** Shows the page at position, the background between its colour and the next one's by offset. */
    public void showItem(int position, float offset) {
        // A position beyond the current pages is ignored. The jump is made without animation.
        if (position < pages.size()) {
            pager.setCurrentItem(position, false);
            paint(position, offset);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Removing the runnable first means a repeat visibility change never queues two loops. It
        // restarts only when the window becomes visible.
        stopAutoScroll();
        if (visibility == VISIBLE) {
            postDelayed(autoScroll, TURN_MILLIS);
        }
    }

    private void paint(int position, float offset) {
        // Without a gradient view or pages there is nothing to paint or to look up.
        if (gradientView == null || pages.isEmpty()) {
            return;
        }
        int from = getResources().getColor(COLORS[pages.get(position)]);
        // The next colour is clamped to the last page, so on the last page from and to are the
        // same. For example, with pages [0, 2], position 0 and offset 0.5 give a colour halfway
        // between the contest colour and the points colour.
        int to = getResources().getColor(COLORS[pages.get(Math.min(position + 1, pages.size() - 1))]);
        gradientView.setColor((Integer) new ArgbEvaluator().evaluate(offset, from, to));
    }

    /**
     * Public so the host can stop the turning, for example when it leaves the screen.
     */
    public void stopAutoScroll() {
        removeCallbacks(autoScroll);
    }

    /** The page shown, for the banner's events. */
    public String getTopBannerPositionEventStr() {
        // Maps the current position through pages to a name. With pages [0, 2] and position 1,
        // this gives "points".
        return pages.isEmpty() ? "" : NAMES[pages.get(pager.getCurrentItem())];
    }
}
