package cn.renlario.aonicardv.data;

/**
 * Posted once the recorder has answered the connect sequence.
 */
public class RecorderConnectedEvent {}
