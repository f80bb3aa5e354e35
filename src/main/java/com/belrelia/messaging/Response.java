package com.belrelia.messaging;

import java.io.Serializable;

/**
 * Objeto de resposta de processamento via messaging.
 * 
 * Todo objeto de resposta de uma requisição
 * que será utilizado no formato síncrono deve ser implementado por esta interface.
 * 
 */
public interface Response extends Serializable {

}
