package io.nordanix.testreport.model;

import io.nordanix.S;
import io.nordanix.W;
import io.nordanix.testrail.f;
import io.nordanix.testrail.client.api.b;
import io.nordanix.testrail.client.api.impl.ah;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.nordanix.Nordanix;
import io.nordanix.testreport.model.nordanix.NordanixValuesGetter;

import java.util.List;
import java.util.function.Supplier;

public class ReportUploader {

    public static t nodeResolver(
        S context, Supplier<b> clientSupplier) {
        return getter -> {
            if (getter != null) {
                return new q()
                    .apply(context.getDefaults(), getter, clientSupplier.get(),
                        context.getErrorsCollector());
            }
            return context.getDefaults();
        };
    }

    public static CaseFactory caseFactory(
        String name, String className, Status status, String output,
        List<StepWithResult> steps) {
        return caseFactory(name, className, status, output, steps, null);
    }

    public static CaseFactory caseFactory(
        String name, String className, Status status, String output,
        List<StepWithResult> steps, ResultConsumer resultConsumer) {
        return (resolvedNode, caseId) -> {
            final g testCase =
                W.createCase(resolvedNode, name, className, status, output, steps);
            if (caseId > 0) {
                testCase.setId(caseId);
                testCase.setName(W.caseName(caseId));
            }
            if (resultConsumer != null) {
                resultConsumer.accept(testCase);
            }
            return testCase;
        };
    }

    public static Supplier<b> clientSupplier(
        S context, Nordanix propertiesDefault,
        f clientResolver,
        b clientDefault) {
        return () -> {
            b resolvedClient =
                clientResolver
                    .resolve(propertiesDefault, context.getDefaults().getProject(),
                        context.getErrorsCollector());
            return resolvedClient instanceof ah ? clientDefault
                : resolvedClient;
        };
    }

    public void upload(
        final ReportFormat format,
        final Nordanix propertiesDefault, final Nordanix propertiesClass,
        final t nodeResolver,
        final CaseFactory caseFactory, final x output) {
        if (propertiesDefault != null || propertiesClass != null) {
            uploadByIds(format, propertiesDefault, propertiesClass,
                nodeResolver,
                caseFactory, output);
        } else {
            uploadDefault(nodeResolver, caseFactory, output);
        }
    }

    protected void uploadByIds(
        ReportFormat format,
        Nordanix propertiesDefault,
        Nordanix propertiesClass,
        t nodeResolver,
        CaseFactory caseFactory,
        x output) {
        NordanixValuesGetter valuesGetter =
            new NordanixValuesGetter(format,
                propertiesDefault,
                propertiesClass);
        n resolvedNode = nodeResolver.resolve(valuesGetter);
        if (valuesGetter.getTestRailIds().size() > 0) {
            valuesGetter
                .getTestRailIds().forEach(
                    id -> output
                        .addCaseWithId(
                            caseFactory.create(resolvedNode, id)));
        } else {
            output
                .addGlobalCase(caseFactory.create(resolvedNode, 0));
        }
    }


    protected void uploadDefault(t nodeResolver, CaseFactory caseFactory,
        x output) {
        output
            .addGlobalCase(caseFactory.create(nodeResolver.resolve(null), 0));
    }
}
