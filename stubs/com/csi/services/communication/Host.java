/*
 * Replacement (stubs/) of the messaging framework's Host, written from its callers in
 * com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication;

/**
 * Nome ou endereço da máquina de um serviço.
 */
public class Host {

    private final String nome;

    public Host(String nome) {
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }

}
