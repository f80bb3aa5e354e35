/*
 * Checks when the error handler drops a RequestMessage after a failed delivery: a true result
 * means drop, false means try again. The cases vary only the message's MessageConfig, that is, its
 * retry limit and its time to live. So dropsAfterFailure always passes a null destination and a
 * fixed error text.
 */
package com.belrelia.messaging.communication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrelia.messaging.MessageConfig;
import com.belrelia.messaging.Request;

import java.util.Date;

import org.junit.jupiter.api.Test;

class ErrorMessageHandlerTest {

    static class Ping implements Request {
    }

    private final ErrorMessageHandler handler = new ErrorMessageHandler();

    private boolean dropsAfterFailure(RequestMessage<Ping> message) {
        return handler.trataErroMensagem(message, null, "Connection refused");
    }

    @Test
    void aMessageWithoutConfigIsKept() {
        RequestMessage<Ping> message = new RequestMessage<Ping>(new Ping());
        // With no config, the message is kept however often it fails. Five failures stand in for
        // any number.
        for (int i = 0; i < 5; i++) {
            assertFalse(dropsAfterFailure(message));
        }
    }

    @Test
    void maxRetriesNDropsAtFailureNPlusOne() {
        // A default MessageConfig drops the message at its first failure.
        assertTrue(dropsAfterFailure(new RequestMessage<Ping>(new Ping(), new MessageConfig())));

        // With 2 retries, the first two failures keep the message and the third drops it. This
        // shows the failure count carries over between calls for the same message.
        RequestMessage<Ping> twoRetries = new RequestMessage<Ping>(new Ping(), new MessageConfig(2, null));
        assertFalse(dropsAfterFailure(twoRetries));
        assertFalse(dropsAfterFailure(twoRetries));
        assertTrue(dropsAfterFailure(twoRetries));
    }

    @Test
    void timeToLiveDropsOnceItHasPassed() {
        long now = System.currentTimeMillis();
        // A time to live one second in the past drops the message at once. One a minute ahead
        // keeps it.
        assertTrue(dropsAfterFailure(new RequestMessage<Ping>(new Ping(), new MessageConfig(null, new Date(now - 1000)))));
        assertFalse(dropsAfterFailure(new RequestMessage<Ping>(new Ping(), new MessageConfig(null, new Date(now + 60000)))));
    }

}
