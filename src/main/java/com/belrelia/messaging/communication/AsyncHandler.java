/*
 * Handles RequestMessages that arrive without an immediate reply. The request is unwrapped and
 * passed to the MessagingService singleton's fireListener. Nothing is sent back, so a listener
 * failure is only logged on this side.
 */
package com.belrelia.messaging.communication;

import com.csi.services.communication.Servico;
import com.csi.services.communication.messaging.ExcecaoTipoMensagemInvalido;
import com.csi.services.communication.messaging.Mensagem;
import com.csi.services.communication.messaging.TratadorDeMensagensNaoImediatas;
import com.belrelia.messaging.MessagingException;
import com.belrelia.messaging.MessagingService;
import com.belrelia.messaging.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AsyncHandler extends TratadorDeMensagensNaoImediatas {
	private final static Logger LOGGER = LoggerFactory.getLogger(AsyncHandler.class);
	
	@SuppressWarnings("rawtypes")
	public AsyncHandler() {
		try {
			// Registers RequestMessage as the accepted type. If the type is refused the error is
			// only logged, so the handler is still built.
			incluiTipoDeMensagem(RequestMessage.class);
		} catch (ExcecaoTipoMensagemInvalido e) {
			LOGGER.error("Tipo de mensagem inválido!", e);
		}
	}

	public void trataMensagem(Mensagem msg, Servico servicoLocal) {
		// Any other message type is ignored without logging.
		if (msg instanceof RequestMessage){
			@SuppressWarnings("rawtypes")
			RequestMessage requestMessage = (RequestMessage) msg;
			Request request = requestMessage.getRequest();
			
			try {
				MessagingService.getInstance().fireListener(request);
			} catch (MessagingException e) {
				LOGGER.error("Erro ao disparar listener: '" + e.getMessage() + "'!", e);
			}
		}
	}	
}
