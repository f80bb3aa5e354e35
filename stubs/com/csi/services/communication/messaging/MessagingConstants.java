/*
 * Replacement (stubs/) of the messaging framework's MessagingConstants, written from its callers in
 * com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.messaging;

/**
 * Dados do serviço local.
 */
public final class MessagingConstants {

    private MessagingConstants() {
    }

    /**
     * @return a porta em que o controlador de mensagens escuta, ou null se não foi iniciado.
     */
    public static String getIdentServicoLocal() {
        ControladorDeMensagens controlador = ControladorDeMensagens.instancia;
        return (controlador == null) ? null : controlador.servicoLocal.getIdentificador();
    }

}
