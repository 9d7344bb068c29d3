package com.calvitia.ui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvitia.ui.R;

/**
 * View that is represent box with text in it, that may be closed by clicking on X button
 */
public class ClosableTextView extends ConstraintLayout {

    private TextView contentView;
    private ImageButton closeButton;
    private String contentText;
    private OnClickListener closeListener;


    public ClosableTextView(Context context) {
        super(context);
        init();
        // A generated id gives every instance a distinct id that constraints can reference.
        setId(View.generateViewId());
    }

    public ClosableTextView(Context context, AttributeSet attrs) {
        // Passes default style 0, so no theme default style is applied.
        super(context, attrs, 0);
        init();
        // An id from XML is kept; only a view without one gets a generated id.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }


    /**
     * Runs from the constructors before any setter, so contentText and closeListener are still
     * null here.
     */
    private void init() {
        inflate(getContext(), R.layout.widget_rounded_textview_with_close, this);
        contentView = findViewById(R.id.tvContent);
        closeButton = findViewById(R.id.btnClose);
        contentView.setText(contentText);
        closeButton.setOnClickListener(closeListener);
    }

    /**
     * @param text that will be set as content to view
     */
    public void setContentText(String text) {
        // The field keeps the last value set, but getContentText reads the view.
        contentText = text;
        contentView.setText(text);
    }

    /**
     * @return content as string
     */
    public String getContentText() {
        return contentView.getText().toString();
    }

    /**
     * @param listener that will be executed by clicking on X button
     */
    public void setOnCloseListener(OnClickListener listener){
        closeListener = listener;
        // The listener is also kept in closeListener.
        closeButton.setOnClickListener(listener);
    }
}
