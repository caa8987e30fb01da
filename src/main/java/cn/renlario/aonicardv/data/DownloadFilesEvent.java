package cn.renlario.aonicardv.data;

/**
 * Starts downloading the queued files of a recorder album page.
 */
public class DownloadFilesEvent {}
