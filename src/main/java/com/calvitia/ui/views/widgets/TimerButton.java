/*
 * Shows a titled button whose progress bar fills to 360 over a timeout, then shows a brief pressed
 * state and reports onTimeOut to the Listener. A tap on the container reports onClick at any time.
 * The constructors obtain styled attributes, and init reads the title and the timeout (5000 ms by
 * default), inflates the layout and builds the animator. start() must be called to begin the
 * countdown.
 */
package com.calvitia.ui.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvitia.ui.R;

public class TimerButton extends RelativeLayout {
    private String title;
    private int timeout;
    /**
     * This is only valid between the constructor and init, which recycles it.
     */
    private final TypedArray attributes;
    Listener listener;
    private ProgressBar progressBar;
    private TextView titleView;
    private ObjectAnimator animator;
    ViewGroup container;

    public TimerButton(Context context) {
        // The shorter constructors chain to the three-argument one, so init runs once per
        // instance.
        this(context, null);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TimerButton, defStyleAttr, 0);
        init();
    }

    public TimerButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TimerButton, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Reads attributes from passed styler
     * <p>
     * {@link com.calvitia.ui.R.styleable#TimerButton_title}
     * <p>
     * {@link com.calvitia.ui.R.styleable#TimerButton_timeout}
     */
    private void init() {
        title = attributes.getString(R.styleable.TimerButton_title);
        timeout = attributes.getInt(R.styleable.TimerButton_timeout, 5000);
        attributes.recycle();

        inflate(getContext(), R.layout.timer_button_layout, this);

        container = findViewById(R.id.container);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(title);
        container.setOnClickListener(v -> {
            if (listener != null) listener.onClick();
        });

        progressBar = findViewById(R.id.pbTimer);
        // Using 360 as both the maximum and the animator's end value means the bar is full exactly
        // when the timeout elapses.
        progressBar.setMax(360);
        // With only an end value, the animator starts from the bar's progress at the moment
        // start() is called.
        animator = ObjectAnimator.ofInt(progressBar, "progress", 360).setDuration(timeout);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setPressed(true);

                // The 150 ms delay keeps the pressed state visible before onTimeOut fires.
                container.postDelayed(() ->
                {
                    setPressed(false);
                    if (listener != null) listener.onTimeOut();
                }, 150);
            }
        });
    }

    /**
     * Starts animation for deactivation
     */
    public void start() {
        animator.start();
    }

    /**
     * @param listener to react on button events
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param millis amount of time while button will be animated before timeout
     */
    public void setTimeout(long millis) {
        // This changes only the animator's duration and leaves the timeout field as read from the
        // attributes. getTimeout reads the animator, so it returns this value.
        animator.setDuration(millis);
    }

    /**
     * @return amount of time while button will be animated before timeout
     */
    public long getTimeout() {
        return animator.getDuration();
    }

    /**
     * @param title that will be set to button
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @return button title characters sequence
     */
    public CharSequence getTitle() {
        return titleView.getText();
    }


    public interface Listener {

        void onClick();

        void onTimeOut();
    }
}
