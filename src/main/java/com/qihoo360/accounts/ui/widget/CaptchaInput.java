/*
 * Shows an image captcha with a text field for the answer. showCaptcha reveals the container,
 * frames the bitmap with a border and clears any earlier answer. A tap on the image goes to the
 * callback set through setCaptchaClickListener. The base constructor builds the views, so the
 * image view and clear button exist before any public method is called.
 */
package com.qihoo360.accounts.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.util.InputHelper;

/**
 * @description: 验证码输入
 */

public class CaptchaInput extends InputWidget implements View.OnClickListener {

    private View clearButton;

    private ImageView captchaImage;

    /**
     * Read at click time, so it may be set after construction; while it is null, taps on the image
     * do nothing.
     */
    private ActionCallback captchaClickListener;

    public CaptchaInput(BasePage host, View rootView) {
        super(host, rootView);
    }

    /**
     * The bitmap passed in is recycled inside addBorder, so the caller must not draw or reuse it
     * afterwards.
     */
    public void showCaptcha(Bitmap bitmap) {
        container.setVisibility(View.VISIBLE);
        captchaImage.setImageBitmap(addBorder(bitmap));
        editText.setText("");
    }

    @Override
    protected int getEditTextId() {
        return R.id.qihoo_accounts_captcha;
    }

    @Override
    protected int getContainerId() {
        return R.id.qihoo_accounts_layout_captcha;
    }

    @Override
    protected void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(R.id.qihoo_accounts_captcha_del);
        InputHelper.bindClearButton(host.getAppViewActivity(), editText, clearButton);
        captchaImage = (ImageView) rootView.findViewById(R.id.qihoo_accounts_captcha_img);
        captchaImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (captchaClickListener != null) {
            captchaClickListener.call();
        }
    }

    /**
     * Copies every pixel except the outer one-pixel edge into a new ARGB bitmap, then strokes a
     * two-pixel rectangle along the bounds. The stroke is centred on the edge, so about one pixel
     * of it lands inside the image. For a 100x40 input, pixels (1,1) to (99,39) are copied and the
     * frame covers the blank edge.
     */
    private Bitmap addBorder(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, width, height);

        Canvas canvas = new Canvas(result);
        Rect src = new Rect(1, 1, width - 1, height - 1);
        Rect dst = new Rect(1, 1, width - 1, height - 1);
        canvas.drawBitmap(bitmap, src, dst, null);

        Paint paint = new Paint();
        paint.setColor(rootView.getResources().getColor(R.color.captcha_bound_color)); // 边框颜色
        paint.setStyle(Paint.Style.STROKE); // 空心
        paint.setStrokeWidth(2);

        canvas.drawRect(rect, paint);
        // The source is freed here, so the returned copy is the only usable bitmap.
        bitmap.recycle();
        return result;
    }

    public void setCaptchaClickListener(ActionCallback captchaClickListener) {
        this.captchaClickListener = captchaClickListener;
    }
}
