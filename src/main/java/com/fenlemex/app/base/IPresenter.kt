/*
 * Two lifecycle callbacks every presenter implements: start and destroy.
 */
package com.fenlemex.app.base

interface IPresenter {

    fun onStart()

    fun onDestroy()
}
