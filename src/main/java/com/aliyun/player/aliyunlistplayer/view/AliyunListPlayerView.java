/*
 * Builds a SwipeRefreshLayout holding a vertical RecyclerView whose PagerSnapHelper stops on one
 * row at a time, plus one AliListPlayer whose SurfaceView moves into whichever row plays.
 * loadDatas and loadMoreDatas give each item a uid in both mUids and the player, then hand the
 * JSON to the adapter. A settled scroll and moveTo both lead to startPlay. moveTo only records
 * mPendingPosition, and the global layout listener plays that row once its holder exists.
 * startPlay moves the surface, starts that position's uid, and may ask the listener for more data.
 */
package com.aliyun.player.aliyunlistplayer.view;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliListPlayer;
import com.aliyun.player.aliyunlistplayer.adapter.AliyunRecyclerViewAdapter;
import com.aliyun.player.source.StsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list that pages one full-height item at a time and plays the item shown, with
 * pull-to-refresh and a load-more request near the end of the list.
 */
public class AliyunListPlayerView extends FrameLayout {

    public interface OnRefreshDataListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout mRefreshView;
    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final AliyunRecyclerViewAdapter mAdapter;
    private final SurfaceView mRenderView;
    private AliListPlayer mAliListPlayer;
    private OnRefreshDataListener mOnRefreshDataListener;
    private StsInfo mStsInfo;
    private int mPageSize = 10;
    /** The player's source uid of each item, by position. */
    private final List<String> mUids = new ArrayList<>();
    /**
     * Only ever counts up, even when loadDatas clears mUids, so a uid is not handed out twice.
     */
    private int mNextUid = 0;
    /**
     * -1 until a row plays; loadDatas resets it so row 0 of new data plays even if 0 was the row
     * playing.
     */
    private int mCurrentPosition = -1;
    /** The row to play once the list has laid it out, or -1. */
    private int mPendingPosition = -1;
    private AliyunRecyclerViewAdapter.MyViewHolder mCurrentHolder;
    /** onLoadMore was sent and no data came since. */
    private boolean mLoadingMore = false;
    /**
     * Set only when going to the background paused a playing video.
     */
    private boolean mResumeOnForeground = false;

