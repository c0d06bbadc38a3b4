package io.nordanix;

import java.util.Date;

/**
 * A licence as the licence service grants it.
 */
public interface LicenseInfo {

    boolean isFree();

    boolean isExpired();

    boolean isPerpetual();

    boolean isTrial();

    Date getExpirationDate();

    byte[] getLicenseKey();
}
