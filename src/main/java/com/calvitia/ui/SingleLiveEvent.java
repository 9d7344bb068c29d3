package com.calvitia.ui;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData class that can be used for a broadcast type event, that should
 * only be
 * dispatched once.
 * One caveat is that it will send consecutive updates even when it is set to
 * the same value.
 *
 * @param <T> type of the event value
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    public static final String TAG = "SingleLiveEvent";

    // Set when a new value is waiting to be delivered
    final AtomicBoolean pending = new AtomicBoolean(false);

    // If multiple values are set at the same time then only the latest will be
    // set
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        // Observe the internal MutableLiveData
        super.observe(owner, t -> {
            // Whichever wrapped observer sees the flag first consumes it, so with several
            // observers only one receives each value.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    public void setValue(@Nullable T t) {
        // Set before super.setValue so the dispatch it triggers sees the pending flag.
        pending.set(true);
        super.setValue(t);
    }

    /**
     * Emits null as a bare signal; observers must accept null.
     */
    public void call() {
        setValue(null);
    }
}
