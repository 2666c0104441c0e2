package com.solroto.controller

/**
 * Top-level, so any file in this package can use it without an import.
 */
const val TAG = "MainActivity"
