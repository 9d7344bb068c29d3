/*
 * Shows a dialog that asks for a tag name and gives the listener a Tag built from that name and a
 * stored position. The MercatorZone factory creates a new tag and stores only the position. The
 * Tag factory also stores the tag's id and name, so saving carries that id over. The listener and
 * MapViewModel are passed through the constructor rather than the arguments. onViewCreated reads
 * the arguments into fields, asks MapViewModel whether the name is already used, and only then
 * dismisses and calls the listener.
 */
package com.calvitia.ui.map.tags;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.CoreApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.TagCreationBinding;
import com.calvitia.ui.map.MapViewModel;

public class TagCreationDialogFragment extends DialogFragment {

    public static final String TAG = TagCreationDialogFragment.class.getSimpleName();

    private static final String ARG_TAG_ID = "ARG_TAG_ID";
    private static final String ARG_PROPERTY_ID = "ARG_PROPERTY_ID";
    private static final String ARG_BUILDING_ID = "ARG_BUILDING_ID";
    private static final String ARG_FLOOR_ID = "ARG_FLOOR_ID";
    private static final String ARG_TAG_NAME = "ARG_TAG_NAME";
    private static final String ARG_X = "ARG_X";
    private static final String ARG_Y = "ARG_Y";
    private static final String ARG_Z = "ARG_Z";

    private TagCreationBinding binding;
    private CoreApi coreApi;
    /**
     * -1 marks a new tag and is also the read default, so a dialog from the zone factory, which
     * stores no id, keeps -1.
     */
    private int tagId = -1;
    private int propertyId;
    private int buildingId;
    private int floorId;
    private String tagName;
    private double x;
    private double y;
    private double z;
    private TagCreationDialogFragment.Listener listener;
    MapViewModel mapViewModel;

    public interface Listener{
        void onSaveClicked(Tag tag);
    }


    /**
     * Stores the zone's ids and coordinates but no tag id or name, so tagId stays -1 and tagName
     * stays null.
     */
    public static TagCreationDialogFragment newInstance(MercatorZone mercatorZone,
                                                        TagCreationDialogFragment.Listener listener, MapViewModel mapViewModel) {
        TagCreationDialogFragment fragment = new TagCreationDialogFragment(listener, mapViewModel);

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PROPERTY_ID, mercatorZone.getPropertyId());
        bundle.putInt(ARG_BUILDING_ID, mercatorZone.getBuildingId());
        bundle.putInt(ARG_FLOOR_ID, mercatorZone.getFloorId());
        bundle.putDouble(ARG_X, mercatorZone.getX());
        bundle.putDouble(ARG_Y, mercatorZone.getY());
        bundle.putDouble(ARG_Z, mercatorZone.getZ());
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Also stores the tag's id, so the Tag passed to the listener on save keeps that id.
     */
    public static TagCreationDialogFragment newInstance(Tag tag,
                                                        TagCreationDialogFragment.Listener listener, MapViewModel mapViewModel) {
        TagCreationDialogFragment fragment = new TagCreationDialogFragment(listener, mapViewModel);

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TAG_ID, tag.getId());
        bundle.putInt(ARG_PROPERTY_ID, tag.getPropertyId());
        bundle.putInt(ARG_BUILDING_ID, tag.getBuildingId());
        bundle.putInt(ARG_FLOOR_ID, tag.getFloorId());
        bundle.putString(ARG_TAG_NAME, tag.getName());
        bundle.putDouble(ARG_X, tag.getX());
        bundle.putDouble(ARG_Y, tag.getY());
        bundle.putDouble(ARG_Z, tag.getZ());

        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Used by the system when it recreates the dialog. The listener and view model are then lost,
     * so the dialog closes itself in onCreate.
     */
    public TagCreationDialogFragment () { }


    public TagCreationDialogFragment(TagCreationDialogFragment.Listener listener, MapViewModel mapViewModel) {
        this.listener = listener;
        this.mapViewModel = mapViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null || mapViewModel == null) {
            // Unlike dismiss, this variant does not throw if the fragment's state has already been
            // saved.
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the hosting activity to implement CalvitiaMapUiApiProvider, or it
        // throws ClassCastException.
        coreApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi().getMapApi().getCoreApi();

        binding = DataBindingUtil.inflate(inflater, R.layout.tag_creation, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key returns the given default for tagId, 0 for the other ints and doubles,
            // and null for the name.
            tagId = arguments.getInt(ARG_TAG_ID, -1);
            propertyId = arguments.getInt(ARG_PROPERTY_ID);
            buildingId = arguments.getInt(ARG_BUILDING_ID);
            floorId = arguments.getInt(ARG_FLOOR_ID);
            x = arguments.getDouble(ARG_X);
            y = arguments.getDouble(ARG_Y);
            z = arguments.getDouble(ARG_Z);
            tagName = arguments.getString(ARG_TAG_NAME);
        }

        // Back presses and outside taps are ignored, so the dialog closes only through Cancel or a
        // save that passes the name checks.
        setCancelable(false);

        // setup name
        binding.etName.setText(tagName);

        // cancel
        binding.btnCancel.setOnClickListener(v -> {
            dismiss();
        });

        // save
        binding.btnSave.setOnClickListener(v -> {


            final String name = binding.etName.getText().toString();
            // The text is not trimmed, so a name made only of spaces passes this check.
            if (!name.isEmpty()) {

                // check for duplicate name
                mapViewModel.isTagNameExist(tagId, name, isTagNameExist -> {
                    if (isTagNameExist) {
                        getActivity().runOnUiThread(() ->
                                Toast.makeText(getContext(), getContext().getString(R.string.duplicate_tag_name), Toast.LENGTH_SHORT).show());
                    } else {

                        // The dialog is dismissed before the Tag is built and handed to the
                        // listener.
                        dismiss();

                        Tag tag = new Tag("default", name, propertyId, buildingId, floorId, x, y, z);
                        // Only a positive id is copied, so -1 leaves the id the constructor sets;
                        // editing tag 7 yields a Tag with id 7.
                        if (tagId > 0) { tag.id = tagId; }

                        listener.onSaveClicked(tag);
                    }
                });

            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
            }
        });

        // keyboard
        binding.etName.requestFocusFromTouch();
        // Opens the keyboard after 1000 ms; getContext returns null once the fragment is detached,
        // which the check covers.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            final Context context = getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(binding.etName, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 1000);


        // Reports this screen name to analytics each time the view is created.
        coreApi.analytics().updateScreen("MAP:TAGS_CREATE");
    }
}
