package cn.renlario.aonicardv.data;

/**
 * Asks the recorder album pages to delete their checked files on the camera.
 */
public class DeleteFilesEvent {}
