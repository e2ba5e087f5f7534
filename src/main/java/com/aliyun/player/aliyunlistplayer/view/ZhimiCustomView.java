/*
 * Builds and updates an overlay of text, image and nested layer views from JSON descriptions, and
 * reports taps on them as events. The constructor reads the shared views template from
 * ASVListPlayerManager, so that template has to be stored before any instance is created. Each
 * description goes through setView, which creates the view the first time its id is seen and then
 * applies properties through the type-specific setters and setViewLayoutParams. mViewsMap links
 * each id to its view and is shared by every nesting level. onClick and onLongClick use the same
 * map in reverse to turn a tapped view back into its id.
 */
package com.aliyun.player.aliyunlistplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.aliyunlistplayer.util.GlideImageUtil;
import com.daldatix.listplayer.ASVListPlayerManager;

import java.util.HashMap;
import java.util.Map;

public class ZhimiCustomView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * One flat map for the whole tree, including views inside layers. An id that already exists
     * anywhere is updated where it sits and is never added a second time, even when a different
     * layer lists it.
     */
    protected Map<String, View> mViewsMap = new HashMap<>();
    protected JSONObject mData;
    /**
     * Item index sent with click events. It stays -1 until setPosition is called.
     */
    protected int position = -1;

    public ZhimiCustomView(Context context) {
        this(context, null);
    }

    public ZhimiCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZhimiCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A null or empty template leaves the view empty. Templates stored later only reach this
        // view through explicit setView calls.
        setViews(ASVListPlayerManager.getInstance().getViewsArray());
    }

    @Override
    public void onClick(View v) {
        // Finds the id by comparing view identity across all entries. The search is linear, so it
        // costs one pass over the map for each tap.
        String key = null;
        for (String k : mViewsMap.keySet()) {
            if (v==mViewsMap.get(k)) {
                key = k;
                break;
            }
        }
        if (key!=null) {
            // The payload holds the view id, this item's position and its current data object, for
            // example {id:"like", position:3, data:{...}}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", key);
            jsonObject.put("position", position);
            jsonObject.put("data", mData);
            ASVListPlayerManager.getInstance().onEventNotify("onClick", jsonObject);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        String key = null;
        for (String k : mViewsMap.keySet()) {
            if (v==mViewsMap.get(k)) {
                key = k;
                break;
            }
        }
        if (key!=null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", key);
            jsonObject.put("position", position);
            jsonObject.put("data", mData);
            ASVListPlayerManager.getInstance().onEventNotify("onLongClick", jsonObject);
        }
        // Returning false means the long press is not reported as consumed.
        return false;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setData(JSONObject data) {
        this.mData = data;
    }

    public void setViews(JSONArray views) {
        if (views==null || views.size()<=0) return;
        for (int i=0; i<views.size(); i++) setView(this, views.getJSONObject(i));
    }

    public void setView(JSONObject viewData) {
        setView(this, viewData);
    }

    protected void setView(FrameLayout fl, JSONObject viewData) {
        // A description with no id is skipped completely, so nothing is created or updated for it.
        if (viewData==null || !viewData.containsKey("id")) return;
        String id = viewData.getString("id");
        // Only the three known types create a view. For any other type nothing is added, and the
        // lookup below finds nothing, so the description has no effect.
        if (!mViewsMap.containsKey(id)) {
            String type = viewData.getString("type");
            if ("text".equalsIgnoreCase(type)) {
                TextView textView = new TextView(getContext());
                textView.setTag(id);
                fl.addView(textView);
                mViewsMap.put(id, textView);
            }
            else if ("image".equalsIgnoreCase(type)) {
                ImageView imageView = new ImageView(getContext());
                // Unlike the text and layer branches, no tag is set here.
                fl.addView(imageView);
                mViewsMap.put(id, imageView);
            }
            else if ("layer".equalsIgnoreCase(type)) {
                FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setTag(id);
                fl.addView(frameLayout);
                mViewsMap.put(id, frameLayout);
            }
        }
        // Runs on both creation and later updates, so sending the same id again only changes the
        // properties it names.
        if (mViewsMap.containsKey(id)) {
            View view = mViewsMap.get(id);
            if (view instanceof TextView) setTextView((TextView)view, viewData);
            else if (view instanceof ImageView) setImageView((ImageView)view, viewData);
            else if (view instanceof FrameLayout) setFrameLayout((FrameLayout)view, viewData);
        }
    }

    protected void setTextView(TextView textView, JSONObject data) {
        if (textView==null || data==null) return;
        setViewLayoutParams(textView, data);
        // Reset on every update. An explicit "gravity" key below overrides it.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (data.containsKey("text")) {
            // The text is parsed as HTML only when "html" is present and true. Otherwise it is set
            // as plain text.
            if (data.containsKey("html") && data.getBooleanValue("html")) textView.setText(Html.fromHtml(data.getString("text")));
            else textView.setText(data.getString("text"));
        }
        // The one-argument setTextSize takes the value in sp.
        if (data.containsKey("textSize")) textView.setTextSize(data.getFloatValue("textSize"));
        // Color.parseColor throws IllegalArgumentException for an unparseable color string, and
        // nothing here catches it.
        if (data.containsKey("textColor")) textView.setTextColor(Color.parseColor(data.getString("textColor")));

        if (data.containsKey("textStyle")) textView.setTypeface(convertTypeface(data.getString("textStyle")));
        if (data.containsKey("textAlignment")) textView.setTextAlignment(convertTextAlignment(data.getString("textAlignment")));
        if (data.containsKey("ellipsize")) textView.setEllipsize(convertTruncateAt(data.getString("ellipsize")));
        if (data.containsKey("lines")) textView.setLines(data.getIntValue("lines"));
        if (data.containsKey("minLines")) textView.setMinLines(data.getIntValue("minLines"));
        if (data.containsKey("maxLines")) textView.setMaxLines(data.getIntValue("maxLines"));

        if (data.containsKey("gravity")) textView.setGravity(data.getIntValue("gravity"));
    }

    protected void setImageView(ImageView imageView, JSONObject data) {
        if (imageView==null || data==null) return;
        setViewLayoutParams(imageView, data);
        if (data.containsKey("src")) {
            String src = data.getString("src");
            // "circle" wins over "cornerRadius" when both are given. The same cornerRadius key
            // also rounds the background that setViewLayoutParams draws.
            if (data.containsKey("circle") && data.getBooleanValue("circle")) {
                /* 设置圆形图片 */
                GlideImageUtil.loadCircleImage(getContext(), src, imageView);
            }
            else if (data.containsKey("cornerRadius")) {
                /* 设置圆角图片 */
                int cornerRadius = dp2px(data.getFloatValue("cornerRadius"));
                GlideImageUtil.loadRoundImage(getContext(), src, imageView, cornerRadius);
            }
            else {
                GlideImageUtil.loadImage(getContext(), src, imageView);
            }
        }
        if (data.containsKey("color")) imageView.setColorFilter(Color.parseColor(data.getString("color")));
        // ImageView alpha runs from 0 (transparent) to 255 (opaque).
        if (data.containsKey("imageAlpha")) imageView.setImageAlpha(data.getIntValue("imageAlpha"));
    }

    protected void setFrameLayout(FrameLayout frameLayout, JSONObject data) {
        if (frameLayout==null || data==null) return;
        // Layout params are applied to the layer before its children, which are added inside the
        // layer rather than to the root.
        setViewLayoutParams(frameLayout, data);
        if (data.containsKey("views")) {
            JSONArray viewsArray = data.getJSONArray("views");
            if (viewsArray!=null && viewsArray.size()>0) {
                for (int i=0; i<viewsArray.size(); i++) setView(frameLayout, viewsArray.getJSONObject(i));
            }
        }
    }

    protected void setViewLayoutParams(View target, JSONObject data) {
        if (target==null || data==null) return;
        // The cast relies on the view having been added to a FrameLayout first, so that it holds
        // FrameLayout params.
        LayoutParams lp = (LayoutParams) target.getLayoutParams();
        if (data.containsKey("width")) {
            int width = data.getIntValue("width");
            // Negative values are kept as raw layout constants (-1 match parent, -2 wrap content).
            // Other values are dp, for example 100 at density 2 gives 200 px.
            lp.width = width<0 ? width : dp2px(data.getFloatValue("width"));
        }
        if (data.containsKey("height")) {
            int height = data.getIntValue("height");
            lp.height = height<0 ? height : dp2px(data.getFloatValue("height"));
        }
        if (data.containsKey("layoutGravity")) lp.gravity = data.getIntValue("layoutGravity");
        if (data.containsKey("marginLeft")) lp.leftMargin = dp2px(data.getFloatValue("marginLeft"));
        if (data.containsKey("marginTop")) lp.topMargin = dp2px(data.getFloatValue("marginTop"));
        if (data.containsKey("marginRight")) lp.rightMargin = dp2px(data.getFloatValue("marginRight"));
        if (data.containsKey("marginBottom")) lp.bottomMargin = dp2px(data.getFloatValue("marginBottom"));
        target.setLayoutParams(lp);

        // Any missing side keeps its current padding, so an update can change a single side.
        int paddingLeft = data.containsKey("paddingLeft") ? dp2px(data.getFloatValue("paddingLeft")) : target.getPaddingLeft();
        int paddingTop = data.containsKey("paddingTop") ? dp2px(data.getFloatValue("paddingTop")) : target.getPaddingTop();
        int paddingRight = data.containsKey("paddingRight") ? dp2px(data.getFloatValue("paddingRight")) : target.getPaddingRight();
        int paddingBottom = data.containsKey("paddingBottom") ? dp2px(data.getFloatValue("paddingBottom")) : target.getPaddingBottom();
        target.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // A false value gives INVISIBLE rather than GONE, so the view keeps its space in the
        // layout.
        if (data.containsKey("visible")) target.setVisibility(data.getBooleanValue("visible") ? View.VISIBLE : View.INVISIBLE);
        if (data.containsKey("alpha")) target.setAlpha(data.getFloatValue("alpha"));

        // A background is only built when "backgroundColor" is present. Corner radius and border
        // alone have no effect, and a border needs both its color and its width.
        if (data.containsKey("backgroundColor")) {
            GradientDrawable drawable = new GradientDrawable();
            if (data.containsKey("cornerRadius")) {
                drawable.setCornerRadius(dp2px(data.getFloatValue("cornerRadius")));
            }
            if (data.containsKey("borderColor") && data.containsKey("borderWidth")) {
                drawable.setStroke(dp2px(data.getFloatValue("borderWidth")), Color.parseColor(data.getString("borderColor")));
            }
            drawable.setColor(Color.parseColor(data.getString("backgroundColor")));
            target.setBackground(drawable);
        }

        if (data.containsKey("rotation")) target.setRotation(data.getFloatValue("rotation"));
        if (data.containsKey("rotationX")) target.setRotationX(data.getFloatValue("rotationX"));
        if (data.containsKey("rotationY")) target.setRotationY(data.getFloatValue("rotationY"));

        if (data.containsKey("clickable")) {
            boolean clickable = data.getBooleanValue("clickable");
            // The listener goes first: setting one, even null, makes the view clickable again.
            target.setOnClickListener(clickable ? this : null);
            target.setClickable(clickable);
        }
        if (data.containsKey("longClickable")) {
            boolean longClickable = data.getBooleanValue("longClickable");
            // Same ordering reason as the click listener above.
            target.setOnLongClickListener(longClickable ? this : null);
            target.setLongClickable(longClickable);
        }
    }

    protected int dp2px(float dp) {
        // Multiplies by the display density, and the int cast truncates. For example, 1.5 dp at
        // density 2.75 gives 4.125 and then 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    protected Typeface convertTypeface(String fontStyle) {
        if ("bold".equalsIgnoreCase(fontStyle)) {
            return Typeface.defaultFromStyle(Typeface.BOLD);
        }
        else if ("italic".equalsIgnoreCase(fontStyle)) {
            return Typeface.defaultFromStyle(Typeface.ITALIC);
        }
        else if ("bold_italic".equalsIgnoreCase(fontStyle)) {
            return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
        }
        // Null or unrecognized styles fall back to normal.
        return Typeface.defaultFromStyle(Typeface.NORMAL);
    }

    protected int convertTextAlignment(String alignment) {
        if ("center".equalsIgnoreCase(alignment)) {
            return TEXT_ALIGNMENT_CENTER;
        }
        else if ("right".equalsIgnoreCase(alignment)) {
            return TEXT_ALIGNMENT_TEXT_END;
        }
        // "left", null and any other value map to text start.
        return TEXT_ALIGNMENT_TEXT_START;
    }

    protected TextUtils.TruncateAt convertTruncateAt(String ellipsize) {
        if ("start".equalsIgnoreCase(ellipsize)) {
            return TextUtils.TruncateAt.START;
        }
        if ("middle".equalsIgnoreCase(ellipsize)) {
            return TextUtils.TruncateAt.MIDDLE;
        }
        if ("marquee".equalsIgnoreCase(ellipsize)) {
            return TextUtils.TruncateAt.MARQUEE;
        }
        // Null or unrecognized values truncate at the end.
        return TextUtils.TruncateAt.END;
    }
}
