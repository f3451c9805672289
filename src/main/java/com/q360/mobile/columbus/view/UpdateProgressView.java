/*
 * A horizontal progress bar drawn entirely in onDraw: a light rounded track, a blue gradient fill
 * sized by progress out of maxProgress, and a stripe bitmap repeated across the fill. setProgress
 * stores the value and invalidates, so the next draw reflects it. Only the two-argument
 * constructor, the one used when inflating from XML, loads the stripe bitmap.
 */
package com.q360.mobile.columbus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.q360.mobile.columbus.R;

/**
 * 更新进度条控件
 */
public class UpdateProgressView extends View {

    int maxProgress = 100;

    int progress = 0;

    Bitmap progressBitmap;

    private Paint paint;

    public UpdateProgressView(Context context) {
        super(context);

    }

    /**
     * Returns a new bitmap stretched to exactly newWidth by newHeight, or null for a null source;
     * onDraw uses it to keep the stripe's width while matching the view's height.
     */
    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight)/ height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

    /**
     * 绘制圆角背景和渐变进度，并在进度内每5个进度单位绘制一次图片
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int height = this.getHeight();
        int width = this.getWidth();

        int startColor0 = Color.parseColor("#1E5FFF");
        int startColor = Color.parseColor("#2F92FF");
        int[] colors = new int[]{startColor0, startColor};

        if (progressBitmap != null) {
            // The scaled copy replaces the field, so each later draw scales from the already
            // resized bitmap.
            progressBitmap = scaleBitmap(progressBitmap, progressBitmap.getWidth(), getHeight());
        }

        paint = new Paint();
        // 背景颜色
        paint.setColor(Color.parseColor("#eeeeee"));
        paint.setStyle(Paint.Style.FILL);

        RectF rect = new RectF(0, 0, width, height);
        // 绘制圆角矩形
        canvas.drawRoundRect(rect, 100, 100, paint);

        // Zero, negative or over-maximum progress leaves just the empty track.
        if (progress <= 0 || progress > maxProgress) {
            return;
        }

        // For example, progress 50 of 100 on a 200 px wide view fills 100 px.
        float proxWidth = ((float) progress / maxProgress) * width;

        RectF rectProgress = new RectF(0, 0, proxWidth, height);
        LinearGradient gradient = new LinearGradient(0, 0, proxWidth, height, colors, null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        // 绘制圆角矩形
        canvas.drawRoundRect(rectProgress, 100, 100, paint);

        int dis = 5;
        int temProgress = progress;
        int count = 1;

        // One stripe for every full 5 units past the first: with progress 50 and width 200,
        // temProgress goes 50, 45 and so on down to 10, drawing 9 stripes at x = 10, 20 and so on
        // up to 90. Any exception while drawing is logged and ends the loop.
        while (temProgress > dis) {
            try {
                float disX = (float) dis * count;
                float proxDisX = (disX / maxProgress) * width;
                Paint dputPaint = new Paint();
                canvas.drawBitmap(progressBitmap, proxDisX, 0, dputPaint);

                temProgress = temProgress - dis;
                count++;
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }

    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }

    public UpdateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.update_progress_stripe);
    }

    public UpdateProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

}
