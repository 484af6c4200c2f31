/*
 * Data tree for a trip route: routes hold legs, legs hold steps, and steps hold an encoded
 * polyline, with bounds and locations alongside. Nothing in this file assigns a field beyond its
 * default, so every object and list reads null, and every number 0, until filled from outside. A
 * caller walking getRoutes, getLegs, getSteps, getPolyline, then getPoint must allow for null at
 * each level.
 */
package com.elvetro.sdk.model;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MockTripRoute {

    private List<Route> routes = null;

    public MockTripRoute() {
    }

    public List<Route> getRoutes() {
        return routes;
    }

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static class Route {
        private String summary = null;

        private List<Bound> bounds = null;

        private List<Leg> legs = null;

        // Reuses the step-level Polyline type for the whole route's outline, and no getter exposes
        // it.
        private Leg.Step.Polyline overviewPolyline = null;

        public Route() {
        }

        public List<Leg> getLegs() {
            return legs;
        }

        /**
         * A corner pair of the route's box.
         */
        @SuppressWarnings({"FieldCanBeLocal", "unused"})
        public static class Bound {
            private Loc northeast = null;

            private Loc southwest = null;

            // A latitude and longitude pair, each 0.0 until set, shared by bounds, legs and steps.
            public static class Loc {
                private double lat;

                private double lng;
            }
        }

        @SuppressWarnings({"FieldCanBeLocal", "unused"})
        public static class Leg {
            private String distance = null;

            private String duration = null;

            // Legs and steps both point at Bound.Loc for their endpoints rather than defining
            // their own location type.
            private Bound.Loc startLocation = null;

            private Bound.Loc endLocation = null;

            private List<Step> steps = null;

            public Leg() {
            }

            public List<Step> getSteps() {
                return steps;
            }

            @SuppressWarnings({"FieldCanBeLocal", "unused"})
            public static class Step {
                // Info resolves to Leg.Info, a sibling of Step, not a type nested in Step.
                private Info startInfo = null;

                private Info endInfo = null;

                private Bound.Loc startLocation = null;

                private Bound.Loc endLocation = null;

                private String instructions = null;

                private Polyline polyline = null;

                private String maneuver = null;

                public Step() {
                }

                public Polyline getPolyline() {
                    return polyline;
                }

                /**
                 * The encoded polyline of a step.
                 */
                public static class Polyline {
                    private String points = null;

                    /**
                     * Returns the points field unchanged, and no decoding happens here.
                     */
                    public String getPoint() {
                        return points;
                    }
                }
            }

            @SuppressWarnings({"FieldCanBeLocal", "unused"})
            public static class Info {

                // A label and a sequence, which starts at 0.
                private String label = null;

                private int sequence = 0;

                public Info() {
                }
            }
        }
    }
}
