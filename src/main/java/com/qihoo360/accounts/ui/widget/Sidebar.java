/*
 * Draws an index column of section labels, each in an equal slice of the view's height, and turns
 * touches into list scrolling. setSections, setListView and setHeader supply the labels, the list
 * to scroll, and an optional label that shows the touched section. refresh redraws the view after
 * the sections change. A press or drag maps the touch y to a section, shows it in the header,
 * finds that section in the list adapter and selects its first row. Lifting or cancelling hides
 * the header and clears the pressed background.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.CountryListAdapter;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表右侧的字母索引栏
 */
public class Sidebar extends View {

    private List<String> sections = new ArrayList<String>();

    private TextView header;
    private ListView listView;

    private Paint paint;
    private float itemHeight;
    private float textBaseline;
    private Context context;

    public Sidebar(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initPaint();
    }

    private void hideHeader() {
        if (header != null) {
            header.setVisibility(View.INVISIBLE);
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceUtils.getColor(getContext(), R.color.qihoo_accounts_country_slide_bar_txt_color));
        paint.setTextAlign(Paint.Align.CENTER);
        float scale = context.getResources().getDisplayMetrics().density;
        // 10dp is converted to pixels and rounded, so at density 3 this is 30.
        paint.setTextSize((int) (10 * scale + 0.5f));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // top is negative, so this is the offset from the baseline to the text's vertical middle.
        // Subtracting it in onDraw centers each label in its slot.
        textBaseline = (fontMetrics.bottom + fontMetrics.top) / 2;
    }

    private void setHeaderTextAndscroll(MotionEvent event) {
        if (listView == null)
            return;
        if (sections != null && sections.size() > 0) {

            // itemHeight is set in onDraw, so this mapping depends on the view having been drawn.
            String section = sections.get(getSectionIndex(event.getY()));
            showHeaderText(section);

            CountryListAdapter countryAdapter = (CountryListAdapter) listView.getAdapter();
            // The adapter is cast to CountryListAdapter with String sections, so the list must use
            // that adapter.
            String[] sectionArr = (String[]) countryAdapter.getSections();
            try {
                // The match is searched from the end, so with repeated labels the last one is
                // used.
                for (int i = sectionArr.length - 1; i > -1; i--) {
                    if (sectionArr[i].equals(section)) {
                        listView.setSelection(countryAdapter.getPositionForSection(i));
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    public void refresh() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sections != null && sections.size() > 0) {

            float centerX = getWidth() / 2;

            // The division happens in int before the float cast. A height of 265 with 26 sections
            // gives 10, leaving a remainder below the last slot.
            itemHeight = (getHeight() / sections.size());
            for (int i = sections.size() - 1; i > -1; i--) {
                String text = sections.get(i);
                canvas.drawText(text, centerX, i * itemHeight + itemHeight / 2 - textBaseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setHeaderTextAndscroll(event);
                this.setBackgroundResource(R.drawable.qihoo_accounts_sidebar_background_pressed);
                break;
            case MotionEvent.ACTION_MOVE:
                setHeaderTextAndscroll(event);
                break;
            case MotionEvent.ACTION_UP:
                hideHeader();
                this.setBackgroundColor(Color.TRANSPARENT);
                break;
            case MotionEvent.ACTION_CANCEL:
                hideHeader();
                this.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Returning true keeps the touch stream coming, so the moves and the lift arrive after the
        // press.
        return true;
    }



    public void setHeader(TextView header) {
        this.header = header;
    }

    public void setListView(ListView list) {
        listView = list;
    }

    public void setSections(List<String> sections) {
        this.sections = sections;
    }

    private int getSectionIndex(float y) {
        // Example: with itemHeight 10, y 37 gives index 3. Touches above or below the view clamp
        // to the first or last section.
        int index = (int) (y / itemHeight);
        if (index < 0) {
            index = 0;
        }
        if (index > sections.size() - 1) {
            index = sections.size() - 1;
        }
        return index;
    }

    private void showHeaderText(String str) {
        if (header != null) {
            header.setText(str);
            header.setVisibility(View.VISIBLE);
        }
    }
}
