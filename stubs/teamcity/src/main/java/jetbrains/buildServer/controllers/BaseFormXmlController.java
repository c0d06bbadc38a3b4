// Stand-in for TeamCity's API type jetbrains.buildServer.controllers.BaseFormXmlController.
package jetbrains.buildServer.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.buildServer.serverSide.SBuildServer;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller of a settings form posted by script: GET renders the form, POST fills a response
 * element (errors or a redirect) that is written back as XML.
 */
public abstract class BaseFormXmlController extends BaseController {

    protected BaseFormXmlController(SBuildServer server) {
        super(server);
    }

    @Override
    protected ModelAndView doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if ("GET".equals(request.getMethod())) {
            return doGet(request, response);
        }
        if (!"POST".equals(request.getMethod())) {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return null;
        }
        Element xmlResponse = new Element("response");
        doPost(request, response, xmlResponse);
        response.setContentType("text/xml");
        response.setCharacterEncoding("UTF-8");
        new XMLOutputter().output(xmlResponse, response.getWriter());
        return null;
    }

    protected abstract ModelAndView doGet(HttpServletRequest request, HttpServletResponse response) throws Exception;

    protected abstract void doPost(HttpServletRequest request, HttpServletResponse response, Element xmlResponse)
            throws Exception;

    /**
     * Adds {@code <errors>} with one {@code <error id="...">message</error>} per error.
     */
    protected void writeErrors(Element xmlResponse, ActionErrors errors) {
        Element errorsElement = new Element("errors");
        for (ActionErrors.Error error : errors.getErrors()) {
            errorsElement.addContent(new Element("error").setAttribute("id", error.id()).setText(error.message()));
        }
        xmlResponse.addContent(errorsElement);
    }

    /**
     * Adds {@code <redirect>url</redirect>}: the page the form's script goes to next.
     */
    protected void writeRedirect(Element xmlResponse, String url) {
        xmlResponse.addContent(new Element("redirect").setText(url));
    }
}
