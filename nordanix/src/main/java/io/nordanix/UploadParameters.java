/*
 * Describes one upload's settings and how to build them. Project, test path, report format and
 * search mode are required when the builder is created. Every other setting is set through chained
 * builder calls and read back as an Optional or a boolean. The builder writes straight into one
 * UploadParametersImpl, whose getters decide when a value counts as absent.
 */
package io.nordanix;

import io.nordanix.commons.SearchMode;
import io.nordanix.commons.UploadMode;
import io.nordanix.testreport.model.ReportFormat;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.validation.constraints.NotNull;

public interface UploadParameters extends Serializable {

	/**
	 * Each call starts a new UploadParametersImpl.
	 */
	static Builder builder(String project, String testPath, ReportFormat reportFormat, SearchMode searchMode) {
		return new Builder(project, testPath, reportFormat, searchMode);
	}

	/**
	 * Bean Validation constraints; they only take effect where a validator checks the object.
	 */
	@NotNull
	String getProject();

	@NotNull
	String getTestPath();

	@NotNull
	ReportFormat getReportFormat();

	/**
	 * Optional getters are empty when the value is unset, and for blank text or empty collections
	 * too.
	 */
	Optional<String> getTestRun();

	Optional<String> getTestPlan();

	Optional<String> getMilestonePath();

	Optional<Map<String, Object>> getCaseFields();

	Optional<Map<String, Object>> getResultFields();

	/**
	 * Only resolved when a test plan is also set.
	 */
	Optional<List<String>> getConfigNames();

	SearchMode getSearchMode();

	boolean isCloseRun();

	boolean isClosePlan();

	/**
	 * The uploader uses an empty map when this is absent.
	 */
	Optional<Map<String, Integer>> getCaseNameToIdMap();

	boolean isDisableGrouping();

	Optional<String> getTemplateName();

	Optional<String> getCaseType();

	Optional<String> getCasePriority();

	/**
	 * Empty when no run id is set or its id is 0.
	 */
	Optional<RunId> getRunId();

	Optional<List<String>> getSmartTestFailureAssignment();

	/**
	 * Passed into CaseDefaults, where it decides whether case titles carry the class name.
	 */
	boolean isFullCaseNamesAllowed();

	Optional<String> getTagsFieldName();

	Optional<UploadMode> getUploadMode();

	Optional<String> getCaseSearchField();

	class Builder {

		/**
		 * The one object every setter writes and build returns.
		 */
		private final UploadParametersImpl uploadParameters;

		/**
		 * Private, so builders come only from UploadParameters.builder.
		 */
		private Builder(String project, String testPath, ReportFormat reportFormat, SearchMode searchMode) {
			uploadParameters = new UploadParametersImpl(project, testPath, reportFormat, searchMode);
		}

		public Builder testRun(String testRun) {
			uploadParameters.testRun = testRun;
			return this;
		}

		public Builder runId(RunId runId) {
			uploadParameters.runId = runId;
			return this;
		}

		public Builder testPlan(String testPlan) {
			uploadParameters.testPlan = testPlan;
			return this;
		}

		public Builder milestonePath(String milestonePath) {
			uploadParameters.milestonePath = milestonePath;
			return this;
		}

		public Builder caseFields(Map<String, Object> caseFields) {
			uploadParameters.caseFields = caseFields;
			return this;
		}

		public Builder resultFields(Map<String, Object> resultFields) {
			uploadParameters.resultFields = resultFields;
			return this;
		}

		public Builder smartTestFailureAssignment(List<String> users) {
			uploadParameters.smartTestFailureAssignment = users;
			return this;
		}

		public Builder configNames(List<String> configNames) {
			uploadParameters.configNames = configNames;
			return this;
		}

		public Builder caseSearchField(String caseSearchField) {
			uploadParameters.caseSearchField = caseSearchField;
			return this;
		}

		public Builder tagsFieldName(String tagsFieldName) {
			uploadParameters.tagsFieldName = tagsFieldName;
			return this;
		}

		public Builder uploadMode(UploadMode uploadMode) {
			uploadParameters.uploadMode = uploadMode;
			return this;
		}

		/**
		 * Booleans that are never set stay false.
		 */
		public Builder closeRun(boolean closeRun) {
			uploadParameters.closeRun = closeRun;
			return this;
		}

		public Builder closePlan(boolean closePlan) {
			uploadParameters.closePlan = closePlan;
			return this;
		}

		public Builder disableGrouping(boolean disableGrouping) {
			uploadParameters.disableGrouping = disableGrouping;
			return this;
		}

		public Builder templateName(String templateName) {
			uploadParameters.templateName = templateName;
			return this;
		}

		public Builder caseType(String caseType) {
			uploadParameters.caseType = caseType;
			return this;
		}

		public Builder casePriority(String casePriority) {
			uploadParameters.casePriority = casePriority;
			return this;
		}

		public Builder fullCaseNames(boolean fullCaseNames) {
			uploadParameters.fullCaseNames = fullCaseNames;
			return this;
		}

		/**
		 * Returns the very object the setters wrote, not a copy, so setter calls made after build
		 * still change it.
		 */
		public UploadParameters build() {
			return uploadParameters;
		}
	}
}
