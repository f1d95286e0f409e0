/*
 * RecyclerView adapter for a list of expandable Q&A rows backed by QaItem objects. A
 * SparseBooleanArray remembers, by position, whether each answer is open, and binding replays that
 * state onto whichever holder is reused. Tapping the question header toggles the
 * ExpandableRelativeLayout, whose pre-open and pre-close callbacks save the new state and animate
 * the arrow.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ultraspeed.vpn1.R;

import java.util.List;

public class QaAdapter extends RecyclerView.Adapter {
    private List<QaItem> items;
    private Context context;
    /**
     * Open flags by adapter position; a position never stored reads back as false, meaning
     * collapsed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    public QaAdapter(Activity activity, List<QaItem> items) {
        context = activity;
        this.items = items;

        // Marks each initial item collapsed; rows added to the list later fall back to the false
        // default.
        for (int i = 0; i < items.size(); i++) {
            expandedStates.append(i, false);
        }
    }

    @Override
    public QaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((QaViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void toggleAnswer(com.github.aakira.expandablelayout.ExpandableRelativeLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * The rotation lasts 300 ms; opening a row animates the arrow from 0 to -180 degrees, and
     * closing reverses it.
     */
    public ObjectAnimator createRotationAnimator(View target, float start, float end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", start, end);
        animator.setDuration(300);
        animator.setInterpolator(com.github.aakira.expandablelayout.Utils.createInterpolator(8));
        return animator;
    }

    public QaViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // handle view inflation / setup here. :)
        LayoutInflater inflater = LayoutInflater.from(context);
        return new QaViewHolder(inflater.inflate(R.layout.activity_qa_item, parent, false));
    }

    public void bindViewHolder(final QaViewHolder holder, final int position) {
        TimeInterpolator interpolator = items.get(position).interpolator;


        // handle view binding here :)
        holder.titleView.setText(items.get(position).title);
        holder.contentView.setText(items.get(position).content);
        holder.answerLayout.setInterpolator(interpolator);
        // Restores this position's saved open state onto a holder that may last have shown another
        // row.
        holder.answerLayout.setExpanded(expandedStates.get(position));

        // Replaced on every bind; the anonymous listener closes over the final position and
        // holder, so its callbacks update the flag for the row shown now.
        holder.answerLayout.setListener(new com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                createRotationAnimator(holder.arrowView, 0f, -180f).start();
                expandedStates.put(position, true);
            }

            @Override
            public void onPreClose() {
                createRotationAnimator(holder.arrowView, -180f, 0f).start();
                expandedStates.put(position, false);
            }
        });

        // Snaps the arrow to the saved state with no animation, so a reused holder does not keep
        // the previous row's angle.
        holder.arrowView.setRotation(expandedStates.get(position) ? -180f : 0f);
        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles the layout; the state flag and the arrow are updated by the
                // listener's pre-open or pre-close callback.
                toggleAnswer(holder.answerLayout);
            }
        });

    }

    /**
     * Holds the five views of one Q&A row, found once when the row is inflated.
     */
    public class QaViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
        public TextView contentView;
        public com.github.aakira.expandablelayout.ExpandableRelativeLayout answerLayout;
        public RelativeLayout questionLayout;

        public QaViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.qa_itemTitle);
            arrowView = (ImageView) itemView.findViewById(R.id.qa_itemTitle_arrow);
            contentView = (TextView) itemView.findViewById(R.id.qa_itemContent);
            answerLayout = (com.github.aakira.expandablelayout.ExpandableRelativeLayout) itemView.findViewById(R.id.qa_answerLayout);
            questionLayout = (RelativeLayout) itemView.findViewById(R.id.qa_questionLayout);
        }

    }
}
