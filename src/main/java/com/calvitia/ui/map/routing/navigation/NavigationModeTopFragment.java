/*
 * Shows the turn-by-turn instruction at the top of navigation mode: the current instruction with
 * its arrow and distance, plus a "then ..." line for the next node. It starts in a calculating
 * state and takes its first instruction from the start node of the MapViewModel's current route.
 * After that, the parent fragment drives it through updateInstruction, updateNextNodeInstruction,
 * updateDistanceTimeToNextKeyPoint and onRouteRecalculation. New instructions and recalculation
 * notices are also spoken through the text-to-speech helper, with the distance marked for speech.
 * Distance updates rewrite only the trailing distance of the text already shown.
 */
package com.calvitia.ui.map.routing.navigation;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TtsSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.positioning.core.utils.LogTime;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.NavigationModeTopFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.utils.DistanceStringHelper;
import com.calvitia.ui.utils.common.Settings;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NavigationModeTopFragment extends BaseFragment<MapViewModel> {

    public static final String TAG = NavigationModeTopFragment.class.getSimpleName();

    private NavigationModeTopFragmentBinding binding;
    /**
     * The activity, captured in onCreateView and passed to getInstruction in updateInstruction.
     */
    private Context context;
    /**
     * The unit setting is read on the first formatDistance call and cached for the fragment's
     * lifetime, so a settings change only shows up in a new instance.
     */
    private Integer distanceUnit = null;

    public static NavigationModeTopFragment newInstance() {
        Bundle args = new Bundle();

        NavigationModeTopFragment fragment = new NavigationModeTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only the activity is checked here; createViewModel later casts it to the provider.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void createViewModel() {
        ViewModelProvider.Factory factory = MapViewModel.createProvider(
                requireActivity().getApplication(),
                ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.navigation_mode_top_fragment, container, false);

        // Until the first instruction arrives, the text reads calculating and the progress bar
        // shows; updateInstruction hides the bar and shows the arrow again.
        binding.textView.setText(getString(R.string.calculating));
        binding.pbRecalculating.setVisibility(View.VISIBLE);
        binding.imageView.setVisibility(View.GONE); // when calculating then we no need to show the arrow

        context = getActivity();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.setLifecycleOwner(getViewLifecycleOwner());

        // Each routing response with a current route shows its start node's instruction, which
        // also speaks it.
        mViewModel.getLastRoutingResponseLiveData().observe(getViewLifecycleOwner(), routingResponse -> {
            if (routingResponse == null) {
                return;
            }

            RouteNode startRouteNode = null;
            Route route = routingResponse.getCurRoute();
            if (route != null) {
                startRouteNode = route.getStartRouteNode();
            }
            if (startRouteNode != null) {
                updateInstruction(startRouteNode);
            }
        });

        view.setKeepScreenOn(true);
    }

    /**
     * Shows and speaks the recalculating text, with the progress bar in place of the arrow. The
     * next updateInstruction call brings the arrow back.
     */
    public void onRouteRecalculation(Route route) {
        if (getView() == null) {
            return;
        }

        if (mViewModel == null) {
            return;
        }

        binding.textView.setText(getString(R.string.recalculating));
        binding.pbRecalculating.setVisibility(View.VISIBLE);
        binding.imageView.setVisibility(View.GONE);
        TextToSpeechHelper.getInstance().say(getContext(),getString(R.string.recalculating));
    }


    public void updateNextNodeInstruction(RouteNode routeNode, @Nullable RouteNode nextRouteNode) {
        if (getView() == null) {
            return;
        }

        // Without a next node, the supplementary line is cleared.
        if (nextRouteNode != null) {
            RouteNode.Instruction instructionNextNode = nextRouteNode.getInstruction(getContext());
            LogTime.getInstance().forceStart("requestEstimate");
            DistanceTime distanceTime = nextRouteNode.requestEstimate();
            LogTime.getInstance().end("requestEstimate");

            boolean nextLevelChange = isLevelChange(instructionNextNode.instructionType);

            boolean curLevelChange = false;
            if (routeNode != null) {
                RouteNode.Instruction instructionCurRouteNode = routeNode.getInstruction(getContext());
                curLevelChange = isLevelChange(instructionCurRouteNode.instructionType);
            }

            // hide the next instruction unless a level change is involved or the next node is closer than 20 meters
            if (!curLevelChange && !nextLevelChange && distanceTime != null && !(distanceTime.getDistanceMeters() < 20.0F)) {
                clearSupplementaryInstruction();
                return;
            }

            // Reached when either node changes level, the next node is under 20 m, or there is no
            // estimate. Example: with no level change, a next node 25 m away hides the line, while
            // at 15 m it shows "then <next instruction>".
            final String instructionTextAfter = this.getString(R.string.prepend_then_to_instruction, instructionNextNode.text);

            binding.textView1.setText(instructionTextAfter);
            binding.imageView1.setImageResource(instructionNextNode.drawableResId);
            // Only a positive resource id shows the icon; zero leaves it hidden.
            if (instructionNextNode.drawableResId > 0) {
                binding.imageView1.setVisibility(View.VISIBLE);
            } else {
                binding.imageView1.setVisibility(View.GONE);
            }
            binding.supplementaryInstructionContainer.setVisibility(View.VISIBLE);
        } else {
            clearSupplementaryInstruction();
        }
    }

    /**
     * Empties the text and icon as well as hiding the container, so no stale content remains in
     * it.
     */
    private void clearSupplementaryInstruction() {
        binding.textView1.setText("");
        binding.imageView1.setImageResource(0);
        binding.supplementaryInstructionContainer.setVisibility(View.GONE);
    }

    /**
     * routeNode must be non-null, since it is read without a check. The method also hides the
     * progress bar and shows the arrow, which ends the calculating or recalculating state.
     */
    public void updateInstruction(RouteNode routeNode) {

        if (getView() == null) {
            return;
        }

        RouteNode.Instruction instruction = routeNode.getInstruction(context);
        DistanceTime distanceTime = routeNode.requestEstimate();
        String instructionText = instruction.text;
        SpannableString instructionTextSpan = null;
        // The "Start At" test compares the instruction text itself, ignoring case and surrounding
        // spaces, and appends the your_location string with no distance.
        if (instruction.text.trim().equalsIgnoreCase("Start At")) {
            instructionText += this.getString(R.string.your_location);
        } else if (distanceTime != null){
            // Otherwise, when there is an estimate, the distance in the user's unit is added
            // through the in string resource, and a speech span is built over the text from its
            // first number onward.
            DistanceStringHelper.Distance distance = formatDistance(distanceTime);
            if (distance != null) {
                instructionText = this.getString(R.string.in, instructionText, distance.asString());
                instructionTextSpan = createSpannableString(instructionText, distance.asSpan());
            }
        }

        binding.textView.setText(instructionText);
        if (instructionTextSpan != null){
            // The spanned version lets text-to-speech read the distance through the helper's
            // TtsSpan. Without a distance, the plain text is spoken.
            TextToSpeechHelper.getInstance().say(getContext(), instructionTextSpan);
        } else {
            TextToSpeechHelper.getInstance().say(getContext(), instructionText);
        }
        binding.imageView.setImageResource(instruction.drawableResId);

        binding.pbRecalculating.setVisibility(View.GONE);
        binding.imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies ttsSpan from the first word-bounded digit run to the last word boundary before a
     * line break, so in "Turn left in 30 m" the match is "30 m". The greedy .* means the loop
     * normally sets one span.
     */
    private static SpannableString createSpannableString(String text, TtsSpan ttsSpan){
        SpannableString speakableString = new SpannableString(text);
        Pattern pattern = Pattern.compile("\\b\\d+.*\\b");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()){
            speakableString.setSpan(ttsSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return speakableString;
    }

    /**
     * True for the eight elevator, stairs, escalator and enter or exit building types. Any of
     * these keeps the next-node line visible whatever the distance.
     */
    private static boolean isLevelChange(InstructionType instructionType) {
        return  instructionType == InstructionType.ELEVATOR_DOWN
                || instructionType == InstructionType.ELEVATOR_UP
                ||  instructionType == InstructionType.STAIRS_DOWN
                ||  instructionType == InstructionType.STAIRS_UP
                ||  instructionType == InstructionType.ESCALATOR_DOWN
                ||  instructionType == InstructionType.ESCALATOR_UP
                ||  instructionType == InstructionType.EXIT_BUILDING
                ||  instructionType == InstructionType.ENTER_BUILDING;
    }

    /**
     * Rewrites only the distance, so "Turn left in 30 m" becomes "Turn left in 20 m". Text without
     * "in " followed by a digit, such as the calculating message, is left unchanged, and nothing
     * is spoken.
     */
    public void updateDistanceTimeToNextKeyPoint(DistanceTime distanceTime) {
        if (getView() == null) {
            return;
        }

        DistanceStringHelper.Distance distance = formatDistance(distanceTime);
        if (distance != null) {
            String oldText = binding.textView.getText().toString();

            // need to remove old distance from string with regular expression
            String newText = oldText.replaceFirst("in \\d+.*$", "in " + distance.asString());
            binding.textView.setText(newText);
        }
    }

    /** Formats this distance time object to distance string in units that user have selected in settings */
    private DistanceStringHelper.Distance formatDistance(DistanceTime distanceTime) {
        if (distanceUnit == null) {
            distanceUnit = Settings.getDistanceUnit(getContext());
        }
        // Any unit other than metric uses imperial rounding; both helpers take the distance in
        // metres.
        return distanceUnit != Settings.DISTANCE_UNIT_METRIC ? DistanceStringHelper.getRoundedImperialDistanceString(distanceTime.getDistanceMeters()) : DistanceStringHelper.getRoundedMetricDistanceString(distanceTime.getDistanceMeters());
    }
}
