package usi.common;

/**
 * The SC-4 controller's own information.
 */
public class SC4InfoEntry {
}
