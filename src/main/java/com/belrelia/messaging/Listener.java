package com.belrelia.messaging;

/**
 * Interface m√°e de Listeners utilizados no servi√ßo de mensagens.
 * 
 */
interface Listener<Q extends Request> {

}
