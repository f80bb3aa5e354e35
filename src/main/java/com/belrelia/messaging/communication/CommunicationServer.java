/*
 * Adapts MessagingServer to the ControladorDeMensagens library. start registers the sync, async
 * and error handlers and keeps the controller instance; send and sendAsync then wrap each Request
 * in a RequestMessage and route it to a Servico built from the Destination. start must succeed
 * before any send, because checkStarted rejects calls while the controller field is null.
 * Synchronous replies arrive as a ResponseMessage, and a remote failure recorded in one is
 * rethrown locally as a RemoteException.
 */
package com.belrelia.messaging.communication;

import com.csi.services.communication.Host;
import com.csi.services.communication.Servico;
import com.csi.services.communication.ServicoNomeado;
import com.csi.services.communication.exception.ExcecaoParametroInvalido;
import com.csi.services.communication.messaging.ControladorDeMensagens;
import com.csi.services.communication.messaging.Mensagem;
import com.csi.services.communication.messaging.MessagingConstants;
import com.csi.services.communication.messaging.TratadorDeErrosDeMensagens;
import com.csi.services.communication.messaging.TratadorDeMensagens;
import com.belrelia.messaging.CommunicationException;
import com.belrelia.messaging.Destination;
import com.belrelia.messaging.MessageConfig;
import com.belrelia.messaging.MessagingException;
import com.belrelia.messaging.MessagingServer;
import com.belrelia.messaging.RemoteException;
import com.belrelia.messaging.Request;
import com.belrelia.messaging.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class CommunicationServer extends MessagingServer {
	private final static Logger LOGGER = LoggerFactory.getLogger(CommunicationServer.class);

	/**
	 * Null until start succeeds. checkStarted uses it as the started flag, and stop skips
	 * finalizing while it is null.
	 */
	private ControladorDeMensagens controladorDeMensagens = null;
	
	public CommunicationServer(){
	}
	
	@Override
	public void setServiceName(String serviceName){
		// Sets the local service name as static state of the controller class, not on this
		// instance.
		ControladorDeMensagens.setNomeServicoLocal(serviceName);
	}

	@Override
	public void start() throws MessagingException {
		try {
			long initTime = System.currentTimeMillis();
			
			// SyncHandler extends the immediate-message handler and AsyncHandler the non-immediate
			// one, matching the send and sendAsync paths below.
			ControladorDeMensagens.incluirTratadorDeMensagens(new TratadorDeMensagens[]{new SyncHandler(), new AsyncHandler()});
			ControladorDeMensagens.incluirTratadoresDeErros(new TratadorDeErrosDeMensagens[]{new ErrorMessageHandler()});

			controladorDeMensagens = ControladorDeMensagens.getInstanciaControladorDeMensagens();

			LOGGER.info("Controlador de mensagens inicializado com sucesso na porta {} [{} ms].", MessagingConstants.getIdentServicoLocal(), (System.currentTimeMillis() - initTime));
		} catch (Exception e) {
			throw new MessagingException("Não foi possível inicializar o controlador de mensagens: '" + e.getMessage() + "'!", e);
		}
	}

	@Override
	public void stop() {
		if (controladorDeMensagens != null) controladorDeMensagens.finalizar();
	}

	@Override
	public void sendAsync(Request request, Destination remoteNode) throws MessagingException {
		// Passes no MessageConfig, so ErrorMessageHandler returns false for failed deliveries of
		// this message. It applies its retry and time-to-live limits only when a config is
		// present.
		sendAsync(request, remoteNode, null);
	}
	
	@Override
	public void sendAsync(Request request, Destination remoteNode, MessageConfig messageConfig) throws MessagingException {
		checkStarted();
		
		// Only the async path carries a MessageConfig. It travels inside the message so the error
		// handler can read its limits.
		RequestMessage requestMessage = new RequestMessage(request, messageConfig);
		try {
			controladorDeMensagens.enviaMensagem(requestMessage, getServico(remoteNode));
		} catch (Exception e) {
			throw new MessagingException("Erro ao enviar mensagem assíncrona: '" + e.getMessage() + "'", e);
		}
	}

	@Override
	public Response send(Request request, Destination remoteNode, Integer timeout) throws MessagingException {
		checkStarted();
		
		RequestMessage requestMessage = new RequestMessage(request);
		Response response = null;

		try {
			Mensagem responseMessageComm = controladorDeMensagens.enviaMensagemImediata(requestMessage, getServico(remoteNode), timeout);
			
			if (responseMessageComm instanceof ResponseMessage){
				ResponseMessage responseMessage = (ResponseMessage) responseMessageComm;
				response = responseMessage.getResponse();
				RemoteException remoteException = responseMessage.getRemoteException();
				
				if (remoteException != null){
					// Copies the remote message, stack trace text and id into a new local
					// RemoteException. The caller gets no response value, even though one was read
					// above.
					throw new RemoteException("Excecao no processamento remoto: '" + remoteException.getMessage() + "'", remoteException.getStackTraceDetails(), remoteException.getId());
				}
			} else {
				throw new CommunicationException("Resposta não é do tipo esperado! '" + responseMessageComm.getClass().getName() + "'!");
			}
		} catch (MessagingException e){
			throw e;
		} catch (Exception e) {
			throw new CommunicationException("Erro ao enviar mensagem síncrona: '" + e.getMessage() + "'",e );
		}
		
		return response;
	}

	@Override
	public String getServerDescription() {
		return "LINX Communication";
	}
	
	/**
	 * A null or empty service name means addressing by ip and port, e.g. ip "host-a" and port 9000
	 * give Servico("host-a:9000"). Otherwise a ServicoNomeado is built from the name alone, with
	 * the host and middle argument left empty.
	 */
	private static Servico getServico(Destination remoteNode) throws ExcecaoParametroInvalido {
		if (remoteNode.getServiceName() == null || remoteNode.getServiceName().isEmpty()){
			return new Servico(remoteNode.getIp() + ":" + remoteNode.getPort());
		}
		return new ServicoNomeado(new Host(""), "", remoteNode.getServiceName());
	}
	
	private void checkStarted() throws MessagingException {
		if (controladorDeMensagens == null){
			throw new MessagingException("Framework de comunicação não foi inicializado!");
		}
	}
	
}
