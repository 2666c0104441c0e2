/*
 * Declares nothing of its own; all behaviour comes from BaseVM.
 */
package com.solroto.viewmodel

import com.solroto.base.BaseVM

class IndexVM : BaseVM()
