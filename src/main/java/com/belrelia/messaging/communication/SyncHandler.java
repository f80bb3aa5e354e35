/*
 * Answers RequestMessages that expect an immediate reply. The request goes to the MessagingService
 * singleton's fireListener, and the Response comes back wrapped in a ResponseMessage. A listener
 * failure is logged and returned as a RemoteException holding the stack trace text, which the
 * sender rethrows.
 */
package com.belrelia.messaging.communication;

import com.csi.services.communication.Servico;
import com.csi.services.communication.messaging.ExcecaoTipoMensagemInvalido;
import com.csi.services.communication.messaging.Mensagem;
import com.csi.services.communication.messaging.TratadorDeMensagensImediatas;
import com.belrelia.messaging.MessagingService;
import com.belrelia.messaging.RemoteException;
import com.belrelia.messaging.Request;
import com.belrelia.messaging.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SyncHandler extends TratadorDeMensagensImediatas {
	private final static Logger LOGGER = LoggerFactory.getLogger(SyncHandler.class);

	@SuppressWarnings("rawtypes")
	public SyncHandler() {
		try {
			// If registration is refused the error is only logged, so the handler is still built.
			incluiTipoDeMensagem(RequestMessage.class);
		} catch (ExcecaoTipoMensagemInvalido e) {
			LOGGER.error("Tipo de mensagem inválido!", e);
		}
	}

	public Mensagem trataMensagem(Mensagem msg, Servico servicoLocal) {
		@SuppressWarnings("unchecked")
		ResponseMessage<Response> responseMessage = new ResponseMessage<Response>();
		
		if (msg instanceof RequestMessage){
			@SuppressWarnings("rawtypes")
			RequestMessage requestMessage = (RequestMessage) msg;
			Request request = requestMessage.getRequest();
			
			try {
				Response response = MessagingService.getInstance().fireListener(request);
				
				responseMessage.setResponse(response);
			} catch (Exception e) {
				LOGGER.error("Erro ao disparar listener: '" + e.getMessage() + "'!", e);
				responseMessage.setRemoteException(new RemoteException("Erro ao manipular requisicao: " + e.getMessage(), getStackTrace(e)));
			}
		}
		
		return responseMessage;
	}
	
	/**
	 * Renders the full printed stack trace into a string so it can travel inside the reply.
	 */
	private static String getStackTrace(Exception e){
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
}
