/*
 * Holds one process-wide account object. The login flag lives in preferences, while the account
 * figures live only in memory and are filled from the account_info reply. login sets the flag,
 * tells listeners the state changed and then refreshes. A refresh that parses tells listeners to
 * reread the figures through the getters and public fields. Listeners are kept in a list without
 * duplicates and are notified from a copy of it.
 */
package ddcg;

import com.appbox.retrofithttp.RetrofitHttpManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's account. The login state is kept in preferences; the account figures come
 * from the quiz server and every change is told to the listeners.
 */
public class AccountManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AccountManager INSTANCE = new AccountManager();
    private final List<AccountListener> listeners = new ArrayList<>();
    private long cash;
    private long coin;
    private double money;
    private int level;
    private String avatarUrl;
    /**
     * These fields are public and writable from anywhere; the code here changes them only on a
     * successful refresh.
     */
    public int canLuck;
    public int taskRedPointCount;
    public int mineRedPointCount;
    public String titlePopText;
    public int titlePopDelay;

    public interface AccountListener {
        void accountStateChange();

        void updateAccountInfo();
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void addListener(AccountListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoggedIn() {
        return SpUtil.getBoolean("file_user_data", "key_is_login", false);
    }

    public void login() {
        SpUtil.putBoolean("file_user_data", "key_is_login", true);
        // Iterating a copy lets a listener add or remove listeners inside its callback without
        // breaking the loop.
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.accountStateChange();
        }
        refreshAccountInfo();
    }

    public void refreshAccountInfo() {
        RetrofitHttpManager.post("https://api.quiz.example/user/account_info").execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Calling super logs the raw reply before parsing.
                super.onSuccess(response);
                try {
                    // Parsing the body and getJSONObject are the only steps that can throw, and
                    // both run before any assignment. So either every field is updated or none is,
                    // and the listeners are not told.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    cash = data.optLong("cash");
                    coin = data.optLong("coin");
                    // The opt calls never throw. A missing key gives 0 for the long and int fields
                    // and NaN for money.
                    money = data.optDouble("money");
                    level = data.optInt("level");
                    avatarUrl = data.optString("avatar");
                    canLuck = data.optInt("can_luck");
                    taskRedPointCount = data.optInt("task_red_point");
                    mineRedPointCount = data.optInt("mine_red_point");
                    titlePopText = data.optString("title_pop_text");
                    titlePopDelay = data.optInt("title_pop_delay");
                } catch (Exception e) {
                    Logger.log("AccountManager", "account_info " + e);
                    return;
                }
                // Listeners are told only after every figure is assigned, so they read a
                // consistent set.
                for (AccountListener listener : new ArrayList<>(listeners)) {
                    listener.updateAccountInfo();
                }
            }
        });
    }

    public long getCash() {
        return cash;
    }

    public long getCoin() {
        return coin;
    }

    public double getMoney() {
        return money;
    }

    public int getLevel() {
        return level;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
