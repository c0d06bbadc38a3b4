// Stand-in for TeamCity's API type jetbrains.buildServer.controllers.admin.AdminPage.
package jetbrains.buildServer.controllers.admin;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jetbrains.buildServer.serverSide.auth.Permission;
import jetbrains.buildServer.web.openapi.PagePlaces;
import jetbrains.buildServer.web.openapi.PositionConstraint;

/**
 * A tab of the server's administration area, contributed by a plugin and shown by including the
 * plugin's page.
 */
public abstract class AdminPage {

    /**
     * Request attribute holding the signed-in user's global permissions, a
     * {@code Collection<Permission>}; set by whoever authenticates the request.
     */
    public static final String USER_PERMISSIONS_ATTRIBUTE = "jetbrains.buildServer.userPermissions";

    private final PagePlaces pagePlaces;
    private String pluginName;
    private String includeUrl;
    private String tabTitle;
    private PositionConstraint position;

    protected AdminPage(PagePlaces pagePlaces) {
        this.pagePlaces = pagePlaces;
    }

    public void register() {
        pagePlaces.addPage(this);
    }

    public boolean isAvailable(HttpServletRequest request) {
        return true;
    }

    /**
     * @return whether the request's user holds the permission; false when the request carries no
     * permissions
     */
    protected boolean checkHasGlobalPermission(HttpServletRequest request, Permission permission) {
        Object permissions = request.getAttribute(USER_PERMISSIONS_ATTRIBUTE);
        return permissions instanceof Collection && ((Collection<?>) permissions).contains(permission);
    }

    /**
     * Puts what the included page shows into the model; nothing by default.
     */
    public void fillModel(Map<String, Object> model, HttpServletRequest request) {
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getIncludeUrl() {
        return includeUrl;
    }

    public void setIncludeUrl(String includeUrl) {
        this.includeUrl = includeUrl;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public PositionConstraint getPosition() {
        return position;
    }

    public void setPosition(PositionConstraint position) {
        this.position = position;
    }
}
