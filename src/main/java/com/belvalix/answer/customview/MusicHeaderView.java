/*
 * Header shown above a question screen: it inflates answer_header into itself and fills level
 * text, game counts, the question, two progress bars, a win-streak counter built from digit images
 * and a barrage of scrolling messages. The barrage on/off choice is stored under
 * key_barrage_status in file_user_data, defaulting to true, and is read by setup, the toggle icon,
 * updateScrollMessages and resumeBarrage. bindData is the per-question entry point, and it
 * refreshes the streak and barrage only when AppConfig.reviewMode is 0. Tapping the head area
 * posts a request for level envelope data and opens a dialog when the reply's code is 1.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.customview.CircleImageView;
import com.liquid.box.message.BarrageMessageEvent;
import com.belvalix.answer.home.answer.entity.LevelEnvelopesEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;

import ddcg.AccountManager;
import ddcg.ApiCallback;
import ddcg.AppConfig;
import ddcg.ClickGuard;
import ddcg.DimenUtil;
import ddcg.EventTracker;
import ddcg.ImageLoader;
import ddcg.Logger;
import ddcg.PageNavigator;
import ddcg.RewardDialogs;
import ddcg.SpUtil;
import ddcg.SpanTextUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicHeaderView extends LinearLayout {

    private RelativeLayout headLayout;
    private BarrageView barrageView;

    private ImageView checkboxIcon;

    private ProgressBar progressBar;
    private TextView progressText;

    private ProgressBar progressBar2;

    private TextView progressText2;
    private TextView progressAllText;

    private RelativeLayout rewardDescLayout;
    private TextView rewardDescText;
    private CircleImageView headImage;
    private ImageView headBgImage;

    private RelativeLayout layoutTop;
    private TextView levelTextView;


    public TextView guessTipsText;
    public TextView guessTips2Text;

    private Context context;


    private RelativeLayout winStreakView;

    /**
     * Time of the last accepted tap on the streak view. Taps less than 1000 ms after it are
     * ignored.
     */
    private long lastClickTime = 0;

    private ImageView redCgIcon;
    private LottieAnimationView redCgAnim;

    /**
     * Total game count seen on the last updateWinStreak call. Streak digits are redrawn only when
     * the new count differs from it.
     */
    private int lastGameCount = 0;

    public MusicHeaderView(Context context) {
        this(context, null);
    }

    public MusicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LinearLayout winStreakNumLayout;
    public TextView levelText;
    public TextView totalMusicText;
    public TextView questionTitle;

    /**
     * Indexed by digit value, so entry 7 is the image for the digit 7. showNumbers relies on this
     * order.
     */
    private int[] digitDrawables = {
            R.drawable.szero, R.drawable.sone, R.drawable.stwo, R.drawable.sthree, R.drawable.sfour
            , R.drawable.sfive, R.drawable.ssix, R.drawable.sseven, R.drawable.seight, R.drawable.snine};


    private void initView() {
        // Inflated with this view as the parent and attached, so later findViewById calls on this
        // view and on the returned root find the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.answer_header, this);
        levelText = view.findViewById(R.id.tv_music_level);
        totalMusicText = view.findViewById(R.id.tv_total_music);
        guessTipsText = view.findViewById(R.id.tv_guess_tips);
        progressBar = view.findViewById(R.id.progress_bar_cg);
        layoutTop = view.findViewById(R.id.layout_top);
        headImage = findViewById(R.id.img_head);
        headBgImage = findViewById(R.id.img_head_bg);
        levelTextView = findViewById(R.id.tv_level);
        winStreakView = view.findViewById(R.id.paird_view);
        winStreakNumLayout = view.findViewById(R.id.paird_num);
        guessTips2Text = view.findViewById(R.id.tv_guess_tips2);
        progressBar2 = view.findViewById(R.id.progress_bar_cg2);
        progressText2 = view.findViewById(R.id.tv_progress2);
        progressAllText = view.findViewById(R.id.tv_progress_all);
        redCgIcon = view.findViewById(R.id.red_cg_icon);
        redCgAnim = view.findViewById(R.id.red_cg_anim);
        questionTitle = view.findViewById(R.id.tv_question_title);
        headLayout = view.findViewById(R.id.lay_head);
        headLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppConfig.reviewMode is 1 the head area does nothing. After that, taps are
                // throttled by ClickGuard and logged-out users get the login dialog instead of a
                // request.
                if (AppConfig.reviewMode == 1) return;

                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    RewardDialogs.showLoginDialog(context);
                    return;
                }
                getLevelData();
            }
        });

        barrageView = findViewById(R.id.barrage_view);
        checkboxIcon = findViewById(R.id.checkbox_icon);
        rewardDescLayout = findViewById(R.id.lay_reward_desc);
        boolean isBarrageOpen = SpUtil.getBoolean(
                "file_user_data",
                "key_barrage_status",
                true
        );
        // Sets the toggle icon from the stored choice so that it matches the barrage state when
        // the header is first shown.
        if (isBarrageOpen) {
            checkboxIcon.setBackgroundResource(R.drawable.open_persion_barrage);
        } else {
            checkboxIcon.setBackgroundResource(R.drawable.close_persion_barrage);
        }
        checkboxIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // Reads the stored value again on each tap instead of keeping a field, so a change
                // saved elsewhere is flipped correctly here.
                boolean isOpen = SpUtil.getBoolean(
                        "file_user_data",
                        "key_barrage_status",
                        true
                );
                // Each branch hides or shows the barrage, stops or starts it, swaps the icon and
                // saves the opposite value, so the stored flag and the screen stay in step.
                if (isOpen) {
                    EventTracker.track("b_click_barrage_close", null);
                    barrageView.setVisibility(GONE);
                    barrageView.stop();
                    checkboxIcon.setBackgroundResource(R.drawable.close_persion_barrage);
                    SpUtil.putBoolean("file_user_data", "key_barrage_status", false);
                } else {
                    EventTracker.track("b_click_barrage_open", null);
                    barrageView.setVisibility(VISIBLE);
                    barrageView.start();
                    checkboxIcon.setBackgroundResource(R.drawable.open_persion_barrage);
                    SpUtil.putBoolean("file_user_data", "key_barrage_status", true);
                }
            }
        });
        progressText = findViewById(R.id.tv_progress);
        rewardDescText = findViewById(R.id.tv_reward_desc);
        Logger.log("MusicHeaderView", "ConfigFromServer.lucky_draw_flag=" + AppConfig.luckyDrawFlag);
        // Has to run after barrageView and checkboxIcon are assigned above, since it sets both of
        // their visibilities.
        updateBarrageVisibility();
    }


    /**
     * Asynchronous: the dialog opens later, from the success callback. A parse failure is only
     * logged, a reply whose code is not 1 shows nothing, and onError only calls the base handler.
     */
    public void getLevelData() {
        RetrofitHttpManager.post("http://quiz.example/envelopes/get_level_envelopes")
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            Logger.log("get_level_envelopes", response);
                            LevelEnvelopesEntry levelEnvelopesEntry = new Gson().fromJson(response, LevelEnvelopesEntry.class);
                            if (levelEnvelopesEntry != null && levelEnvelopesEntry.getCode() == 1) {
                                EventTracker.track("u_show_level_dialog", null);
                                RewardDialogs.showLevelEnvelopesDialog(context, levelEnvelopesEntry.getData());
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

    /**
     * 统一修改弹幕状态的显示和隐藏
     */
    private void updateBarrageVisibility() {
        // Unlike updateScrollMessages, this looks only at the stored choice, not at AppConfig
        // flags or whether any messages exist.
        boolean shouldShow = SpUtil.getBoolean(
                "file_user_data",
                "key_barrage_status",
                true
        );
        // 更新图标显示
        checkboxIcon.setVisibility(VISIBLE); // 确保图标始终可见
        // 根据保存的状态重新显示或隐藏弹幕
        if (shouldShow) {
            barrageView.setVisibility(VISIBLE);
        } else {
            barrageView.setVisibility(GONE);
        }
    }

    /**
     * Example: lastGameCount is 0, the total game count is 12 and continuous_win is "7", so the
     * digit 7 is drawn and lastGameCount becomes 12. A later call with the total still 12 leaves
     * the digits as they are. An empty continuous_win draws 0 on every call. A non-numeric value
     * makes Integer.parseInt throw NumberFormatException.
     */
    public void updateWinStreak(QuestionEntity.DataBean dataBean) {
        if (AppConfig.reviewMode == 1) return;
        winStreakView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(dataBean.getContinuous_win())) {
            if (lastGameCount != dataBean.getTotal_game_count()){
                showNumbers(Integer.parseInt(dataBean.getContinuous_win()), winStreakNumLayout);
                lastGameCount = dataBean.getTotal_game_count();
            } else {
                lastGameCount = dataBean.getTotal_game_count();
            }
        } else {
            showNumbers(0, winStreakNumLayout);
        }
        // The listener is replaced on each call, so the dialog shows the continuous_content of the
        // most recent dataBean.
        winStreakView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                RewardDialogs.showContinuousWinDialog(context, dataBean.getContinuous_content());
            }
        });
    }

    /**
     * 添加新的弹幕信息
     */
    public void addBarrageMessage(BarrageMessageEvent event) {
        if (barrageView != null) {
            barrageView.addMessage(event);
        }
    }

    /**
     * getSubject_info() and its question are used without a null check, and the avatar and level
     * text are refreshed at the end whatever branch runs.
     */
    public void bindData(Context context, QuestionEntity.DataBean dataBean) {
        levelText.setText("" + dataBean.getTotal_game_count());
        totalMusicText.setText("" + dataBean.getGame_level());
        String questionStr = dataBean.getSubject_info().getQuestion();
        // The checks run from shortest to longest, so the last match wins. For example, a
        // 35-character question ends at 17sp. Questions of 20 characters or fewer get the layout's
        // 19sp back.
        questionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
        if (questionStr.length() > 20) {
            questionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        }
        if (questionStr.length() > 30) {
            questionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        }
        if (questionStr.length() > 40) {
            questionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }
        questionTitle.setText(questionStr);
        // When can_luck is 1, the animated icon opens the my tab and the second bar counts
        // can_luck_level out of next_luck_level. Otherwise a static icon shows a toast and the bar
        // counts game_level. Example: next_luck_level 50 and game_level 20 give a bar at 20 of 50,
        // with the texts "20" and "/50".
        if (dataBean.getCan_luck() == 1) {
            redCgAnim.setVisibility(VISIBLE);
            redCgIcon.setVisibility(GONE);
            redCgAnim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("u_click_home_chou_jiang", null);
                    PageNavigator.switchTab("key_my_page");
                }
            });
            progressAllText.setText("/" + dataBean.getNext_luck_level());
            progressText2.setText("" + dataBean.getCan_luck_level());
            progressBar2.setMax(dataBean.getNext_luck_level());
            progressBar2.setProgress(dataBean.getCan_luck_level());
            guessTips2Text.setText(getResources().getString(R.string.tips_song_2));
        } else {
            // Fills the two placeholders of tips_song with next_extract and a fixed word, and the
            // same two strings are coloured below.
            final String content = String.format(getResources().getString(R.string.tips_song), "" + dataBean.getNext_extract(), "提现");
            redCgAnim.setVisibility(GONE);
            redCgIcon.setVisibility(VISIBLE);
            redCgIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, content, Toast.LENGTH_LONG).show();
                }
            });
            // If span building throws, the tip falls back to plain text, and the remaining
            // progress updates in this block are skipped for that call.
            try {
                List<SpanTextUtil.SpanItem> list = new ArrayList<SpanTextUtil.SpanItem>();
                list.add(new SpanTextUtil.SpanItem("" + dataBean.getNext_extract(), DimenUtil.sp2px(context, 14), Color.parseColor("#F56868"), true));
                list.add(new SpanTextUtil.SpanItem("提现", DimenUtil.sp2px(context, 14), Color.parseColor("#F56868"), true));
                guessTips2Text.setText(SpanTextUtil.buildSpan(context, content, list));
                progressAllText.setText("/" + dataBean.getNext_luck_level());
                progressText2.setText("" + dataBean.getGame_level());
                progressBar2.setMax(dataBean.getNext_luck_level());
                progressBar2.setProgress(dataBean.getGame_level());
            } catch (Exception e) {
                guessTips2Text.setText(content);
            }
        }
        // Scroll messages and the streak counter are left untouched when AppConfig.reviewMode is
        // not 0.
        if (AppConfig.reviewMode == 0) {
            updateScrollMessages(dataBean.getScroll_msg_list());
            updateWinStreak(dataBean);
        }
        if (dataBean.getLevel_red() != null) {
            levelTextView.setText("" + AccountManager.getInstance().getLevel());
            progressText.setText(dataBean.getLevel_red().getAdvance() + "%");
            // The cast drops any fraction for the bar, while the text above shows the value as
            // returned.
            progressBar.setProgress((int) dataBean.getLevel_red().getAdvance());
            guessTipsText.setText(Html.fromHtml(dataBean.getLevel_red().getDesc()));
            if (dataBean.getLevel_red().getStatus() == 1) {
                // Swings the head background between -10 and 10 degrees around a pivot at 50% of
                // its width and 59% of its height, 300 ms each way, reversing forever.
                RotateAnimation rotateAnimation = new RotateAnimation(
                        -10, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.59f);
                // 添加动画生成相应的Animation
                rotateAnimation.setDuration(300);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setRepeatMode(Animation.REVERSE);
                headBgImage.setAnimation(rotateAnimation);
            } else {
                // Any status other than 1 cancels the running swing. Without this, the animation
                // from an earlier question would keep going.
                if (headBgImage.getAnimation() != null)
                    headBgImage.getAnimation().cancel();
            }
        }

        levelTextView.setText("" + AccountManager.getInstance().getLevel());
        ImageLoader.load(headImage, AccountManager.getInstance().getAvatarUrl());
    }


    /**
     * 更新滚动消息
     */
    public void updateScrollMessages(List<QuestionEntity.DataBean.ScrollMsgListBean> messageList) {
        // Either flag being non-zero skips all barrage handling, including stop and hide, so the
        // barrage keeps whatever state it had.
        if (AppConfig.barrageFlagA != 0 || AppConfig.barrageFlagB != 0) return;
        boolean isOpen = SpUtil.getBoolean(
                "file_user_data",
                "key_barrage_status",
                true
        );
        // Messages are passed on whenever the barrage is enabled, even if the user has turned it
        // off, so they are ready if it is turned on again.
        if (AppConfig.barrageEnabled == 1 && messageList != null && messageList.size() > 0) {
            barrageView.setMessages(messageList);
        }
        // Starts only if not already running, so repeated bindData calls do not restart the
        // scroll. The else branch also covers an empty or null list.
        if (AppConfig.barrageEnabled == 1 && isOpen && messageList != null && messageList.size() > 0) {

            if (!barrageView.isRunning()) {
                barrageView.start();
            }
            barrageView.setVisibility(VISIBLE);
        } else {
            barrageView.stop();
            barrageView.setVisibility(GONE);
        }
    }

    /**
     * Hides the tips, streak, barrage and its toggle, the reward tag, both red icons and the
     * second progress texts. The question, level texts and progress bars stay visible.
     */
    public void hideAllViews() {
        guessTipsText.setVisibility(GONE);
        winStreakView.setVisibility(GONE);
        checkboxIcon.setVisibility(GONE);
        barrageView.setVisibility(GONE);
        rewardDescLayout.setVisibility(GONE);
        guessTips2Text.setVisibility(GONE);
        redCgIcon.setVisibility(GONE);
        redCgAnim.setVisibility(GONE);
        progressAllText.setVisibility(GONE);
        progressText2.setVisibility(GONE);
    }

    /**
     * Picks images by decimal digit. 7 draws one image, 42 draws 4 then 2, and 123 draws 1, 2 and
     * 3. Every digit after the first gets the -5 left margin so the images overlap slightly.
     */
    public void showNumbers(int num, LinearLayout linearLayout) {
        Logger.log("MusicHeaderView", ">>setNums num " + num);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = -5;
        linearLayout.removeAllViews();
        if (num < 10) {
            ImageView numOneImg = new ImageView(getContext());
            numOneImg.setBackgroundResource(digitDrawables[num]);
            linearLayout.addView(numOneImg);
        } else if (num < 100) {
            ImageView numTenImg = new ImageView(getContext());
            numTenImg.setBackgroundResource(digitDrawables[num / 10]);
            ImageView numOneImg = new ImageView(getContext());
            numOneImg.setBackgroundResource(digitDrawables[num % 10]);
            linearLayout.addView(numTenImg);
            linearLayout.addView(numOneImg, params);
        } else {
            ImageView numHImg = new ImageView(getContext());
            numHImg.setBackgroundResource(digitDrawables[num / 100]);
            ImageView numTenImg = new ImageView(getContext());
            numTenImg.setBackgroundResource(digitDrawables[num / 10 % 10]);
            ImageView numOneImg = new ImageView(getContext());
            numOneImg.setBackgroundResource(digitDrawables[num % 10]);
            linearLayout.addView(numHImg);
            linearLayout.addView(numTenImg, params);
            linearLayout.addView(numOneImg, params);
        }
        rewardDescLayout.setVisibility(VISIBLE);
        // 根据num的值设置不同的tip
        if (num >= 5 && num < 15) {
            rewardDescText.setText("收益+10%");
        } else if (num >= 15 && num < 30) {
            rewardDescText.setText("收益+20%");
        } else if (num >= 30 && num < 50) {
            rewardDescText.setText("收益+30%");
        } else if (num >= 50) {
            rewardDescText.setText("收益+50%");
        } else {
            rewardDescLayout.setVisibility(GONE);
        }
    }

    /**
     * Starts the barrage only when both AppConfig barrage flags are 0 and the stored choice is on.
     * Visibility is left as it is.
     */
    public void resumeBarrage() {
        boolean isOpen = SpUtil.getBoolean(
                "file_user_data",
                "key_barrage_status",
                true
        );
        if (barrageView != null && AppConfig.barrageFlagA == 0 && AppConfig.barrageFlagB == 0) {
            if (isOpen) {
                barrageView.start();
            }
        }
    }

    public void stopBarrage() {
        if (barrageView != null) {
            barrageView.stop();
        }
    }

    /**
     * Redraws the level number and avatar from AccountManager without needing a dataBean, matching
     * the last two steps of bindData.
     */
    public void refreshLevel() {
        levelTextView.setText("" + AccountManager.getInstance().getLevel());
        ImageLoader.load(headImage, AccountManager.getInstance().getAvatarUrl());
    }
}
