/*
 * Replacement (stubs/) of the messaging framework's ExcecaoTipoMensagemInvalido, written from its
 * callers in com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.messaging;

/**
 * Classe que não é uma {@link Mensagem} incluída como tipo de um tratador.
 */
public class ExcecaoTipoMensagemInvalido extends Exception {

    private static final long serialVersionUID = 1L;

    public ExcecaoTipoMensagemInvalido(String mensagem) {
        super(mensagem);
    }

}
