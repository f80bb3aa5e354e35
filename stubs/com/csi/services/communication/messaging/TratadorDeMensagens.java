/*
 * Replacement (stubs/) of the messaging framework's TratadorDeMensagens, written from its callers in
 * com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.messaging;

import java.util.HashSet;
import java.util.Set;

/**
 * Tratador dos tipos de mensagem incluídos nele.
 */
public abstract class TratadorDeMensagens {

    private final Set<Class<?>> tipos = new HashSet<Class<?>>();

    public void incluiTipoDeMensagem(Class<?> tipo) throws ExcecaoTipoMensagemInvalido {
        if (tipo == null || !Mensagem.class.isAssignableFrom(tipo)) {
            throw new ExcecaoTipoMensagemInvalido("A classe não é uma mensagem: '" + tipo + "'!");
        }
        tipos.add(tipo);
    }

    boolean trata(Mensagem mensagem) {
        for (Class<?> tipo : tipos) {
            if (tipo.isInstance(mensagem)) {
                return true;
            }
        }
        return false;
    }

}
