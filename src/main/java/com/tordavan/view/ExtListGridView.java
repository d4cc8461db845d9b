/*
 * Adds pull-to-refresh to a ListView. A header inflated at construction is hidden by a negative
 * top padding equal to its measured height. Dragging down while the first row is visible reveals
 * the header through that padding and moves a State value through ORIGNAL, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, with changeState updating the arrow, spinner and title for
 * each. Releasing past the threshold calls the OnRefreshListener, and the caller must later call
 * onRefreshComplete to hide the header. The view installs its own scroll and touch listeners and
 * forwards scroll events to any listener the app sets.
 */
package com.tordavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.edigest.R;

public class ExtListGridView extends ListView
{

    private static final int RATIO = 3;
    private LayoutInflater inflater;
    private ImageView iv_arrow;
    private ProgressBar pb_refresh;
    private TextView tv_title;
    private View headerView;
    private Animation animation;
    private Animation reverseAnimation;
    /**
     * Raw screen Y where the pull is measured from; it is reset while the list is not at its top.
     */
    private int downPositionY;
    private int currentPositionY;
    private int headerHeight;
    /**
     * Finger travel divided by 3, so the header moves a third as far as the finger.
     */
    private int pullDistance;
    /**
     * Top of the list's first child view, taken on each scroll; it feeds the release thresholds.
     */
    private int headerTop;
    /**
     * Set when RELEASE_TO_REFRESH falls back to PULL_TO_REFRESH, so the arrow plays its turn-back
     * animation once.
     */
    private boolean isBack;
    private OnScrollListener mOnScrollListener;
    private State mState;
    private OnRefreshListener mOnRefreshListener;
    public enum State
    {

        ORIGNAL, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING,

    }

    public ExtListGridView(Context context)
    {
        super(context);
        initView(context);
    }

    public ExtListGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ExtListGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    // set header view
    private void initView(Context context)
    {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mState = State.ORIGNAL;

        headerView = inflater.inflate(R.layout.ext_listgridview_header, null);
        iv_arrow = (ImageView) headerView.findViewById(R.id.iv_arrow);
        pb_refresh = (ProgressBar) headerView.findViewById(R.id.pb_refresh);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);

        measureHeaderView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // Hides the header fully above the list; every later reveal is expressed as pullDistance -
        // headerHeight.
        headerView.setPadding(0, -headerHeight, 0, 0);
        headerView.invalidate();
        addHeaderView(headerView);

