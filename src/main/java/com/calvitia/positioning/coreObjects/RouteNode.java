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

    /** The instruction's text in the context's language. */
    public Instruction getInstruction(Context context) {
        return new Instruction(context.getString(textOf(instructionType), target == null ? "" : target), 0, instructionType);
    }

    private static int textOf(InstructionType type) {
        switch (type) {
            case START: return R.string.instruction_start;
            case TURN_LEFT: return R.string.instruction_turn_left;
            case TURN_SLIGHT_LEFT: return R.string.instruction_turn_slight_left;
            case TURN_SHARP_LEFT: return R.string.instruction_turn_sharp_left;
            case TURN_RIGHT: return R.string.instruction_turn_right;
            case TURN_SLIGHT_RIGHT: return R.string.instruction_turn_slight_right;
            case TURN_SHARP_RIGHT: return R.string.instruction_turn_sharp_right;
            case ELEVATOR_UP: return R.string.instruction_elevator_up;
            case ELEVATOR_DOWN: return R.string.instruction_elevator_down;
            case STAIRS_UP: return R.string.instruction_stairs_up;
            case STAIRS_DOWN: return R.string.instruction_stairs_down;
            case ESCALATOR_UP: return R.string.instruction_escalator_up;
            case ESCALATOR_DOWN: return R.string.instruction_escalator_down;
            case RAMP_UP: return R.string.instruction_ramp_up;
            case RAMP_DOWN: return R.string.instruction_ramp_down;
            case ENTER_BUILDING: return R.string.instruction_enter_building;
            case EXIT_BUILDING: return R.string.instruction_exit_building;
            case DESTINATION: return R.string.instruction_destination;
            default: return R.string.instruction_go_straight;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RouteNode)) return false;
        RouteNode n = (RouteNode) o;
        return nodeId == n.nodeId && instructionType == n.instructionType && Objects.equals(location, n.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, instructionType, location);
    }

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
