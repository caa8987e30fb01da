/*
 * Declares an empty class carrying no state or behaviour.
 */
package cn.renlario.aonicardv.data;

public class TriggerSignal {}
