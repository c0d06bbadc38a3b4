// Stand-in for TeamCity's API type jetbrains.buildServer.web.openapi.PositionConstraint.
package jetbrains.buildServer.web.openapi;

/**
 * Where a page goes among the others of its place.
 */
public final class PositionConstraint {

    private static final PositionConstraint LAST = new PositionConstraint();

    private PositionConstraint() {
    }

    public static PositionConstraint last() {
        return LAST;
    }
}
