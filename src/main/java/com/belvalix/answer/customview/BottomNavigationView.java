/*
 * Builds a row of equal-width bottom tabs from TabConfig.tabItems or, when that list is null or
 * empty, from three built-in tabs, then inflates one child view per tab. Each TabItem holds its
 * bundled icon drawables, optional remote icon URLs and its inflated views, and initViews resets
 * its position to its index in the row. A tap goes to selectTab, which refuses any tab but index 0
 * until AccountManager reports a login, swaps every icon to its selected or normal form, and then
 * hands the position to the OnItemClickListener. Red-point badges on the task and my tabs come
 * from AccountManager counts, set when the views are built and again in refreshRedPoints. The
 * constructor must fill tabs in initData before initViews inflates them.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liquid.box.R;

import ddcg.AccountManager;
import ddcg.ImageLoader;
import ddcg.Logger;
import ddcg.RewardDialogs;
import ddcg.TabConfig;
import ddcg.TipPopupChecker;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout implements AccountManager.AccountListener {


    /**
     * Called after every tap, after selectTab has run, including when selectTab refused the tap
     * and showed the login dialog instead.
     */
    private OnItemClickListener onItemClickListener;

    private int indexCount = 0;

    /**
     * List order is row order: initViews adds one child per entry in this order, so selectTab and
     * getTabIndex can treat a child index as an index into this list.
     */
    protected List<TabItem> tabs = new ArrayList<>();

    /**
     * 当前选中tab索引
     */
    private int selectedIndex = 0;

    /**
     * Resolved during field initialization, which Java runs after the LinearLayout super
     * constructor returns, so getContext() is already set here.
     */
    protected int mainColor = getContext().getResources().getColor(R.color.appbox_main_color);

    protected int greyColor = getContext().getResources().getColor(R.color.grey_primary);

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here: initData fills tabs, then initViews inflates them, so the tab
     * list is complete before any view exists.
     */
    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
        initViews();
    }

    /**
     * Appends to tabs without clearing it, so a second call adds every tab again.
     */
    public void initData() {
        Logger.log("bobge", "initData=" + (TabConfig.tabItems == null ? 0 : TabConfig.tabItems.size()));
        if (TabConfig.tabItems != null) {
            for (TabConfig.TabInfo tabInfo : TabConfig.tabItems) {
                addTab(tabInfo);
            }
        }
        // The fallback depends only on the config list. A non-empty list whose keys all miss the
        // switch in addTab leaves tabs empty and adds no defaults.
        if (TabConfig.tabItems == null || TabConfig.tabItems.size() <= 0) {
            addDefaultTabs();
        }
    }

    /**
     * The positions set here are overwritten by initViews with the row indexes 0, 1 and 2.
     */
    private void addDefaultTabs() {
        TabItem tabItem = new TabItem(getContext()
                .getString(R.string.bottom_tab0), R.drawable.game, R.drawable.game_narmal, null, null);
        tabItem.position = 0;
        tabItem.key = "key_answer_page";
        tabs.add(tabItem);

        TabItem tabItem1 = new TabItem(getContext()
                .getString(R.string.bottom_tab1), R.drawable.task, R.drawable.task_narmal, null, null);
        tabItem1.position = 3;
        tabItem1.key = "key_task_page";
        tabs.add(tabItem1);
        TabItem tabItem2 = new TabItem(getContext()
                .getString(R.string.bottom_tab2), R.drawable.me, R.drawable.me_normal, null, null);
        tabItem2.position = 4;
        tabItem2.key = "key_my_page";
        tabs.add(tabItem2);
    }

    /**
     * Maps each known key to bundled drawables, which selectTab shows directly or uses as the
     * placeholder while a remote URL loads. The three task keys share one pair of drawables. An
     * unknown key adds no tab. A null key throws NullPointerException from the string switch.
     */
    private void addTab(TabConfig.TabInfo tabInfo) {
        switch (tabInfo.key) {
            case "key_video_page":
                TabItem tabItem1 = new TabItem(tabInfo.title, R.drawable.game, R.drawable.game_narmal, tabInfo.selectedUrl, tabInfo.normalUrl);
                tabItem1.position = tabInfo.position;
                tabItem1.key = tabInfo.key;
                tabs.add(tabItem1);
                break;
            case "key_virus_page":
                TabItem tabItem2 = new TabItem(tabInfo.title, R.drawable.virus_select, R.drawable.virus_normal, tabInfo.selectedUrl, tabInfo.normalUrl);
                tabItem2.position = tabInfo.position;
                tabItem2.key = tabInfo.key;
                tabs.add(tabItem2);
                break;
            case "key_pk_page":
                TabItem tabItem3 = new TabItem(tabInfo.title, R.drawable.pk_select, R.drawable.pk_normal, tabInfo.selectedUrl, tabInfo.normalUrl);
                tabItem3.position = tabInfo.position;
                tabItem3.key = tabInfo.key;
                tabs.add(tabItem3);
                break;
            case "key_task_page":
            case "key_task_page_new":
            case "key_newtask_page":
                TabItem tabItem4 = new TabItem(tabInfo.title, R.drawable.task, R.drawable.task_narmal, tabInfo.selectedUrl, tabInfo.normalUrl);
                tabItem4.position = tabInfo.position;
                tabItem4.key = tabInfo.key;
                tabs.add(tabItem4);
                break;
            case "key_my_page":
                TabItem tabItem5 = new TabItem(tabInfo.title, R.drawable.me, R.drawable.me_normal, tabInfo.selectedUrl, tabInfo.normalUrl);
                tabItem5.position = tabInfo.position;
                tabItem5.key = tabInfo.key;
                tabs.add(tabItem5);
                break;
            case "key_answer_page":
                TabItem tabItem6 = new TabItem(tabInfo.title, R.drawable.game, R.drawable.game_narmal, tabInfo.selectedUrl, tabInfo.normalUrl);
                tabItem6.position = tabInfo.position;
                tabItem6.key = tabInfo.key;
                tabs.add(tabItem6);
                break;
        }
    }

    /**
     * Clears existing children first, so a repeat call rebuilds the row from tabs instead of
     * stacking a second copy.
     */
    protected void initViews() {
        // 初始化操作
        removeAllViews();
        int index = 0;
        for (TabItem item : tabs) {
            // Inflated with a null parent, so the layout's root params are dropped and the
            // weighted params built below decide the size.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navaiigation_layout, null);
            item.itemView = itemView;
            item.iconView = itemView.findViewById(R.id.tab_image);
            item.redPointView = itemView.findViewById(R.id.red_point);
            item.redPointTextView = itemView.findViewById(R.id.red_point_tv);
            // Replaces any position from the config with the row index, which the click handler
            // passes to selectTab and the listener.
            item.position = index;
            // Badge rule: a count of 0 or less hides both views, exactly 1 shows only the plain
            // dot, and more than 1 shows the number, so a count of 3 shows the text "3".
            if (TipPopupChecker.matchesKey(item.key, "key_task_page")) {
                if (AccountManager.getInstance().taskRedPointCount <= 0) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().taskRedPointCount == 1) {
                    item.redPointView.setVisibility(VISIBLE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().taskRedPointCount > 1) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(VISIBLE);
                    item.redPointTextView.setText(String.valueOf(AccountManager.getInstance().taskRedPointCount));
                }
            }
            if (TipPopupChecker.matchesKey(item.key, "key_my_page")) {
                if (AccountManager.getInstance().mineRedPointCount <= 0) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().mineRedPointCount == 1) {
                    item.redPointView.setVisibility(VISIBLE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().mineRedPointCount > 1) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(VISIBLE);
                    item.redPointTextView.setText(String.valueOf(AccountManager.getInstance().mineRedPointCount));
                }
            }
            // Reads item.position when the tap happens, not when the listener is created.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(item.position);
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(item.position, item);
                    }
                }
            });

            // Every tab gets weight 1, so with three tabs each takes a third of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(itemView, params);
            index++;
        }
        // Index 0 skips the login check in selectTab, so the first tab is always drawn as selected
        // once the row exists.
        selectTab(0);
    }


    /**
     * 选中指定tab并更新各tab图标，未登录时只能选中第一个tab
     *
     * @param index
     */
    public void selectTab(int index) {

        // Loops over the child count, not the tab count. An index with no matching child leaves
        // every icon in normal form and selectedIndex unchanged.
        int childCount = getChildCount();

        // Runs before any icon changes: a logged-out user who taps a later tab gets the login
        // dialog and the current selection stays as drawn.
        if (index != 0 && !AccountManager.getInstance().isLoggedIn()) {
            RewardDialogs.showLoginDialog(getContext());
            return;
        }

        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                TabItem tabItem = tabs.get(i);
                if (i == index) {
                    selectedIndex = i;
                    // A non-empty remote URL is loaded with the bundled drawable as placeholder.
                    // Otherwise the drawable is set directly.
                    if (TipPopupChecker.isNotEmpty(tabItem.selectedUrl)) {
                        ImageLoader.loadWithPlaceholder(tabItem.iconView, tabItem.selectedUrl, tabItem.selectedIcon);
                    } else {
                        tabItem.iconView.setImageResource(tabItem.selectedIcon);
                    }
                } else {
                    if (TipPopupChecker.isNotEmpty(tabItem.normalUrl)) {
                        ImageLoader.loadWithPlaceholder(tabItem.iconView, tabItem.normalUrl, tabItem.normalIcon);
                    } else {
                        tabItem.iconView.setImageResource(tabItem.normalIcon);
                    }
                }
            }
        }
    }

    /**
     * Returns the first tab whose key equals the given one, or 0 when none matches, so an unknown
     * key resolves to the first tab.
     */
    public int getTabIndex(String key) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TabItem tabItem = tabs.get(i);
            if (tabItem.key.equals(key)) return i;
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int index, TabItem item);
    }

    @Override
    public void accountStateChange() {

    }

    @Override
    public void updateAccountInfo() {

    }

    /**
     * Inner, non-static class, so every instance is tied to its navigation view. The view fields
     * stay null until initViews fills them.
     */
    public class TabItem {

        public int position;
        public String key;
        public String title;
        public String selectedUrl;
        public String normalUrl;
        public int selectedIcon;
        public int normalIcon;
        public ImageView iconView;
        public View itemView;
        public TextView redPointView;
        public TextView redPointTextView;

        public TabItem(String title, int selectedIcon, int normalIcon, String selectedUrl, String normalUrl) {
            this.title = title;
            this.selectedIcon = selectedIcon;
            this.normalIcon = normalIcon;
            this.selectedUrl = selectedUrl;
            this.normalUrl = normalUrl;
        }
    }

    public int getIndexCount() {
        return indexCount;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }

    /**
     * Uses the same badge rules as initViews. Tabs whose views have not been inflated yet are
     * skipped, so calling this before initViews does nothing.
     */
    public void refreshRedPoints() {
        for (TabItem item : tabs) {
            if (item.itemView == null) {
                continue;
            }

            if (TipPopupChecker.matchesKey(item.key, "key_task_page")) {
                if (AccountManager.getInstance().taskRedPointCount <= 0) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().taskRedPointCount == 1) {
                    item.redPointView.setVisibility(VISIBLE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().taskRedPointCount > 1) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(VISIBLE);
                    item.redPointTextView.setText(String.valueOf(AccountManager.getInstance().taskRedPointCount));
                }
            }
            if (TipPopupChecker.matchesKey(item.key, "key_my_page")) {
                if (AccountManager.getInstance().mineRedPointCount <= 0) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().mineRedPointCount == 1) {
                    item.redPointView.setVisibility(VISIBLE);
                    item.redPointTextView.setVisibility(GONE);
                } else if (AccountManager.getInstance().mineRedPointCount > 1) {
                    item.redPointView.setVisibility(GONE);
                    item.redPointTextView.setVisibility(VISIBLE);
                    item.redPointTextView.setText(String.valueOf(AccountManager.getInstance().mineRedPointCount));
                }
            }
        }
    }
}
