/*
 * Lays out a list of views in one centered horizontal row, giving each child an equal weight so
 * the row is split evenly.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PourcentageLayout extends LinearLayout {

    private int width;
    private ArrayList<View> list;

    public PourcentageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public PourcentageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PourcentageLayout(Context context) {
        super(context);

    }

    public void buildView(ArrayList<View> list, int height) {
        this.list = list;
        // Clearing first lets repeated calls replace the row instead of appending to it.
        removeAllViews();

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        for (View v : list) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            // Each weight is 1/n, so four views get 0.25 each; an empty list adds no children and
            // never divides.
            params.weight = 1 / (float) list.size();
            addView(v, params);
        }
    }

    public ArrayList<View> getList() {
        return list;
    }

    /**
     * Only stores the reference; the row is rebuilt only by buildView.
     */
    public void setList(ArrayList<View> list) {
        this.list = list;
    }
}
