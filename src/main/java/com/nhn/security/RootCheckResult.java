/*
 * Outcome of a root check step; Pending means nothing decided.
 */
package com.nhn.security;

public enum RootCheckResult
{
	Valid,
	Invalid,
	Pending;
}
