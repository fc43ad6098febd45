/*
 * Base for list row models, carrying the enabled flag the adapter reads.
 */
package com.norvero.Carrom3DFull.Settings;

public class GenericRow { 
   public boolean enabled = true;
}
