/*
 * Stores upload settings written directly by UploadParameters.Builder and normalises them on read.
 * Text getters trim and treat blank as absent, collection getters treat empty as absent, and a run
 * id of 0 counts as absent. Required values are returned as stored, except that a null test path
 * reads as an empty string.
 */
package io.nordanix;

import io.nordanix.commons.SearchMode;
import io.nordanix.commons.UploadMode;
import io.nordanix.testreport.model.ReportFormat;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Upload parameters as the builder sets them; optional values are empty for null or blank input.
 */
class UploadParametersImpl implements UploadParameters {

	private static final long serialVersionUID = 1L;

	private final String project;
	private final String testPath;
	private final ReportFormat reportFormat;
	private final SearchMode searchMode;
	/**
	 * Package-private so the builder in the same package can assign them directly.
	 */
	String testRun;
	RunId runId;
	String testPlan;
	String milestonePath;
	Map<String, Object> caseFields;
	Map<String, Object> resultFields;
	List<String> smartTestFailureAssignment;
	List<String> configNames;
	String caseSearchField;
	String tagsFieldName;
	UploadMode uploadMode;
	boolean closeRun;
	boolean closePlan;
	boolean disableGrouping;
	String templateName;
	String caseType;
	String casePriority;
	boolean fullCaseNames;

	UploadParametersImpl(String project, String testPath, ReportFormat reportFormat, SearchMode searchMode) {
		this.project = project;
		this.testPath = testPath;
		this.reportFormat = reportFormat;
		this.searchMode = searchMode;
	}

	/**
	 * Trims and maps null or blank to empty, e.g. "  Nightly " gives "Nightly" and "   " gives
	 * empty.
	 */
	private static Optional<String> text(String value) {
		return Optional.ofNullable(StringUtils.trimToNull(value));
	}

	/**
	 * Null, an empty map or an empty collection give empty; any other value, including a list of
	 * blank names, is returned as it is.
	 */
	private static <T> Optional<T> notEmpty(T value) {
		boolean empty = value == null || value instanceof Map && ((Map<?, ?>) value).isEmpty()
				|| value instanceof Collection && ((Collection<?>) value).isEmpty();
		return empty ? Optional.empty() : Optional.of(value);
	}

	@Override
	public String getProject() {
		// Returned untrimmed; DefaultReportUploader trims it when matching.
		return project;
	}

	@Override
	public String getTestPath() {
		// Null becomes "", which TestPath splits into no sections and TargetSuite then reports as
		// an empty path.
		return StringUtils.defaultString(testPath);
	}

	@Override
	public ReportFormat getReportFormat() {
		return reportFormat;
	}

	@Override
	public Optional<String> getTestRun() {
		return text(testRun);
	}

	@Override
	public Optional<String> getTestPlan() {
		return text(testPlan);
	}

	@Override
	public Optional<String> getMilestonePath() {
		return text(milestonePath);
	}

	@Override
	public Optional<Map<String, Object>> getCaseFields() {
		return notEmpty(caseFields);
	}

	@Override
	public Optional<Map<String, Object>> getResultFields() {
		return notEmpty(resultFields);
	}

	@Override
	public Optional<List<String>> getConfigNames() {
		return notEmpty(configNames);
	}

	@Override
	public SearchMode getSearchMode() {
		return searchMode;
	}

	@Override
	public boolean isCloseRun() {
		return closeRun;
	}

	@Override
	public boolean isClosePlan() {
		return closePlan;
	}

	@Override
	public Optional<Map<String, Integer>> getCaseNameToIdMap() {
		// Empty in every case, since no field holds such a map.
		return Optional.empty();
	}

	@Override
	public boolean isDisableGrouping() {
		return disableGrouping;
	}

	@Override
	public Optional<String> getTemplateName() {
		return text(templateName);
	}

	@Override
	public Optional<String> getCaseType() {
		return text(caseType);
	}

	@Override
	public Optional<String> getCasePriority() {
		return text(casePriority);
	}

	@Override
	public Optional<RunId> getRunId() {
		// A run id of 0 counts as unset, the same as null.
		return runId == null || runId.getId() == 0 ? Optional.empty() : Optional.of(runId);
	}

	@Override
	public Optional<List<String>> getSmartTestFailureAssignment() {
		return notEmpty(smartTestFailureAssignment);
	}

	@Override
	public boolean isFullCaseNamesAllowed() {
		return fullCaseNames;
	}

	@Override
	public Optional<String> getTagsFieldName() {
		return text(tagsFieldName);
	}

	@Override
	public Optional<UploadMode> getUploadMode() {
		// Plain null check; no other value is treated as absent.
		return Optional.ofNullable(uploadMode);
	}

	@Override
	public Optional<String> getCaseSearchField() {
		return text(caseSearchField);
	}
}
