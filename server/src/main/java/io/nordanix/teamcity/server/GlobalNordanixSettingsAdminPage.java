/*
 * Adds a tab for the plugin's global settings to the server administration area. The constructor
 * sets its plugin name, JSP include path, tab title and last position, stores the settings bean,
 * then registers the page. Only users with the CHANGE_SERVER_SETTINGS permission see it, and
 * fillModel hands the current settings bean to the page under a fixed model key.
 */
package io.nordanix.teamcity.server;

import io.nordanix.teamcity.common.util.MessagesUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jetbrains.buildServer.controllers.admin.AdminPage;
import jetbrains.buildServer.serverSide.auth.Permission;
import jetbrains.buildServer.web.openapi.PagePlaces;
import jetbrains.buildServer.web.openapi.PluginDescriptor;
import jetbrains.buildServer.web.openapi.PositionConstraint;

import org.jetbrains.annotations.NotNull;

public class GlobalNordanixSettingsAdminPage extends AdminPage {
	/**
	 * Model key under which fillModel exposes the settings bean to the included JSP.
	 */
	public static final String GLOBAL_NORDANIX_SETTINGS = "globalNordanixSettings";

	private static final String GLOBAL_NORDANIX_SETTINGS_ADMIN_PAGE = "globalNordanixSettingsAdminPage.jsp";
	private GlobalNordanixSettings globalNordanixSettings;

	protected GlobalNordanixSettingsAdminPage(
			@NotNull PagePlaces pagePlaces,
			@NotNull PluginDescriptor pluginDescriptor,
			@NotNull GlobalNordanixSettings globalNordanixSettings) {
		// Takes the plugin name from the message bundle; the other constructor lets the name be
		// passed in directly.
		this(pagePlaces, pluginDescriptor, globalNordanixSettings, MessagesUtils.getMessage("pluginName"));
	}

	GlobalNordanixSettingsAdminPage(PagePlaces pagePlaces,
			PluginDescriptor descriptor,
			GlobalNordanixSettings globalNordanixSettings,
			String pluginName) {
		super(pagePlaces);

		setPluginName(pluginName);
		setIncludeUrl(descriptor.getPluginResourcesPath(GLOBAL_NORDANIX_SETTINGS_ADMIN_PAGE));
		setTabTitle(pluginName);
		setPosition(PositionConstraint.last());
		this.globalNordanixSettings = globalNordanixSettings;
		// Called last, so the include URL, title, position and settings bean are all set before
		// the page is registered.
		register();
	}

	@NotNull
	public String getGroup() {
		return "Server Administration";
	}

	@Override
	public boolean isAvailable(@NotNull HttpServletRequest request) {
		// Both the base availability check and the global server-settings permission must pass.
		return super.isAvailable(request) && checkHasGlobalPermission(request, Permission.CHANGE_SERVER_SETTINGS);
	}

	@Override
	public void fillModel(Map<String, Object> model, HttpServletRequest request) {
		super.fillModel(model, request);
		model.put(GLOBAL_NORDANIX_SETTINGS, globalNordanixSettings);
	}

	public GlobalNordanixSettings getGlobalNordanixSettings() {
		return globalNordanixSettings;
	}

	public void setGlobalNordanixSettings(GlobalNordanixSettings globalNordanixSettings) {
		// Later fillModel calls expose the replacement bean instead of the one given at
		// construction.
		this.globalNordanixSettings = globalNordanixSettings;
	}
}
