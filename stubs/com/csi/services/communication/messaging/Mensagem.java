/*
 * Replacement (stubs/) of the messaging framework's Mensagem, written from its callers in
 * com.belrelia.messaging.communication; not the framework's own code.
 */
package com.csi.services.communication.messaging;

import java.io.Serializable;

/**
 * Mensagem trocada entre controladores; viaja por serialização Java.
 */
public interface Mensagem extends Serializable {
}
