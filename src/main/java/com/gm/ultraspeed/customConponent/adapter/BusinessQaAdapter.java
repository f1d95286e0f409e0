/*
 * Drives a RecyclerView of expandable question-and-answer rows built from BusinessItem entries.
 * Each row's expanded flag lives in a SparseBooleanArray keyed by position, so reused view holders
 * can be restored on bind. Clicking a row's question area toggles its ExpandableRelativeLayout.
 * The layout's pre-open and pre-close callbacks then record the new flag and spin the arrow icon,
 * which keeps the stored state and the arrow in step.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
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

//商务合作适配器
public  class BusinessQaAdapter extends RecyclerView.Adapter {
    private List<BusinessItem> items;
    private Context context;
    private SparseBooleanArray expandedStates = new SparseBooleanArray();//创建稀疏数组。

    //数组添加内容
    public BusinessQaAdapter(List<BusinessItem> items) {
        this.items = items;

        // Seeds a collapsed flag for each initial position, so every row starts closed; positions
        // outside this range also read as false from SparseBooleanArray.
        for (int i = 0; i < items.size(); i++) {
            //根据键值对将数据添加到SparseArray中。
            expandedStates.append(i, false);
        }
    }


    @Override
    public BusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BusinessViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only flips the layout; the listener set in bindViewHolder reacts to the resulting open or
     * close and updates the stored flag.
     */
    private void toggleAnswer(com.github.aakira.expandablelayout.ExpandableRelativeLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Builds a 300 ms rotation of target between the two angles, using the library's interpolator
     * for type 8 rather than the row's own interpolator.
     */
    public ObjectAnimator createRotationAnimator(View target, float start, float end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", start, end);
        animator.setDuration(300);
        animator.setInterpolator(com.github.aakira.expandablelayout.Utils.createInterpolator(8));
        return animator;
    }

    public BusinessViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        return new BusinessViewHolder(inflater.inflate(R.layout.activity_about_us_bussiness_item, parent, false));
    }


    public void bindViewHolder(final BusinessViewHolder holder, final int position) {
        TimeInterpolator interpolator = items.get(position).interpolator;

        holder.titleView.setText(items.get(position).title);
        holder.contentView.setText(items.get(position).content);
        // The row's own interpolator drives the expand/collapse animation; setExpanded then
        // restores the saved state, since a holder may last have shown another position.
        holder.answerLayout.setInterpolator(interpolator);
        //从给定索引处检索与键值对关联的值。
        holder.answerLayout.setExpanded(expandedStates.get(position));

        // A new listener replaces the previous one on each bind, so a reused holder writes state
        // only for its current position, captured as final here.
        holder.answerLayout.setListener(new com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter() {
            //将给定值与给定键的值建立关联关系。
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

        // Sets the arrow directly, without animation, to match the restored state: -180 degrees
        // when open, 0 when closed.
        holder.arrowView.setRotation(expandedStates.get(position) ? -180f : 0f);

        //使用OnClickListener作为参数来调用其函数
        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswer(holder.answerLayout);
            }
        });

    }

    /**
     * Caches the child views of one row, looked up once per inflated item by their resource ids.
     */
    public class BusinessViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
        public TextView contentView;
        public com.github.aakira.expandablelayout.ExpandableRelativeLayout answerLayout;
        public RelativeLayout questionLayout;

        public BusinessViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.bussiness_itemTitle);
            arrowView = (ImageView) itemView.findViewById(R.id.bussiness_arrow);
            contentView = (TextView) itemView.findViewById(R.id.bussiness_itemContent);
            answerLayout = (com.github.aakira.expandablelayout.ExpandableRelativeLayout) itemView.findViewById(R.id.bussiness_answerLayout);
            questionLayout = (RelativeLayout) itemView.findViewById(R.id.bussiness_questionLayout);
        }

    }
}
