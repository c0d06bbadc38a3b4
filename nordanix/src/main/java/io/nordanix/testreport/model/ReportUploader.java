/*
 * Builds the lambdas that turn one parsed test into case results and adds those results to
 * ReportData. nodeResolver applies per-test values over the context defaults, and caseFactory
 * builds a ReportCaseWithResult. upload then either adds one case per TestRail id or adds a single
 * global case. The client supplier is only called inside the resolver when a values getter is
 * present, so tests without properties never trigger client resolution.
 */
package io.nordanix.testreport.model;

import io.nordanix.ReportCases;
import io.nordanix.ReportContext;
import io.nordanix.testrail.ClientResolver;
import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.api.impl.TestRailClientImpl;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.nordanix.Nordanix;
import io.nordanix.testreport.model.nordanix.NordanixValuesGetter;

import java.util.List;
import java.util.function.Supplier;

public class ReportUploader {

    /**
     * A non-null getter is applied over the context defaults with a freshly supplied client and
     * the context's error collector. A null getter, which is what uploadDefault passes, returns
     * the defaults unchanged.
     */
    public static CaseDefaultsResolver nodeResolver(
        ReportContext context, Supplier<TestRailClient> clientSupplier) {
        return getter -> {
            if (getter != null) {
                return new TestValuesApplier()
                    .apply(context.getDefaults(), getter, clientSupplier.get(),
                        context.getErrorsCollector());
            }
            return context.getDefaults();
        };
    }

    /**
     * Same as the six-argument overload with no result consumer.
     */
    public static CaseFactory caseFactory(
        String name, String className, Status status, String output,
        List<StepWithResult> steps) {
        return caseFactory(name, className, status, output, steps, null);
    }

    public static CaseFactory caseFactory(
        String name, String className, Status status, String output,
        List<StepWithResult> steps, ResultConsumer resultConsumer) {
        return (resolvedNode, caseId) -> {
            final ReportCaseWithResult testCase =
                ReportCases.createCase(resolvedNode, name, className, status, output, steps);
            // A positive id binds the case to that TestRail case and replaces its name with one
            // derived from the id. Id 0, used for global cases, keeps the parsed name.
            if (caseId > 0) {
                testCase.setId(caseId);
                testCase.setName(ReportCases.caseName(caseId));
            }
            // The consumer runs after the id and name are set, so it sees the final case.
            if (resultConsumer != null) {
                resultConsumer.accept(testCase);
            }
            return testCase;
        };
    }

    public static Supplier<TestRailClient> clientSupplier(
        ReportContext context, Nordanix propertiesDefault,
        ClientResolver clientResolver,
        TestRailClient clientDefault) {
        // Each call resolves a client for the defaults' project. If that client is a
        // TestRailClientImpl, the given default client is returned in its place; any other client
        // is returned as is.
        return () -> {
            TestRailClient resolvedClient =
                clientResolver
                    .resolve(propertiesDefault, context.getDefaults().getProject(),
                        context.getErrorsCollector());
            return resolvedClient instanceof TestRailClientImpl ? clientDefault
                : resolvedClient;
        };
    }

    public void upload(
        final ReportFormat format,
        final Nordanix propertiesDefault, final Nordanix propertiesClass,
        final CaseDefaultsResolver nodeResolver,
        final CaseFactory caseFactory, final ReportData output) {
        // One non-null properties source is enough to take the id-based path, even when the other
        // is null.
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
        CaseDefaultsResolver nodeResolver,
        CaseFactory caseFactory,
        ReportData output) {
        NordanixValuesGetter valuesGetter =
            new NordanixValuesGetter(format,
                propertiesDefault,
                propertiesClass);
        // The resolver runs once, and every case built for this test shares the same resolved
        // defaults. For example, ids [12, 34] add two cases with ids 12 and 34, while an empty id
        // list adds one global case with id 0.
        CaseDefaults resolvedNode = nodeResolver.resolve(valuesGetter);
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


    protected void uploadDefault(CaseDefaultsResolver nodeResolver, CaseFactory caseFactory,
        ReportData output) {
        output
            .addGlobalCase(caseFactory.create(nodeResolver.resolve(null), 0));
    }
}
