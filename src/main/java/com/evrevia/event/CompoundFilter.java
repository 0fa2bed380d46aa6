/*
 * Filter type with three empty nested variants: All, Any and None; none hold children.
 */
package com.evrevia.event;

public class CompoundFilter extends Filter {

    public static class AllFilter extends CompoundFilter {
    }

    public static class AnyFilter extends CompoundFilter {
    }

    public static class NoneFilter extends CompoundFilter {
    }
}
