/*
 * Holds the single data binding resource id, _all, numbered 0.
 */
package com.solroto;

public class BR {
  public static final int _all = 0;
}
