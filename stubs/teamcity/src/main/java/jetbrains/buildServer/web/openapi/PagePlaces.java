// Stand-in for TeamCity's API type jetbrains.buildServer.web.openapi.PagePlaces.
package jetbrains.buildServer.web.openapi;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jetbrains.buildServer.controllers.admin.AdminPage;

/**
 * The pages plugins have added to the server's user interface, in the order they registered.
 */
public class PagePlaces {

    private final List<AdminPage> pages = new CopyOnWriteArrayList<>();

    public void addPage(AdminPage page) {
        pages.add(page);
    }

    public List<AdminPage> getPages() {
        return Collections.unmodifiableList(pages);
    }
}
