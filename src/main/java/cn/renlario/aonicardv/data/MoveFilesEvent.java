package cn.renlario.aonicardv.data;

/**
 * Asks the recorder album's video page to move its checked files to event on the camera.
 */
public class MoveFilesEvent {}
