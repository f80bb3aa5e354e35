package com.belrelia.messaging;

/**
 * Destino de uma mensagem: um endereço (ip e porta) ou o nome de um serviço.
 */
public class Destination {

    private final String ip;

    private final int port;

    private final String serviceName;

    /**
     * Destino pelo endereço do serviço.
     */
    public Destination(String ip, int port) {
        // The address constructor leaves serviceName null.
        this.ip = ip;
        this.port = port;
        this.serviceName = null;
    }

    /**
     * Destino pelo nome do serviço.
     */
    public Destination(String serviceName) {
        this.ip = null;
        this.port = 0;
        this.serviceName = serviceName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

}
