// Stand-in for the ConvenientBanner library's banner (not served): pages over the support ViewPager that turn by themselves.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    /**
     * A fixed interval of five seconds; the library's startTurning takes the interval as its
     * argument.
     */
    private static final long TURNING_INTERVAL = 5000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> data = new ArrayList<T>();
    private boolean canLoop = true;
    private OnItemClickListener onItemClickListener;

    /**
     * Nothing here pauses turning while a page is touched, unlike the library, which stops on
     * touch down and resumes on release.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next >= data.size()) {
                if (!canLoop) {
                    return; // Without looping, turning stops at the last page.
                }
                // Wrapping sets page 0 with animation, so the pager scrolls back across every
                // page; the library's loop pager keeps moving forward.
                next = 0;
            }
            pager.setCurrentItem(next, true);
            handler.postDelayed(this, TURNING_INTERVAL);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one page per item, each made by a new holder from the creator. */
    public void setPages(final CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
        this.data = data;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ConvenientBanner.this.data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<T> holder = creator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, ConvenientBanner.this.data.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Whether turning goes on from the last page back to the first. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Starts turning the pages, one every few seconds. */
    public void startTurning() {
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, TURNING_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
