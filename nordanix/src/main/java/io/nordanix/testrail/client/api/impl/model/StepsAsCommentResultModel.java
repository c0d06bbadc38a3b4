package io.nordanix.testrail.client.api.impl.model;

import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.StepWithResult;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Result which reports the step results as text in its comment instead of as separate step results.
 */
public class StepsAsCommentResultModel extends ResultModel {
    private String comment;

    /**
     * Encoded text parts of the comment, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        final String[] strings = new String[6];
        int count = 0;
        final String[] packedParts = {"\u003c\u0016\n\u003d\u0016\u002b\u0075\u0057\u001b\u0058\u007d\u000c\u006a\u0002\u002b\u003c\u0001\u001b", "\u0031\u001b\u0074\u0036\u000c\u0042\u0042\u002f\u0066\u0003\u001c\\\u0062\u0043\u0026\u0062\u0050"};
        final int[] firstLengths = {2, 4};
        for (int part = 0; part < packedParts.length; part++) {
            final String packed = packedParts[part];
            int chunkLength = firstLengths[part];
            int index = 0;
            while (true) {
                final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
                for (int position = 0; position < chars.length; position++) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 17;
                            break;
                        case 1:
                            mask = 54;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 22;
                            break;
                        case 4:
                            mask = 35;
                            break;
                        case 5:
                            mask = 110;
                            break;
                        default:
                            mask = 57;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ mask);
                }
                strings[count++] = new String(chars).intern();
                index += chunkLength;
                if (index >= packed.length()) {
                    break;
                }
                // each following chunk is prefixed by its length
                chunkLength = packed.charAt(index);
                index++;
            }
        }
        STRINGS = strings;
    }

    public StepsAsCommentResultModel(final CaseWithResult<?> caseModel) {
        super(caseModel);
    }

    @Override
    public List<? extends StepWithResult> getStepsResults() {
        return Collections.emptyList();
    }

    @Override
    public String getComment() {
        if (comment == null) {
            List<? extends StepWithResult> steps = getCaseModel().getSteps();
            StringBuilder commentBuilder = new StringBuilder(STRINGS[5]).append(STRINGS[2]);

            for (int step = 0; step < steps.size(); step++) {
                if (step > 0) {
                    commentBuilder.append(STRINGS[3]);
                }
                StepWithResult caseStep = steps.get(step);
                commentBuilder.append(STRINGS[0]).append(caseStep.getContent()).append(STRINGS[4]).append(caseStep.getStatus());
                if (StringUtils.isNotEmpty(caseStep.getActual())) {
                    commentBuilder.append(STRINGS[1]).append(caseStep.getActual());
                }
            }
            comment = commentBuilder.toString();
        }

        return comment;
    }

}
