/*
 * Drives the answer page: it fetches a question, builds a shuffled list of choices from the wrong
 * answers plus the subject itself, plays the question's audio, and submits the tapped choice,
 * after which a result dialog's callbacks load the next question. loadData is the hub: it runs on
 * view creation, on retry from the no-network layout, on account change, on EventBus refresh
 * events and from every DialogCallback method. Its success path fills question and answerModules,
 * rebinds the header and then calls updateContent for the list, the reward entry and the title.
 * playMusic starts audio only when the fragment is resumed, visible, user-visible, no first-entry
 * dialog is open and a question is loaded. The shared flags submitting, needRefresh, rewardPending
 * and playUrl coordinate submission, replay on resume and the delay before audio starts.
 */
package com.belvalix.answer.home.answer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.app.hubert.guide.model.HighLight;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.customview.MusicHeaderView;
import com.belvalix.answer.customview.TitleView;
import com.belvalix.answer.home.answer.adapter.AnswerListAdapter;
import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.AnswerModule;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.video.AnswerVideoPlayer;

import ddcg.AccountManager;
import ddcg.ApiCallback;
import ddcg.AppConfig;
import ddcg.ClickGuard;
import ddcg.DimenUtil;
import ddcg.EventTracker;
import ddcg.GuideBuilder;
import ddcg.GuideConfig;
import ddcg.GuideController;
import ddcg.GuideLayoutCallback;
import ddcg.GuideListener;
import ddcg.GuideManager;
import ddcg.Logger;
import ddcg.MusicManager;
import ddcg.NetworkUtil;
import ddcg.RewardDialogs;
import ddcg.SpanTextUtil;
import ddcg.SpUtil;
import ddcg.VisibilityHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Listens to AccountManager so account changes reload the question and refresh the header level,
 * and subscribes to EventBus from onCreateView until onDestroyView.
 */
public class AnswerFragment extends BaseFragment implements AccountManager.AccountListener {
    private static final String TAG = "PictureFragment";
    private LottieAnimationView coinLottie;
    private View rootView;
    private RecyclerView recyclerView;
    private AnswerListAdapter adapter;
    /**
     * Choices for the current question in the order they were shuffled; submitAnswer indexes this
     * list with the position the adapter reports, so its order must match what was last passed to
     * the adapter.
     */
    private List<AnswerModule> answerModules = new ArrayList<>();
    private QuestionEntity question;
    /**
     * Time at which the current question arrived, handed to the answer result dialog when an
     * answer is submitted.
     */
    private long requestTime;
    private ViewGroup contentLayout;
    private TextView endText;
    private LinearLayout netEmptyLayout;
    private RelativeLayout leftLayout;
    private TitleView titleView;
    private RelativeLayout topLayout;

    /**
     * Set by the reward callbacks; when true, the next successful load waits 1500 ms before
     * starting music, and the delayed task clears it again.
     */
    private boolean rewardPending;

    private MusicHeaderView musicHeader;

    /**
     * Audio url of the current question, stored only inside the delayed task after playMusic runs,
     * and set to null after every submit so resume and visibility changes do not restart audio for
     * a question already answered.
     */
    private String playUrl;

    private View guideItem;

    private GuideController levelGuide;
    private View lotteryLayout;
    private TextView lotteryText;
    private LottieAnimationView lotteryLottie;
    private ImageView lotteryImage;
    private View answerHead;
    /**
     * True from a submit until the next loadData; onResume does not replay audio while it is set.
     */
    private boolean needRefresh;
    /**
     * True while the first-entry dialog is open; playMusic returns early while it is set.
     */
    private boolean isDialogShowing = false;
    /**
     * When true, becoming visible skips the status bar, title and reward button refresh.
     */
    private boolean skipVisibleRefresh;


    @Override
    public String getPageName() {
        return "p_answer";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log(TAG, "setUserVisibleHint isVisible " + isVisibleToUser);
        AnswerVideoPlayer.isAnswerPageVisible = isVisibleToUser;

        if (isVisibleToUser && !skipVisibleRefresh) {
            initStatusBar();
            resetTitle();
            updateButtonVisibility();
        }

        // Music starts only if a url is held, the page is now visible and nothing is playing;
        // every other case, including becoming hidden, pauses the player.
        if (!TextUtils.isEmpty(playUrl) && isVisibleToUser && !MusicManager.getInstance().isPlaying()) {
            playMusic();
        } else {
            pauseMusic();
        }
    }

