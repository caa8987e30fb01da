package cn.renlario.aonicardv.data;

/**
 * Posted when the recorder's settings have been (re)loaded, so open settings screens refresh.
 */
public class SettingsLoadedEvent {}
