/*
 * Runs one MessagingService that sends to itself within a single process. A sync Greeting listener
 * answers with a Reply, and an async Event listener puts each event on a queue. main registers
 * both listeners and the name, starts the service, then sends a Greeting by address and by name
 * and an Event by name, printing each result. The name must be set before start, and the port for
 * the address can only be read once the service has started.
 */
package com.belrelia.messaging.example;

import com.belrelia.messaging.AsyncListener;
import com.belrelia.messaging.Destination;
import com.belrelia.messaging.MessagingService;
import com.belrelia.messaging.Request;
import com.belrelia.messaging.Response;
import com.belrelia.messaging.SyncListener;
import com.csi.services.communication.messaging.MessagingConstants;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: a service that sends to itself, synchronously and asynchronously.
 */
public class Example {

    public static class Greeting implements Request {
        final String name;

        public Greeting(String name) {
            this.name = name;
        }
    }

    public static class Reply implements Response {
        final String text;

        public Reply(String text) {
            this.text = text;
        }
    }

    public static class Event implements Request {
        final String what;

        public Event(String what) {
            this.what = what;
        }
    }

    /** Each listener implements its own interface, which names its request class. */
    public interface GreetingListener extends SyncListener<Greeting, Reply> {
    }

    public interface EventListener extends AsyncListener<Event> {
    }

    public static void main(String[] args) throws Exception {
        BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
        MessagingService service = MessagingService.getInstance();
        // The cast gives the lambda the listener interface that names Greeting, which registration
        // requires.
        service.addSyncListeners((GreetingListener) greeting -> new Reply("Hello, " + greeting.name + "!"));
        service.addAssyncListeners((EventListener) events::add);
        service.setServiceName("example");
        service.start();
        try {
            // Both ends are on this machine, so the address is localhost and the port the started
            // controller listens on.
            Destination byAddress = new Destination("localhost", Integer.parseInt(MessagingConstants.getIdentServicoLocal()));
            Destination byName = new Destination("example");

            System.out.println("by address: " + ((Reply) service.send(new Greeting("address"), byAddress)).text);
            // By name, with an explicit 5000 ms timeout.
            System.out.println("by name: " + ((Reply) service.send(new Greeting("name"), byName, 5000)).text);

            // sendAsync returns before the listener runs, so the result is taken from the queue,
            // waiting up to ten seconds.
            service.sendAsync(new Event("something happened"), byName);
            System.out.println("async listener received: " + events.poll(10, TimeUnit.SECONDS).what);
        } finally {
            // In a finally block, so the service is stopped even when a send throws.
            service.stop();
        }
    }

}
