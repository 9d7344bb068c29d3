/*
 * Downloads property 1001 into a fresh core before each test, then exercises routing, assisted
 * positioning and navigation. The route helper builds a RouteRequest from options, a start and
 * destinations. It returns either the list of routes or the RouteErrorType, so each test casts the
 * answer to what it expects. Tests cover floor-change instructions under two option sets, and
 * multi-destination legs with and without optimisation. They also cover errors for a missing user
 * position or an unreachable destination, position delivery from assisted input, and navigation
 * progress as the points along a route are fed in.
 */
package com.calvitia.positioning;

import static com.calvitia.testing.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.RouteErrorType;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** Routing, navigation and positions of the core on the content server's airport. */
@RunWith(RobolectricTestRunner.class)
public class CoreRoutingTest {
    private static final int AIRPORT = 1001;
    private CalvitiaCoreApi core;

    @Before
    public void setUp() {
        TestSupport.startContentServer();
        core = CalvitiaCoreApi.newInstance(RuntimeEnvironment.getApplication());
        AtomicBoolean done = new AtomicBoolean();
        core.properties().startDownload(AIRPORT, new PropertyDownloadManager.OnCompleteListener() {
            @Override
            public void onComplete(int propertyId) {
                done.set(true);
            }

            @Override
            public void onFail(int propertyId, Exception exception) {
                throw new AssertionError(exception);
            }
        });
        await(done::get);
    }

    /**
     * Turns an entity of property 1001 into a waypoint by way of its search entity.
     */
    private Waypoint entity(int buildingId, int entityId) {
        return Waypoint.from(SearchEntity.from(core.properties().getEntity(AIRPORT, buildingId, entityId)));
    }

