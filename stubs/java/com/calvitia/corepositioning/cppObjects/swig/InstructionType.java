/* Stand-in for the SWIG binding to the maker's native positioning library (not available): plain Java. */
package com.calvitia.corepositioning.cppObjects.swig;

public enum InstructionType {
    START, GO_STRAIGHT, TURN_LEFT, TURN_SLIGHT_LEFT, TURN_SHARP_LEFT, TURN_RIGHT, TURN_SLIGHT_RIGHT, TURN_SHARP_RIGHT, ELEVATOR_UP, ELEVATOR_DOWN, STAIRS_UP, STAIRS_DOWN, ESCALATOR_UP, ESCALATOR_DOWN, RAMP_UP, RAMP_DOWN, ENTER_BUILDING, EXIT_BUILDING, DESTINATION;

    public final int swigValue() {
        return ordinal();
    }
}
