/*
 * Lets the user pan the map and take the camera's focus zone as their position. It runs as a child
 * of a parent fragment that shows a centre pin while this view exists. Results go to a Listener
 * that must be set with setCallback before onCreate. The required order is: setCallback, then
 * onAttach checks the activity and parent, then onCreate checks the callback. After that,
 * onViewCreated shows the optional alert and the pin, and onDestroyView hides the pin again.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.MapWayfindingFragmentBinding;

public class ChooseUserPositionFragment extends BaseFragment<MapViewModel> {

    public static final String TAG = ChooseUserPositionFragment.class.getSimpleName();

    /**
     * onViewCreated reads the flag with requireArguments, which throws when no arguments were set.
     * Instances must therefore come from this factory.
     */
    public static ChooseUserPositionFragment newInstance(boolean alertFirst) {
        Bundle args = new Bundle();
        args.putBoolean("ARG_SHOW_ALERT_FIRST", alertFirst);
        ChooseUserPositionFragment fragment = new ChooseUserPositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //callback from this fragment
    public interface Listener
    {
        void onUserPositionSet(MercatorZone mercatorZone);
        void onCancel();
    }

    public interface CenterMercatorPin
    {
        void showCenterMercatorPin(boolean isShowPin);
    }

    /**
     * Held only in this field and not in the arguments or saved state, so it must be set on every
     * instance before onCreate.
     */
    private Listener callback;
    private MapUiApi mapUiApi;
    private CenterMercatorPin centerMercatorPin;

    public void setCallback(Listener callback)
    {
        this.callback = callback;
    }

    /**
     * The host activity must implement CalvitiaMapUiApiProvider, and this must be a child of a
     * fragment implementing CenterMercatorPin. Otherwise attaching fails with
     * IllegalStateException.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        if (context instanceof CalvitiaMapUiApiProvider) {
            mapUiApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi();
        }
        else throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        if (getParentFragment() instanceof CenterMercatorPin) {
            centerMercatorPin = (CenterMercatorPin) getParentFragment();
        }
        else throw new IllegalStateException("ParentFragment must implement " + CenterMercatorPin.class);
    }

    @Override
    public void createViewModel()
    {
        // MapViewModel is shared at Activity scope
        ViewModelProvider.Factory mapFactory = MapViewModel.createProvider(requireActivity().getApplication(), ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        mViewModel = new ViewModelProvider(requireActivity(), mapFactory).get(MapViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so setCallback must be called before the fragment is
        // added.
        if (null == callback) throw new IllegalStateException("callback was null. use setCallback.");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        MapWayfindingFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.map_wayfinding_fragment, container, false);
        binding.btnSetLocation.setOnClickListener(v -> {
            // A null focus zone shows a toast asking for another location. In that case the
            // callback is not called and the fragment stays open.
            MercatorZone userPosition = mapUiApi.getMapApi().mapView().camera().getMapFocusZone();
            if (null != userPosition) {
                callback.onUserPositionSet(userPosition);
            } else {
                Toast.makeText(getContext(), R.string.choose_different_location, Toast.LENGTH_LONG).show();
            }
        });
        binding.btnCancel.setOnClickListener(v -> {
            // Only informs the listener. This fragment does not remove itself.
            callback.onCancel();
        });

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final String message = getString(R.string.pan_the_map_to_set_location);
        // The instructions dialog appears when the view is created, if the fragment was made with
        // alert-first set. OK only dismisses it.
        if (requireArguments().getBoolean("ARG_SHOW_ALERT_FIRST")) {
            new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        }
        // Shown each time the view is created and paired with the hide call in onDestroyView,
        // which runs before super.
        centerMercatorPin.showCenterMercatorPin(true);
    }

    @Override
    public void onDestroyView()
    {
        centerMercatorPin.showCenterMercatorPin(false);
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Drops only this fragment's reference. The activity-scoped MapViewModel itself lives on
        // in the activity.
        mViewModel = null;
        super.onDestroy();
    }
}
