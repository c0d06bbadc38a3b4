// Stand-in for the usage statistics service the plugins report to; not part of the product.
// The real service can't be had here: this one sends nothing.
package io.nordanix.stub.services;

import java.util.Map;

public final class StatisticsService {

    private StatisticsService() {
    }

    /** Would send one statistics event; sends nothing. */
    public static void send(Map<String, String> event) {
    }
}