    /**
     * Swaps the content area for the no-network layout; tapping that layout retries with an empty
     * relive flag and question id and also refreshes the account.
     */
    private void showNetEmpty(boolean show) {
        if (show) {
            contentLayout.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData("", "");
                    AccountManager.getInstance().refreshAccountInfo();
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Blocks overlapping submissions: set just before the request goes out and cleared in both the
     * success and the error callbacks.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);


    private void resetTitle() {
        if (titleView != null) {
            titleView.updateCoinView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before loadData, because when offline loadData calls showNetEmpty at
        // once and that touches contentLayout.
        rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        // onDestroyView drops the callback, so a view made again gets a new one.
        callback = new DialogCallback(this);

        initViews();
        // First load sends relive "0" with no question id.
        loadData("0", "");
        AccountManager.getInstance().addListener(this);
        showFirstEnterGuide();
        Logger.log("setUserVisibleHint", ">>onCreateView ");
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * 首次进入首页时弹出对话框
     */
    private void showFirstEnterGuide() {
        // The flag defaults to true, so the dialog appears only while the stored flag is unset; it
        // is written false before the dialog is posted. In novice mode the method returns without
        // clearing the flag, so the dialog can still appear on a later creation once novice mode
        // is off.
        boolean isFirstEnterHome = SpUtil.getBoolean("file_user_data", "is_first_enter_home", true);
        if (isFirstEnterHome) {
            //novice模式下不显示弹窗
            if (AppConfig.noviceMode == 1) {
                return;
            }
            SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        } else {
            return;
        }
        // Set before posting, so any playMusic call made before the dialog closes returns early.
        isDialogShowing = true;
        // Posting to the decor view runs the dialog on a later main-thread message, after
        // onCreateView has returned.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                RewardDialogs.showFirstEnterDialog(getActivity(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // playMusic returns early while isDialogShowing is true, so the song
                        // starts here once the flag is cleared.
                        isDialogShowing = false;
                        playMusic();
                    }
                });
            }
        });
    }

    /**
     * Set before the guide is built, so later loads that also carry the red-guide flag do not
     * build it again for this fragment instance.
     */
    private boolean levelGuideShown = false;

    private void showLevelGuide() {
        if (levelGuideShown) return;
        if (AppConfig.noviceMode == 1) return;
        levelGuideShown = true;
        // Both the highlighted area's click and the image button in the inflated layout remove the
        // guide through levelGuide, which is assigned from the value show() returns; the null
        // checks cover a click before that assignment.
        GuideConfig config = new GuideConfig.Builder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (levelGuide != null) levelGuide.remove();
            }
        }).build();

        GuideBuilder guideBuilder = GuideBuilder.newInstance().addHighLight(topLayout, HighLight.Shape.ROUND_RECTANGLE, DimenUtil.dp2px(getActivity(), 8), 0, config);
        guideBuilder.setEverywhereCancelable(true);
        guideBuilder.setLayoutRes(R.layout.view_guide_red);
        guideBuilder.setOnLayoutInflatedListener(new GuideLayoutCallback() {
            @Override
            public void onLayoutInflated(View layoutView, GuideController guideController) {
                ImageView imgBtn = layoutView.findViewById(R.id.img_btn);
                imgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (levelGuide != null) levelGuide.remove();
                    }
                });
            }
        });

        levelGuide = GuideManager.with(getActivity()).setLabel("level_guide")
                .alwaysShow(false)
                .setShowCounts(1)
                .addGuidePage(guideBuilder)
                .setOnGuideChangedListener(new GuideListener() {
                    @Override
                    public void onShowed(GuideController guideController) {
                        Logger.log("level_guide", "show");
                    }

                    @Override
                    public void onRemoved(GuideController guideController) {
                        Logger.log("level_guide", "remove");
                        // Once the guide is removed, the header reloads its level data.
                        if (musicHeader != null)
                            musicHeader.getLevelData();
                    }
                }).show();

    }

    /**
     * Binds every view field and wires the listeners; it runs once per view creation, before any
     * load, and ends by hiding the novice-mode elements.
     */
    private void initViews() {
        coinLottie = rootView.findViewById(R.id.lottie_coin);
        coinLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the coin burst ends it is hidden, the title's left area plays the scale
                // animation and the coin count is refreshed, so the new balance appears after the
                // burst.
                coinLottie.setVisibility(View.GONE);
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                leftLayout.startAnimation(animation1);
                resetTitle();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        answerHead = rootView.findViewById(R.id.layout_answer_head);
        musicHeader = rootView.findViewById(R.id.music_header_view);
        topLayout = rootView.findViewById(R.id.layout_top);

        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        this.endText = rootView.findViewById(R.id.tv_end_text);
        recyclerView = rootView.findViewById(R.id.recycler_question);
        leftLayout = rootView.findViewById(R.id.title_left_no_gold);
        titleView = rootView.findViewById(R.id.title_view);
        guideItem = rootView.findViewById(R.id.img_guide_item);
        lotteryLayout = rootView.findViewById(R.id.lay_lottery2);
        lotteryText = rootView.findViewById(R.id.tv_lottery);
        lotteryLottie = rootView.findViewById(R.id.img_lottery3);
        lotteryImage = rootView.findViewById(R.id.img_lottery4);
        lotteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps on this view id are dropped, a logged-out user gets the login
                // dialog instead of the request, and a visible pulsing guide item is hidden on the
                // first real tap.
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }

                if (!AccountManager.getInstance().isLoggedIn()) {
                    RewardDialogs.showLoginDialog(getActivity());
                    return;
                }

                if (guideItem != null && guideItem.getVisibility() == View.VISIBLE) {
                    guideItem.setVisibility(View.GONE);
                }
                EventTracker.track("u_click_reward_icon", null);
                loadLuckyDayInfo();
            }
        });

        // The list is a plain vertical list; choice taps are wired later in updateContent, once a
        // question exists.
        adapter = new AnswerListAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Also run again after every successful load, after the header has been rebound.
        applyNoviceMode();
    }

    /**
     * RecyclerView 从右侧进入的布局动画
     */
    private void playLayoutAnimation(RecyclerView recyclerView) {
        // Sets the slide-in layout animation, then notifies a data change so the rows are laid out
        // again, and schedules the animation to run during that layout pass.
        final Context context = recyclerView.getContext();

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_right);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Requests a question, sending relive as is_relive and questionId as question_id. Callers pass
     * "0" and "" on first load, "" and "" on retry, "0" and "0" on most reloads, and "1" with the
     * current question id after an ad is watched. needRefresh is cleared first so onResume may
     * replay audio for the new question; offline, the empty layout is shown and no request is
     * made.
     */
    private void loadData(String relive, String questionId) {
        needRefresh = false;
        Logger.log("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showNetEmpty(true);
            return;
        }
        RetrofitHttpManager.post("https://api.quiz.example/game/get_question")
                .params("is_relive", relive)
                .params("question_id", questionId)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        parseQuestion((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.logError(e);
                        Logger.log(TAG, "onError question=e " + e);
                        showNetEmpty(true);
                    }

                    // Code 1 loads the question, -404 fetches the behaviour config instead, and
                    // any other code shows the server message or a fallback toast; any exception
                    // while parsing, including a missing data or subject_info block, shows the
                    // empty layout.
                    public void parseQuestion(String question) {
                        Logger.log(TAG, "question=" + question);
                        try {
                            JSONObject object = new JSONObject(question);
                            int code = object.optInt("code");
                            if (code == 1) {
                                showNetEmpty(false);
                                AnswerFragment.this.question = GsonUtils.getGson().
                                        fromJson(question, QuestionEntity.class);
                                // Taken right after parsing, so the result dialog gets the time
                                // the question became available.
                                requestTime = System.currentTimeMillis();
                                final QuestionEntity.DataBean dataBean = AnswerFragment.this.question.getData();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("musicId", dataBean.getMusic_id());
                                EventTracker.track("b_answer_show", params);

                                final QuestionEntity.DataBean.SubjectInfoBean subjectInfo = dataBean.getSubject_info();
                                if (musicHeader != null) {
                                    musicHeader.bindData(getContext(), dataBean);
                                }

                                //播放音乐
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rewardPending = false;

                                        playMusic();
                                        playUrl = subjectInfo.getPlay_url();

                                        if (dataBean.getShow_market_guide() == 1) {
                                            RewardDialogs.showMarketGuideDialog(getActivity());
                                        }
                                    }
                                }, rewardPending ? 1500 : 0);

                                if (answerModules.size() > 0) {
                                    answerModules.clear();
                                }
                                // Each wrong answer becomes a choice with wrong_status 1 and its
                                // own mask from the server.
                                for (int i = 0; i < subjectInfo.getError_answer().size(); i++) {
                                    AnswerModule module = new AnswerModule();
                                    module.setAnswer_id(subjectInfo.getError_answer().get(i).getAnswer_id());
                                    module.setAnswer_name(subjectInfo.getError_answer().get(i).getAnswer_name());
                                    // 1.错误 ,0.正确
                                    module.setWrong_status(1);
                                    module.setWrong_mask(subjectInfo.getError_answer().get(i).getWrong_mask());
                                    answerModules.add(module);
                                }

                                // The subject itself is added last with mask 0, as the correct
                                // choice (status 0), unless if_hard is set, which marks it 1 like
                                // the others. Example: three wrong answers give four choices, and
                                // the shuffle below lets the subject land in any of the four
                                // positions.
                                AnswerModule module = new AnswerModule();
                                module.setAnswer_id(subjectInfo.get_id());
                                module.setAnswer_name(subjectInfo.getSubject_name());
                                // 1.错误 ,0.正确
                                if (dataBean.getIf_hard()) {
                                    module.setWrong_status(1);
                                } else {
                                    module.setWrong_status(0);
                                }
                                module.setWrong_mask(0);
                                answerModules.add(module);

                                // The adapter is given the list in its shuffled order, and
                                // submitAnswer later reads the same order.
                                Collections.shuffle(answerModules);
                                adapter.setData(answerModules);
                                updateContent();
                                if (AnswerFragment.this.question.getData().isIs_red_guide()) {
                                    showLevelGuide();
                                }

                                AccountManager.getInstance().addListener(AnswerFragment.this);

                                // The novice dialog shows only when the page is visible and the
                                // question asks for it; applyNoviceMode then re-hides the header
                                // views after bindData rebound them.
                                showNoviceDialog();
                                applyNoviceMode();
                            } else if (code == -404) {
                                // -404 leaves the previous question in place and lets the
                                // behaviour config decide what to show.
                                loadBehaviorConfig();
                            } else {
                                String message = object.optString("message");
                                Toast.makeText(BaseApplication.getContext(), (TextUtils.isEmpty(message) ? "请重试" : message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Logger.logError(TAG, e);
                            Logger.log(TAG, "onError =e " + e);
                            showNetEmpty(true);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * On code 1 it stores end_text globally and calls updateContent, which shows that text in
     * place of the choice list when it is non-empty. Request errors and parse failures are
     * ignored, leaving the page as it was. With an empty end_text and no loaded question,
     * updateContent only hides the empty layout.
     */
    private void loadBehaviorConfig() {
        RetrofitHttpManager.post("https://api.quiz.example/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                parseBehaviorConfig((String) o);
            }

            @Override
            public void onError(ApiException e) {
            }

            public void parseBehaviorConfig(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    JSONObject data = object.optJSONObject("data");
                    if (code == 1) {
                        AppConfig.endText = data.optString("end_text");
                        updateContent();
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Kept so a later load does not open a second copy while one is showing, and so
     * updateAccountInfo can rewrite its text while it is open.
     */
    private Dialog noviceDialog;

    /**
     * Returns at once while the page is not user-visible.
     */
    private void showNoviceDialog() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getData().getShow_novice_extract() == 1) {
            if (noviceDialog != null && noviceDialog.isShowing()) {
                return;
            }
            noviceDialog = RewardDialogs.showNoviceExtractDialog(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause " + playUrl);
        if (!TextUtils.isEmpty(playUrl))
            pauseMusic();

        if (musicHeader != null) {
            musicHeader.stopBarrage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy ");
        MusicManager.getInstance().release();
    }


    /**
     * Two modes: a non-empty AppConfig.endText replaces the list and the reward entry with the
     * HTML end text; otherwise, with a question loaded, it animates the list, binds the choice
     * handler and updates the daily reward entry and the title. With no end text and no question
     * it only hides the empty layout.
     */
    private void updateContent() {
        showNetEmpty(false);
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            recyclerView.setVisibility(View.GONE);
            lotteryLayout.setVisibility(View.GONE);

        } else {
            if (question == null) return;
            endText.setVisibility(View.GONE);
            playLayoutAnimation(recyclerView);
            updateSubjectName();
            // Taps by logged-out users open the login dialog; logged-in taps pass the choice
            // position to submitAnswer.
            adapter.setOnAnswerClickListener(new AnswerListAdapter.OnAnswerClickListener() {
                @Override
                public void onAnswerClick(int answer) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        RewardDialogs.showLoginDialog(getActivity());
                        return;
                    }
                    submitAnswer(answer);
                }
            });
            answerHead.setVisibility(View.VISIBLE);

            //显示每日奖励入口
            if (question.getData().getDay_icon() != null) {
                lotteryText.setText(question.getData().getDay_icon().getBottom_desc());

                // icon_status 0 shows the static image and stops the Lottie; any other value plays
                // the looping reward animation and, while the stored flag is unset, pulses the
                // guide item.
                int iconStatus = question.getData().getDay_icon().getIcon_status();
                if (iconStatus == 0) {
                    lotteryLottie.setVisibility(View.INVISIBLE);
                    lotteryLottie.cancelAnimation();
                    lotteryImage.setVisibility(View.VISIBLE);
                } else {
                    boolean show = SpUtil.getBoolean("file_answer_data", "key_show_lottie_guide", true);
                    if (show) {
                        guideItem.setVisibility(View.VISIBLE);
                        // The pulse scales X and Y together from 1 to 1.15 and back over 500 ms,
                        // repeating forever; the stored flag is then written false, so later loads
                        // skip the pulse.
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(guideItem, "scaleX", 1, 1.15f, 1);
                        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(guideItem, "scaleY", 1, 1.15f, 1);
                        animatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
                        animatorScaleY.setRepeatCount(ValueAnimator.INFINITE);
                        set.setDuration(500);
                        set.setInterpolator(new DecelerateInterpolator());
                        set.play(animatorScaleX).with(animatorScaleY);
                        set.start();
                        SpUtil.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                    }
                    lotteryLottie.setVisibility(View.VISIBLE);
                    lotteryImage.setVisibility(View.GONE);
                    lotteryLottie.setImageAssetsFolder("images_day_reward");
                    lotteryLottie.setAnimation("data_day_reward.json");
                    lotteryLottie.setRepeatCount(ValueAnimator.INFINITE);
                    lotteryLottie.playAnimation();
                }
            }

            // Each block present in the data updates the title view and posts the same values on
            // EventBus for other subscribers.
            if (titleView != null && question.getData() != null) {
                if (question.getData().getCircle_red() != null) {
                    titleView.showCircleCountdown(question.getData().getCircle_red().getIs_get(), question.getData().getCircle_red().getRed_ttl(),
                            question.getData().getCircle_red().getDelta_count() + "");
                    EventBus.getDefault().post(new PersonRefreshMessageEvent(11, question.getData().getCircle_red().getIs_get(),
                            question.getData().getCircle_red().getRed_ttl(),
                            question.getData().getCircle_red().getDelta_count()));

                }
                if (question.getData().getLevel_red() != null) {
                    // advance is shown as a percentage, so an advance of 40 becomes "40%".
                    titleView.setLevelUpProgress(question.getData().getLevel_red().getAdvance() + "%");
                    EventBus.getDefault().post(new MessageEvent(11, question.getData().getLevel_red().getAdvance() + ""));
                }

                if (question.getData().getClock_info() != null) {
                    titleView.setMoneyProgress(question.getData().getClock_info().getL_desc());
                    EventBus.getDefault().post(new MessageEvent(12, question.getData().getClock_info().getL_desc()));
                }

            }

        }

    }

    /**
     * Reads subject_info without a null check, so it must only run once a question with subject
     * data has loaded.
     */
    private void updateSubjectName() {
        if (adapter != null && question != null) {
            adapter.setSubjectName(question.getData().getSubject_info().getSubject_name());
        }
    }

    @Override
    public void accountStateChange() {
        Logger.log(TAG, "accountStateChange");
        loadData("0", "0");
        musicHeader.refreshLevel();
    }

    @Override
    public void updateAccountInfo() {
        Logger.log(TAG, "updateAccountInfo");
        resetTitle();
        musicHeader.refreshLevel();
        if (noviceDialog != null && noviceDialog.isShowing()) {
            TextView content = noviceDialog.findViewById(com.video.box.R.id.content);
            // Coins are converted at 100000 per unit, rounded half up to two places and added to
            // the account money. Example: 25000 coins give 25000 / 100000 = 0.25, so a money of
            // 1.10 shows 1.35 in the %.2f text.
            double addedRewardF = new BigDecimal(AccountManager.getInstance().getCoin() / 100000.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            Double moneyF = AccountManager.getInstance().getMoney() + addedRewardF;
            String moneyStr = String.format(content.getResources().getString(R.string.get_reward_text_7), String.format("%.2f", moneyF));

            List<SpanTextUtil.SpanItem> spans = new ArrayList<>();
            spans.add(new SpanTextUtil.SpanItem(moneyF + "", DimenUtil.sp2px(getActivity(), 16), Color.parseColor("#F56868"), true));
            content.setText(SpanTextUtil.buildSpan(getActivity(), moneyStr, spans));
        }


    }

    /**
     * Receives the result and error dialog choices. The weak reference lets the dialog outlive the
     * fragment without keeping it reachable, and each method does nothing once the fragment has
     * been collected.
     */
    static class DialogCallback implements RewardDialogs.AnswerDialogListener {

        WeakReference<AnswerFragment> fragmentRef;

        public DialogCallback(AnswerFragment instance) {
            fragmentRef = new WeakReference<>(instance);
        }

        @Override
        public void onWatchAd() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                //观看广告
                Logger.log(TAG, "onWatchAd");
                // After an ad the same question is requested again with relive "1", or a fresh one
                // with "0" if no question is loaded.
                if (fragmentRef.get().question == null) {
                    fragmentRef.get().loadData("0", "0");
                } else {
                    fragmentRef.get().loadData("1", fragmentRef.get().question.getData().getQuestion_id() + "");
                }

                // Coin updates were frozen when the answer was submitted; each outcome turns them
                // back on.
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().resetTitle();
            }
        }

        @Override
        public void onReward() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                Logger.log(TAG, "onReward");
                // The reload starts before rewardPending is set, but its reply arrives later, so
                // parseQuestion sees the flag and delays the music by 1500 ms.
                fragmentRef.get().loadData("0", "0");
                MusicManager.getSoundInstance().playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().rewardPending = true;

                fragmentRef.get().titleView.setCanUpdateCoin(true);
                // The coin balance is refreshed by the burst's end listener, so no resetTitle call
                // is made here.
                fragmentRef.get().coinLottie.setVisibility(View.VISIBLE);
                fragmentRef.get().coinLottie.playAnimation();
            }
        }

        @Override
        public void onRewardDouble() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                Logger.log(TAG, "onRewardDouble");
                // Same flow as onReward: reload, re-enable coin updates, coin sound, delayed music
                // and the coin burst.
                fragmentRef.get().loadData("0", "0");

                fragmentRef.get().titleView.setCanUpdateCoin(true);
                MusicManager.getSoundInstance().playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().rewardPending = true;
                fragmentRef.get().coinLottie.setVisibility(View.VISIBLE);
                fragmentRef.get().coinLottie.playAnimation();

            }
        }

        @Override
        public void onJump() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                Logger.log(TAG, "onJump");
                // Skipping loads a new question with relive "0" and refreshes the title at once.
                fragmentRef.get().loadData("0", "0");

                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().resetTitle();
            }
        }
    }

    /**
     * Passed to every result and error dialog; onDestroyView sets it to null and onCreateView
     * makes a new one.
     */
    private DialogCallback callback = new DialogCallback(this);

    /**
     * 提交答案
     */
    private void submitAnswer(int answerPosition) {
        // Ignored with no question, on a fast repeat click or while a submission is in flight.
        if (question == null || ClickGuard.isFastClick() || submitting.get()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();

        final SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
        // With no stored local_used_time stamp both durations stay 0. Otherwise local_used_time is
        // now minus the stamp, and the agreement time is the stored agreement_time minus the stamp
        // when one is stored; both are sent in whole seconds, so a stamp 90500 ms ago gives 90.
        long lastUsedTime = helper.getLong("local_used_time", 0l);
        long local_used_time = 0;
        long agreement_used_time = 0;
        if (lastUsedTime > 0) {
            long agreementTime = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).
                    getLong("agreement_time", 0);

            local_used_time = System.currentTimeMillis() - lastUsedTime;
            if (agreementTime > 0) {
                agreement_used_time = agreementTime - lastUsedTime;
            }

        }


        map.put("question_id", "" + question.getData().getQuestion_id());
        // answerPosition indexes the shuffled list, so it must be a position from the same list
        // the adapter was given.
        map.put("answer_id", answerModules.get(answerPosition).getAnswer_id());
        Logger.log(TAG, "question_id=" + answerModules.get(answerPosition).getAnswer_id() + "answer=" + answerPosition);
        map.put("local_used_time", local_used_time / 1000 + "");
        map.put("agreement_time", agreement_used_time / 1000 + "");


        // The in-flight flag and the coin freeze are set only once all parameters are built, just
        // before the request.
        submitting.set(true);
        titleView.setCanUpdateCoin(false);
        RetrofitHttpManager.post("https://api.quiz.example/game/submit_answer")
                .params(map)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        parseSubmitResult((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Clears the in-flight flag and shows the error dialog, whose choices
                        // reload; audio stops and playUrl is cleared so resume will not replay the
                        // answered question.
                        submitting.set(false);
                        RewardDialogs.showErrorDialog(getActivity(), "网络异常", callback);
                        pauseMusic();
                        needRefresh = true;
                        playUrl = null;
                    }

                    public void parseSubmitResult(String answer) {
                        Logger.log(TAG, "submitAnswer=" + answer);
                        // The flags are reset before the code is read, so any reply, even a
                        // malformed one, allows a new submit.
                        submitting.set(false);

                        needRefresh = true;
                        pauseMusic();
                        playUrl = null;
                        try {
                            JSONObject object = new JSONObject(answer);
                            int code = object.optInt("code");
                            if (code == 1) {
                                JSONObject data = object.optJSONObject("data");
                                AnswerEntity entity = new Gson().fromJson(data.toString(), AnswerEntity.class);
                                //弹出答对答错弹窗
                                RewardDialogs.showAnswerResultDialog(getActivity(),
                                        question, entity, requestTime, callback);
                                // For a right answer the event reports total_game_count and
                                // game_level + 1; a level of 4 reports correct_count 5.
                                if (entity.getIs_right() == 1) {
                                    HashMap<String, String> map = new HashMap<>();

                                    int count = question.getData().getTotal_game_count();
                                    map.put("total_count", "" + count);
                                    int level = question.getData().getGame_level();
                                    map.put("correct_count", "" + (level + 1));
                                    EventTracker.track("b_submit_correct", map);
                                    Logger.log("devtag", question.getData().getTotal_game_count() + " report count " + (question.getData().getGame_level() + 1));
                                }
                            } else {
                                String message = object.optString("message");
                                RewardDialogs.showErrorDialog(getActivity(), message, callback);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, "submitAnswer error:" + e.getMessage());
                            // A reply that cannot be parsed shows a generic error dialog with the
                            // same callback, so the user can still move on.
                            RewardDialogs.showErrorDialog(getActivity(), "数据异常", callback);
                        }
                    }

                });
    }

    /**
     * A lucky-day setting of 0 hides the reward entry; otherwise it is shown unless novice mode is
     * 1.
     */
    private void updateButtonVisibility() {
        if (AppConfig.luckyDayEnabled == 0) {
            lotteryLayout.setVisibility(View.GONE);
        } else {
            if (AppConfig.noviceMode != 1)
                lotteryLayout.setVisibility(View.VISIBLE);
            else
                lotteryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar();
        resetTitle();
        updateButtonVisibility();
        Logger.log(TAG, "onResume isVisible() " + isVisible() + " " +
                "getUserVisibleHint " + getUserVisibleHint());
        if (!TextUtils.isEmpty(playUrl) && getUserVisibleHint() && !MusicManager.getInstance().isPlaying() && !needRefresh) {
            playMusic();
        }

        boolean isBarrageOn = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);

        if (musicHeader != null && question != null && isBarrageOn) {
            musicHeader.resumeBarrage();
        }

    }


    @Override
    public void initStatusBar() {
        if (getUserVisibleHint())
            VisibilityHelper.with(this)
                    .setDarkFont(true)
                    .apply();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the callback, the account listener and the event subscription stops later
        // responses and events from reaching this view hierarchy.
        callback = null;
        AccountManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        if (titleView != null) {
            // Stops the title countdown so it does not keep running for a view that has been
            // removed.
            titleView.cancelCountdown();
        }
    }

    /**
     * Novice 模式，隐藏不必要的元素
     */
    private void applyNoviceMode() {
        // INVISIBLE hides the reward entry but keeps its space in the layout.
        if (AppConfig.noviceMode == 1) {
            musicHeader.hideAllViews();
            lotteryLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 弹幕到来
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent barrageMessageEvent) {
        // Only code 1 events are passed to the header as barrage messages.
        if (barrageMessageEvent.code == 1) {
            musicHeader.addBarrageMessage(barrageMessageEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {
        // Code 1 reloads the question; 2 redraws the circle countdown with is_get forced to 0 and
        // rebroadcasts it; 3 switches a visible reward entry to its static image; 4 plays the coin
        // sound and burst; 10 taps the reward entry, going through its fast-click and login
        // checks.
        if (event.code == 1) {
            loadData("0", "0");

        } else if (event.code == 2) {
            if (titleView != null && question != null && question.getData() != null && question.getData().getCircle_red() != null) {
                titleView.showCircleCountdown(0, question.getData().getCircle_red().getRed_ttl(),
                        question.getData().getCircle_red().getDelta_count() + "");
                EventBus.getDefault().post(new PersonRefreshMessageEvent(11, 0, question.getData().getCircle_red().getRed_ttl(),
                        question.getData().getCircle_red().getDelta_count()));
            }
        } else if (event.code == 3) {
            if (lotteryLayout != null && lotteryLayout.getVisibility() == View.VISIBLE) {
                lotteryLottie.setVisibility(View.INVISIBLE);
                lotteryImage.setVisibility(View.VISIBLE);
            }
        } else if (event.code == 4) {
            MusicManager.getSoundInstance().playSound(getActivity(), R.raw.coin_rounnd);
            coinLottie.setVisibility(View.VISIBLE);
            coinLottie.playAnimation();
        } else if (event.code == 10) {
            lotteryLayout.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        // Code 8 reloads the lucky-day data only while the lucky dialog is showing; code 9 always
        // reloads it.
        if (event.code == 8) {
            if (!RewardDialogs.luckyDialog.isShowing()) return;
            loadLuckyDayInfo();
        } else if (event.code == 9) {
            loadLuckyDayInfo();
        }
    }


    /**
     * 列表项间距
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Top offset given to every item except the first, so gaps appear only between items.
         */
        private int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // 获取view 在adapter中的位置。
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                // 不是第一个的格子都设一个上边距
                outRect.top = spacing;
            }
        }


    }

    /**
     * Returns unless the fragment is resumed, shown and user-visible, no first-entry dialog is
     * open and a question with subject data is loaded.
     */
    private void playMusic() {
        if (!isResumed() || !isVisible() || !getUserVisibleHint()) {
            return;
        }
        if (isDialogShowing) {
            return;
        }

        if (question == null) {
            return;
        }
        QuestionEntity.DataBean.SubjectInfoBean subjectInfo = question.getData().getSubject_info();
        if (subjectInfo == null) {
            return;
        }
        String url = subjectInfo.getPlay_url();
        Log.i(TAG, "playMusic isMpPlaying " + MusicManager.getInstance().isPlaying() + "" +
                " same " + TextUtils.equals(playUrl, url));

        // Skips restarting when the same url is already playing; a different url, or a player that
        // is not playing, calls play with the question's url.
        if (MusicManager.getInstance().isPlaying() && TextUtils.equals(playUrl, url)) {
            return;
        }

        MusicManager.getInstance().play(url);

    }

    private void pauseMusic() {
        // Pauses the shared player whether or not this page started it.
        MusicManager.getInstance().pause();
    }


    /**
     * Fetches the lucky-day info and opens its dialog with the parsed data; request errors and
     * parse failures are only logged.
     */
    private void loadLuckyDayInfo() {
        RetrofitHttpManager.post("https://api.quiz.example/reward/lucky_day_info")
                .execute(new ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        parseLuckData((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        Logger.log("getLuckData", e.toString());
                    }

                    public void parseLuckData(String result) {
                        //获取数据
                        super.onSuccess(result);
                        try {
                            Logger.log("getLuckData", result);
                            Gson gson = new Gson();
                            LuckListEntry data = gson.fromJson(result, LuckListEntry.class);
                            RewardDialogs.showLuckyDayDialog(getContext(), data);
                        } catch (Exception e) {
                            Logger.log("getLuckData", e.getMessage());
                        }
                    }
                });
    }
}
