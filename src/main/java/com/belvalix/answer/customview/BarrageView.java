/*
 * Cycles a TextView through a list of strings on the main thread, using a runnable that sets the
 * next message and then posts itself again INTERVAL milliseconds later. setMessages replaces the
 * list and addMessage appends to it, and both take effect on the runnable's next turn. start and
 * stop add and remove the one pending post, and running just records which of the two was called
 * last.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.liquid.box.message.BarrageMessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its messages one after another, one every two seconds, while it is started.
 */
public class BarrageView extends TextView {
    private static final long INTERVAL = 2000;
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    private boolean running;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            if (!messages.isEmpty()) {
                // The index wraps with the list size, so with three messages an index of 4 shows
                // messages.get(1).
                setText(messages.get(index % messages.size()));
                index++;
            }
            // Reposts even when there is nothing to show, so messages added later appear without
            // another start call.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessages(List<QuestionEntity.DataBean.ScrollMsgListBean> list) {
        messages.clear();
        // Restarting at zero makes a new list begin at its first entry. The list must not be null,
        // or the loop throws.
        index = 0;
        for (QuestionEntity.DataBean.ScrollMsgListBean bean : list) {
            messages.add(bean.getContent());
        }
    }

    public void addMessage(BarrageMessageEvent event) {
        messages.add(event.text);
    }

    public void start() {
        // Removing first keeps a repeated start from queueing a second chain, which would halve
        // the interval.
        handler.removeCallbacks(showNext);
        running = true;
        // post rather than postDelayed, so the first message shows on the next main-loop turn.
        handler.post(showNext);
    }

    public void stop() {
        handler.removeCallbacks(showNext);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
