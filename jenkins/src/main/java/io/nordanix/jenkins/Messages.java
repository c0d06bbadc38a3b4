/*
 * Maps message keys in the package's resource bundle to static accessors, so the rest of the
 * plugin can get user-facing text without handling bundles directly. Each key has two accessors.
 * The plain-named one formats the text at once through the shared holder. The underscore-prefixed
 * one returns a Localizable that stores the same key and arguments, so the text is rendered later
 * in whatever locale is requested. Both read the same static holder, so the two forms of a key
 * always resolve against the same bundle.
 */
package io.nordanix.jenkins;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;
import org.kohsuke.accmod.Restricted;
import org.kohsuke.accmod.restrictions.NoExternalUse;

/**
 * The Restricted(NoExternalUse) marker lets the Jenkins access-modifier checker flag any use of
 * these accessors from outside this plugin at build time; inside the plugin they stay ordinary
 * public statics.
 */
@Restricted(NoExternalUse.class)
public class Messages {
	/**
	 * The resource bundle holder.
	 */
	private final static ResourceBundleHolder holder = ResourceBundleHolder.get(Messages.class);

	/**
	 * Formats and returns a localized message.
	 * 
	 * @return The formatted message string.
	 */
	public static String searchModeName() {
		// The holder looks up the key in the bundle for the current locale and passes the pattern
		// through MessageFormat even when there are no arguments. Because of that, a literal
		// apostrophe in any bundle entry must be doubled, or it and the text after it are treated
		// as quoted. A key missing from the bundle fails only when the method is called, not when
		// the code is compiled.
		return holder.format("searchModeName");
	}

	/**
	 * Nothing is looked up here; the Localizable only records the holder and key. The bundle is
	 * read when toString or toString(Locale) is called, so callers can pick the locale at display
	 * time instead of using the one current now.
	 */
	public static Localizable _searchModeName() {
		return new Localizable(holder, "searchModeName");
	}

	public static String jiraDoesNotExist(Object jiraName) {
		// The argument fills the pattern's {0} placeholder under MessageFormat rules. A null
		// argument prints as the text null, and a Number is formatted for the locale, so 1234 may
		// appear as 1,234.
		return holder.format("jiraDoesNotExist", jiraName);
	}

	public static Localizable _jiraDoesNotExist(Object jiraName) {
		// The Localizable holds the argument object itself and formats it only when rendered. If a
		// mutable object is passed, the text reflects that object's state at render time, not at
		// this call.
		return new Localizable(holder, "jiraDoesNotExist", jiraName);
	}

	public static String uploadErrorMessage() {
		return holder.format("uploadErrorMessage");
	}

	public static Localizable _uploadErrorMessage() {
		return new Localizable(holder, "uploadErrorMessage");
	}

	/**
	 * Each report format has its own key, such as Nunit here and NunitSpecflow further down.
	 * Adding a format therefore needs a new key in the bundle plus both accessors, in the same
	 * pattern as the others.
	 */
	public static String reportFormatNunit() {
		return holder.format("reportFormatNunit");
	}

	public static Localizable _reportFormatNunit() {
		return new Localizable(holder, "reportFormatNunit");
	}

	public static String validTestRailUrlFormat() {
		return holder.format("validTestRailUrlFormat");
	}

	public static Localizable _validTestRailUrlFormat() {
		return new Localizable(holder, "validTestRailUrlFormat");
	}

	public static String jiraUrlIsRequired() {
		return holder.format("jiraUrlIsRequired");
	}

	public static Localizable _jiraUrlIsRequired() {
		return new Localizable(holder, "jiraUrlIsRequired");
	}

	public static String logFailIfUploadFalse() {
		return holder.format("logFailIfUploadFalse");
	}

	public static Localizable _logFailIfUploadFalse() {
		return new Localizable(holder, "logFailIfUploadFalse");
	}

	public static String cannotValidateExpressionBasedCredentials() {
		return holder.format("cannotValidateExpressionBasedCredentials");
	}

	public static Localizable _cannotValidateExpressionBasedCredentials() {
		return new Localizable(holder, "cannotValidateExpressionBasedCredentials");
	}