    public AliyunListPlayerView(Context context) {
        super(context);
        mAdapter = new AliyunRecyclerViewAdapter(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Waits for the idle state so a row plays only after the snap has settled; with no
                // snap view, as in an empty list, nothing happens.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                View snapView = mSnapHelper.findSnapView(mLayoutManager);
                if (snapView == null) return;
                int position = mLayoutManager.getPosition(snapView);
                // A drag that snaps back to the same row does not restart it.
                if (position != mCurrentPosition) startPlay(position);
            }
        });
        // Plays a row asked for before the list had laid it out.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // This fires on every layout, and startPlay clears mPendingPosition only once it finds
            // the holder, so a row not yet bound is retried on later layouts.
            if (mPendingPosition >= 0) startPlay(mPendingPosition);
        });
        mRefreshView = new SwipeRefreshLayout(context);
        mRefreshView.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshView.setOnRefreshListener(() -> {
            if (mOnRefreshDataListener != null) mOnRefreshDataListener.onRefresh();
        });
        addView(mRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRenderView = new SurfaceView(context);
        mAliListPlayer = new AliListPlayer();
        mAliListPlayer.setDisplay(mRenderView.getHolder());
        // The cover of the row playing hides on the video's first frame.
        mAliListPlayer.setOnRenderingStartListener(() -> {
            if (mCurrentHolder != null) mCurrentHolder.getCoverView().setVisibility(View.INVISIBLE);
        });
    }

    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        mOnRefreshDataListener = listener;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setStsInfo(StsInfo stsInfo) {
        mStsInfo = stsInfo;
    }

    public void showRefresh() {
        mRefreshView.setRefreshing(true);
    }

    public void hideRefresh() {
        mRefreshView.setRefreshing(false);
    }

    public void loadDatas(JSONArray datas) {
        // The player's old sources and uids are cleared before the new ones are added, so mUids
        // index 0 is the first new item.
        mUids.clear();
        if (mAliListPlayer != null) mAliListPlayer.clear();
        addSources(datas);
        mAdapter.loadDatas(datas);
        // Clears the load-more flag so a fresh list can ask for more again; with empty data,
        // moveTo(0) then does nothing.
        mLoadingMore = false;
        mCurrentPosition = -1;
        moveTo(0);
    }

    public void loadMoreDatas(JSONArray datas) {
        addSources(datas);
        mAdapter.loadMoreDatas(datas);
        // Data arriving clears the flag, so reaching the end again sends another onLoadMore.
        mLoadingMore = false;
    }

    private void addSources(JSONArray datas) {
        if (datas == null) return;
        // An item without videoId still takes a uid, which keeps one mUids entry per item of
        // datas, but it is not added to the player. E.g. three items then two more give uid0 to
        // uid2, then uid3 and uid4.
        for (int i = 0; i < datas.size(); i++) {
            String uid = "uid" + (mNextUid++);
            mUids.add(uid);
            String videoId = datas.getJSONObject(i).getString("videoId");
            if (mAliListPlayer != null && videoId != null) mAliListPlayer.addVid(videoId, uid);
        }
    }

    public void setItemData(int position, JSONObject data) {
        mAdapter.setItemData(position, data);
    }

    public void setItemViews(int position, JSONArray views) {
        mAdapter.setItemViews(position, views);
    }

    public void moveToNext() {
        // From -1, before anything plays, this moves to row 0.
        moveTo(mCurrentPosition + 1);
    }

    public void moveToPrev() {
        moveTo(mCurrentPosition - 1);
    }

    /**
     * Scrolls to the row and plays it once it is laid out; a position outside the list does
     * nothing.
     */
    public void moveTo(int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) return;
        mPendingPosition = position;
        mRecyclerView.scrollToPosition(position);
    }

    private void startPlay(int position) {
        AliyunRecyclerViewAdapter.MyViewHolder holder =
                (AliyunRecyclerViewAdapter.MyViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null || mAliListPlayer == null) return;
        mPendingPosition = -1;
        // The row left shows its cover again, and so does the new one until its first frame.
        if (mCurrentHolder != null) mCurrentHolder.getCoverView().setVisibility(View.VISIBLE);
        holder.getCoverView().setVisibility(View.VISIBLE);
        mCurrentPosition = position;
        mCurrentHolder = holder;
        ViewGroup container = holder.getContainerView();
        // The surface moves only when it sits in another row. Index 0 puts it under the cover and
        // overlays, which draw later.
        if (mRenderView.getParent() != container) {
            if (mRenderView.getParent() != null) ((ViewGroup) mRenderView.getParent()).removeView(mRenderView);
            // Under the cover, which hides on the first frame.
            container.addView(mRenderView, 0);
        }
        mAliListPlayer.moveTo(mUids.get(position), mStsInfo);
        mAliListPlayer.start();
        // Asks for more when the items after this one number at most mPageSize / 2 (integer
        // division). E.g. with pageSize 4 and 6 items, position 2 leaves 3 after it and does not
        // ask, while position 3 leaves 2 and asks. mLoadingMore blocks repeats until data comes.
        if (!mLoadingMore && mOnRefreshDataListener != null && mAdapter.getItemCount() - 1 - position <= mPageSize / 2) {
            mLoadingMore = true;
            mOnRefreshDataListener.onLoadMore();
        }
    }

    public void pausePlay() {
        if (mAliListPlayer != null) mAliListPlayer.pause();
    }

    public void resumePlay() {
        if (mAliListPlayer != null) mAliListPlayer.start();
    }

    public void stopPlay() {
        if (mAliListPlayer != null) mAliListPlayer.stop();
    }

    /**
     * Going to the background pauses; coming back plays again only what was playing.
     */
    public void setOnBackground(boolean onBackground) {
        if (onBackground) {
            // Only a playing video is paused and marked, so a video the user had paused stays
            // paused on return.
            if (mAliListPlayer == null || mAliListPlayer.getState() != AliListPlayer.State.PLAYING) return;
            mResumeOnForeground = true;
            pausePlay();
        } else if (mResumeOnForeground) {
            mResumeOnForeground = false;
            resumePlay();
        }
    }

    /**
     * 0 fits inside, 1 fills and crops, 2 stretches.
     */
    public void setScaleMode(int scaleMode) {
        AliListPlayer.ScaleMode[] modes = AliListPlayer.ScaleMode.values();
        // An index outside the enum's range is ignored.
        if (mAliListPlayer != null && scaleMode >= 0 && scaleMode < modes.length) mAliListPlayer.setScaleMode(modes[scaleMode]);
    }

    public AliListPlayer getAliListPlayer() {
        return mAliListPlayer;
    }

    public void destroy() {
        // Afterwards the field is null, so every method guarded by a null check becomes a no-op,
        // and a second destroy returns here.
        if (mAliListPlayer == null) return;
        mAliListPlayer.stop();
        mAliListPlayer.release();
        mAliListPlayer = null;
    }
}
