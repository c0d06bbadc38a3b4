package io.nordanix.testreport.model;

import io.nordanix.testreport.model.nordanix.NordanixValuesGetter;

/**
 * Resolves the case defaults for one test from its Nordanix values (null when it has none).
 */
@FunctionalInterface
public interface CaseDefaultsResolver {

    CaseDefaults resolve(NordanixValuesGetter valuesGetter);
}
