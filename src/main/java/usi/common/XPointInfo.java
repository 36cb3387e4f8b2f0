package usi.common;

/**
 * The state of one crosspoint card, as the controller sends it with a chassis.
 */
public class XPointInfo {
}
