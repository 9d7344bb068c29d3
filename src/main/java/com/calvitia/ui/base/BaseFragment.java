package com.calvitia.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A map screen fragment with its view model, which {@link #createViewModel()} sets in onCreate.
 */
public abstract class BaseFragment<T extends BaseViewModel> extends Fragment {
    public T mViewModel;

    public abstract void createViewModel();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createViewModel();
    }
}
