/*
 * Names the three built-in path settings, looked up in Properties by constant name.
 */
package com.zalroren.esb.env;

public enum EnvProperty implements Property {
    
    BASE_REPOSITORY_PATH, FLOWS_PATH, GLOBAL_CONFIGURATION_PATH
    
}