	public static String cannotFindSelectedCredentials() {
		return holder.format("cannotFindSelectedCredentials");
	}

	public static Localizable _cannotFindSelectedCredentials() {
		return new Localizable(holder, "cannotFindSelectedCredentials");
	}

	public static String testRailUrlIsNull(Object testRailName) {
		// The server name becomes {0}. A caller that still holds the raw value can pass it even
		// when it is null, since MessageFormat prints it rather than throwing.
		return holder.format("testRailUrlIsNull", testRailName);
	}

	public static Localizable _testRailUrlIsNull(Object testRailName) {
		return new Localizable(holder, "testRailUrlIsNull", testRailName);
	}

	public static String licenseActivatedSuccess() {
		return holder.format("licenseActivatedSuccess");
	}

	public static Localizable _licenseActivatedSuccess() {
		return new Localizable(holder, "licenseActivatedSuccess");
	}

	public static String reportFormatJunit() {
		return holder.format("reportFormatJunit");
	}

	public static Localizable _reportFormatJunit() {
		return new Localizable(holder, "reportFormatJunit");
	}

	public static String postBuildDisplayName() {
		return holder.format("postBuildDisplayName");
	}

	public static Localizable _postBuildDisplayName() {
		return new Localizable(holder, "postBuildDisplayName");
	}

	public static String reportFormatTestng() {
		return holder.format("reportFormatTestng");
	}

	public static Localizable _reportFormatTestng() {
		return new Localizable(holder, "reportFormatTestng");
	}

	public static String reportFormatAllure() {
		return holder.format("reportFormatAllure");
	}

	public static Localizable _reportFormatAllure() {
		return new Localizable(holder, "reportFormatAllure");
	}

	public static String testRailServerNameIsNull() {
		return holder.format("testRailServerNameIsNull");
	}

	public static Localizable _testRailServerNameIsNull() {
		return new Localizable(holder, "testRailServerNameIsNull");
	}

	public static String malformedJiraUrl(Object url) {
		// The url is taken as Object, so a String or a URL both work; either is rendered with its
		// toString into {0}.
		return holder.format("malformedJiraUrl", url);
	}

	public static Localizable _malformedJiraUrl(Object url) {
		return new Localizable(holder, "malformedJiraUrl", url);
	}

	public static String reportFormatPytestNordanix() {
		return holder.format("reportFormatPytestNordanix");
	}

	public static Localizable _reportFormatPytestNordanix() {
		return new Localizable(holder, "reportFormatPytestNordanix");
	}

	public static String pluginDisplayName() {
		return holder.format("pluginDisplayName");
	}

	public static Localizable _pluginDisplayName() {
		return new Localizable(holder, "pluginDisplayName");
	}

	public static String jiraCredentialsNotSet(Object jiraServer) {
		return holder.format("jiraCredentialsNotSet", jiraServer);
	}

	public static Localizable _jiraCredentialsNotSet(Object jiraServer) {
		return new Localizable(holder, "jiraCredentialsNotSet", jiraServer);
	}

	public static String pluginVersion() {
		// The version text comes straight from the bundle with no arguments, so the value shown is
		// whatever that entry holds, not anything read from the running plugin.
		return holder.format("pluginVersion");
	}

	public static Localizable _pluginVersion() {
		return new Localizable(holder, "pluginVersion");
	}

	public static String reportFormatPlaywright() {
		return holder.format("reportFormatPlaywright");
	}

	public static Localizable _reportFormatPlaywright() {
		return new Localizable(holder, "reportFormatPlaywright");
	}

	public static String reportFormatXunit() {
		return holder.format("reportFormatXunit");
	}

	public static Localizable _reportFormatXunit() {
		return new Localizable(holder, "reportFormatXunit");
	}

	public static String testRailCredentialsNotFound(Object testRailServer, Object userName) {
		// Arguments are positional: testRailServer fills {0} and userName fills {1}. Passing them
		// in the wrong order swaps where they appear in the text, and the compiler cannot catch it
		// because both are Object.
		return holder.format("testRailCredentialsNotFound", testRailServer, userName);
	}

