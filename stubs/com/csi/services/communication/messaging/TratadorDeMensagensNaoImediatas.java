/*
 * Replacement (stubs/) of the messaging framework's TratadorDeMensagensNaoImediatas, written from
 * its callers in com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.messaging;

import com.csi.services.communication.Servico;

/**
 * Trata uma mensagem não imediata, já confirmada ao remetente.
 */
public abstract class TratadorDeMensagensNaoImediatas extends TratadorDeMensagens {

    public abstract void trataMensagem(Mensagem mensagem, Servico servicoLocal);

}
