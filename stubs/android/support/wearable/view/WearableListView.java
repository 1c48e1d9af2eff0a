// Stand-in for the Wear OS support library's WearableListView, built on the support library's
// RecyclerView with a vertical LinearLayoutManager. The first and last rows get empty space above
// and below them so that they can sit in the middle of the list, and scrollToPosition puts the
// given row in the middle. The row nearest the list's vertical centre is the central one: after
// each layout and scroll every row's holder is told whether it is central (only when that
// changes, and once after it has been bound), and scroll listeners hear onScroll,
// onAbsoluteScrollChange, onScrollStateChanged and onCentralPositionChanged. A click on a row
// reports that row's holder; a tap above the first row reports onTopEmptyRegionClick.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {
    private final List<OnScrollListener> mOnScrollListeners = new ArrayList<>();
    private final GestureDetector mGestureDetector;
    private ClickListener mClickListener;
    private int mCentralPosition = NO_POSITION;

    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) getChildViewHolder(view);
            if (mClickListener != null && holder.getAdapterPosition() != NO_POSITION) {
                mClickListener.onClick(holder);
            }
        }
    };

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addItemDecoration(new CenteringDecoration());
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : new ArrayList<>(mOnScrollListeners)) {
                    listener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int offset = computeVerticalScrollOffset();
                for (OnScrollListener listener : new ArrayList<>(mOnScrollListeners)) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(offset);
                }
                updateCentralItem(true);
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                ViewHolder first = (ViewHolder) findViewHolderForAdapterPosition(0);
                if (mClickListener != null && first != null
                        && event.getY() < first.itemView.getTop()) {
                    mClickListener.onTopEmptyRegionClick();
                }
                return false;
            }
        });
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    /**
     * The top at which a row in the centre slot sits: the middle of the list's padded height less
     * half the height of the current central row (or nothing when the list has no rows).
     */
    public int getCentralViewTop() {
        // Rows waiting for a rebind still give a good row height.
        View central = findChildNearestCentre(false);
        int rowHeight = central == null ? 0 : central.getHeight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (innerHeight - rowHeight) / 2;
    }

    /** Scrolls so that the row at the given position sits in the centre slot. */
    @Override
    public void scrollToPosition(int position) {
        stopScroll();
        // The first row's centring space is part of its own decorated top.
        int offset = position == 0 ? 0 : getCentralViewTop() - getPaddingTop();
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(mItemClickListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCentralItem(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * The row whose middle is nearest the middle of the list, or null when there is none. Rows
     * with no adapter position (removed, or waiting for a rebind) are skipped when asked.
     */
    private View findChildNearestCentre(boolean skipUnbound) {
        int listCenter = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        View central = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (skipUnbound && getChildAdapterPosition(child) == NO_POSITION) {
                continue;
            }
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - listCenter);
            if (distance < bestDistance) {
                bestDistance = distance;
                central = child;
            }
        }
        return central;
    }

    private void updateCentralItem(boolean animate) {
        View central = findChildNearestCentre(true);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewHolder holder = (ViewHolder) getChildViewHolder(child);
            boolean isCentral = child == central;
            if (!holder.mCenterStateKnown || holder.mIsCentral != isCentral) {
                holder.mCenterStateKnown = true;
                holder.mIsCentral = isCentral;
                holder.onCenterProximity(isCentral, animate);
            }
        }
        int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
        if (position != mCentralPosition) {
            mCentralPosition = position;
            for (OnScrollListener listener : new ArrayList<>(mOnScrollListeners)) {
                listener.onCentralPositionChanged(position);
            }
        }
    }

    /** Puts space above the first row and below the last so each can reach the centre slot. */
    private static class CenteringDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            boolean first = position == 0;
            boolean last = position == state.getItemCount() - 1;
            if (!first && !last) {
                return;
            }
            // Called before the row is measured by the layout, so measure it here.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int innerHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
            int space = Math.max(0, (innerHeight - view.getMeasuredHeight()) / 2);
            if (first) {
                outRect.top = space;
            }
            if (last) {
                outRect.bottom = space;
            }
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
        /** A freshly bound holder is told its central state again after the next layout. */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            holder.mCenterStateKnown = false;
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private boolean mCenterStateKnown;
        private boolean mIsCentral;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called by the list when this row becomes central or stops being central, and once after
         * each bind. Hands the news to the item view when it is an OnCenterProximityListener.
         */
        protected void onCenterProximity(boolean isCentralItem, boolean animate) {
            if (itemView instanceof OnCenterProximityListener) {
                OnCenterProximityListener listener = (OnCenterProximityListener) itemView;
                if (isCentralItem) {
                    listener.onCenterPosition(animate);
                } else {
                    listener.onNonCenterPosition(animate);
                }
            }
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onAbsoluteScrollChange(int scroll);

        void onScroll(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }
}
