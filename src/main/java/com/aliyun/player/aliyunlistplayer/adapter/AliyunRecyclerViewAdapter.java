/*
 * Holds a list of video items as fastjson objects and binds each one to a row that shows a cover
 * image and a ZhimiCustomView. Callers replace the list with loadDatas, append with loadMoreDatas,
 * or patch one row with setItemData or setItemViews. Each of these changes the shared mVideoArray
 * first and then sends the matching RecyclerView notification so the rows bind again. Binding
 * reads the object at the row's position, loads its coverUrl through Glide, and hands its views
 * array and the whole object to the custom view.
 */
package com.aliyun.player.aliyunlistplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.aliyunlistplayer.view.ZhimiCustomView;
import com.daldatix.listplayer.R;
import com.bumptech.glide.Glide;

import java.util.Set;

public class AliyunRecyclerViewAdapter extends RecyclerView.Adapter<AliyunRecyclerViewAdapter.MyViewHolder> {

    private final JSONArray mVideoArray = new JSONArray();
    private Context mContext;

    public AliyunRecyclerViewAdapter(Context context) {

        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.layout_list_player_recyclerview_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position is set before the context check, so a row still gets its index when binding
        // stops early.
        holder.getCustomView().setPosition(position);
        // Binding stops here when the context is null, is not an Activity, or is finishing, so
        // Glide.with is never called on it.
        if (mContext == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        JSONObject object = mVideoArray.getJSONObject(position);
        // Both keys are optional. Without coverUrl, a recycled row keeps the image it showed
        // before, and without views, setViews is skipped.
        if (object.containsKey("coverUrl")) {
            String coverUrl = object.getString("coverUrl");
            Glide.with(mContext).load(coverUrl).centerCrop().into(holder.getCoverView());
        }
        if (object.containsKey("views")) {
            holder.getCustomView().setViews(object.getJSONArray("views"));
        }
        holder.getCustomView().setData(object);
    }

    public JSONArray getVideoArray() {
        return mVideoArray;
    }

    @Override
    public int getItemCount() {
        return mVideoArray.size();
    }

    /**
     * Clearing first means a null argument empties the list, and the full notify binds every
     * visible row again.
     */
    public void loadDatas(JSONArray array) {
        mVideoArray.clear();
        if (array != null) {
            mVideoArray.addAll(array);
        }
        notifyDataSetChanged();
    }

    public void loadMoreDatas(JSONArray array) {
        if (array != null) {
            mVideoArray.addAll(array);
            // The start index is the new size minus the added count. With 10 items and 5 added,
            // the size becomes 15 and rows 10 to 14 are reported as inserted.
            notifyItemRangeInserted(mVideoArray.size() - array.size(), array.size());
        }

    }

    public void setItemData(int position, JSONObject itemData) {
        // Out-of-range positions and null data are ignored. The whole object is replaced, not
        // merged.
        if (position >= 0 && position < mVideoArray.size() && itemData != null) {
            mVideoArray.set(position, itemData);
            notifyItemChanged(position, itemData);
        }

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mThumb;
        private ViewGroup mRootView;
        private ZhimiCustomView mCustomView;
        private FrameLayout mPlayerViewRoot;

        public MyViewHolder(View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.img_thumb);
            mPlayerViewRoot = itemView.findViewById(R.id.list_player_root);
            mRootView = itemView.findViewById(R.id.root_view);
            mCustomView = itemView.findViewById(R.id.customView);
        }

        public ImageView getCoverView() {
            return mThumb;
        }

        public ViewGroup getContainerView() {
            return mRootView;
        }

        public ZhimiCustomView getCustomView() {
            return mCustomView;
        }

    }

    /**
     * Patches one row's views in place. Each incoming view is matched to an existing one by its
     * id, ignoring case, and all of its keys are copied over. For example, existing {id:"a",x:1}
     * and incoming {id:"A",y:2} give {id:"A",x:1,y:2}. An incoming view with an empty id or no
     * match is dropped, and only the first match is updated.
     */
    public void setItemViews(int position, JSONArray views) {
        if (position >= 0 && position < mVideoArray.size() && views != null){
            JSONObject itemData = mVideoArray.getJSONObject(position);
            JSONArray itemViews = itemData.getJSONArray("views");
            if (itemViews != null && itemViews.size() > 0) {
                // Merge the fields of each incoming view into the existing view with the same id
                for ( int i =0 ; i < views.size() ; i ++) {
                    JSONObject view = views.getJSONObject(i);
                    String viewId = view.getString("id");
                    if(!TextUtils.isEmpty(viewId)) {
                        for ( int j = 0; j < itemViews.size(); j ++) {
                            JSONObject itemView = itemViews.getJSONObject(j);
                            if (viewId.equalsIgnoreCase(itemView.getString("id"))) {
                                Set<String> keys = view.keySet();
                                for(String key : keys) {
                                    itemView.put(key, view.get(key));
                                }
                                break;
                            }
                        }
                    }
                }
            }else {
                // When the row has no views or an empty array, the incoming array is stored as it
                // is.
                itemData.put("views", views);
            }
            notifyItemChanged(position, itemData);
        }

    }
}