	public static Localizable _testRailCredentialsNotFound(Object testRailServer, Object userName) {
		// The deferred form keeps the same two-argument order, so anything changed in the
		// positions of the String form must also change here.
		return new Localizable(holder, "testRailCredentialsNotFound", testRailServer, userName);
	}

	public static String testRailDoesNotExist(Object testRailName) {
		return holder.format("testRailDoesNotExist", testRailName);
	}

	public static Localizable _testRailDoesNotExist(Object testRailName) {
		return new Localizable(holder, "testRailDoesNotExist", testRailName);
	}

	public static String jiraServerNameIsNull() {
		return holder.format("jiraServerNameIsNull");
	}

	public static Localizable _jiraServerNameIsNull() {
		return new Localizable(holder, "jiraServerNameIsNull");
	}

	public static String testRailCredentialsNotSet(Object testRailServer) {
		return holder.format("testRailCredentialsNotSet", testRailServer);
	}

	public static Localizable _testRailCredentialsNotSet(Object testRailServer) {
		return new Localizable(holder, "testRailCredentialsNotSet", testRailServer);
	}

	public static String reportFormatTestngSteps() {
		return holder.format("reportFormatTestngSteps");
	}

	public static Localizable _reportFormatTestngSteps() {
		return new Localizable(holder, "reportFormatTestngSteps");
	}

	public static String createNoUpdate() {
		// This key and noCreateUpdate, noCreateNoUpdate and createUpdate form a set of four, one
		// per combination of the create and update choices. Each is a separate bundle entry, so
		// changing the wording of one leaves the others as they are.
		return holder.format("createNoUpdate");
	}

	public static Localizable _createNoUpdate() {
		return new Localizable(holder, "createNoUpdate");
	}

	public static String jiraUrlIsNull(Object jiraUrl) {
		return holder.format("jiraUrlIsNull", jiraUrl);
	}

	public static Localizable _jiraUrlIsNull(Object jiraUrl) {
		return new Localizable(holder, "jiraUrlIsNull", jiraUrl);
	}

	public static String searchModePath() {
		return holder.format("searchModePath");
	}

	public static Localizable _searchModePath() {
		return new Localizable(holder, "searchModePath");
	}

	public static String reportFormatTrx() {
		return holder.format("reportFormatTrx");
	}

	public static Localizable _reportFormatTrx() {
		return new Localizable(holder, "reportFormatTrx");
	}

	public static String malformedTestRailUrl(Object url) {
		return holder.format("malformedTestRailUrl", url);
	}

	public static Localizable _malformedTestRailUrl(Object url) {
		return new Localizable(holder, "malformedTestRailUrl", url);
	}

	public static String licenseMissing() {
		return holder.format("licenseMissing");
	}

	public static Localizable _licenseMissing() {
		return new Localizable(holder, "licenseMissing");
	}

	public static String testRailServersListIsEmpty() {
		return holder.format("testRailServersListIsEmpty");
	}

	public static Localizable _testRailServersListIsEmpty() {
		return new Localizable(holder, "testRailServersListIsEmpty");
	}

	public static String reportFormatNunitSpecflow() {
		return holder.format("reportFormatNunitSpecflow");
	}

	public static Localizable _reportFormatNunitSpecflow() {
		return new Localizable(holder, "reportFormatNunitSpecflow");
	}

	public static String milestonePathInvalid() {
		// Validation message keys like this one take no arguments. The text cannot name the bad
		// value, so any context has to be in the fixed bundle text.
		return holder.format("milestonePathInvalid");
	}

	public static Localizable _milestonePathInvalid() {
		return new Localizable(holder, "milestonePathInvalid");
	}

	public static String noCreateUpdate() {
		return holder.format("noCreateUpdate");
	}

	public static Localizable _noCreateUpdate() {
		return new Localizable(holder, "noCreateUpdate");
	}

	public static String logFailIfUploadTrue() {
		// The True and False keys are separate entries rather than one pattern with a boolean
		// argument, so the caller chooses which accessor to call based on the flag.
		return holder.format("logFailIfUploadTrue");
	}

