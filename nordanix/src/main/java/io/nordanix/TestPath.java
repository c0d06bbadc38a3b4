package io.nordanix;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The test path as section names: split on "/", blank parts left out.
 */
public final class TestPath {

    private TestPath() {
    }

    public static Iterator<String> sectionNames(UploadParameters parameters) {
        return Arrays.stream(parameters.getTestPath().split("/")).map(String::trim).filter(s -> !s.isEmpty())
                .iterator();
    }
}
