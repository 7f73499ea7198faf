/*
 * Binds a list of AnswerModule rows into a RecyclerView, inflating one item layout per row that
 * shows the answer name. setData swaps in the whole list and rebinds every row. A tap on a row
 * passes its position to the registered listener, which must look the row up itself.
 */
package com.belvalix.answer.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.home.answer.entity.AnswerModule;
import com.liquid.box.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per answer name; a tap reports the row's position.
 */
public class AnswerListAdapter extends RecyclerView.Adapter<AnswerListAdapter.AnswerHolder> {
    private final Context context;
    private List<AnswerModule> data = new ArrayList<>();
    private String subjectName;
    private OnAnswerClickListener onAnswerClickListener;

    public AnswerListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AnswerModule> data) {
        // Keeps the caller's list itself, so later changes to it show only after another notify. A
        // null list would make getItemCount throw.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        onAnswerClickListener = listener;
    }

    @Override
    public AnswerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is
        // passed so the layout params from the item XML apply.
        return new AnswerHolder(LayoutInflater.from(context).inflate(R.layout.item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(AnswerHolder holder, final int position) {
        holder.answerText.setText(data.get(position).getAnswer_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAnswerClickListener != null) {
                    // Reports the position captured when the row was bound. With no listener set,
                    // taps do nothing.
                    onAnswerClickListener.onAnswerClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnAnswerClickListener {
        /**
         * Receives the adapter position of the tapped row, not an id.
         */
        void onAnswerClick(int answer);
    }

    static class AnswerHolder extends RecyclerView.ViewHolder {
        TextView answerText;

        AnswerHolder(View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.tv_answer);
        }
    }
}
