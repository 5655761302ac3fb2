/*
 * Builds ViewPager pages from a list of UIPageInfo entries. Each entry describes one page: its
 * class, name, layout and an icon tinted by selection state. Each entry also holds the page
 * fragment while it is instantiated. UIPageAdapter creates pages through UIPage.Allocate and
 * attaches or detaches them from their entries as the pager instantiates and destroys them. On
 * every scroll callback it notifies each live page; once the offset reaches zero it marks the page
 * at that position as selected, deselects the rest and logs handling that took too long.
 */
package com.lanvalio.appkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Locale;

import org.joda.time.Duration;

@SuppressWarnings("WeakerAccess")
public class UIPage extends Fragment {

    private static final String DTAG = "UIPage";

    private boolean isInForeground = false;

    /**
     * Argument keys; the title is written as a CharSequence and read back as a String.
     */
    public static final String KEY_TITLE = "title";         //String
    public static final String KEY_LAYOUT = "layout";       //int

    /**
     * Packs the layout and title into the arguments before instantiating by reflection; it returns
     * null and logs when the class cannot be instantiated.
     */
    @Nullable
    public static <T extends UIPage> T Allocate(@NonNull Class<T> clazz, String title, int layout) {
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layout);
        args.putCharSequence(KEY_TITLE, title);
        try {
            T fragment = clazz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (java.lang.InstantiationException exc) {
            Log.e(DTAG, "InstantiationException", exc);
        } catch (IllegalAccessException exc) {
            Log.e(DTAG, "IllegalAccessException", exc);
        }
        return null;
    }

