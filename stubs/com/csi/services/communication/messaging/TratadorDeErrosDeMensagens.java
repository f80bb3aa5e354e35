/*
 * Replacement (stubs/) of the messaging framework's TratadorDeErrosDeMensagens, written from its
 * callers in com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.messaging;

import com.csi.services.communication.Servico;

/**
 * Decide o destino de uma mensagem não imediata cuja entrega falhou.
 */
public abstract class TratadorDeErrosDeMensagens extends TratadorDeMensagens {

    /**
     * @return verdadeiro para descartar a mensagem, falso para tentar de novo.
     */
    public abstract boolean trataErroMensagem(Mensagem mensagem, Servico destino, String erro);

}
