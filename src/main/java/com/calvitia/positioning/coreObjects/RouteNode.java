/*
 * Stores one key point of a route and turns it into a user-facing instruction. The instruction
 * type picks a string resource and an icon resource, and the string is formatted with the node's
 * target. Equality uses the node id, the type and the location, and leaves out the target and the
 * estimate.
 */
package com.calvitia.positioning.coreObjects;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.R;

import java.util.Objects;

/**
 * A key point of a route: where the user has to do something (start, turn, change level, enter or
 * leave a building, arrive).
 */
public class RouteNode {
    private final int nodeId;
    private final InstructionType instructionType;
    private final MercatorZone location;
    /** What the instruction leads to: the floor after a level change, the building entered or left, the destination. */
    private final String target;
    /** The way from the previous key point to this one. */
    private final DistanceTime estimate;

    public RouteNode(int nodeId, InstructionType instructionType, MercatorZone location, String target, DistanceTime estimate) {
        this.nodeId = nodeId;
        this.instructionType = instructionType;
        this.location = location;
        this.target = target;
        this.estimate = estimate;
    }

    public int getNodeId() {
        return nodeId;
    }

    public InstructionType getInstructionType() {
        return instructionType;
    }

    public MercatorZone getLocation() {
        return location;
    }

    public DistanceTime requestEstimate() {
        return estimate;
    }

    /** The instruction's text in the context's language, and its icon. */
    public Instruction getInstruction(Context context) {
        // resourcesOf always returns a two-element array: index 0 is the string resource and index
        // 1 is the icon.
        int[] resources = resourcesOf(instructionType);
        // The target fills the string's format argument, and a null target becomes "" so the text
        // never shows "null". For example, a STAIRS_UP node with target "Level 2" formats
        // instruction_stairs_up with "Level 2". A string without a placeholder ignores the extra
        // argument.
        return new Instruction(context.getString(resources[0], target == null ? "" : target), resources[1], instructionType);
    }

    /** The text and the icon of an instruction type. */
    private static int[] resourcesOf(InstructionType type) {
        // Each listed type maps to its own string and drawable pair, and a new array is built on
        // each call.
        switch (type) {
            case START: return new int[]{R.string.instruction_start, R.drawable.ic_instruction_start};
            case TURN_LEFT: return new int[]{R.string.instruction_turn_left, R.drawable.ic_instruction_turn_left};
            case TURN_SLIGHT_LEFT: return new int[]{R.string.instruction_turn_slight_left, R.drawable.ic_instruction_slight_left};
            case TURN_SHARP_LEFT: return new int[]{R.string.instruction_turn_sharp_left, R.drawable.ic_instruction_sharp_left};
            case TURN_RIGHT: return new int[]{R.string.instruction_turn_right, R.drawable.ic_instruction_turn_right};
            case TURN_SLIGHT_RIGHT: return new int[]{R.string.instruction_turn_slight_right, R.drawable.ic_instruction_slight_right};
            case TURN_SHARP_RIGHT: return new int[]{R.string.instruction_turn_sharp_right, R.drawable.ic_instruction_sharp_right};
            case ELEVATOR_UP: return new int[]{R.string.instruction_elevator_up, R.drawable.ic_instruction_elevator_up};
            case ELEVATOR_DOWN: return new int[]{R.string.instruction_elevator_down, R.drawable.ic_instruction_elevator_down};
            case STAIRS_UP: return new int[]{R.string.instruction_stairs_up, R.drawable.ic_instruction_stairs_up};
            case STAIRS_DOWN: return new int[]{R.string.instruction_stairs_down, R.drawable.ic_instruction_stairs_down};
            case ESCALATOR_UP: return new int[]{R.string.instruction_escalator_up, R.drawable.ic_instruction_escalator_up};
            case ESCALATOR_DOWN: return new int[]{R.string.instruction_escalator_down, R.drawable.ic_instruction_escalator_down};
            case RAMP_UP: return new int[]{R.string.instruction_ramp_up, R.drawable.ic_instruction_ramp_up};
            case RAMP_DOWN: return new int[]{R.string.instruction_ramp_down, R.drawable.ic_instruction_ramp_down};
            case ENTER_BUILDING: return new int[]{R.string.instruction_enter_building, R.drawable.ic_instruction_enter_building};
            case EXIT_BUILDING: return new int[]{R.string.instruction_exit_building, R.drawable.ic_instruction_exit_building};
            case DESTINATION: return new int[]{R.string.instruction_destination, R.drawable.ic_instruction_destination};
            // Any type not listed above gets the go-straight text and icon, so every listed or
            // unlisted type still yields an instruction.
            default: return new int[]{R.string.instruction_go_straight, R.drawable.ic_instruction_straight};
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RouteNode)) return false;
        RouteNode n = (RouteNode) o;
        // The target and the estimate are not compared, so two nodes with the same id, type and
        // location are equal even if their targets differ.
        return nodeId == n.nodeId && instructionType == n.instructionType && Objects.equals(location, n.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, instructionType, location);
    }

    /**
     * A plain holder returned by getInstruction. Its fields are public, so the caller can change
     * them without affecting the node.
     */
    public static class Instruction {
        public String text;
        /** An icon for the instruction, 0 for none. */
        public int drawableResId;
        public InstructionType instructionType;

        public Instruction(String text, int drawableResId, InstructionType instructionType) {
            this.text = text;
            this.drawableResId = drawableResId;
            this.instructionType = instructionType;
        }
    }
}
