package com.melralor.unab.coordinator.model;

/**
 * Model for Coordinator feature
 *
 */
public class CoordinatorModel {
}
