// Stand-in for the licence service the engine asks for a licence; not part of the product.
// The real service can't be had here: this one refuses every key and every licence file.
package io.nordanix.stub.services;

import java.util.Optional;
import java.util.Properties;

public final class LicenseService {

    private LicenseService() {
    }

    /**
     * Asks the service for the licence a key or licence file text stands for: its properties
     * (key, free, trial, perpetual, expires as epoch milliseconds), or empty when it is refused.
     */
    public static Optional<Properties> activate(String keyOrLicenseText, String proxyHost) {
        return Optional.empty();
    }
}
