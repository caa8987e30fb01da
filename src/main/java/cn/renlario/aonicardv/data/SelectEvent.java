package cn.renlario.aonicardv.data;

/**
 * Toggles the phone album's select mode, as a long press on an item does.
 */
public class SelectEvent {}
