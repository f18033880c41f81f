/*
 * Names the two castable ability slots, primary and secondary, that each weapon offers.
 */
package smp.redLegendarys.weapon;

public enum AbilityType { PRIMARY, SECONDARY }
