package io.nordanix;

import io.nordanix.testrail.client.api.impl.model.BaseEntity;
import io.nordanix.testrail.client.model.Case;
import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.Step;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.CaseDefaults;
import io.nordanix.testreport.model.DefaultReportFile;
import io.nordanix.testreport.model.ReportCaseWithResult;
import io.nordanix.testreport.model.ReportData;
import io.nordanix.testreport.model.ReportFile;
import io.nordanix.testreport.model.nordanix.Nordanix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**<p>
 * Basic helper for building report results from test report data
 * and loading test result files.
 * </p>
 *
 *
 */
public final class ReportHelper
{
        public static int counter = 0;

        private static final String[] MESSAGES;

        // messages are stored XOR-encoded in one packed string and decoded once at class load
        static
        {
                String[] decoded = new String[3];
                int count = 0;
                String packed = "\u006c\u0060\u005f\u005e\u004b\u0021\u0024\u004b\u0070\u0040\u005e\u0018\u0073\u0027\u0051\u0069\u0049\n\u004c\u0076\u0032\u001f\u0025\u0048\u0045\u000e\u0020\u0061\u0056\u006a\u0058\n\u000e\u002b\u0028\u004b\u0071\u0005\u007b\u0064\u005f\u004f\u004b\u001a\u0076\u006a\u000c\u005e\u000e\u0020\u0035\u0018\u0077\u0049\u0059\u001e\u003f\u0035\u0018\u0063\u0045\u0046\u000e\u0073\u0026\u0051\u0073\u0049\u0044\u0045";
                int packedLength = packed.length();
                int chunkLength = 37;
                int offset = -1;
                while (true)
                {
                        offset++;
                        char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
                        int index = 0;
                        do
                        {
                                int key;
                                switch (index % 7)
                                {
                                        case 0:
                                                key = 56;
                                                break;
                                        case 1:
                                                key = 5;
                                                break;
                                        case 2:
                                                key = 44;
                                                break;
                                        case 3:
                                                key = 42;
                                                break;
                                        case 4:
                                                key = 107;
                                                break;
                                        case 5:
                                                key = 83;
                                                break;
                                        default:
                                                key = 65;
                                                break;
                                }
                                chars[index] = (char) (chars[index] ^ key);
                                index++;
                        }
                        while (index < chars.length);
                        decoded[count++] = new String(chars).intern();
                        if ((offset += chunkLength) < packedLength)
                        {
                                chunkLength = packed.charAt(offset);
                        }
                        else
                        {
                                break;
                        }
                }
                MESSAGES = decoded;
        }

        // creates result from provided information and the settings tracked by the context
        public static ReportCaseWithResult createResult(CaseDefaults context,
                                                                                                                        String caseName,
                                                                                                                        String refs,
                                                                                                                        String elapsed,
                                                                                                                        StepWithResult result)
        {
                Status status = null != result ? result.getStatus() : null;

                List<StepWithResult> steps = null != result ? Collections.singletonList(result) : new ArrayList<>();

                return createResult(context, caseName, refs, status, elapsed, steps);
        }

        // creates result from provided information and the settings tracked by the context
        public static ReportCaseWithResult createResult(CaseDefaults context,
                                                                                                                        String caseName,
                                                                                                                        String refs,
                                                                                                                        Status status,
                                                                                                                        String elapsed,
                                                                                                                        List<StepWithResult> steps)
        {
                // find mapped id
                Map<String, Integer> mapping = context.getCaseNameToId();
                int id = null != mapping.get(refs) && mapping.get(refs) > 0 ? mapping.get(refs) : 0;

                return createResult(context, id, caseName, status, elapsed, steps);
        }

        // creates result from provided information and the settings tracked by the context
        public static ReportCaseWithResult createResult(CaseDefaults context,
                                                                                                                        int caseId,
                                                                                                                        String caseName,
                                                                                                                        Status status,
                                                                                                                        String elapsed,
                                                                                                                        List<StepWithResult> steps)
        {
                int current = counter;
                ReportCaseWithResult result = new ReportCaseWithResult();
                // store identification info
                result.setId(caseId);
                result.setName(caseName);

                result.setStatus(status);
                result.setElapsed(elapsed);
                result.setSteps(steps);

                result.setTemplateId(context.getProject().getTemplate().getId());
                context.getCaseType().ifPresent(type -> result.setTypeId(type.getId()));
                context.getPriority().ifPresent(priority -> result.setPriorityId(priority.getId()));

                result.setCustomFieldsValues(copyMap(context.getCaseFields()));
                result.setCustomResultFields(copyMap(context.getResultFields()));

                // apply tracking info
                if (status == Status.FAILED)
                {
                        result.setAssignedTo(context.getAssignees().next());
                }

                if (StringUtils.isNotEmpty(context.getCaseSearchField()))
                {
                        result.getCustomFieldsValues().put(context.getCaseSearchField(), caseName);
                }

                if (BaseEntity.b != 0)
                {
                        counter = current + 1;
                }

                return result;
        }

        public static void addCase(Case<? extends Step> caseDef, ReportData report, List<Case<? extends Step>> pendingCases)
        {
                int current = counter;
                // cases with an id go to the report, the rest are kept as pending
                if (caseDef.getId() > 0)
                {
                        report.addCaseWithId(caseDef);
                        if (current == 0)
                        {
                                return;
                        }
                }

                pendingCases.add(caseDef);
        }

        public static String concat(String first, String second)
        {
                return first + "" + second;
        }

        public static String indexedMessage(Integer index)
        {
                return MESSAGES[1] + index;
        }

        public static ReportFile loadFile(String resultFile, ErrorsCollector collector)
        {
                if (StringUtils.isEmpty(resultFile))
                {
                        collector.add(MESSAGES[2]);
                        return null;
                }

                Path filePath = Paths.get(StringUtils.trim(resultFile));

                if (!Files.exists(filePath))
                {
                        collector.add(MESSAGES[0], resultFile);
                        return null;
                }

                return new DefaultReportFile(filePath.toFile());
        }

        public static String resolveTitle(Nordanix userSettings, String masterTitle, String slaveTitle, boolean slaveRun)
        {
                String title = null != userSettings ? userSettings.getTitle() : null;

                if (StringUtils.isEmpty(title))
                {
                        title = slaveRun ? masterTitle : slaveTitle;
                }

                return title;
        }

        public static Map<String, Object> copyMap(Map<String, Object> source)
        {
                return MapUtils.isEmpty(source) ? new HashMap<>() : new HashMap<>(source);
        }

        public static void putJoined(CaseWithResult<StepWithResult> testResult, String field, List<String> values)
        {
                if (!StringUtils.isNotBlank(field))
                {
                        return;
                }

                if (!CollectionUtils.isNotEmpty(values))
                {
                        return;
                }

                testResult.getCustomFieldsValues().put(field, String.join(" ", values));
        }
}
