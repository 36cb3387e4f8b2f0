package usi.common;

/**
 * A set of bits, one per group; a set bit means that group may be accessed.
 */
public class BitField {
}
