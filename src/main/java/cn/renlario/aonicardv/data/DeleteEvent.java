package cn.renlario.aonicardv.data;

/**
 * Asks the phone album pages to delete their checked files.
 */
public class DeleteEvent {}
