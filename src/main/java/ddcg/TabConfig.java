/*
 * Shared mutable state: one public static list of tab descriptions, each with a key, a title,
 * selected and normal icon URLs and a position.
 */
package ddcg;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs configured by the server. While the list is empty the tab bar shows its built-in tabs.
 */
public class TabConfig {
    public static List<TabInfo> tabItems = new ArrayList<>();

    public static class TabInfo {
        public String key;
        public String title;
        public String selectedUrl;
        public String normalUrl;
        public int position;
    }
}
