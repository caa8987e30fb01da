package cn.renlario.aonicardv.data;

/**
 * Asks the recorder album pages to leave select mode.
 */
public class CancelSelectEvent {}
