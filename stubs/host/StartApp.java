/*
 * Start of the app on its host here, Robolectric (the Android device is not rebuilt): starts the
 * quiz server stand-in on 127.0.0.1, points the app at it with the quiz.server setting, launches
 * HomeActivity as a launcher would and prints what the screen then shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalix.answer.customview.BottomNavigationView;
import com.belvalix.answer.home.HomeActivity;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import quizserver.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        QuizServer server = new QuizServer(Integer.getInteger("quiz.port", 8765));
        System.setProperty("quiz.server", server.start());
        // The device's media player: every clip is 30 s long and ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup answers = home.findViewById(R.id.recycler_question);
        for (int i = 0; i < 500 && answers.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("server   " + System.getProperty("quiz.server"));
        System.out.println("cash     " + text(home, R.id.cash_tv));
        System.out.println("red      " + text(home, R.id.tv_timer_red) + " " + text(home, R.id.tv_timer));
        System.out.println("question " + text(home, R.id.tv_question_title));
        for (int i = 0; i < answers.getChildCount(); i++) {
            System.out.println("answer " + (i + 1) + " " + ((TextView) answers.getChildAt(i)).getText());
        }
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        StringBuilder line = new StringBuilder("tabs    ");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View icon = tabs.getChildAt(i).findViewById(R.id.tab_image);
            int res = shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId();
            line.append(' ').append(home.getResources().getResourceEntryName(res));
        }
        System.out.println(line);
        server.stop();
    }

    private static CharSequence text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText();
    }
}
