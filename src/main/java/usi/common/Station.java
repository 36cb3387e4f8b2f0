package usi.common;

/**
 * A control station (panel) known to the controller.
 */
public class Station {
}
