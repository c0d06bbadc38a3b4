/*
 * Handles the form posts of the plugin's global settings page and keeps those settings as XML in
 * the server's config directory. doPost routes each POST by its requestType parameter to one of
 * three handlers: license activation from a typed key, license upload from an .skm file, or a
 * submit of the TestRail server rows and the statistics flag. All handlers add problems to one
 * ActionErrors. If any errors exist, they are written into the response element; otherwise a
 * submit is saved to the file, and a redirect back to the referring page is written. The shared
 * GlobalNordanixSettings instance is changed in place, and initialize copies the file's contents
 * into it.
 */
package io.nordanix.teamcity.server;

import com.thoughtworks.xstream.XStream;

import io.nordanix.LicenseInfo;
import io.nordanix.Nordanix;
import io.nordanix.NordanixStatisticsCollector;
import io.nordanix.commons.statistics.ServerType;
import io.nordanix.teamcity.common.util.MessagesUtils;
import io.nordanix.teamcity.common.util.ProjectUtils;
import io.nordanix.teamcity.common.util.NordanixConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.buildServer.controllers.ActionErrors;
import jetbrains.buildServer.controllers.BaseFormXmlController;
import jetbrains.buildServer.serverSide.SBuildServer;
import jetbrains.buildServer.serverSide.ServerPaths;
import jetbrains.buildServer.web.openapi.WebControllerManager;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

public class GlobalNordanixSettingsController extends BaseFormXmlController {

    /**
     * The constructor registers this controller at this path.
     */
    public static final String CONTROLLER_PATH = "/nordanix/configureNordanix.html";
    private static final Logger LOGGER = Logger.getLogger(GlobalNordanixSettingsController.class);
    /**
     * The file is resolved against the server's config directory by the public constructor.
     */
    private static final String NORDANIX_CONFIG_FILE_NAME = "io.nordanix.nordanix.xml";
    /**
     * Each per-server parameter name below gets the 1-based row index appended, so the URL of the
     * second row is read from testRailUrl2.
     */
    private static final String NO_OF_SERVERS = "noOfServers";
    private static final String TESTRAIL_SERVER_NAME = "testRailName";
    private static final String TEST_RAIL_SERVER_URL = "testRailUrl";
    private static final String TEST_RAIL_SERVER_USER_NAME = "testRailUsername";
    private static final String TEST_RAIL_SERVER_PASSWORD = "encryptedTestRailPassword";
    private static final String COLON = ":";
    private static final String FILE_EXTENSION_SKM = "skm";
    private static final String LICENSE_ERROR_ID = "license";
    private static final String UPLOAD_STATISTICS = "uploadStatistics";
    /**
     * MessageFormat is not thread-safe, so each request thread gets its own copy. The pattern
     * gives the message text, a space, and then the date as day, English month abbreviation, year
     * and 24-hour time.
     */
    private static final ThreadLocal<MessageFormat> LICENSE_EXPIRED_MESSAGE_FORMAT = ThreadLocal
            .withInitial(() ->new MessageFormat("{0} {1,time,dd-MMM-yyyy HH:mm:ss}", Locale.ENGLISH));
    /**
     * Canonical path of the settings XML, read by loadConfiguration and written by
     * saveConfiguration.
     */
    private final File configFile;
    private final GlobalNordanixSettings globalNordanixSettings;
    /**
     * Captured once at construction and sent with the configuration statistics event.
     */
    private final String serverVersion;
    /**
     * Set only by the public constructor or the setter, so it stays null when the package-private
     * constructor is used on its own.
     */
    private ServerPaths serverPaths;

