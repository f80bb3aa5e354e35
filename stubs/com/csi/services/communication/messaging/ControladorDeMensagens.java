/*
 * Replacement (stubs/) of the messaging framework's ControladorDeMensagens, written from its callers
 * in com.belrelia.messaging.communication; not the framework's own code. It carries the messages
 * over TCP, by Java serialization, between the controllers of this machine.
 */
package com.csi.services.communication.messaging;

import com.csi.services.communication.Host;
import com.csi.services.communication.Servico;
import com.csi.services.communication.ServicoNomeado;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * O controlador de mensagens do processo. Escuta na porta da propriedade "mensagens.porta" (uma
 * porta livre qualquer quando ausente); com um nome de serviço local, publica "host:porta" num
 * arquivo com esse nome na pasta da propriedade "mensagens.pastaServicos", onde os outros processos
 * da máquina o encontram. O host publicado vem de "mensagens.host" (loopback quando ausente).
 */
public class ControladorDeMensagens {
    private static final Logger LOGGER = LoggerFactory.getLogger(ControladorDeMensagens.class);

    /**
     * Espera, em milissegundos, pela confirmação de uma mensagem não imediata.
     */
    private static final int ESPERA_CONFIRMACAO = 10000;

    private static final List<TratadorDeMensagens> tratadores = new CopyOnWriteArrayList<TratadorDeMensagens>();

    private static final List<TratadorDeErrosDeMensagens> tratadoresDeErros = new CopyOnWriteArrayList<TratadorDeErrosDeMensagens>();

    private static volatile String nomeServicoLocal;

    static volatile ControladorDeMensagens instancia;

    final Servico servicoLocal;

    private final ServerSocket servidor;

    private final File registro;

    private final Thread aceitador;

    private final ExecutorService conexoes = Executors.newCachedThreadPool();

    /**
     * A thread que entrega as mensagens não imediatas e agenda as novas tentativas.
     */
    private final ScheduledExecutorService envios = Executors.newSingleThreadScheduledExecutor();

    private final long intervaloReenvio = Long.getLong("mensagens.intervaloReenvio", 1000L);

