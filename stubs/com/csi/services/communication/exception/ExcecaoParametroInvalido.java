/*
 * Replacement (stubs/) of the messaging framework's ExcecaoParametroInvalido, written from its
 * callers in com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.exception;

/**
 * Parâmetro fora da forma esperada.
 */
public class ExcecaoParametroInvalido extends Exception {

    private static final long serialVersionUID = 1L;

    public ExcecaoParametroInvalido(String mensagem) {
        super(mensagem);
    }

}
