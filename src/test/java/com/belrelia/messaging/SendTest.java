/*
 * Sends real requests from the MessagingService to itself over loopback, both to its port and to
 * its published service name. It checks what a caller sees: the listener's response, a
 * RemoteException when the remote listener throws, and a CommunicationException when a send times
 * out or reaches no one. Listeners and a unique name are set up once, before start, and removed
 * after all tests, because the singleton is shared with other test classes. The async test waits
 * on a queue, since sendAsync returns before the listener runs.
 */
package com.belrelia.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrelia.messaging.MessagingServiceTest.Echo;
import com.belrelia.messaging.MessagingServiceTest.Ping;
import com.belrelia.messaging.MessagingServiceTest.Pong;
import com.csi.services.communication.messaging.MessagingConstants;

import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service sends to itself over loopback, by address and by service name.
 */
class SendTest {

    /**
     * Carries text, so the delivered instance can be checked. It is a different class from
     * MessagingServiceTest.Note.
     */
    static class Note implements Request {
        final String text;

        Note(String text) {
            this.text = text;
        }
    }

    /**
     * Its listener always throws, which produces a RemoteException on the sending side.
     */
    static class Failing implements Request {
    }

    /**
     * Its listener sleeps two seconds, well past the 200 ms timeout used with it.
     */
    static class Slow implements Request {
    }

    interface FailingListener extends SyncListener<Failing, Pong> {
    }

    interface SlowListener extends SyncListener<Slow, Pong> {
    }

    interface NoteListener extends AsyncListener<Note> {
    }

    /**
     * The random suffix keeps this name from matching one published by another run. The same
     * suffix also makes the prefixed name used below one that nobody published.
     */
    private static final String NAME = "send-test-" + UUID.randomUUID();

    private static final MessagingService service = MessagingService.getInstance();

    /**
     * A blocking queue lets the async test wait, with a timeout, for the listener to add the note.
     */
    private static final BlockingQueue<Note> received = new LinkedBlockingQueue<Note>();

    @BeforeAll
    static void start() throws MessagingException {
        // Registers all three sync listeners in one call. Each lambda is cast to the interface
        // that names its request class.
        service.addSyncListeners(
                new Echo(),
                (FailingListener) failing -> {
                    throw new MessagingException("listener falhou");
                },
                (SlowListener) slow -> {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return new Pong("late");
                });
        service.addAssyncListeners((NoteListener) received::add);
        // The name is set before start, because renaming a started service is refused.
        service.setServiceName(NAME);
        service.start();
    }

    @AfterAll
    static void stop() throws MessagingException {
        // Stops first, then clears the name and removes every listener registered above, so later
        // test classes find the shared instance empty.
        service.stop();
        service.setServiceName(null);
        service.removeSyncListener(Ping.class);
        service.removeSyncListener(Failing.class);
        service.removeSyncListener(Slow.class);
        service.removeAsyncListener(Note.class);
    }

    private static Destination self() {
        // Valid only while the service runs. With no controller the port is null, and parsing it
        // throws.
        return new Destination("localhost", Integer.parseInt(MessagingConstants.getIdentServicoLocal()));
    }

    @Test
    void sendByAddressAndByNameReturnsTheListenersResponse() throws MessagingException {
        assertEquals("abc!", ((Pong) service.send(new Ping("abc"), self())).text);
        // Sends by name with an explicit 5000 ms timeout. The name is resolved to the running
        // controller's address before connecting.
        assertEquals("xyz!", ((Pong) service.send(new Ping("xyz"), new Destination(NAME), 5000)).text);
    }

    @Test
    void aRestartedServiceAnswersUnderItsName() throws MessagingException {
        // A stop and a new start must publish the name again, so that a send by name reaches the
        // restarted service.
        service.stop();
        service.start();
        assertEquals("again!", ((Pong) service.send(new Ping("again"), new Destination(NAME))).text);
    }

    @Test
    void aListenerThatThrowsGivesRemoteException() {
        // The listener's exception comes back as a RemoteException. It carries an id and the
        // remote stack trace as text, and that text holds the listener's message.
        RemoteException e = assertThrows(RemoteException.class, () -> service.send(new Failing(), self()));
        assertNotNull(e.getId());
        assertTrue(e.getStackTraceDetails().contains("listener falhou"));
    }

    @Test
    void failedSendsGiveCommunicationException() throws Exception {
        // The 200 ms timeout expires while the Slow listener is still sleeping, so the caller gets
        // a CommunicationException rather than the late Pong.
        assertThrows(CommunicationException.class, () -> service.send(new Slow(), self(), 200));

        // Binding port 0 picks a free port. Closing it at once leaves a port where nothing
        // listens, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        assertThrows(CommunicationException.class, () -> service.send(new Ping("a"), new Destination("localhost", freePort)));
        // A name that no service published also gives a CommunicationException.
        assertThrows(CommunicationException.class, () -> service.send(new Ping("a"), new Destination("nobody-" + NAME)));
    }

    @Test
    void sendAsyncByAddressReachesTheAsyncListener() throws Exception {
        service.sendAsync(new Note("note"), self());
        // poll waits at most ten seconds and returns null on timeout, so a lost message fails the
        // assertion instead of hanging the test.
        Note note = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(note);
        assertEquals("note", note.text);
    }

}
