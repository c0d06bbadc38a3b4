// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.InvalidProperty.
package jetbrains.buildServer.serverSide;

/**
 * A settings field that failed validation, with the reason shown next to it.
 */
public class InvalidProperty {

    private final String propertyName;
    private final String invalidReason;

    public InvalidProperty(String propertyName, String invalidReason) {
        this.propertyName = propertyName;
        this.invalidReason = invalidReason;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getInvalidReason() {
        return invalidReason;
    }
}
