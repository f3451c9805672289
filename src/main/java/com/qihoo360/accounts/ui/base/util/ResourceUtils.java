package com.qihoo360.accounts.ui.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Reads the account UI's resources.
 */
public class ResourceUtils {

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    /** The id itself: the account UI's resources are the app's own. */
    public static int getResourceId(Context context, int id) {
        return id;
    }

    public static void setImageResource(Context context, ImageView view, int id) {
        view.setImageResource(id);
    }

    public static void setText(TextView view, int id) {
        view.setText(getString(view.getContext(), id));
    }

    /**
     * Colours the text with the colour resource of the given full name ("package:color/name").
     */
    public static void applyTextColor(Context context, TextView view, String name) {
        view.setTextColor(getColor(context, context.getResources().getIdentifier(name, null, null)));
    }

    /**
     * Gives the view the app's drawable of that name as its background; none when the app has none.
     */
    public static void setViewBackground(Context context, View view, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            view.setBackgroundResource(id);
        }
    }
}
