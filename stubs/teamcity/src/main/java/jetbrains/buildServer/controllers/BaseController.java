// Stand-in for TeamCity's API type jetbrains.buildServer.controllers.BaseController.
package jetbrains.buildServer.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.buildServer.serverSide.SBuildServer;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Base of the server's Spring MVC controllers: every request goes to doHandle.
 */
public abstract class BaseController implements Controller {

    protected BaseController() {
    }

    /**
     * Takes the server for subclasses built from it; nothing here reads it.
     */
    protected BaseController(SBuildServer server) {
    }

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return doHandle(request, response);
    }

    /**
     * @return the view to render, or null when the response is already written
     */
    protected abstract ModelAndView doHandle(HttpServletRequest request, HttpServletResponse response)
            throws Exception;
}
