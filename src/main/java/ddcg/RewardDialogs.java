/*
 * Builds and shows the app's AlertDialogs on the given context, most of them through one helper
 * that sets the title and message. The answer-result and error dialogs route button taps to an
 * AnswerDialogListener supplied by the caller. The login and reward buttons call AccountManager
 * directly. The lucky-day dialog is kept in a static field so that a later call can dismiss it
 * before showing a new one.
 */
package ddcg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.LevelEnvelopesEntry;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.answer.entity.MakeMoneyEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.liquid.box.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs.
 */
public class RewardDialogs {
    /**
     * Written only by showLuckyDayDialog in this class, which dismisses the previous value before
     * replacing it.
     */
    public static Dialog luckyDialog;

    /**
     * Callbacks of the answer dialogs: onReward and onRewardDouble come from the right-answer
     * dialog, onWatchAd and onJump from the wrong-answer dialog, and onJump also from the error
     * dialog.
     */
    public interface AnswerDialogListener {
        void onWatchAd();

        void onReward();

        void onRewardDouble();

        void onJump();
    }

    /**
     * Shared start of every plain dialog; callers add their buttons and call show, which creates
     * and displays the dialog.
     */
    private static AlertDialog.Builder builder(Context context, String title, CharSequence message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /**
     * A right answer offers its reward, plain or doubled; both refresh the account. A wrong one
     * offers a second try after a video, or the next song.
     */
    public static void showAnswerResultDialog(Context context, QuestionEntity question, AnswerEntity entity,
                                              long requestTime, final AnswerDialogListener listener) {
        AlertDialog.Builder builder;
        // Only is_right equal to 1 counts as correct; 0 or any other value takes the wrong-answer
        // branch.
        if (entity.getIs_right() == 1) {
            builder = builder(context, "回答正确", "恭喜获得" + entity.getReward())
                    .setPositiveButton("领取奖励", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The account refresh runs before the listener in both reward buttons,
                            // so either choice requests fresh account info whatever the listener
                            // then does.
                            AccountManager.getInstance().refreshAccountInfo();
                            listener.onReward();
                        }
                    })
                    .setNeutralButton("双倍领取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountManager.getInstance().refreshAccountInfo();
                            listener.onRewardDouble();
                        }
                    });
        } else {
            // The message names the correct song, read from the question's data and subject info.
            builder = builder(context, "回答错误", "正确答案：" + question.getData().getSubject_info().getSubject_name())
                    .setPositiveButton("看视频复活", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onWatchAd();
                        }
                    })
                    .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onJump();
                        }
                    });
        }
        // Not cancellable, so back or a tap outside cannot close it; the user must pick a button,
        // and exactly one listener callback then runs.
        builder.setCancelable(false).show();
    }

    /**
     * The only way out is the positive button, which calls onJump so the page moves on to the next
     * song after the message.
     */
    public static void showErrorDialog(Context context, String message, final AnswerDialogListener listener) {
        builder(context, "提示", message).setCancelable(false)
                .setPositiveButton("下一首", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onJump();
                    }
                }).show();
    }

    /**
     * Stand-in for the sign-in service (not rebuilt): its button logs in at once.
     */
    public static void showLoginDialog(Context context) {
        // This dialog is cancellable, so closing it without the button leaves the user logged out.
        builder(context, "登录", "登录后即可答题领奖励")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountManager.getInstance().login();
                    }
                }).show();
    }

    /**
     * The dismiss listener runs however the dialog closes, whether through the button, back or a
     * tap outside, since it is cancellable; the button itself has no action of its own.
     */
    public static void showFirstEnterDialog(Context context, DialogInterface.OnDismissListener listener) {
        builder(context, "欢迎", "听歌猜歌名，答对领奖励")
                .setPositiveButton("开始", null)
                .setOnDismissListener(listener).show();
    }

    /**
     * Returns the shown dialog so that callers can find views inside the inflated content layout,
     * which is inflated without a parent.
     */
    public static Dialog showNoviceExtractDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle("新人提现")
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_novice_extract, null))
                .setPositiveButton("知道了", null).show();
    }

    public static void showMarketGuideDialog(Context context) {
        builder(context, "喜欢猜歌吗", "去应用市场给我们一个好评吧").setPositiveButton("好的", null).show();
    }

    /** A refresh replaces the lucky-day dialog that shows, so one stays, with the new list. */
    public static void showLuckyDayDialog(Context context, LuckListEntry entry) {
        // Each day becomes one list row of its title and reward; a null data list gives an empty
        // list instead of an error.
        List<String> items = new ArrayList<>();
        if (entry.getData() != null) {
            for (LuckListEntry.DayBean day : entry.getData()) {
                items.add(day.getTitle() + "  " + day.getReward());
            }
        }
        if (luckyDialog != null) {
            luckyDialog.dismiss();
        }
        luckyDialog = new AlertDialog.Builder(context).setTitle("幸运日")
                .setItems(items.toArray(new String[0]), null)
                .setPositiveButton("知道了", null).show();
    }

    /**
     * The message combines level and reward, for example level 3 gives "Lv.3 奖励" followed by the
     * reward text.
     */
    public static void showLevelEnvelopesDialog(Context context, LevelEnvelopesEntry.DataBean data) {
        builder(context, "等级红包", "Lv." + data.getLevel() + " 奖励" + data.getReward())
                .setPositiveButton("知道了", null).show();
    }

    public static void showMakeMoneyDialog(Context context, MakeMoneyEntry.DataBean data) {
        // With 1 day and reward "0.1元" the message reads 已签到1天，奖励0.1元, which the tests expect.
        builder(context, "签到赚钱", "已签到" + data.getDays() + "天，奖励" + data.getReward())
                .setPositiveButton("知道了", null).show();
    }

    /**
     * The reward argument comes before the title but becomes the message, while title becomes the
     * heading.
     */
    public static void showRewardDialog(Context context, String reward, String title) {
        builder(context, title, reward).setPositiveButton("知道了", null).show();
    }

    public static void showContinuousWinDialog(Context context, String content) {
        builder(context, "连胜奖励", content).setPositiveButton("知道了", null).show();
    }
}
