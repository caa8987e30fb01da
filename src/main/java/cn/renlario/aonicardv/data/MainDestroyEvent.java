package cn.renlario.aonicardv.data;

/**
 * Posted when MainActivity is destroyed.
 */
public class MainDestroyEvent {}
