/*
 * Checks that Messages.testRailCredentialsNotFound puts the server name and then the user name
 * into the message in argument order.
 */
package io.nordanix.jenkins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void formatsArgumentsInOrder() {
        assertEquals("Credentials for TestRail server main and user qa were not found.",
                Messages.testRailCredentialsNotFound("main", "qa"));
    }
}
