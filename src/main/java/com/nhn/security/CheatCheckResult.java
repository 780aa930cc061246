/*
 * Outcome of the installed-package scan; Pending is treated as no match.
 */
package com.nhn.security;

public enum CheatCheckResult
{
	Valid,
	Invalid,
	Pending;
}
