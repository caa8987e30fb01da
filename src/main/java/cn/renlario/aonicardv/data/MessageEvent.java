package cn.renlario.aonicardv.data;

/**
 * Placeholder event type whose subscriber only keeps the register call valid.
 */
public class MessageEvent {}
