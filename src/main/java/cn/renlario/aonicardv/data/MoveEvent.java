package cn.renlario.aonicardv.data;

/**
 * Asks the phone album's video page to move its checked files to the event folder.
 */
public class MoveEvent {}
