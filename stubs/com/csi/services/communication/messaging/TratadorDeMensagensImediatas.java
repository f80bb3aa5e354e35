/*
 * Replacement (stubs/) of the messaging framework's TratadorDeMensagensImediatas, written from its
 * callers in com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.messaging;

import com.csi.services.communication.Servico;

/**
 * Trata uma mensagem imediata; a mensagem devolvida é a resposta ao remetente.
 */
public abstract class TratadorDeMensagensImediatas extends TratadorDeMensagens {

    public abstract Mensagem trataMensagem(Mensagem mensagem, Servico servicoLocal);

}
