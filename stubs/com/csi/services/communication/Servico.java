/*
 * Replacement (stubs/) of the messaging framework's Servico, written from its callers in
 * com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication;

import com.csi.services.communication.exception.ExcecaoParametroInvalido;

/**
 * Endereço de um serviço: a máquina e o identificador, que é a porta TCP do seu controlador.
 */
public class Servico {

    private final Host host;

    private final String identificador;

    /**
     * @param endereco texto na forma "host:porta".
     */
    public Servico(String endereco) throws ExcecaoParametroInvalido {
        int separador = (endereco == null) ? -1 : endereco.lastIndexOf(':');
        if (separador < 1 || !endereco.substring(separador + 1).matches("\\d{1,5}")) {
            throw new ExcecaoParametroInvalido("Endereço de serviço inválido, esperado host:porta: '" + endereco + "'!");
        }
        this.host = new Host(endereco.substring(0, separador));
        this.identificador = endereco.substring(separador + 1);
    }

    public Servico(Host host, String identificador) {
        this.host = host;
        this.identificador = identificador;
    }

    public Host getHost() {
        return host;
    }

    public String getIdentificador() {
        return identificador;
    }

    @Override
    public String toString() {
        return host.getNome() + ":" + identificador;
    }

}
