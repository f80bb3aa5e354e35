package com.belrelia.messaging;

/**
 * Servidor para utiliza√ß√£o de m√©todos de comunica√ß√£o.<br/>
 * <br/>
 * <br/>
 */
public abstract class MessagingServer {

    /**
     * Called by MessagingService before start so the server knows the service name.
     */
    public abstract void setServiceName(String serviceName);
    
    /**
     * MessagingService treats the server as started only when this returns without throwing.
     */
    public abstract void start() throws MessagingException;

    public abstract void stop();

    /**
     * Asynchronous send without a MessageConfig.
     */
    public abstract void sendAsync(Request request, Destination destination)
            throws MessagingException;

     /**
     * Envia uma requisi√ß√£o ass√≠ncrona.<br/>
     * 
     * Caso a envio n√£o seja bem sucedido, exce√ß√µes ser√£o geradas.<br/>
     * 
     * @param request Requisi√ß√£o gen√©rica de mensagem.
     * @param destination objeto de destino da mensagem.
     * @param messageConfig Contem as configuracoes para a mensagem.
     * @throws MessagingException
     */
    public abstract void sendAsync(Request request, Destination destination, MessageConfig messageConfig)
            throws MessagingException;

    /**
     * A timeout of -1 arrives from MessagingService.send when the caller gives none.
     */
    public abstract Response send(Request request, Destination destination, Integer timeout)
            throws MessagingException;

    /**
     * Returns a text that describes this server.
     */
    public abstract String getServerDescription();

}
