package com.dalmero.game.basicres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmero.game.R;

/**
 * FrameLayout that shows one state at a time. Its XML children are the default content; callers
 * add their own states under positive keys, and loading/empty views are built in.
 */
public class StateLayout extends FrameLayout {

    // Built-in states are negative so they never meet the callers' keys (1, 2, ...).
    private static final int STATE_CONTENT = -1;
    private static final int STATE_LOADING = -2;
    private static final int STATE_EMPTY = -3;

    private final SparseArray<View> mStateViews = new SparseArray<>();
    private final SparseIntArray mLazyLayouts = new SparseIntArray();
    /**
     * Starts on the content state, with the XML children visible as declared.
     */
    private int mCurrentState = STATE_CONTENT;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout and attaches it hidden right away, so its views can be looked up at once.
     */
    public void addItemLayout(int state, int layoutRes) {
        // Inflated against this FrameLayout without attaching, so the root's layout_* attributes
        // become FrameLayout params; addStateView attaches it.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addStateView(state, view);
    }

    /**
     * Remembers the layout; it is inflated on the first changeState(state).
     */
    public void addLazyInflateStateLayout(int state, int layoutRes) {
        mLazyLayouts.put(state, layoutRes);
    }

    /**
     * Shows only the view of the given state (the XML children for the content state). An unknown
     * state changes nothing.
     */
    public void changeState(int state) {
        // The content state never has an entry in mStateViews. A lazy layout is inflated only
        // here, once, and its entry is deleted so it is never inflated twice.
        if (state != STATE_CONTENT && mStateViews.get(state) == null) {
            // 0 means "no layout registered", since 0 is never a valid resource id.
            int layoutRes = mLazyLayouts.get(state, 0);
            if (layoutRes == 0) {
                // Returns before mCurrentState is touched, so the previous state stays current.
                return;
            }
            mLazyLayouts.delete(state);
            addItemLayout(state, layoutRes);
        }
        View stateView = mStateViews.get(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For content, every child not registered as a state view is shown, including views
            // added later by other code. For any other state, only that state's view is shown.
            boolean visible = state == STATE_CONTENT ? !isStateView(child) : child == stateView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
        mCurrentState = state;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void showContent() {
        changeState(STATE_CONTENT);
    }

    public void showLoading() {
        // The built-in view is created on first use and then reused.
        if (mStateViews.get(STATE_LOADING) == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addStateView(STATE_LOADING, progressBar);
        }
        changeState(STATE_LOADING);
    }

    public void showEmptyContent() {
        if (mStateViews.get(STATE_EMPTY) == null) {
            TextView emptyView = new TextView(getContext());
            emptyView.setText(R.string.basicres_empty_content);
            emptyView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addStateView(STATE_EMPTY, emptyView);
        }
        changeState(STATE_EMPTY);
    }

    private void addStateView(int state, View view) {
        // Attached as GONE so it does not flash over the content before changeState runs.
        view.setVisibility(GONE);
        addView(view);
        mStateViews.put(state, view);
    }

    private boolean isStateView(View view) {
        // SparseArray.indexOfValue compares by identity, scanning every state view on each call.
        return mStateViews.indexOfValue(view) >= 0;
    }
}
