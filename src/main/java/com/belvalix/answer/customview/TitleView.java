/*
 * Draws the app's title bar: the cash balance, a pulsing reward icon, a round red-envelope entry
 * with an optional countdown, two optional level-up and money entries, and a tip bubble. The
 * constructor reads the showExtraEntries attribute, then builds the views, then does a first
 * refresh. After that, AccountManager calls updateAccountInfo, which redraws the balance, the
 * bubble and the reward icon. Clicks go through a fast-click guard and a login check, then either
 * move the home screen or post a request whose reply opens a dialog. A Handler brings the bubble
 * back a set time after the user taps it.
 */
package com.belvalix.answer.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.answer.entity.LevelEnvelopesEntry;
import com.belvalix.answer.home.answer.entity.MakeMoneyEntry;

import ddcg.AccountManager;
import ddcg.ApiCallback;
import ddcg.AppConfig;
import ddcg.ClickGuard;
import ddcg.EventTracker;
import ddcg.LuckyStateHelper;
import ddcg.Logger;
import ddcg.RewardDialogs;
import ddcg.SpanTextUtil;
import ddcg.TimeFormatter;
import ddcg.ToastUtil;
import ddcg.TipPopupChecker;
import ddcg.ShareTextBuilder;
import ddcg.TextTemplateUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Title bar with the cash balance and reward entry points. It registers with AccountManager in the
 * constructor and in onAttachedToWindow, and unregisters in onDetachedFromWindow. While
 * registered, updateAccountInfo refreshes it.
 */
