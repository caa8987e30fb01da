package cn.renlario.aonicardv.data;

/**
 * Asks the recorder album pages to queue their checked files for download.
 */
public class DownloadCheckEvent {}
