package com.belrelia.messaging;

import java.io.Serializable;

/**
 * Objeto de requisição via messaging.<br/>
 * <br/>
 *
 * Todo objeto de requisição deve ser implementado por esta interface.<br/>
 *
 */
public interface Request extends Serializable {
}
