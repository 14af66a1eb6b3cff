package com.zalroren.esb.base;

/**
 * What is known of the caller of a service node's processor.
 */
public class AccessProfile
{
}
