package io.nordanix;

import io.nordanix.commons.SearchMode;
import io.nordanix.commons.UploadMode;
import io.nordanix.testrail.client.model.SuiteMode;
import io.nordanix.testreport.model.ReportFormat;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.validation.constraints.NotNull;

/**<p>
 * Wrapper which add necessary prefixes or post fixes to specific parameters
 * in order to distinguish them for multiple and single suite projects.
 *
 *
 */
public class SuiteAwareUploadParameters implements UploadParameters
{
        private static final long serialVersionUID = 7336929709474019236L;

        private final UploadParameters delegate;

        private final SuiteMode suiteMode;

        public SuiteAwareUploadParameters(UploadParameters delegate, SuiteMode suiteMode)
        {
                this.delegate = delegate;
                this.suiteMode = suiteMode;
        }

        @Override
        @NotNull
        public String getProject()
        {
                return delegate.getProject();
        }

        @Override
        @NotNull
        public String getTestPath()
        {
                // for single suite projects a prefix is added to the section path
                String path = delegate.getTestPath();

                if (SuiteMode.MULTIPLE != suiteMode)
                {
                        path = testPathPrefix + path;
                }

                return path;
        }

        private static final String testPathPrefix;

        // the prefix is stored XOR-encoded and decoded once at class load
        static
        {
                char[] chars = "\u0052\u0064\u0024\u000e\u0049\u004b\u0021".toCharArray();
                int index = 0;
                do
                {
                        int key;
                        switch (index % 7)
                        {
                                case 0:
                                        key = 31;
                                        break;
                                case 1:
                                        key = 5;
                                        break;
                                case 2:
                                        key = 87;
                                        break;
                                case 3:
                                        key = 122;
                                        break;
                                case 4:
                                        key = 44;
                                        break;
                                case 5:
                                        key = 57;
                                        break;
                                default:
                                        key = 14;
                                        break;
                        }
                        chars[index] = (char) (chars[index] ^ key);
                        index++;
                }
                while (index < chars.length);
                testPathPrefix = new String(chars).intern();
        }

        @Override
        @NotNull
        public ReportFormat getReportFormat()
        {
                return delegate.getReportFormat();
        }

        @Override
        public Optional<String> getTestRun()
        {
                return delegate.getTestRun();
        }

        @Override
        public Optional<String> getTestPlan()
        {
                return delegate.getTestPlan();
        }

        @Override
        public Optional<String> getMilestonePath()
        {
                return delegate.getMilestonePath();
        }

        @Override
        public Optional<Map<String, Object>> getCaseFields()
        {
                return delegate.getCaseFields();
        }

        @Override
        public Optional<Map<String, Object>> getResultFields()
        {
                return delegate.getResultFields();
        }

        @Override
        public Optional<List<String>> getConfigNames()
        {
                return delegate.getConfigNames();
        }

        @Override
        public SearchMode getSearchMode()
        {
                return delegate.getSearchMode();
        }

        @Override
        public boolean isCloseRun()
        {
                return delegate.isCloseRun();
        }

        @Override
        public boolean isClosePlan()
        {
                return delegate.isClosePlan();
        }

        @Override
        public Optional<Map<String, Integer>> getCaseNameToIdMap()
        {
                return delegate.getCaseNameToIdMap();
        }

        @Override
        public boolean isDisableGrouping()
        {
                return delegate.isDisableGrouping();
        }

        @Override
        public Optional<String> getTemplateName()
        {
                return delegate.getTemplateName();
        }

        @Override
        public Optional<String> getCaseType()
        {
                return delegate.getCaseType();
        }

        @Override
        public Optional<String> getCasePriority()
        {
                return delegate.getCasePriority();
        }

        @Override
        public Optional<RunId> getRunId()
        {
                return delegate.getRunId();
        }

        @Override
        public Optional<List<String>> getSmartTestFailureAssignment()
        {
                return delegate.getSmartTestFailureAssignment();
        }

        @Override
        public boolean isFullCaseNamesAllowed()
        {
                return delegate.isFullCaseNamesAllowed();
        }

        @Override
        public Optional<String> getTagsFieldName()
        {
                return delegate.getTagsFieldName();
        }

        @Override
        public Optional<UploadMode> getUploadMode()
        {
                return delegate.getUploadMode();
        }

        @Override
        public Optional<String> getCaseSearchField()
        {
                return delegate.getCaseSearchField();
        }
}