    /** The routes, or the error type. */
    private Object route(RouteOptions options, Waypoint start, Waypoint... destinations) {
        // A null start is passed to setStartWaypoint as it is; tests use this to route from the
        // user's position.
        RouteRequest.Builder builder = new RouteRequest.Builder().setRouteOptions(options).setStartWaypoint(start);
        // Destinations are added in the order given; the multi-destination test shows that the
        // core keeps this order unless optimisation is set.
        for (Waypoint destination : destinations) builder.addDestinationWaypoint(destination);
        // Stays null until a callback fires, which is what await relies on. Both a route list and
        // an error type are non-null.
        AtomicReference<Object> answer = new AtomicReference<>();
        core.routing().requestRouting(builder.build(), new RoutingRequestCallback() {
            @Override
            public void onSuccess(RoutingResponse response) {
                answer.set(response.getRoutes());
            }

            @Override
            public void onError(RouteErrorType errorType, List<Integer> alertsBlocking) {
                answer.set(errorType);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Collects the instruction type of every key point across all segments into a set, so tests
     * check only presence, not count or order.
     */
    private static Set<InstructionType> instructions(Route route) {
        return route.getSegments().stream().flatMap(s -> s.getRouteKeyPoints().stream())
                .map(RouteNode::getInstructionType).collect(Collectors.toSet());
    }

    @Test
    public void aRouteBetweenFloorsTakesStairsOrEscalatorAndOnlyTheElevatorWithAccessibility() {
        // Entity 101 is on floor 11 and entity 121 on floor 12, so the route has one segment per
        // floor, in that order.
        Route route = ((List<Route>) route(new RouteOptions(), entity(1, 101), entity(1, 121))).get(0);
        assertEquals(Arrays.asList(11, 12), route.getSegments().stream().map(RouteSegment::getFloorId).collect(Collectors.toList()));
        Set<InstructionType> types = instructions(route);
        assertTrue(types.contains(InstructionType.STAIRS_UP) || types.contains(InstructionType.ESCALATOR_UP));
        assertTrue(!types.contains(InstructionType.ELEVATOR_UP));

        // With the options built from (false, true), the floor change must use the elevator and
        // neither stairs nor an escalator.
        types = instructions(((List<Route>) route(new RouteOptions(false, true), entity(1, 101), entity(1, 121))).get(0));
        assertTrue(types.contains(InstructionType.ELEVATOR_UP));
        assertTrue(!types.contains(InstructionType.STAIRS_UP) && !types.contains(InstructionType.ESCALATOR_UP));
    }

    @Test
    public void twoDestinationsGiveOneRoutePerLegInTheShortestOrderWhenOptimised() {
        // Destination 224 in building 2 comes before 121 in building 1. Without optimisation there
        // is one route per leg in the given order, and the second leg starts where the first one
        // ended.
        List<Route> legs = (List<Route>) route(new RouteOptions(), entity(1, 101), entity(2, 224), entity(1, 121));
        assertEquals(Arrays.asList("Gate B4", "Gate A1"), legs.stream().map(Route::getDestinationName).collect(Collectors.toList()));
        assertEquals("Gate B4", legs.get(1).getStartName());
        // The first leg goes from building 1 to building 2, so it both exits one building and
        // enters the other.
        assertTrue(instructions(legs.get(0)).containsAll(Arrays.asList(InstructionType.EXIT_BUILDING, InstructionType.ENTER_BUILDING)));

        RouteOptions optimised = new RouteOptions();
        optimised.setOptimizeRoute(true);
        legs = (List<Route>) route(optimised, entity(1, 101), entity(2, 224), entity(1, 121));
        // With optimisation the legs are reordered so Gate A1, in the start's own building, is
        // visited first.
        assertEquals(Arrays.asList("Gate A1", "Gate B4"), legs.stream().map(Route::getDestinationName).collect(Collectors.toList()));
    }

    @Test
    public void routingNeedsTheUsersPositionAndADestinationInTheProperty() {
        // No user position has been set in this test, so a null start under options (true, false)
        // gives UNKNOWN_USER_POSITION_WAYFINDING.
        assertEquals(RouteErrorType.UNKNOWN_USER_POSITION_WAYFINDING, route(new RouteOptions(true, false), null, entity(1, 121)));
        MercatorZone gate = core.properties().getEntity(AIRPORT, 1, 121).getLocation();
        // A waypoint in building 1 on floor 12 with entity id -1, placed at Gate A1's location
        // with 5000 added to x. The core answers INVALID_DESTINATION for it.
        Waypoint farAway = new Waypoint("Far away", AIRPORT, 1, Collections.singleton(new EntityZone(AIRPORT, 1, 12, -1)),
                Collections.singletonList(new MercatorZone(AIRPORT, 1, 12, gate.getX() + 5000, gate.getY())));
        assertEquals(RouteErrorType.INVALID_DESTINATION, route(new RouteOptions(), entity(1, 101), farAway));
    }

    @Test
    public void anAssistedPositionReachesThePositionListeners() {
        List<Position> heard = new CopyOnWriteArrayList<>();
        // Copy-on-write, so the test thread can read the list while the core's callbacks add to
        // it.
        core.locations().addPositionChangeListener(heard::add);
        // Choosing entity 121 as the user's nearby spot yields a position on that entity's floor,
        // 12.
        core.assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(AIRPORT, 1, 12, 121));
        await(() -> !heard.isEmpty());
        assertEquals(12, heard.get(0).getFloorId());
        assertEquals(121, core.assistedPositioning().getSelectNearbyEntityList(1).getEntityZoneDistances().get(0).getEntityId());
    }

    @Test
    public void positionsAlongTheRouteRaiseProgressAndThenDestinationReached() {
        // Places the user at entity 101 on floor 11, so a route from the user's position has a
        // start.
        core.assistedPositioning().setAssistPosSelectedNearbyEntity(new EntityZone(AIRPORT, 1, 11, 101));
        Route route = ((List<Route>) route(new RouteOptions(true, false), null, entity(1, 121))).get(0);
        assertTrue(route.isStartAtUserLocation());
        List<RouteUserProgress> progress = new CopyOnWriteArrayList<>();
        AtomicReference<Waypoint> reached = new AtomicReference<>();
        // Only progress and destination-reached callbacks are recorded; the others are left empty.
        core.routing().startNavigation(route, new RoutingStatusCallback() {
            @Override
            public void onRoutingStatus(boolean isRouting, Route route) {
            }

            @Override
            public void onRouteSegmentReached(RouteSegment segment, List<RouteSegment> orderedSegments, List<RouteSegment> nonRoutingSegments) {
            }

            @Override
            public void onRouteInstruction(RouteNode current, RouteNode next) {
            }

            @Override
            public void onUserProgressAlongRoute(RouteUserProgress userProgress) {
                progress.add(userProgress);
            }

            @Override
            public void onRouteRecalculation(Route route) {
            }

            @Override
            public void onDestinationReached(Waypoint destination) {
                reached.set(destination);
            }
        });
        // Every path point of every segment, in order, giving a walk along the route's own
        // geometry.
        List<MercatorZone> walk = new ArrayList<>();
        route.getSegments().forEach(segment -> walk.addAll(segment.getPath()));
        // Each point is fed as user input in turn.
        for (MercatorZone spot : walk) core.assistedPositioning().setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, spot);
        await(() -> reached.get() != null);
        assertEquals("Gate A1", reached.get().getName());
        // Requires at least one progress report per point but one. The distance to the end must
        // never grow between reports and must finish within one metre of zero.
        assertTrue(progress.size() >= walk.size() - 1);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i).getDistanceTimeToEndOfRoute().getDistanceMeters() <= progress.get(i - 1).getDistanceTimeToEndOfRoute().getDistanceMeters());
        }
        assertEquals(0, progress.get(progress.size() - 1).getDistanceTimeToEndOfRoute().getDistanceMeters(), 1);
    }
}