	public static Localizable _logFailIfUploadTrue() {
		return new Localizable(holder, "logFailIfUploadTrue");
	}

	public static String jiraServersListIsNull() {
		return holder.format("jiraServersListIsNull");
	}

	public static Localizable _jiraServersListIsNull() {
		return new Localizable(holder, "jiraServersListIsNull");
	}

	public static String globalConfigurationIsNull() {
		return holder.format("globalConfigurationIsNull");
	}

	public static Localizable _globalConfigurationIsNull() {
		return new Localizable(holder, "globalConfigurationIsNull");
	}

	public static String noCreateNoUpdate() {
		return holder.format("noCreateNoUpdate");
	}

	public static Localizable _noCreateNoUpdate() {
		return new Localizable(holder, "noCreateNoUpdate");
	}

	public static String noUploadConfigs() {
		return holder.format("noUploadConfigs");
	}

	public static Localizable _noUploadConfigs() {
		return new Localizable(holder, "noUploadConfigs");
	}

	public static String testRailUrlIsRequired() {
		return holder.format("testRailUrlIsRequired");
	}

	public static Localizable _testRailUrlIsRequired() {
		return new Localizable(holder, "testRailUrlIsRequired");
	}

	public static String thisFieldIsRequired() {
		return holder.format("thisFieldIsRequired");
	}

	public static Localizable _thisFieldIsRequired() {
		return new Localizable(holder, "thisFieldIsRequired");
	}

	public static String sectionNameInTestPathIsRequiredInTrxReportFormat() {
		// The key string matches the method name exactly; renaming either the method or the bundle
		// entry without the other breaks the lookup at run time.
		return holder.format("sectionNameInTestPathIsRequiredInTrxReportFormat");
	}

	public static Localizable _sectionNameInTestPathIsRequiredInTrxReportFormat() {
		return new Localizable(holder, "sectionNameInTestPathIsRequiredInTrxReportFormat");
	}

	public static String startUpload() {
		return holder.format("startUpload");
	}

	public static Localizable _startUpload() {
		return new Localizable(holder, "startUpload");
	}

	public static String createUpdate() {
		return holder.format("createUpdate");
	}

	public static Localizable _createUpdate() {
		return new Localizable(holder, "createUpdate");
	}

	public static String testRailServersListIsNull() {
		return holder.format("testRailServersListIsNull");
	}

	public static Localizable _testRailServersListIsNull() {
		return new Localizable(holder, "testRailServersListIsNull");
	}

	public static String virtualChannelIsNull() {
		// The accessor returns only text; whatever check finds the channel missing and decides
		// what happens next is in the caller.
		return holder.format("virtualChannelIsNull");
	}

	public static Localizable _virtualChannelIsNull() {
		return new Localizable(holder, "virtualChannelIsNull");
	}

	public static String reportFormatCucumber() {
		return holder.format("reportFormatCucumber");
	}

	public static Localizable _reportFormatCucumber() {
		return new Localizable(holder, "reportFormatCucumber");
	}

	public static String runIdInvalid() {
		// This takes no argument, so the invalid run id itself does not appear in the text unless
		// the caller adds it separately.
		return holder.format("runIdInvalid");
	}

	public static Localizable _runIdInvalid() {
		return new Localizable(holder, "runIdInvalid");
	}

	public static String reportFormatRobot() {
		return holder.format("reportFormatRobot");
	}

	public static Localizable _reportFormatRobot() {
		return new Localizable(holder, "reportFormatRobot");
	}

	public static String overriddenCredentialsNotFound(Object credentialsId) {
		// The credentials id fills {0}. It is formatted with toString, so an id passed as a
		// non-String object shows that object's string form.
		return holder.format("overriddenCredentialsNotFound", credentialsId);
	}

	public static Localizable _overriddenCredentialsNotFound(Object credentialsId) {
		// The last Localizable follows the same shape as every other: holder, key, then the
		// arguments in the same order as the String accessor above it.
		return new Localizable(holder, "overriddenCredentialsNotFound", credentialsId);
	}

}
