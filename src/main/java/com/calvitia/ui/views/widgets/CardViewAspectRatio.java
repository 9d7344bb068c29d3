package com.calvitia.ui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.calvitia.ui.R;

/**
 * Card that trims its own measured size so the area inside the padding keeps width / height equal
 * to the ratio attribute, which defaults to 1.
 */
public class CardViewAspectRatio extends CardView {

    private float ratio = 1;

    /**
     * No attributes are read here, so the ratio stays 1.
     */
    public CardViewAspectRatio(Context context) {
        super(context);
    }

    public CardViewAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CardViewAspectRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Reads XML attributes and sets up fields
     *
     * @param context      in which widget is used
     * @param attributeSet current set of attributes
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CardViewAspectRatio, 0, 0);
        try {
            ratio = array.getFloat(R.styleable.CardViewAspectRatio_ratio, 1.0f);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int bodyWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        int bodyHeight = measuredHeight - getPaddingTop() - getPaddingBottom();
        // Body height needed at the current width, e.g. width 300 and ratio 1.5 give 200.
        float bodyRatio = bodyWidth / ratio;

        // Only the dimension that is too large is shrunk. For example, a 400x200 body at ratio 1.5
        // gives 200 * 1.5 = 300 < 400, so the width becomes 300.
        boolean widthRelativeToHeight = bodyWidth > (int) (bodyHeight * ratio);
        if (widthRelativeToHeight) {
            // if view is wider than specified ratio then width is calculated from height and added to padding
            measuredWidth = (int) (bodyHeight * ratio) + getPaddingLeft() + getPaddingRight();
        } else {
            // otherwise height is calculated from width and added to padding
            measuredHeight = (int) bodyRatio + getPaddingTop() + getPaddingBottom();
        }

        // Measures again with EXACTLY specs so the card and its children are laid out at the
        // corrected size.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
        );
    }
}
