package com.belrelia.messaging;

import com.belrelia.messaging.communication.CommunicationServer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servi√ßo de utiliza√ß√£o de m√©todos de comunica√ß√£o.<br/>
 * <br/>
 * <br/>
 */
public class MessagingService {

    /**
     * Inst√¢ncia do pr√≥prio objeto para o Singleton.
     */
    private static MessagingService instance = null;

    /**
     * Lista de listeners s√≠ncronos agrupados pelo tipo de requisi√ß√£o.
     */
    private Map<Class<? extends Request>, SyncListener<? extends Request, ? extends Response>> hashSync = Collections
            .synchronizedMap(new HashMap<Class<? extends Request>, SyncListener<? extends Request, ? extends Response>>());

    /**
     * Lista de listeners ass√≠ncronos agrupados pelo tipo de requisi√ß√£o.
     */
    private Map<Class<? extends Request>, AsyncListener<? extends Request>> hashAsync = Collections
            .synchronizedMap(new HashMap<Class<? extends Request>, AsyncListener<? extends Request>>());

    /**
     * Servidor de mensagens utilizadas na comunica√ß√£o.
     */
    private volatile MessagingServer server = null;

    private String serviceName;

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MessagingService.class);

    /**
     * Construtor padr√£o.
     */
    private MessagingService() {

    }

    /**
     * Obt√©m uma refer√™ncia da pr√≥pria classe para o Singleton.
     * @return Inst√¢ncia do pr√≥prio tipo.
     */
    public static synchronized MessagingService getInstance() {

        // The lazy creation is guarded by the synchronized method, so only one instance is ever
        // built.
        if (MessagingService.instance == null) {
            MessagingService.instance = new MessagingService();
        }

        return MessagingService.instance;
    }

    /**
     * Inicializa o servi√ßo de comunica√ß√£o.
     */
    public synchronized void start() throws MessagingException {
        // A second start while running is a no-op. The server is published only after its start
        // succeeds, so a failed start leaves the service stopped and able to retry.
        if (this.server == null) {
            MessagingServer tempServer = new CommunicationServer();
            // The service name must be set before start, because it is handed to the server only
            // here.
            tempServer.setServiceName(serviceName);
            tempServer.start();
            this.server = tempServer;
        }
    }

    /**
     * Encerra o servi√ßo de comunica√ß√£o.
     */
    public synchronized void stop() {
        // The reference is cleared so that isStarted turns false and a later start builds a new
        // server.
        if (this.server != null) {
            this.server.stop();
            this.server = null;
        }
    }

    /**
     * Indica se o servi√ßo de comunica√ß√£o est√° ou n√£o iniciado.
     * 
     * @return Verdadeiro se o servi√ßo est√° iniciado, falso do contr√°rio.
     */
    public boolean isStarted() {
        // Not synchronized; server is volatile, so the latest start or stop is seen across
        // threads.
        return this.server != null;
    }

    /**
     * Altera o nome do servi√ßo. Ele deve ser 
     * utilizado somente antes da inicializa√ß√£o do servi√ßo.
     * 
     * @param serviceName Novo nome do servi√ßo.
     */
    public synchronized void setServiceName(String serviceName) {
        // This throws once started, because the running server already got the old name.
        if (this.isStarted()) {
            throw new IllegalStateException("O nome n\u00c3\u00a3o deve ser modificado ap\u00c3\u00b3s inicializa\u00c3\u00a7\u00c3\u00a3o da comunica\u00c3\u00a7\u00c3\u00a3o!");
        }
        this.serviceName = serviceName;
    }

    /**
     * Adiciona listeners ass√≠ncronos.<br/>
     * 
     * @param asyncListeners Listeners a serem adicionados.
     * @throws MessagingException Exce√ß√£o pode ser gerada caso o Listener possua 
     * uma classe de requisi√ß√£o j√° cadastrada ou a quantidade de par√¢metros 
     * recebidos n√£o sejam o m√≠nimo.
     */
    public final void addAssyncListeners(AsyncListener<? extends Request>... asyncListeners)
            throws MessagingException {
        this.addListeners(asyncListeners);
    }

    /**
     * Adiciona listeners s√≠ncronos.<br/>
     * 
     * @param syncListeners Listeners a serem adicionados.
     * @throws MessagingException Exce√ß√£o pode ser gerada caso algum dos 
     * Listeners possua uma classe de requisi√ß√£o j√° cadastrada ou a quantidade
     * de par√¢metros recebidos n√£o sejam o m√≠nimo.
     */
    public final void addSyncListeners(SyncListener<? extends Request, ? extends Response>... syncListeners)
            throws MessagingException {
        this.addListeners(syncListeners);
    }

    /**
     * Adiciona uma par listener ass√≠ncrono x classe de requisi√ß√£o.<br/>
     * 
     * @param requestClass Classe da requisi√ß√£o.
     * @param asyncListener Listener ass√≠ncrono.
     * @throws MessagingException Exce√ß√£o gerada caso j√° exista um requisi√ß√£o
     * do tipo configurado.
     */
    public final synchronized void addAsyncListenerByType(Class<? extends Request> requestClass, AsyncListener asyncListener)
            throws MessagingException {
        if (requestClass == null) {
            throw new NullPointerException("Classe de requisi\u00c3\u00a7\u00c3\u00a3o nula!");
        }

        if (asyncListener == null) {
            throw new NullPointerException("Listener ass\u00c3\u00adncrono nulo!");
        }

        // The request class must be free in both maps, so one request class never has a
        // synchronous and an asynchronous listener at the same time. The check and the put are
        // done under the same lock as addListeners.
        this.checkAlreadyAdded(this.hashAsync.get(requestClass), this.hashSync.get(requestClass));

        LOGGER.debug("Adicionando listener ass\u00c3\u00adncrono para requisi\u00c3\u00a7\u00c3\u00b5es do tipo '{}': '{}'.",
                requestClass.getName(), asyncListener);

        this.hashAsync.put(requestClass, asyncListener);
    }

    /**
     * Adiciona uma par listener s√≠ncrono x classe de requisi√ß√£o.<br/>
     * 
     * @param requestClass Classe da requisi√ß√£o.
     * @param syncListener Listener s√≠ncrono.
     * @throws MessagingException Exce√ß√£o gerada caso j√° exista um requisi√ß√£o
     * do tipo configurado.
     */
    public final synchronized void addSyncListenerByType(Class<? extends Request> requestClass, 
            SyncListener syncListener) throws MessagingException {
        if (requestClass == null) {
            throw new NullPointerException("Classe de requisi\u00c3\u00a7\u00c3\u00a3o nula!");
        }

        if (syncListener == null) {
            throw new NullPointerException("Listener s\u00c3\u00adncrono nulo!");
        }

        // The same rule applies as for asynchronous listeners: a request class already held in
        // either map is rejected.
        this.checkAlreadyAdded(this.hashAsync.get(requestClass), this.hashSync.get(requestClass));

        LOGGER.debug("Adicionando listener s\u00c3\u00adncrono para requisi\u00c3\u00a7\u00c3\u00b5es do tipo '{}': '{}'.",
                requestClass.getName(), syncListener);

        this.hashSync.put(requestClass, syncListener);
    }

    /**
     * Obt√©m o listener s√≠ncrono associado a classe de requisi√ß√£o.
     * 
     * @param requestClass Classe de requisi√ß√£o correspondente ao listener
     * desejado.
     * @return Listener s√≠ncrono.
     */
    public final SyncListener<? extends Request, ? extends Response> getSyncListener(Class<? extends Request> requestClass) {
        return this.hashSync.get(requestClass);
    }

    /**
     * Obt√©m o listener ass√≠ncrono associado a classe de requisi√ß√£o.
     * 
     * @param requestClass Classe de requisi√ß√£o correspondente ao listener
     * desejado.
     * @return Listener ass√≠ncrono.
     */
    public final AsyncListener<? extends Request> getAsyncListener(Class<? extends Request> requestClass) {
        return this.hashAsync.get(requestClass);
    }

    /**
     * Remove um listener de um dado tipo de requisi√ß√£o.
     * 
     * @param requestClass Classe da requisi√ß√£o gen√©rica.
     */
    public final void removeSyncListener(Class<? extends Request> requestClass) throws MessagingException {
        if (requestClass == null) {
            throw new NullPointerException("Classe de requisi\u00c3\u00a7\u00c3\u00a3o nula!");
        }

        SyncListener<? extends Request, ? extends Response> listener = this.hashSync.remove(requestClass);
        if (listener != null) {
            LOGGER.debug("Removendo listener s\u00c3\u00adncrono para requisi\u00c3\u00a7\u00c3\u00b5es do tipo '{}'.",
                requestClass.getName());
        } else {
            LOGGER.debug("Listener s\u00c3\u00adncrono n\u00c3\u00a3o existe para requisi\u00c3\u00a7\u00c3\u00b5es do tipo '{}'.",
                    requestClass.getName());
        }
    }

    /**
     * Remove um listener de um dado tipo de requisi√ß√£o.
     * 
     * @param requestClass Classe da requisi√ß√£o gen√©rica.
     */
    public final void removeAsyncListener(Class<? extends Request> requestClass) throws MessagingException {
        if (requestClass == null) {
            throw new NullPointerException("Classe de requisi\u00c3\u00a7\u00c3\u00a3o nula!");
        }

        AsyncListener<? extends Request> listener = this.hashAsync.remove(requestClass);
        if (listener != null) {
            LOGGER.debug("Removendo listener ass\u00c3\u00adncrono para requisi\u00c3\u00a7\u00c3\u00b5es do tipo '{}'.",
                    requestClass.getName());
        } else {
            LOGGER.debug("Listener ass\u00c3\u00adncrono n\u00c3\u00a3o existe para requisi\u00c3\u00a7\u00c3\u00b5es do tipo '{}'.",
                    requestClass.getName());
        }
    }

    /**
     * M√©todo que emula o recebimento de uma requisi√ß√£o gen√©rica.<br/>
     * 
     * @param request Requisi√ß√£o a ser processada.
     * @return Resposta do listener s√≠ncrono, ou null para listener ass√≠ncrono.
     * @throws MessagingException Caso n√£o exista listener para a requisi√ß√£o.
     */
    public Response fireListener(Request request) throws MessagingException {

        if (request == null) {
            throw new NullPointerException("Requisi\u00c3\u00a7\u00c3\u00a3o nula!");
        }

        // Lookup uses the exact runtime class. A subclass of a registered request class finds no
        // listener.
        Class<?> clazz = request.getClass();

        // The synchronous listener takes precedence, though registration keeps a class in only one
        // map.
        SyncListener syncListener = this.hashSync.get(clazz);
        if (syncListener != null) {
            LOGGER.debug("Executando listener s\u00c3\u00adncrono para requisi\u00c3\u00a7\u00c3\u00a3o '{}'.",
                    clazz.getName());
            return syncListener.execute(request);
        } else {
            AsyncListener asyncListener = this.hashAsync.get(clazz);
            if (asyncListener != null) {
                LOGGER.debug("Executando listener ass\u00c3\u00adncrono para requisi\u00c3\u00a7\u00c3\u00a3o '{}'.",
                        clazz.getName());
                asyncListener.execute(request);
            } else {
                throw new MessagingException("Classe de requisi\u00c3\u00a7\u00c3\u00a3o n\u00c3\u00a3o possui"
                        + " nenhum listener cadastrado: '" + request.getClass().getName() + "'!");
            }
        }

        // Reached only after an asynchronous listener has run, so callers get null for
        // asynchronous requests.
        return null;
    }

    /**
     * Envia uma requisi√ß√£o sincrona ao servi√ßo.<br/>
     *
     * Caso a requisi√ß√£o n√£o possa ser enviada, uma exce√ß√£o ser√° gerada.<br/>
     *
     * @param request Requisi√ß√£o gen√©rica de mensagem.
     * @return Objeto de resposta da requisi√ß√£o.
     * @throws MessagingException
     */
    public Response send(Request request, Destination destination) 
            throws MessagingException {
        // A timeout of -1 is passed to the server for the overload without a timeout. Its meaning
        // is left to the server implementation.
        return this.checkStarted().send(request, destination, -1);
    }

    /**
     * Envia uma requisi√ß√£o sincrona ao servi√ßo.<br/>
     *
     * Caso a requisi√ß√£o n√£o possa ser enviada, uma exce√ß√£o ser√° gerada.<br/>
     * 
     * @param request Requisi√ß√£o gen√©rica de mensagem.
     * @param destination objeto de destino da mensagem.
     * @param timeout timeout de resposta do envio do servidor.
     * @throws MessagingException
     */
    public Response send(Request request, Destination destination, Integer timeout) 
            throws MessagingException {
        return this.checkStarted().send(request, destination, timeout);
    }

    /**
     * Envia uma requisi√ß√£o ass√≠ncrona ao servi√ßo.<br/>
     *
     * Caso a envio n√£o seja bem sucedido, exce√ß√µes ser√£o geradas.<br/>
     * 
     * @param request Requisi√ß√£o gen√©rica de mensagem.
     * @param destination objeto de destino da mensagem.
     * @throws MessagingException
     */
    public void sendAsync(Request request, Destination destination)
            throws MessagingException {
        this.checkStarted().sendAsync(request, destination);
    }

    /**
     * Envia uma requisi√ß√£o ass√≠ncrona ao servi√ßo.<br/>
     *
     * Caso a envio n√£o seja bem sucedido, exce√ß√µes ser√£o geradas.<br/>
     * 
     * @param request Requisi√ß√£o gen√©rica de mensagem.
     * @param destination objeto de destino da mensagem.
     * @param messageConfig configuracoes da mensagem.
     * @throws MessagingException
     */
    public void sendAsync(Request request, Destination destination, MessageConfig messageConfig)
            throws MessagingException {
        this.checkStarted().sendAsync(request, destination, messageConfig);
    }


    /**
     * Throws an unchecked IllegalStateException, not MessagingException, when the service has not
     * been started. Returns the server read once, so a stop on another thread cannot null it
     * between the check and its use.
     */
    private MessagingServer checkStarted() {
        MessagingServer server = this.server;
        if (server == null) {
            throw new IllegalStateException("\u00c3\u2030 preciso inicializar o servi\u00c3\u00a7o de comunica\u00c3\u00a7\u00c3\u00a3o antes de utiliz\u00c3\u00a1-lo!");
        }
        return server;
    }

    /**
     * Adiciona um ou mais listeners a lista de recebimento de requisi√ß√µes.<br/>
     * 
     * @param listeners
     * @throws MessagingException
     */
    private final synchronized void addListeners(Listener<? extends Request>... listeners) throws MessagingException {
        // An empty varargs array passes, registers nothing and throws nothing.
        if (listeners == null) {
            throw new NullPointerException("Listeners nulos!");
        }

        Map<Class<? extends Request>, AsyncListener<? extends Request>> tempHashAsync = new HashMap<Class<? extends Request>, AsyncListener<? extends Request>>();
        Map<Class<? extends Request>, SyncListener<? extends Request, ? extends Response>> tempHashSync = new HashMap<Class<? extends Request>, SyncListener<? extends Request, ? extends Response>>();

        for (Listener<? extends Request> listener : listeners) {
            if (listener == null) {
                throw new NullPointerException("Listener nulo!");
            }

            // The registration key comes from the listener class's first directly implemented
            // generic interface. An interface inherited from a superclass is not seen here, so a
            // subclass of a listener that adds no interface of its own fails at the length check.
            Type types[] = listener.getClass().getGenericInterfaces();

            if (types.length < 1) {
                throw new MessagingException("\u00c3\u2030 obrigat\u00c3\u00b3rio o uso de interface gen\u00c3\u00a9rica na classe '"
                        + listener.getClass().getName() + "'!");
            }

            Type type = types[0];

            // a primeira interface deve ser uma interface propria do listener,
            // nao AsyncListener/SyncListener diretamente.
            if (!(type instanceof Class<?>)) {
                throw new MessagingException("\u00c3\u2030 necess\u00c3\u00a1rio existir um Listener. A classe '"
                        + listener.getClass().getName() + "' n\u00c3\u00a3o pode implementar '"
                        + AsyncListener.class.getName() + "' diretamente, deve existir uma interface!");
            }

            Class<?> listenerClass = (Class<?>) type;

            // That intermediate interface must extend exactly one generic interface. Its first
            // type argument is taken as the request class, e.g. interface FooListener extends
            // SyncListener<FooRequest, FooResponse> registers FooRequest.
            Type interfaces[] = listenerClass.getGenericInterfaces();
            if (interfaces.length != 1) {
                throw new MessagingException("\u00c3\u2030 obrigat\u00c3\u00b3rio o uso de interface gen\u00c3\u00a9rica no listener '"
                        + listenerClass.getName() + "'!");
            }

            // The cast and the later cast to Class assume the type arguments are concrete classes.
            // A type variable or wildcard there fails with ClassCastException, not
            // MessagingException.
            ParameterizedType parameterizedType = (ParameterizedType) interfaces[0];
            Type requestResponseTypes[] = parameterizedType.getActualTypeArguments();

            @SuppressWarnings("unchecked")
            Class<? extends Request> requestClass = (Class<? extends Request>) requestResponseTypes[0];

            // The bare Request type is refused because it would claim every request class for a
            // single listener.
            if (requestClass == Request.class) {
                throw new MessagingException("O listener '" + listenerClass.getName()
                        + "' n\u00c3\u00a3o pode ser do tipo generico: " + Request.class.getName()
                        + ". Esta classe de requisi\u00c3\u00a7\u00c3\u00a3o precisa ser implementada!");
            }

            // Duplicates are checked both against the maps already registered and against entries
            // gathered earlier in this same call. This way two listeners for one request class in
            // a single batch are also rejected.
            this.checkAlreadyAdded(
                    this.hashAsync.get(requestClass),
                    this.hashSync.get(requestClass),
                    tempHashAsync.get(requestClass),
                    tempHashSync.get(requestClass));

            // Any listener that is not a SyncListener is stored as asynchronous.
            if (listener instanceof SyncListener) {
                tempHashSync.put(requestClass, (SyncListener) listener);
            } else {
                tempHashAsync.put(requestClass, (AsyncListener) listener);
            }

        }

        // adicionando todos os listeners, pois n√£o houve exce√ß√£o nas valida√ß√µes anteriores
        if (!tempHashAsync.isEmpty()) {
            this.hashAsync.putAll(tempHashAsync);
        }

        if (!tempHashSync.isEmpty()) {
            this.hashSync.putAll(tempHashSync);
        }

    }

    /**
     * Verifica se j√° existe algum listener em alguma das listas. Caso exista,
     * uma exce√ß√£o √© gerada, indicando que algum listener j√° foi adicionado 
     * previamente.
     * 
     * @param listeners
     * @throws MessagingException
     */
    private void checkAlreadyAdded(Listener<? extends Request>... listeners) throws MessagingException {
        // Throws on the first non-null entry. Null entries mean no listener is present in that
        // map.
        for (Listener<? extends Request> listener : listeners) {
            if (listener != null) {
                throw new MessagingException("Classe de requisi\u00c3\u00a7\u00c3\u00a3o j\u00c3\u00a1 foi adicionada para outro listener: '"
                        + listener.getClass().getName() + "'!");
            }
        }
    }

}
