/*
 * Tests the life cycle, listener registry and in-process dispatch of the shared MessagingService
 * singleton, using small request, response and listener types declared as nested classes. Every
 * test gets the same instance from getInstance, so clean runs after each test to stop it, clear
 * its name and remove every listener the tests register. Only fireListener dispatches requests
 * here, and it does so inside the process.
 */
package com.belrelia.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.csi.services.communication.messaging.MessagingConstants;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MessagingServiceTest {

    /**
     * Carries text, so the Echo listener's response can be checked against its input.
     */
    static class Ping implements Request {
        final String text;

        Ping(String text) {
            this.text = text;
        }
    }

    static class Pong implements Response {
        final String text;

        Pong(String text) {
            this.text = text;
        }
    }

    /**
     * A request with no payload, used for the async listener cases.
     */
    static class Note implements Request {
    }

    /**
     * This interface names Ping as its request type. Registration expects a listener to implement
     * such an interface directly.
     */
    interface PingListener extends SyncListener<Ping, Pong> {
    }

    interface NoteListener extends AsyncListener<Note> {
    }

    /**
     * Names the bare Request type instead of a concrete request class, so registration refuses it.
     */
    interface AnyRequestListener extends AsyncListener<Request> {
    }

    /**
     * Implements SyncListener with no interface of its own in between, so it is refused.
     */
    static class DirectListener implements SyncListener<Ping, Pong> {
        public Pong execute(Ping request) {
            return null;
        }
    }

    static class Echo implements PingListener {
        public Pong execute(Ping request) {
            return new Pong(request.text + "!");
        }
    }

    /**
     * Reaches PingListener only through its superclass, which registration also refuses.
     */
    static class EchoSubclass extends Echo {
    }

    private final MessagingService service = MessagingService.getInstance();

    /**
     * Runs after every test because the instance is shared. It removes listeners that were never
     * registered, such as an async listener for Ping, so removal of an absent listener must not
     * fail.
     */
    @AfterEach
    void clean() throws MessagingException {
        service.stop();
        service.setServiceName(null);
        service.removeSyncListener(Ping.class);
        service.removeAsyncListener(Ping.class);
        service.removeAsyncListener(Note.class);
    }

    @Test
    void startStopAndStartAgain() throws Exception {
        // Before start, send is refused with IllegalStateException, whatever the destination.
        assertThrows(IllegalStateException.class, () -> service.send(new Ping("a"), new Destination("nobody")));
        service.start();
        assertTrue(service.isStarted());
        // The service name can change only while the service is stopped, so callers set it before
        // start.
        assertThrows(IllegalStateException.class, () -> service.setServiceName("other"));

        // The port is read while the service is running, because getIdentServicoLocal returns null
        // when no controller runs.
        int port = Integer.parseInt(MessagingConstants.getIdentServicoLocal());
        service.stop();
        assertFalse(service.isStarted());
        // Binding a new socket to that port and closing it proves that stop released the port. A
        // bind to a port that is still held would throw.
        new ServerSocket(port).close();

        // The same instance must start again after a stop.
        service.start();
        assertTrue(service.isStarted());
    }

    @Test
    void listenersAreRegisteredLookedUpAndRemoved() throws MessagingException {
        Echo echo = new Echo();
        // A lambda serves as a listener once it is typed as NoteListener, the interface that names
        // its request class.
        NoteListener noteListener = note -> { };
        service.addSyncListeners(echo);
        service.addAsyncListenerByType(Note.class, noteListener);
        assertSame(echo, service.getSyncListener(Ping.class));
        assertSame(noteListener, service.getAsyncListener(Note.class));

        service.removeSyncListener(Ping.class);
        service.removeAsyncListener(Note.class);
        assertNull(service.getSyncListener(Ping.class));
        assertNull(service.getAsyncListener(Note.class));
    }

    @Test
    void addListenersRefusesWhatItsRulesForbid() throws MessagingException {
        // Each of these three is refused for the type it declares: no interface of its own, that
        // interface only through a superclass, or the bare Request type.
        assertThrows(MessagingException.class, () -> service.addSyncListeners(new DirectListener()));
        assertThrows(MessagingException.class, () -> service.addSyncListeners(new EchoSubclass()));
        assertThrows(MessagingException.class, () -> service.addAssyncListeners((AnyRequestListener) request -> { }));

        // Two listeners for one request class in a single call are refused as a whole, so the
        // first Echo is not left registered either.
        assertThrows(MessagingException.class, () -> service.addSyncListeners(new Echo(), new Echo()));
        assertNull(service.getSyncListener(Ping.class));

        service.addSyncListeners(new Echo());
        // Once Ping has a sync listener, a second sync listener or an async listener for Ping is
        // refused. The same holds for Note below, whose async listener blocks a sync one.
        assertThrows(MessagingException.class, () -> service.addSyncListeners(new Echo()));
        assertThrows(MessagingException.class, () -> service.addAsyncListenerByType(Ping.class, note -> { }));
        service.addAssyncListeners((NoteListener) note -> { });
        assertThrows(MessagingException.class, () -> service.addSyncListenerByType(Note.class, new Echo()));
    }

    @Test
    void fireListenerRunsTheListenerOfTheRequestClass() throws MessagingException {
        // The async listener appends here. The assertion that reads it right after fireListener
        // relies on the listener having already run.
        List<Note> received = new ArrayList<Note>();
        service.addSyncListeners(new Echo());
        service.addAssyncListeners((NoteListener) received::add);

        // A sync request gets the listener's response back, so Ping("a") becomes Pong("a!").
        assertEquals("a!", ((Pong) service.fireListener(new Ping("a"))).text);
        Note note = new Note();
        // An async request returns null, and the listener receives the very same instance.
        assertNull(service.fireListener(note));
        assertSame(note, received.get(0));

        service.removeAsyncListener(Note.class);
        // With no listener left for Note, dispatch fails with MessagingException instead of
        // returning null.
        assertThrows(MessagingException.class, () -> service.fireListener(note));
    }

}
