package com.misavex.bean;

/**
 * 区县。AddressDialog only keeps it as the element type of a list and reads nothing from it.
 */
public class DistrictAddress {
}