    public GlobalNordanixSettingsController(@NotNull SBuildServer server,
                                           @NotNull ServerPaths serverPaths,
                                           @NotNull
                                                   final WebControllerManager webControllerManager,
                                           @NotNull GlobalNordanixSettings globalNordanixSettings
    ) throws IOException {
        // getCanonicalFile can throw IOException, which is why this constructor declares it.
        this(server, new File(serverPaths.getConfigDir(), NORDANIX_CONFIG_FILE_NAME).getCanonicalFile(),
                webControllerManager, globalNordanixSettings);
        this.serverPaths = serverPaths;
    }
    /**
     * Takes the config file directly instead of deriving it from ServerPaths, and leaves
     * serverPaths unset.
     */
    GlobalNordanixSettingsController(SBuildServer server,
                                     File file, WebControllerManager webControllerManager,
                                     GlobalNordanixSettings globalNordanixSettings) {
        super(server);
        this.globalNordanixSettings = globalNordanixSettings;
        configFile = file;
        webControllerManager.registerController(CONTROLLER_PATH, this);
        serverVersion = server.getFullServerVersion();
    }

    /**
     * Appends "\n" after every line, including the last one, so a file holding "a" and "b" without
     * a final newline comes back as "a\nb\n".
     */
    private static String readFile(String filePath) throws IOException {
        StringBuilder contentBuilder = new StringBuilder();
        Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8);
        stream.forEach(s -> contentBuilder.append(s).append("\n"));
        return contentBuilder.toString();
    }
    /**
     * GET requests get no view from this controller; all handling is in doPost.
     */
    @Override
    protected ModelAndView doGet(@NotNull final HttpServletRequest httpServletRequest,
                                 @NotNull final HttpServletResponse httpServletResponse) {
        return null;
    }

    /**
     * SneakyThrows lets checked exceptions from handleUploadLicense and saveAndRedirect leave this
     * method even though it declares none.
     */
    @Override
    @SneakyThrows
    protected void doPost(@NotNull HttpServletRequest httpServletRequest,
                          @NotNull HttpServletResponse httpServletResponse,
                          @NotNull Element element) {
        ActionErrors errors = new ActionErrors();
        // Any value other than the two license types is treated as a form submit, and so is a
        // missing parameter.
        String requestType = httpServletRequest.getParameter("requestType");
        if ("activateLicense".equals(requestType)) {
            handleActivateLicense(httpServletRequest, httpServletResponse, element, errors);
        } else if ("uploadLicense".equals(requestType)) {
            handleUploadLicense(httpServletRequest, element, errors);
        } else { // RequestType: submit form
            handleSubmit(httpServletRequest, errors);
            try {
                // The event is sent only after an error-free submit, and only when statistics
                // upload is enabled or the license is a trial. uploadStatistics has just been
                // updated from the request. Any failure while collecting is swallowed, so the save
                // and redirect still happen.
                if (!errors.hasErrors() && (globalNordanixSettings.isUploadStatistics() || globalNordanixSettings.isTrial())) {
                    NordanixStatisticsCollector.collectConfigEvent(ServerType.TeamCity,
                            ProjectUtils.getPluginVersion(),
                            serverVersion,
                            globalNordanixSettings.getLicenseKey(),
                            null);
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        // License requests that succeed reach saveAndRedirect too, but there only the redirect is
        // written; their values stay in memory until a later submit saves them.
        if (errors.hasErrors()) {
            writeErrors(element, errors);
        } else {
            saveAndRedirect(httpServletRequest, element, requestType);
        }
    }

    /**
     * Stores the license with onlineActivation true, then checks the status the settings report.
     * Any exception is logged and shown to the user as a generic validation failure.
     */
    private void handleActivateLicense(final HttpServletRequest request, final HttpServletResponse response,
                                       Element element, ActionErrors errors) {
        try {
            String licenseKey = StringUtils.trim(request.getParameter("licenseKey"));
            // The key is trimmed first, so a key of only whitespace counts as empty.
            if (StringUtils.isEmpty(licenseKey)) {
                errors.addError(LICENSE_ERROR_ID, MessagesUtils.getMessage("emptyLicenseValueProvided"));
                return;
            }
            setLicenseInfo(true, Nordanix.getLicense(licenseKey, null), errors, element,
                    MessagesUtils.getMessage("licenseValidationFailure"));
            if (!errors.hasErrors()) {
                // Runs only when setLicenseInfo accepted the license, so the check sees the values
                // that were just stored.
                assertLicense(errors);
            }
        } catch (Exception e) {
            LOGGER.error("Could not get license information: " + e.getMessage(), e);
            errors.addError(LICENSE_ERROR_ID, MessagesUtils.getMessage("licenseValidationFailure"));
        }
    }

    /**
     * Reads the license text from the first uploaded licenseFile part and stores it with
     * onlineActivation false.
     */
    private void handleUploadLicense(final HttpServletRequest request, final Element element, final ActionErrors errors)
            throws Exception {
        // A request that is not multipart adds no error, so doPost goes on to write a redirect
        // without changing anything.
        if (!(request instanceof MultipartHttpServletRequest)) {
            return;
        }
        final MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        final List<MultipartFile> fileList = multipartRequest.getFiles("licenseFile");
        if (fileList == null || fileList.isEmpty()) {
            errors.addError(LICENSE_ERROR_ID, MessagesUtils.getMessage("emptyLicenseFileProvided"));
            return;
        }
        final MultipartFile multipartFile = fileList.get(0);
        // The extension is checked before emptiness, so an empty file with a wrong extension
        // reports the format error.
        if (!isValidFileFormat(multipartFile.getOriginalFilename())) {
            errors.addError(LICENSE_ERROR_ID, MessagesUtils.getMessage("invalidLicenseFileFormat"));
            return;
        } else if (multipartFile.isEmpty()) {
            errors.addError(LICENSE_ERROR_ID, MessagesUtils.getMessage("emptyLicenseFileProvided"));
            return;
        }
        try {
            // The file bytes are decoded as UTF-8 and passed to the validator as the license text.
            Optional<LicenseInfo> optionalLicenseInfo = Nordanix
                    .getLicense(new String(multipartFile.getBytes(), StandardCharsets.UTF_8), null);
            setLicenseInfo(false, optionalLicenseInfo, errors, element,
                    MessagesUtils.getMessage("licenseFileValidationFailure"));
            if (!errors.hasErrors()) {
                assertLicense(errors);
            }
        } catch (IOException e) {
            // Only IOException, for example from getBytes, is mapped to an error here; other
            // exceptions leave this method.
            errors.addError(LICENSE_ERROR_ID, MessagesUtils.getMessage("licenseFileValidationFailure"));
        }
    }

    /**
     * Validates the license result and, on success, copies it into the shared settings. A null or
     * empty Optional gives the caller's error message under the "license" id. Free and expired
     * licenses get an error under "licenseActivation" and leave the settings unchanged. Otherwise
     * the activation mode, the key (bytes decoded as UTF-8), the expiration text and the trial
     * flag are stored, and the expiration text is also returned to the page as an attribute.
     */
    private void setLicenseInfo(boolean onlineActivation, Optional<LicenseInfo> optionalLicenseInfo,
                                ActionErrors errors, Element element, String errorMessage) {
        if (optionalLicenseInfo == null || !optionalLicenseInfo.isPresent()) {
            errors.addError(LICENSE_ERROR_ID, errorMessage);
            return;
        }
        LicenseInfo licenseInfo = optionalLicenseInfo.get();
        if (licenseInfo.isFree()) {
            errors.addError(LICENSE_ERROR_ID + "Activation", MessagesUtils.getMessage("licenseIsFreeError"));
            return;
        } else if (licenseInfo.isExpired()) {
            errors.addError(LICENSE_ERROR_ID + "Activation", LICENSE_EXPIRED_MESSAGE_FORMAT.get().format(
                    new Object[] {MessagesUtils.getMessage("licenseExpired"), licenseInfo.getExpirationDate()
                            }));
            return;
        }
        globalNordanixSettings.setOnlineActivation(onlineActivation);
        globalNordanixSettings.setLicenseKey(new String(licenseInfo.getLicenseKey(), StandardCharsets.UTF_8));
        Date expirationDate = licenseInfo.getExpirationDate();
        // A null expiration date gives a null string, so "Perpetual" appears only when a date is
        // present.
        String expirationDateString = expirationDate != null
                ? getExpirationDetails(expirationDate, licenseInfo.isPerpetual()) : null;
        globalNordanixSettings.setLicenseExpirationDate(expirationDateString);
        globalNordanixSettings.setTrial(licenseInfo.isTrial());
        element.setAttribute("licenseExpirationDate", expirationDateString);
    }

    private String getExpirationDetails(final Date expirationDate, final boolean isPerpetual) {
        if (isPerpetual) {
            return "Perpetual";
        }
        // Uses the shared date format from NordanixConstants through its per-thread holder.
        return NordanixConstants.DATE_FORMAT.get().format(expirationDate);
    }

    /**
     * Integer.parseInt throws NumberFormatException when noOfServers is missing or not numeric,
     * and nothing here catches it. The license check and form validation both run before any
     * change, so a rejected submit leaves the stored servers as they were.
     */
    private void handleSubmit(HttpServletRequest request, ActionErrors errors) {
        int noOfServers = Integer.parseInt(request.getParameter(NO_OF_SERVERS));
        assertLicense(errors);
        validateForm(request, noOfServers, errors);
        if (errors.hasErrors()) {
            return;
        }
        // The server map is cleared and rebuilt from rows 1 to noOfServers, keyed by name. If two
        // rows share a name, the later row replaces the earlier one.
        globalNordanixSettings.getTestRailServers().clear();
        for (int i = 1; i <= noOfServers; i++) {
            TestRailServerMetadata testRailServerMetadata = new TestRailServerMetadata();
            testRailServerMetadata.setName(request.getParameter(TESTRAIL_SERVER_NAME + i));
            testRailServerMetadata.setUrl(request.getParameter(TEST_RAIL_SERVER_URL + i));
            testRailServerMetadata.setUserName(request.getParameter(TEST_RAIL_SERVER_USER_NAME + i));
            testRailServerMetadata.setEncryptedPassword(request.getParameter(TEST_RAIL_SERVER_PASSWORD + i));
            globalNordanixSettings.getTestRailServers().put(testRailServerMetadata.getName(), testRailServerMetadata);
        }
        // A checkbox sends its parameter only when ticked, so the parameter being present, with
        // any value, means enabled.
        globalNordanixSettings.setUploadStatistics(request.getParameter(UPLOAD_STATISTICS) != null);
    }

    @SneakyThrows
    private void saveAndRedirect(final HttpServletRequest request,
                                 final Element element,
                                 final String requestType) {
        try {
            // Only a form submit writes the file. The license request types update memory only.
            if (!"activateLicense".equals(requestType) && !"uploadLicense".equals(requestType)) {
                saveConfiguration();
            }
            // Redirects back to the referring page's path and query, if any; with no referer, to the
            // current page. An IOException from saving is logged and the redirect is skipped.
            URI referer = new URI(StringUtils.defaultString(request.getHeader("referer")));
            // For a referer with path /admin/page.html and query tab=a, the redirect target is
            // "/admin/page.html?tab=a". An empty referer parses to an empty path and no query,
            // which gives "". A malformed referer throws URISyntaxException, which is not caught
            // here.
            String refererURI = referer.getPath() + (referer.getQuery() != null ? "?" + referer.getQuery() : "");
            writeRedirect(element, refererURI);
        } catch (IOException e) {
            LOGGER.error("Server encountered an error : " + e.getMessage());
        }
    }

    /**
     * Adds one error for a server count of zero or less, then checks each row. Row errors are
     * prefixed with the row index and a colon, for example "2:" followed by the message.
     */
    private void validateForm(final HttpServletRequest request, final int noOfServers, final ActionErrors errorsCollection) {
        if (noOfServers <= 0) {
            errorsCollection.addError("testRailServers", MessagesUtils.getMessage("noTestRailServersProvided"));
        }
        for (int i = 1; i <= noOfServers; i++) {
            String url = request.getParameter(TEST_RAIL_SERVER_URL + i);
            if (StringUtils.isBlank(request.getParameter(TESTRAIL_SERVER_NAME + i))) {
                errorsCollection.addError("testRailName", i + COLON +
                        MessagesUtils.getMessage("testRailServerNameIsRequired"));
            }
            if (StringUtils.isBlank(url)) {
                errorsCollection.addError("testRailUrl", i + COLON +
                        MessagesUtils.getMessage("testRailUrlIsRequired"));
            }
            // A blank but non-null URL fails both checks, because new URL("") is malformed, so it
            // reports two errors. A missing parameter reports only the required-field error.
            if (null != url && !isValidURL(url)) {
                errorsCollection.addError("testRailUrl", i + COLON +
                        MessagesUtils.getMessage("validTestRailUrlFormat"));
            }
            if (StringUtils.isBlank(request.getParameter(TEST_RAIL_SERVER_USER_NAME + i))) {
                errorsCollection.addError("testRailUserName", i + COLON +
                        MessagesUtils.getMessage("testRailUserNameIsRequired"));
            }
            if (StringUtils.isBlank(request.getParameter(TEST_RAIL_SERVER_PASSWORD + i))) {
                errorsCollection.addError("testRailPassword", i + COLON +
                        MessagesUtils.getMessage("testRailPasswordIsRequired"));
            }
        }
    }

    private void assertLicense(final ActionErrors errors) {
        // Any status other than exactly "Valid", including null, adds the activation error.
        if (!"Valid".equals(globalNordanixSettings.getLicenseStatus())) {
            errors.addError(LICENSE_ERROR_ID + "Activation", MessagesUtils.getMessage("licenseNotActivated"));
        }
    }

    private boolean isValidURL(String url) {
        try {
            new URL(url).toURI();
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
        return true;
    }

    private boolean isValidFileFormat(final String fileName) {
        // Compared without regard to case, so "key.SKM" is accepted. A null file name gives a null
        // extension, which never matches.
        final String fileExtension = FilenameUtils.getExtension(fileName);
        return FILE_EXTENSION_SKM.equalsIgnoreCase(fileExtension);
    }

    public void initialize() throws IOException {
        loadConfiguration();
    }

    /**
     * When the file does not exist yet, the current in-memory settings are written first, so the
     * read below always has a file.
     */
    private void loadConfiguration() throws IOException {
        if (!configFile.exists()) {
            saveConfiguration();
        }
        XStream xStream = new XStream();
        // Uses the settings class's own class loader so XStream can resolve the plugin's classes
        // when it reads them back.
        xStream.setClassLoader(globalNordanixSettings.getClass().getClassLoader());
        xStream.processAnnotations(globalNordanixSettings.getClass());
        // XStream reads only the types it is allowed to, so the settings classes are named here.
        xStream.allowTypes(new Class[] {globalNordanixSettings.getClass(), TestRailServerMetadata.class});
        try (FileReader fileReader = new FileReader(configFile)) {
            GlobalNordanixSettings settings = (GlobalNordanixSettings) xStream.fromXML(fileReader);
            // Copies values into the existing instance, so holders of it such as
            // NordanixBuildParametersProvider see the loaded settings.
            globalNordanixSettings.setValues(settings);
        }
    }

    /**
     * createNewFile does nothing when the file exists. FileOutputStream then truncates it and the
     * whole settings object is written as XML.
     */
    private void saveConfiguration() throws IOException {
        XStream xstream = new XStream();
        xstream.processAnnotations(globalNordanixSettings.getClass());
        configFile.createNewFile();
        try (FileOutputStream fileOutputStream = new FileOutputStream(configFile)) {
            xstream.toXML(globalNordanixSettings, fileOutputStream);
            fileOutputStream.flush();
        }
    }

    public GlobalNordanixSettings getGlobalNordanixSettings() {
        return globalNordanixSettings;
    }

    public void setServerPaths(ServerPaths serverPaths) {
        this.serverPaths = serverPaths;
    }

    /**
     * Null when the package-private constructor was used and setServerPaths was never called.
     */
    public ServerPaths getServerPaths() {
        return serverPaths;
    }
}
