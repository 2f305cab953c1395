package com.misavex.bean;

/**
 * 城市。AddressDialog only keeps it as the element type of a list and reads nothing from it.
 */
public class CityAddress {
}