public class TitleView extends RelativeLayout
        implements View.OnClickListener, AccountManager.AccountListener {
    /**
     * Kept for the login and reward dialogs started from clicks and from network callbacks.
     */
    private Context context;
    private RelativeLayout moneyLayout, levelUpLayout, titleLeftNoGold;
    private View circleRedLayout;
    private ImageView toGetMoneyIcon, withdrawIcon;
    private TextView moneyProgressText, levelUpProgressText;
    private TextView timerText, timerRedText, cashText, tipsTitleText;
    private AnimatorSet pulseAnimatorSet;
    private ObjectAnimator scaleXAnimator, scaleYAnimator;
    /**
     * The last balance text built by updateCoinView, with its unit suffix.
     */
    private String coinText = "0";
    /**
     * canUpdateCoin gates only the balance and bubble part of updateAccountInfo; the reward icon
     * is refreshed anyway.
     */
    private boolean canUpdateCoin = true, showExtraEntries = false;
    private RelativeLayout tipPopView;
    private CountDownTimer countDownTimer;
    private HomeActivity homeActivity;
    /**
     * True from a tap on the bubble until the delayed MSG_TITLE_POP_SHOW runs; while true,
     * updateCoinView does not show the bubble.
     */
    private boolean tipPopShown = false;
    /**
     * 1 while a circle countdown runs, so a tap on the red envelope claims the reward; 0
     * otherwise, so a tap shows circleTip.
     */
    private int circleType = 0;
    private String circleTip = "";
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titleStr);
        // Defaults to false. It must be read before initViews, which uses it to show or hide the
        // level-up and money entries. updateCoinView also uses it to decide about the tip pop.
        showExtraEntries = a.getBoolean(R.styleable.titleStr_showExtraEntries, false);
        a.recycle();
        this.context = context;
        initViews();
        updateCoinView();
        updateLuckyState();
        // onDetachedFromWindow removes the listener and onAttachedToWindow adds it back.
        AccountManager.getInstance().addListener(this);
        // hideTitleMode 1 uses INVISIBLE, so the bar keeps its space in the parent layout but
        // draws nothing.
        if (AppConfig.hideTitleMode==1){
            setVisibility(INVISIBLE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    public TitleView(Context context) {
        this(context,null);
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_view, this);
        toGetMoneyIcon = findViewById(R.id.to_get_money);
        circleRedLayout = findViewById(R.id.lay_circle_red);
        circleRedLayout.setOnClickListener(this);
        titleLeftNoGold = findViewById(R.id.title_left_no_gold);
        cashText = findViewById(R.id.cash_tv);
        withdrawIcon = findViewById(R.id.img_withdraw);
        withdrawIcon.setOnClickListener(this);
        titleLeftNoGold.setVisibility(VISIBLE);
        tipPopView = findViewById(R.id.title_tip_pop_view);
        tipsTitleText = findViewById(R.id.tips_title_normal);
        tipPopView.setOnClickListener(this);
        if (getContext() instanceof HomeActivity) {
            // Stays null when the view sits in any other context, so clicks that move the home
            // screen do nothing there.
            homeActivity = (HomeActivity) getContext();
        }
        toGetMoneyIcon.setOnClickListener(this);
        timerText = findViewById(R.id.tv_timer);
        timerRedText = findViewById(R.id.tv_timer_red);

        moneyLayout = findViewById(R.id.lay_money);
        moneyProgressText = findViewById(R.id.tv_money_progress);
        moneyLayout.setOnClickListener(this);

        levelUpLayout = findViewById(R.id.lay_level_up);
        levelUpProgressText = findViewById(R.id.tv_level_up_progress);
        levelUpLayout.setOnClickListener(this);

        if (showExtraEntries) {
            levelUpLayout.setVisibility(VISIBLE);
            moneyLayout.setVisibility(VISIBLE);
        } else {
            levelUpLayout.setVisibility(GONE);
            moneyLayout.setVisibility(GONE);
        }

        // Builds the pulse for the reward icon. setDuration on the set gives each scale animator
        // 500 ms per cycle, 1.0 to 1.15 and back. Both repeat forever, so the pulse runs until
        // updateLuckyState pauses it.
        pulseAnimatorSet = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(toGetMoneyIcon, "scaleX", 1.0f, 1.15f, 1.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(toGetMoneyIcon, "scaleY", 1.0f, 1.15f, 1.0f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        pulseAnimatorSet.setDuration(500);
        pulseAnimatorSet.setInterpolator(new DecelerateInterpolator());
        pulseAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
    }

    public void updateCoinView() {

        // Only a balance above 10000 is shortened. For example, 12345 becomes "1.23" plus the
        // suffix, and exactly 10000 is printed in full.
        if (AccountManager.getInstance().getCash() > 10000) {
            coinText = toWanString(AccountManager.getInstance().getCash()) + "元";
        } else {
            coinText = AccountManager.getInstance().getCash() + "元";
        }

        // Three outcomes. The bubble is shown when the extra entries are on, the checker accepts
        // the text and the user has not just tapped it. It is GONE when the extra entries are off.
        // Otherwise it is INVISIBLE, so the layout keeps its space while the bubble waits to come
        // back.
        if (showExtraEntries && TipPopupChecker.shouldShow(AccountManager.getInstance().titlePopText) && !tipPopShown) {
            tipPopView.setVisibility(VISIBLE);
            tipsTitleText.setText(TextTemplateUtil.format(
                    AccountManager.getInstance().titlePopText, new ShareTextBuilder()));
        } else if (!showExtraEntries) {
            tipPopView.setVisibility(GONE);
        } else {
            tipPopView.setVisibility(INVISIBLE);
        }
        cashText.setText(coinText);
    }

    public void updateLuckyState() {
        Logger.log("TitleViewTag","AccountInfoUtil.instance().gettSatus() "+
                AccountManager.getInstance().isLoggedIn()+" AccountUtils.instance().can_luck "+AccountManager.getInstance().canLuck);
            LuckyStateHelper.update(homeActivity);
            // canLuck 1 shows the icon and starts the pulse. Any other value pauses the pulse
            // before hiding the icon, so the infinite animators do not keep running on a gone
            // view.
            if (AccountManager.getInstance().canLuck == 1) {
                toGetMoneyIcon.setVisibility(VISIBLE);
                if (pulseAnimatorSet != null) {
                    pulseAnimatorSet.start();
                }
            } else {
                if (pulseAnimatorSet != null) {
                    pulseAnimatorSet.pause();
                }
                toGetMoneyIcon.setVisibility(GONE);
            }
    }


    /**
     * Divides by 10000 and formats to two decimals with DecimalFormat's default half-even
     * rounding. For example, 25000 gives "2.50" and 12345 gives "1.23".
     */
    public static String toWanString(float coin) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(coin / 10000) + "万";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_tv_et:
            case R.id.coin_tv_et:
            case R.id.img_withdraw:
            case R.id.to_get_money:
                // Each branch returns early on a fast repeat tap, so one tap cannot open two
                // dialogs or send two requests.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    RewardDialogs.showLoginDialog(context);
                } else {
                    // When logged in, these ids all lead to homeActivity.setCurrentItem, and only
                    // when the context is a HomeActivity.
                    if (homeActivity != null) {
                        homeActivity.setCurrentItem();
                    }
                }
                break;
            case R.id.lay_circle_red:
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    RewardDialogs.showLoginDialog(context);
                } else {
                    // circleType comes from showCircleCountdown. While a countdown runs, a tap
                    // sends the claim request. After the timer finishes, or for a non-countdown
                    // type, a tap only shows the stored tip, and nothing happens when that tip is
                    // empty.
                    if(circleType == 1){
                        getCircleData();
                    }else{
                        if (!TextUtils.isEmpty(circleTip)) {
                            ToastUtil.show(BaseApplication.getContext(), circleTip, Toast.LENGTH_LONG);
                        }
                    }
                }
                break;
            case R.id.lay_level_up:
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    RewardDialogs.showLoginDialog(context);
                } else {
                    getLevelData();
                }
                break;
            case R.id.lay_money:
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    RewardDialogs.showLoginDialog(context);
                } else {
                    getMakeMoneyData();
                }
                break;
            case R.id.title_tip_pop_view:
                if (ClickGuard.isFastClick()) {
                    return;
                }
                EventTracker.track("u_click_title_pop", null);
                // The bubble is hidden and tipPopShown blocks updateCoinView from showing it
                // again. The delayed MSG_TITLE_POP_SHOW later clears the flag. The delay is
                // titlePopDelay in seconds, so 30 gives 30000 ms.
                tipPopView.setVisibility(INVISIBLE);
                tipPopShown = true;
                Message message = messageHandler.obtainMessage();
                message.what = MSG_TITLE_POP_SHOW;
                messageHandler.sendMessageDelayed(message, AccountManager.getInstance().titlePopDelay * 1000);
                if (!AccountManager.getInstance().isLoggedIn()) {
                    RewardDialogs.showLoginDialog(context);
                } else {
                    if (homeActivity != null) {
                        homeActivity.setCurrentItem();
                    }
                }
                break;
        }
    }

    public void getLevelData() {
        // The reply is parsed with Gson. Only code 1 opens the level dialog. Any other code opens
        // nothing, and parse errors are only logged.
        RetrofitHttpManager.post("https://api.example/envelopes/get_level_envelopes").execute(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // The callback hands the body over as an Object, and this cast needs it to be a
                // String.
                String result = (String) o;
                super.onSuccess(result);
                try {
                    Logger.log("get_level_envelopes", result);
                    LevelEnvelopesEntry entry = new Gson().fromJson(result, LevelEnvelopesEntry.class);
                    if (null != entry && entry.getCode() == 1) {
                        EventTracker.track("u_show_level_dialog", null);
                        RewardDialogs.showLevelEnvelopesDialog(context, entry.getData());

                    }
                } catch (Exception e) {
                    Logger.log("get_level_envelopes", e.getMessage());
                }

            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        });
    }

    public void getMakeMoneyData() {
        // Same flow as getLevelData, but it opens the money dialog from the clock info reply.
        RetrofitHttpManager.post("https://api.example/clock/clock_info").execute(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                super.onSuccess(result);

                try {
                    Logger.log("get_clock_info", result);
                    MakeMoneyEntry entry = new Gson().fromJson(result, MakeMoneyEntry.class);
                    if (null != entry && entry.getCode() == 1) {
                        EventTracker.track("u_show_signin_make_money_dialog", null);
                        RewardDialogs.showMakeMoneyDialog(context, entry.getData());

                    }
                } catch (Exception e) {
                    Logger.log("get_clock_info", e.getMessage());
                }

            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        });
    }
    private void getCircleData() {
        RetrofitHttpManager.post("https://api.example/envelopes/submit_circle_envelopes").execute(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                super.onSuccess(result);
                try {
                    Logger.log("getLevelRed", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, which takes the toast path. When code
                    // is 1 but "data" is missing, nothing is shown.
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (null != data) {
                            RewardDialogs.showRewardDialog(context, data.optString("reward"),"恭喜获得限时奖励");
                        }
                    } else {
                        ToastUtil.show(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON gets the same toast as a non-1 code.
                    ToastUtil.show(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                    Logger.log("getLevelRed", e.getMessage());
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        });
    }
    @Override
    public void updateAccountInfo() {
        // The balance and bubble refresh can be turned off through setCanUpdateCoin, while the
        // reward icon still follows account changes.
        if (canUpdateCoin) {
            updateCoinView();
        }
        updateLuckyState();
    }

    @Override
    public void accountStateChange() {

    }

    /**
     * Only visibility changes here. A later updateLuckyState with canLuck 1 makes the reward icon
     * visible again, but the other three stay gone.
     */
    public void hideViews() {
        if (toGetMoneyIcon != null) {
            toGetMoneyIcon.setVisibility(View.GONE);
        }
        if (circleRedLayout != null) {
            circleRedLayout.setVisibility(View.GONE);
        }
        if (moneyLayout != null) {
            moneyLayout.setVisibility(View.GONE);
        }
        if (levelUpLayout != null) {
            levelUpLayout.setVisibility(View.GONE);
        }
    }

    public void setLevelUpProgress(String level) {
        if (levelUpProgressText != null) {
            levelUpProgressText.setText(level);
        }
    }

    public void setMoneyProgress(String progress) {
        if (moneyProgressText != null) {
            moneyProgressText.setText(progress);
        }
    }

    public void showCircleCountdown(int type, long time, final String title) {
        // Set before the timer starts, so its onFinish, which may run at once for a time of 0,
        // resets circleType to 0. circleTip keeps this title.
        circleType = type;
        if (type == 1) {//倒计时
            // The old timer is cancelled first, so two timers never write to timerText and a stale
            // onFinish cannot reset circleType.
            if(countDownTimer != null)
                countDownTimer.cancel();
            timerText.setVisibility(VISIBLE);
            timerRedText.setText("点击领取");
            timerText.setText("(" + TimeFormatter.formatSeconds(time) + ")");
            // time is in seconds, and the timer ticks each second. For example, 90 runs for 90000
            // ms. onTick truncates mls/1000, so 89500 ms shows as 89.
            countDownTimer = new CountDownTimer(time*1000,1000) {
                @Override
                public void onTick(long mls) {
                    timerText.setText("(" + TimeFormatter.formatSeconds(mls/1000) + ")");
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the timer text is hidden and the label switches to
                    // the same colored text used by the non-countdown branch.
                    timerText.setVisibility(GONE);
                    circleType = 0;
                    timerRedText.setText(SpanTextUtil.colorize(title + "题之后\n大额奖励", Color.parseColor("#F56868")));
                }
            };
            countDownTimer.start();
        }else{
            if(countDownTimer != null)
                countDownTimer.cancel();
            timerText.setVisibility(GONE);
            timerRedText.setText(SpanTextUtil.colorize(title + "题之后\n大额奖励", Color.parseColor("#F56868")));
        }
        // Built from the same title and shown as a toast when the red envelope is tapped while
        // circleType is 0.
        circleTip = title + "题之后可以领取大额奖励";
    }
    /**
     * Stops the timer but leaves circleType as it was, so after cancelling a type-1 countdown a
     * tap still sends the claim request.
     */
    public void cancelCountdown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach and reattach, since onDetachedFromWindow removes the
        // listener.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("TitleView", "onDetachedFromWindow");
        AccountManager.getInstance().removeListener(this);
    }

    public void setCanUpdateCoin(boolean canUpdateCoin) {
        this.canUpdateCoin = canUpdateCoin;
    }

    /**
     * Values of Message.what handled by messageHandler.
     */
    private final static int MSG_TITLE_POP_TIMEOUT = 1;
    private final static int MSG_TITLE_POP_DISMISS = 2;
    private final static int MSG_TITLE_POP_SHOW = 3;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the view and runs the bubble updates there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TITLE_POP_TIMEOUT:
                    // counts the value in obj down once per second until it reaches zero
                    int remaining = (int) msg.obj;
                    int second = remaining - 1;
                    Message next = Message.obtain();
                    next.what = MSG_TITLE_POP_TIMEOUT;
                    next.obj = second;
                    // Counts down from obj. For example, 2 posts 1, then 1 posts 0, and at 0
                    // nothing more is posted and any pending timeout messages are removed.
                    if (remaining > 0) {
                        sendMessageDelayed(next, 1 * 1000);
                    } else {
                        messageHandler.removeMessages(MSG_TITLE_POP_TIMEOUT);
                    }
                    break;
                case MSG_TITLE_POP_DISMISS:
                    // Posts itself again every five seconds and changes no view.
                    Message message = messageHandler.obtainMessage();
                    message.what = MSG_TITLE_POP_DISMISS;
                    messageHandler.sendMessageDelayed(message, 5 * 1000);
                    break;
                case MSG_TITLE_POP_SHOW:
                    // Clearing the flag lets updateCoinView show the bubble again. This case also
                    // shows it at once, without checking showExtraEntries or TipPopupChecker.
                    tipPopShown = false;
                    tipPopView.setVisibility(VISIBLE);
                    tipsTitleText.setText(TextTemplateUtil.format(
                            AccountManager.getInstance().titlePopText, new ShareTextBuilder()));
                    break;
                default:
                    break;
            }
        }
    };
}
