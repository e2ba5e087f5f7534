/*
 * Static helpers that load a URL or a drawable resource into an ImageView with Glide, shown
 * center-cropped, cropped to a circle, or center-cropped and then rounded. The rounded path builds
 * a GlideRoundTransform, sets its radius and four corner flags, and applies it through
 * RequestOptions. The transform crops to the target size, paints the bitmap into a rounded
 * rectangle, and squares off again each corner whose flag is off. Its equals, hashCode and
 * updateDiskCacheKey all include the radius and the flags, so Glide caches each shape separately.
 */
package com.aliyun.player.aliyunlistplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;

public class GlideImageUtil {


    public static void loadImage(Context context, String url, ImageView imageView){
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
    public static void loadImage(Context context, int resId, ImageView imageView){
        Glide.with(context).load(resId).centerCrop().into(imageView);
    }



    public static void loadCircleImage(Context context, String url, ImageView imageView){
        // CircleCrop does the cropping here, so there is no separate centerCrop call.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }
    public static void loadCircleImage(Context context, int resId, ImageView imageView){
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(context).load(resId).apply(requestOptions).into(imageView);
    }

    /**
     * 可以定制圆角弧度的Transform
     */


    public static class GlideRoundTransform extends BitmapTransformation {
        /**
         * The radius in pixels is used for both the x and y radius. Every corner flag starts true,
         * so all four corners are rounded until a setter turns one off.
         */
        private float radius = 0f;
        private boolean leftTopRound = true;
        private boolean rightTopRound = true;
        private boolean rightBottomRound = true;
        private boolean leftBottomRound = true;

        public GlideRoundTransform(Context context) {
            // The default radius is 4 px.
            this(context, 4);
        }

        public GlideRoundTransform(Context context, int roundPx) {
            super();
            // The radius is in px, as loadRoundImage's roundPx: callers scale dp themselves.
            radius = roundPx;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Center-cropping first makes the source exactly the output size, so the rectangle in
            // roundCrop covers the whole target.
            return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // A pooled bitmap of the same size is reused when one is available, and a new bitmap
            // is made only if the pool returns null. ARGB_8888 has an alpha channel, so the
            // cut-away corners stay transparent.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The paint fills shapes with the source pixels, clamped at the edges. Every shape
            // drawn below therefore shows the image at that spot rather than a flat color.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // Corners that should stay square are painted over with plain rectangles
            if (!leftTopRound) {
                canvas.drawRect(0,0,radius,radius,paint);
            }
            if (!rightTopRound) {
                // For example, radius 12 on an image 200 wide paints x 188 to 200 and y 0 to 12,
                // the square that holds the top-right arc.
                canvas.drawRect(canvas.getWidth()-radius, 0, canvas.getWidth(), radius,paint);
            }
            if (!leftBottomRound) {
                canvas.drawRect(0,canvas.getHeight()-radius,radius,canvas.getHeight(),paint);
            }
            if (!rightBottomRound) {
                canvas.drawRect(canvas.getWidth()-radius,canvas.getHeight()-radius,canvas.getWidth(),canvas.getHeight(),paint);
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Glide compares transforms when it reuses results, so two instances are equal only
            // when the radius and all four flags match.
            if (!(o instanceof GlideRoundTransform)) return false;
            GlideRoundTransform other = (GlideRoundTransform) o;
            return radius == other.radius && leftTopRound == other.leftTopRound && rightTopRound == other.rightTopRound
                    && rightBottomRound == other.rightBottomRound && leftBottomRound == other.leftBottomRound;
        }

        @Override
        public int hashCode() {
            // The string is ID followed by the radius as a float and then the flags, such as ID +
            // "12.0truetruetruetrue". Equal transforms build the same string and so get the same
            // hash.
            return (ID + radius + leftTopRound + rightTopRound + rightBottomRound + leftBottomRound).hashCode();
        }

        /**
         * The class name plus a suffix, shared by every instance. The parts that differ per
         * instance are added in hashCode and updateDiskCacheKey.
         */
        private static final String ID = GlideRoundTransform.class.getName() + "1";
        /**
         * CHARSET is Glide's Key constant. These bytes, then the radius and corner flags, form the
         * disk cache key.
         */
        private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
            // The flag order is left-top, right-top, right-bottom, left-bottom. So radius 12 with
            // only the left-bottom corner square writes "12.0,truetruetruefalse".
            messageDigest.update((radius + "," + leftTopRound + rightTopRound + rightBottomRound + leftBottomRound).getBytes(CHARSET));
        }

        public void setLeftTopRound(boolean leftTopRound) {
            this.leftTopRound = leftTopRound;
        }

        public void setRightTopRound(boolean rightTopRound) {
            this.rightTopRound = rightTopRound;
        }

        public void setRightBottomRound(boolean rightBottomRound) {
            this.rightBottomRound = rightBottomRound;
        }

        public void setLeftBottomRound(boolean leftBottomRound) {
            this.leftBottomRound = leftBottomRound;
        }
    }
    /**
     * These overloads default to a radius of 12 px, not the 4 px of the one-argument constructor.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView){
        loadRoundImage(context,url,imageView,12);
    }
    public static void loadRoundImage(Context context, String url, ImageView imageView, int roundPx){
        loadRoundImage(context,url,imageView,roundPx,true,true,true,true);
    }
    /**
     * The corner arguments come in the order left-top, right-top, left-bottom, right-bottom. They
     * are matched to the setters by name, not by the transform's field order.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView,boolean leftTop ,boolean rightTop ,boolean leftBottom,boolean rightBottom){
        loadRoundImage(context,url,imageView,12,leftTop,rightTop,leftBottom,rightBottom);
    }
    public static void loadRoundImage(Context context, String url, ImageView imageView, int roundPx ,boolean leftTop ,boolean rightTop ,boolean leftBottom,boolean rightBottom){
        // A new transform is built on each call. Calls with the same radius and flags still share
        // cache entries through equals and the disk key.
        GlideRoundTransform roundTransform = new GlideRoundTransform(context,roundPx);
        roundTransform.setLeftTopRound(leftTop);
        roundTransform.setRightTopRound(rightTop);
        roundTransform.setLeftBottomRound(leftBottom);
        roundTransform.setRightBottomRound(rightBottom);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(roundTransform);
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }


    public static void loadRoundImage(Context context, int resId, ImageView imageView){
        loadRoundImage(context,resId,imageView,12);
    }
    public static void loadRoundImage(Context context,int resId, ImageView imageView, int roundPx){
        loadRoundImage(context,resId,imageView,roundPx,true,true,true,true);
    }
    public static void loadRoundImage(Context context, int resId, ImageView imageView,boolean leftTop ,boolean rightTop ,boolean leftBottom,boolean rightBottom){
        loadRoundImage(context,resId,imageView,12,leftTop,rightTop,leftBottom,rightBottom);
    }
    /**
     * Same steps as the URL variant, but Glide loads a resource id instead.
     */
    public static void loadRoundImage(Context context, int resId, ImageView imageView, int roundPx ,boolean leftTop ,boolean rightTop ,boolean leftBottom,boolean rightBottom){
        GlideRoundTransform roundTransform = new GlideRoundTransform(context,roundPx);
        roundTransform.setLeftTopRound(leftTop);
        roundTransform.setRightTopRound(rightTop);
        roundTransform.setLeftBottomRound(leftBottom);
        roundTransform.setRightBottomRound(rightBottom);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(roundTransform);
        Glide.with(context).load(resId).apply(requestOptions).into(imageView);
    }


}
