package com.torvivia.licensefx.model;

/**
 * The kinds of licence: a full one, or an upgrade from an earlier version.
 */
public enum LicenseType {
	STANDARD,
	UPGRADE
}