    private ControladorDeMensagens() throws IOException {
        servidor = new ServerSocket();
        servidor.setReuseAddress(true);
        servidor.bind(new InetSocketAddress(Integer.getInteger("mensagens.porta", 0)));
        String host = System.getProperty("mensagens.host", InetAddress.getLoopbackAddress().getHostAddress());
        servicoLocal = new Servico(new Host(host), String.valueOf(servidor.getLocalPort()));
        if (nomeServicoLocal != null && !nomeServicoLocal.isEmpty()) {
            registro = new File(pastaServicos(), nomeServicoLocal);
            registro.getParentFile().mkdirs();
            Files.write(registro.toPath(), servicoLocal.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            registro = null;
        }
        aceitador = new Thread(this::aceitaConexoes, "ControladorDeMensagens-" + servicoLocal);
        aceitador.start();
    }

    public static void setNomeServicoLocal(String nome) {
        nomeServicoLocal = nome;
    }

    public static void incluirTratadorDeMensagens(TratadorDeMensagens[] novos) {
        tratadores.addAll(Arrays.asList(novos));
    }

    public static void incluirTratadoresDeErros(TratadorDeErrosDeMensagens[] novos) {
        tratadoresDeErros.addAll(Arrays.asList(novos));
    }

    /**
     * Inicia o controlador do processo na primeira chamada, com os tratadores incluídos até então.
     */
    public static synchronized ControladorDeMensagens getInstanciaControladorDeMensagens() throws IOException {
        if (instancia == null) {
            instancia = new ControladorDeMensagens();
        }
        return instancia;
    }

    /**
     * Fecha a porta, para o envio e remove a publicação do nome; a próxima instância começa sem
     * tratadores.
     */
    public void finalizar() {
        synchronized (ControladorDeMensagens.class) {
            if (instancia == this) {
                instancia = null;
                tratadores.clear();
                tratadoresDeErros.clear();
            }
        }
        envios.shutdownNow();
        try {
            servidor.close();
            // A porta só é liberada quando o accept em curso termina.
            aceitador.join();
        } catch (IOException | InterruptedException e) {
            LOGGER.warn("Erro ao fechar a porta {}: '{}'!", servicoLocal, e.getMessage());
        }
        conexoes.shutdown();
        if (registro != null) {
            registro.delete();
        }
    }

    /**
     * Envia e espera a resposta do tratador imediato do destino.
     *
     * @param timeout em milissegundos; -1 espera sem limite.
     */
    public Mensagem enviaMensagemImediata(Mensagem mensagem, Servico destino, int timeout) throws Exception {
        return (Mensagem) entrega(mensagem, destino, true, timeout);
    }

    /**
     * Põe a mensagem na fila de envio e retorna.
     */
    public void enviaMensagem(Mensagem mensagem, Servico destino) {
        envios.execute(() -> tentaEnviar(mensagem, destino));
    }

    private void tentaEnviar(Mensagem mensagem, Servico destino) {
        try {
            entrega(mensagem, destino, false, ESPERA_CONFIRMACAO);
        } catch (Exception e) {
            String erro = e.toString();
            boolean descartar = false;
            for (TratadorDeErrosDeMensagens tratador : tratadoresDeErros) {
                if (tratador.trata(mensagem)) {
                    descartar |= tratador.trataErroMensagem(mensagem, destino, erro);
                }
            }
            if (descartar) {
                LOGGER.warn("Mensagem {} para {} descartada: '{}'.", mensagem.getClass().getName(), destino, erro);
            } else {
                LOGGER.debug("Mensagem {} para {} será reenviada: '{}'.", mensagem.getClass().getName(), destino, erro);
                envios.schedule(() -> tentaEnviar(mensagem, destino), intervaloReenvio, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Escreve a mensagem no destino e lê o que ele devolve: a resposta, a confirmação (null) ou o
     * texto de um erro do outro lado.
     */
    private static Object entrega(Mensagem mensagem, Servico destino, boolean imediata, int timeout) throws Exception {
        Servico endereco = resolve(destino);
        int espera = Math.max(timeout, 0);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(endereco.getHost().getNome(),
                    Integer.parseInt(endereco.getIdentificador())), espera);
            socket.setSoTimeout(espera);
            ObjectOutputStream saida = new ObjectOutputStream(socket.getOutputStream());
            saida.writeBoolean(imediata);
            saida.writeObject(mensagem);
            saida.flush();
            Object resposta = new ObjectInputStream(socket.getInputStream()).readObject();
            if (resposta instanceof String) {
                throw new IOException((String) resposta);
            }
            return resposta;
        }
    }

    private static Servico resolve(Servico destino) throws Exception {
        if (!(destino instanceof ServicoNomeado)) {
            return destino;
        }
        File arquivo = new File(pastaServicos(), ((ServicoNomeado) destino).getNomeServico());
        if (!arquivo.isFile()) {
            throw new IOException("Serviço '" + destino + "' não encontrado em " + arquivo.getParent() + "!");
        }
        return new Servico(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8).trim());
    }

    private static File pastaServicos() {
        return new File(System.getProperty("mensagens.pastaServicos",
                new File(System.getProperty("java.io.tmpdir"), "servicos-mensagens").getPath()));
    }

    private void aceitaConexoes() {
        try {
            while (true) {
                Socket socket = servidor.accept();
                conexoes.execute(() -> atende(socket));
            }
        } catch (Exception e) {
            LOGGER.debug("Porta {} fechada: '{}'.", servicoLocal, e.getMessage());
        }
    }

    private void atende(Socket socket) {
        try (Socket conexao = socket) {
            ObjectInputStream entrada = new ObjectInputStream(conexao.getInputStream());
            boolean imediata = entrada.readBoolean();
            Mensagem mensagem = (Mensagem) entrada.readObject();
            ObjectOutputStream saida = new ObjectOutputStream(conexao.getOutputStream());
            TratadorDeMensagens tratador = tratadorPara(mensagem, imediata
                    ? TratadorDeMensagensImediatas.class : TratadorDeMensagensNaoImediatas.class);
            if (tratador == null) {
                saida.writeObject("Nenhum tratador " + (imediata ? "" : "não ") + "imediato para mensagens do tipo '"
                        + mensagem.getClass().getName() + "' em " + servicoLocal + "!");
            } else if (imediata) {
                saida.writeObject(((TratadorDeMensagensImediatas) tratador).trataMensagem(mensagem, servicoLocal));
            } else {
                saida.writeObject(null);
                saida.flush();
                ((TratadorDeMensagensNaoImediatas) tratador).trataMensagem(mensagem, servicoLocal);
            }
            saida.flush();
        } catch (Exception e) {
            LOGGER.error("Erro ao tratar mensagem recebida em " + servicoLocal + ": '" + e.getMessage() + "'!", e);
        }
    }

    private static TratadorDeMensagens tratadorPara(Mensagem mensagem, Class<?> tipoDeTratador) {
        for (TratadorDeMensagens tratador : tratadores) {
            if (tipoDeTratador.isInstance(tratador) && tratador.trata(mensagem)) {
                return tratador;
            }
        }
        return null;
    }

}
