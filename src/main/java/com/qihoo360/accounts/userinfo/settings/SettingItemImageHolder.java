/*
 * Binds a PickerBuilder to a settings row whose right side shows images inside
 * setting_item_img_container. setData sets the title from the label resource, then picks by style.
 * Style 1 shows one square image loaded from the title string, or a fixed default image when the
 * title is empty. Any other style shows up to three circular avatars from getAvatarUrls, plus an
 * ellipsis. Each loader clears the container first so views from an earlier bind do not pile up,
 * and generateImageView builds each ImageView and starts its load through QucImageLoader. A row
 * click forwards the position to the item's listener.
 */
package com.qihoo360.accounts.userinfo.settings;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.util.DensityUtils;
import com.qihoo360.accounts.userinfo.settings.model.PickerBuilder;
import com.qihoo360.accounts.userinfo.settings.widget.recycler.BaseViewHolder;

import java.util.ArrayList;

public class SettingItemImageHolder extends BaseViewHolder<PickerBuilder> {

    public SettingItemImageHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param url 显示的图片
     * @param width 宽
     * @param height 高
     * @param isCircle 是否圆形
     * @param errorId 默认头像ID
     * @return 生成的imageView
     */
    private ImageView generateImageView(String url, int width, int height, boolean isCircle,
            int errorId) {
        ImageView imageView = new ImageView(mAdapter.getContext());
        LinearLayout.LayoutParams lp;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The on-screen size does not depend on width and height: it is 30dp for circles and 52dp
        // for squares. width and height only set the size requested from the loader, which the
        // callers pass as 50 or 150.
        int size = DensityUtils.dip2px(mAdapter.getContext(), isCircle ? 30f : 52f);
        lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = DensityUtils.dip2px(mAdapter.getContext(), 5f);
        imageView.setLayoutParams(lp);
        final QucImageLoader.Builder builder = new QucImageLoader.Builder(mAdapter.getContext());
        builder.setUrl(url);
        builder.setReqWidth(width);
        builder.setReqHeight(height);
        builder.toCircleImage(isCircle);
        builder.hasMemeoryCache(true);
        builder.setDefaultImage(errorId);
        builder.setImageView(imageView);
        // The view is returned right after its load is started, and the caller attaches it to the
        // container.
        builder.create().loadImage();

        return imageView;
    }

    /**
     * 加载圆形头像，最多加载3张，如果超过3张，则显示省略号
     */
    private void loadCircleAvatar(PickerBuilder item) {
        LinearLayout layout = (LinearLayout) getView(R.id.setting_item_img_container);
        layout.removeAllViews();
        ArrayList<String> urlList = item.getAvatarUrls();
        // With no list or a single URL the container is left empty, so circle avatars appear only
        // when there are two or more URLs. For example, five URLs give three avatars followed by
        // the ellipsis.
        if (urlList == null || urlList.size() <= 1) {
            return;
        }

        // At most three avatars are shown. getDefaultImageRes is passed as the error image resource
        // for each one.
        for (int i = 0; i < Math.min(urlList.size(), 3); i++) {
            layout.addView(generateImageView(urlList.get(i), 50, 50, true, item.getDefaultImageRes()));
        }

        if (urlList.size() > 3) { //超过3张，结尾添加省略号
            final ImageView imageView = new ImageView(mAdapter.getContext());
            // -2 is WRAP_CONTENT for both sides, so the ellipsis keeps its drawable's own size.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.rightMargin = DensityUtils.dip2px(mAdapter.getContext(), 5f);
            imageView.setLayoutParams(lp);
            imageView.setImageResource(R.drawable.qihoo_accounts_settings_ellipsis);
            layout.addView(imageView);
        }
    }

    private void loadDefaultImage(int defaultImageId) {
        // A non-positive id returns before the container is cleared, so any images from an earlier
        // bind stay visible.
        if (defaultImageId <= 0) {
            return;
        }
        LinearLayout layout = (LinearLayout) getView(R.id.setting_item_img_container);
        layout.removeAllViews();
        ImageView imageView = new ImageView(mAdapter.getContext());
        ViewGroup.LayoutParams lp;
        // A fixed 52dp square, matching the square avatar size in generateImageView but without
        // its right margin.
        lp = new ViewGroup.LayoutParams(DensityUtils.dip2px(mAdapter.getContext(), 52f),
                DensityUtils.dip2px(mAdapter.getContext(), 52f));
        imageView.setLayoutParams(lp);
        imageView.setImageResource(defaultImageId);
        layout.addView(imageView);
    }

    /**
     * 加载方形头像
     */
    private void loadSquareAvatar(String url, int errorId) {
        LinearLayout layout = (LinearLayout) getView(R.id.setting_item_img_container);
        layout.removeAllViews();
        layout.addView(generateImageView(url, 150, 150, false, errorId));
    }

    @Override
    public void setData(final PickerBuilder item, int position) {
        if (item.getLabelRes() > 0) {
            setText(R.id.setting_item_title, ResourceUtils.getString(mAdapter.getContext(), item.getLabelRes()));
        }
        // Style 1 is the square layout, with the title used as the image URL. Any other style uses
        // the circle list from getAvatarUrls.
        if (item.getStyle() == 1) {
            if (!TextUtils.isEmpty(item.getTitle())) {
                loadSquareAvatar(item.getTitle(), item.getDefaultImageRes());
            } else {
                loadDefaultImage(item.getDefaultImageRes());
            }
        } else {
            loadCircleAvatar(item);
        }
        // The final copies let the anonymous listener capture the item and the position given at
        // bind time.
        final int position_ = position;
        final PickerBuilder builder = item;
        setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.getListener() != null) {
                    builder.getListener().onSelected(position_);
                }
            }
        });
    }
}
