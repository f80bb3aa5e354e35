/*
 * Replacement (stubs/) of the messaging framework's ServicoNomeado, written from its callers in
 * com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication;

/**
 * Serviço conhecido pelo nome; o controlador de mensagens o resolve para um endereço no envio.
 */
public class ServicoNomeado extends Servico {

    private final String nomeServico;

    public ServicoNomeado(Host host, String identificador, String nomeServico) {
        super(host, identificador);
        this.nomeServico = nomeServico;
    }

    public String getNomeServico() {
        return nomeServico;
    }

    @Override
    public String toString() {
        return nomeServico;
    }

}