    /**
     * Inflates the layout from the arguments unless it is -1; without arguments, or with layout
     * -1, it falls back to pager_item.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "OnCreateView()");
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString(KEY_TITLE);
            if (title != null) {
                Log.i(DTAG, "OnCreateView() for " + title);
            }
            int layout = args.getInt(KEY_LAYOUT);
            if (layout != -1) {
                return inflater.inflate(layout, container, false);
            }
        }
        return inflater.inflate(R.layout.pager_item, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInForeground = false;
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    public void onUIPageEnterForeground() {
        /* OVERRIDDEN BY DERIVED CLASS */
    }

    /**
     * Called by UIPageAdapter with false when another page settles and with true when this page
     * becomes the selected one.
     */
    @SuppressWarnings({"unused", "EmptyMethod"})
    public void onUIPageSelected(boolean isSelected) {
    }

    /**
     * Called on every scroll callback for each live page, with the page at the current pager
     * position as the argument.
     */
    @SuppressWarnings({"unused", "EmptyMethod"})
    protected void onUIPageScrolled(UIPage page, float positionOffset, int positionOffsetPixels) {
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class UIPageInfo<T extends UIPage> {

        // -1 means no icon has been set; getIConRes returns this value unchanged.
        private int imageRes = -1;
        private Drawable image = null;
        // Both background fields default to -1 and are only stored and returned here.
        private int contentBackgroundColor = -1;
        private int contentBackgroundDrawableRes = -1;
        // Color resources used by setIconRes and setSelected to tint the icon.
        private final int selectedColorRes;
        private final int unselectedColorRes;
        private String name;
        private boolean selected;
        private SpannableString title;
        private Class<T> clazz;
        // The live fragment, set by instantiateItem and cleared by destroyItem; it is null while
        // the pager holds no instance.
        private UIPage page;
        private int position;
        private int layout;
        private Context mContext;

        // The title starts as null and this class has no setter for it, so getTitle returns null
        // unless it is assigned elsewhere.
        public UIPageInfo(Context context, Class<T> clazz, String name, int position, int layoutRes,
                          int selectedColorRes, int unselectedColorRes) {
            mContext = context;
            this.name = name;
            selected = false;
            this.title = null;
            this.clazz = clazz;
            this.page = null;
            this.layout = layoutRes;
            this.position = position;
            this.selectedColorRes = selectedColorRes;
            this.unselectedColorRes = unselectedColorRes;
        }

        // Loads the drawable and tints it with the unselected color, so a newly set icon always
        // looks unselected whatever the selected field holds.
        public void setIconRes(int imgRes) {
            this.imageRes = imgRes;
            this.image = UIUtils.getDrawable(mContext, imgRes);
            UIUtils.setDrawableColorFilter(mContext, image, unselectedColorRes);
        }

        // Always stores the flag, but re-tints only when an icon exists; the old filter is removed
        // before the new color is applied.
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (image == null) {
                return;
            }
            if (selected) {
                UIUtils.unSetDrawableColorFilter(image);
                UIUtils.setDrawableColorFilter(mContext, image, selectedColorRes);
            } else {
                UIUtils.unSetDrawableColorFilter(image);
                UIUtils.setDrawableColorFilter(mContext, image, unselectedColorRes);
            }
        }

        public int getPosition() {
            return this.position;
        }

        public int getIConRes() {
            return imageRes;
        }

        public Drawable getICon() {
            return image;
        }

        public int getLayout() {
            return this.layout;
        }

        public void setContentBackgroundColor(int color) {
            this.contentBackgroundColor = color;
        }

        public int getContentBackgroundColor() {
            return this.contentBackgroundColor;
        }

        public void setContentBackgroundDrawableRes(int drawableRes) {
            this.contentBackgroundDrawableRes = drawableRes;
        }

        public int getContentBackgroundDrawableRes() {
            return this.contentBackgroundDrawableRes;
        }

        public String getName() {
            return name;
        }

        public SpannableString getTitle() {
            return title;
        }

        public void setPage(UIPage page) {
            this.page = page;
        }

        public UIPage getPage() {
            return this.page;
        }

        public Class getType() {
            return clazz;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "UIPage: position: %d name: %s", position, name);
        }

    }

    /**
     * Supplies fragments to a ViewPager and also listens for page changes on the same pager.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class UIPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private final String DTAG = "UIPageAdapter";
        // SHOW A WARNING IF A PAGE TAKES 30ms OR MORE TO TRANSITION
        private final long slowPageScrollThreshold = 30;
        // Kept as passed in. onPageScrolled compares pager indices with getPosition, so each
        // entry's position has to match its index in this list.
        private final List<UIPageInfo<? extends UIPage>> mPages;
        // Null until the first scroll that settles with zero offset.
        private UIPageInfo mUIPageInfoSelected = null;

        public UIPageAdapter(FragmentManager fm, List<UIPageInfo<? extends UIPage>> pages) {
            super(fm);
            mPages = pages;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPages.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            UIPageInfo pageInfo = mPages.get(position);
            // Creates a new fragment from the entry's class, using its name as the title and its
            // layout.
            return UIPage.Allocate(pageInfo.getType(), pageInfo.getName(), pageInfo.getLayout());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared before super removes the fragment, so the entry never
            // points at a destroyed page.
            UIPageInfo pageInfo = mPages.get(position);
            pageInfo.setPage(null);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either returns a fragment already held by the FragmentManager or calls
            // getItem; in both cases it is stored on the matching entry. The cast assumes every
            // page is a UIPage.
            UIPage page = (UIPage) super.instantiateItem(container, position);
            UIPageInfo pageInfo = mPages.get(position);
            pageInfo.setPage(page);
            return page;
        }

        public UIPageInfo getUIPageInfoSelected() {
            return mUIPageInfoSelected;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            long scrollTime = System.currentTimeMillis();

            // Ignores positions outside the list, so mPages.get below cannot go out of range.
            if (position < 0 || position >= mPages.size()) {
                return;
            }
            UIPageInfo pageInfo = mPages.get(position);
            UIPage uiPage = pageInfo == null ? null : pageInfo.getPage();
            // A zero offset means the pager has settled exactly on position.
            boolean animationDone = (positionOffset == 0.0f);

            for (UIPageInfo i : mPages) {
                UIPage page = i.getPage();
                if (page != null) {
                    page.onUIPageScrolled(uiPage, positionOffset, positionOffsetPixels);
                }
                // Once settled, every other entry is deselected on each such callback, not only
                // when the selection changes.
                if (animationDone && !i.equals(pageInfo)) {
                    i.setSelected(false);
                    if (page != null) {
                        page.onUIPageSelected(false);
                    }
                }
            }
            if (animationDone) {
                // Selection is announced only when the position differs from the last one:
                // settling on 2 after 1 selects 2, but a later zero-offset callback at 2 does
                // nothing here.
                if ((mUIPageInfoSelected == null) ||
                        (position != mUIPageInfoSelected.getPosition())) {
                    mUIPageInfoSelected = pageInfo;
                    if (pageInfo != null) {
                        pageInfo.setSelected(true);
                    }
                    if (uiPage != null) {
                        uiPage.onUIPageSelected(true);
                    }
                }
            }

            // Measures only the time spent inside this method, not the animation itself; for
            // example 35ms is at least the 30ms threshold and gets logged.
            long elapsed = System.currentTimeMillis() - scrollTime;
            if (elapsed >= slowPageScrollThreshold) {
                Log.i(DTAG, "Slow Page Scroll: " + uiPage +
                        " - Duration:" + Duration.millis(elapsed));
            }
        }

        // Empty; selection is handled in onPageScrolled instead.
        @Override
        public void onPageSelected(int position) {
            /* OVERRIDDEN BY DERIVED CLASS */
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            /* OVERRIDDEN BY DERIVED CLASS */
        }

    }

}