        // animation turns the arrow from -180 back to 0 degrees and reverseAnimation turns it from
        // 0 to -180, both around its centre. fillAfter keeps the final angle after each ends.
        animation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());

        reverseAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        reverseAnimation.setInterpolator(new LinearInterpolator());

        // Calls super because the overridden setOnScrollListener only stores a listener for
        // forwarding and would not install this one.
        super.setOnScrollListener(new onListScroll());
        super.setOnTouchListener(new onListTouch());
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener)
    {
        this.mOnRefreshListener = refreshListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l)
    {
        // Stores the listener instead of installing it, so the internal onListScroll stays
        // registered and passes each event on.
        this.mOnScrollListener = l;
    }

    public interface OnRefreshListener
    {

        void onRefresh();

    }

    // set status and show view
    private void changeState()
    {
        if (mState == State.ORIGNAL)
        {
            iv_arrow.setVisibility(View.VISIBLE);
            pb_refresh.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            iv_arrow.clearAnimation();
            // Returning to ORIGNAL collapses the header and hides the outer loading layout.
            headerView.setPadding(0, -headerHeight, 0, 0);
            hideOutRefreshLayout();
        }
        else if (mState == State.PULL_TO_REFRESH)
        {
            iv_arrow.setVisibility(View.VISIBLE);
            pb_refresh.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            iv_arrow.clearAnimation();
            tv_title.setText(getResources().getString(R.string.pull_refresh));
            // The turn-back animation plays only when coming from RELEASE_TO_REFRESH, not on a
            // fresh pull.
            if (isBack)
            {
                iv_arrow.startAnimation(animation);
                isBack = false;
            }
        }
        else if (mState == State.RELEASE_TO_REFRESH)
        {
            iv_arrow.setVisibility(View.VISIBLE);
            pb_refresh.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            iv_arrow.clearAnimation();
            iv_arrow.startAnimation(reverseAnimation);
        }
        else if (mState == State.REFRESHING)
        {
            iv_arrow.setVisibility(View.GONE);
            pb_refresh.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);
            iv_arrow.clearAnimation();
            tv_title.setText(getResources().getString(R.string.refreshing));
            // Zero padding pins the whole header in view for as long as the refresh lasts.
            headerView.setPadding(0, 0, 0, 0);
            showOutRefreshLayout();
        }
    }

    private void showOutRefreshLayout(){
        // Looks in the parent for a layout with id ExtListGridViewLoading and mirrors the
        // refreshing look there; nothing happens when the parent has none. The lookups below reuse
        // the header's ids inside that layout and shadow the fields of the same names.
        ViewGroup parentView = (ViewGroup) ((ViewGroup) this.getParent()).findViewById(R.id.ExtListGridViewLoading);
        if(parentView == null) return;

        parentView.setVisibility(VISIBLE);
        ImageView iv_arrow  = (ImageView) parentView.findViewById(R.id.iv_arrow);;
        ProgressBar pb_refresh = (ProgressBar) parentView.findViewById(R.id.pb_refresh);;
        TextView tv_title = (TextView) parentView.findViewById(R.id.tv_title);;

        iv_arrow.setVisibility(GONE);
        pb_refresh.setVisibility(VISIBLE);
        tv_title.setVisibility(VISIBLE);
        tv_title.setText(getResources().getString(R.string.refreshing));
    }

    private void hideOutRefreshLayout(){
        ViewGroup parentView = (ViewGroup) ((ViewGroup) this.getParent()).findViewById(R.id.ExtListGridViewLoading);
        if(parentView == null) return;

        parentView.setVisibility(GONE);
    }

    /**
     * Resets the header to its original state once data has loaded.
     */
    public void onRefreshComplete()
    {
        mState = State.ORIGNAL;
        changeState();
    }

    /**
     * Switches to the refreshing state manually.
     */
    public void onRefresh()
    {
        // Shows the refreshing state without calling the OnRefreshListener, for refreshes started
        // from code.
        mState = State.REFRESHING;
        changeState();
    }

    // measure header view
    private void measureHeaderView(View view)
    {
        // The header is not attached yet, so it is measured by hand here for getMeasuredHeight to
        // return its real height.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null)
        {
            layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int layoutWidth = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int layoutHeight;
        // Only a fixed pixel height is positive. MATCH_PARENT and WRAP_CONTENT are negative
        // constants and fall to UNSPECIFIED, letting the header take its content height.
        if (layoutParams.height > 0)
        {
            layoutHeight = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        }
        else
        {
            layoutHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(layoutWidth, layoutHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The start point is taken here because the touch listener's ACTION_DOWN branch
            // records nothing.
            downPositionY = (int) ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isCanPullToRefresh = false;
    private class onListScroll implements OnScrollListener
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (mOnScrollListener != null)
            {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (mOnScrollListener != null)
            {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }


            if (view.getChildAt(0) != null) {
                 headerTop = view.getChildAt(0).getTop();
            }

            // Pulling counts only while the first adapter position, the header, is on screen.
            if ( firstVisibleItem == 0 ) {
                 isCanPullToRefresh = true;
            } else {
                 isCanPullToRefresh = false;
            }



        }

    }

    private class onListTouch implements OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // During a refresh, moves are left to the list and the header stays pinned.
                    if (mState == State.REFRESHING) break;
                    currentPositionY = (int) event.getRawY();
                    // A 150 px drag gives 50; integer division drops any remainder.
                    pullDistance = (currentPositionY - downPositionY) / 3;

                    // While the list is scrolled away from the top, the start point follows the
                    // finger, so a pull is measured from where the list reached its top; meanwhile
                    // the header is kept hidden.
                    if (!isCanPullToRefresh) {
                        downPositionY = (int)event.getRawY();
                        headerView.setPadding(0, -headerHeight,
                                0, 0);
                        break;
                    }

                    // More than 10 means at least 33 px of finger travel before a pull starts.
                    if (mState == State.ORIGNAL && pullDistance > 10)
                    {
                        mState = State.PULL_TO_REFRESH;
                        changeState();
                    }
                    else if (mState == State.PULL_TO_REFRESH && (pullDistance > headerHeight && pullDistance + headerTop > headerHeight))
                    { // pulled far enough: switch to release-to-refresh
                        // With a 60 px header this needs pullDistance 61, a drag of at least 183
                        // px, and headerTop of at least 0.
                        mState = State.RELEASE_TO_REFRESH;
                        changeState();
                    }
                    else if (mState == State.RELEASE_TO_REFRESH)
                    { // change mode status
                        if (pullDistance < 0)
                        { // pushed back above the start: reset
                            mState = State.ORIGNAL;
                            changeState();
                        }
                        else if (pullDistance < headerHeight || pullDistance + headerTop < headerHeight)
                        { // not far enough any more: back to pull to refresh
                            mState = State.PULL_TO_REFRESH;
                            isBack = true;
                            changeState();
                        }
                    }
                    if (mState != State.REFRESHING){	// show header view
                        // Top padding of pullDistance - headerHeight reveals as much header as the
                        // pull covers; 30 - 60 = -30 shows half of a 60 px header, and a pull
                        // longer than the header adds a gap above it.
                        headerView.setPadding(0, pullDistance - headerHeight,
                                0, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mState == State.REFRESHING)
                        break; // do not do change state when it is refreshing
                    if (mState == State.PULL_TO_REFRESH)
                    {
                        // Released too early: the state is reset and changeState below hides the
                        // header.
                        mState = State.ORIGNAL;
                    }
                    else if (mState == State.RELEASE_TO_REFRESH)
                    {
                        mState = State.REFRESHING; // released: notify the onRefresh listener
                        // The listener runs before changeState. If it calls onRefreshComplete at
                        // once, the state is already ORIGNAL when changeState runs, and the header
                        // collapses.
                        if (mOnRefreshListener != null)
                        {
                            mOnRefreshListener.onRefresh();
                        }
                    }
                    else
                    {
                        // In ORIGNAL nothing was pulled, so the event is passed on without a
                        // redraw.
                        return false;
                    }
                    changeState();
                    break;
            }
            // Returning false lets ListView still handle every event for scrolling and item
            // clicks.
            return false;

        }

    }

}
