package com.fenlemex.app.base

/**
 * Marker for the screens that a presenter drives.
 */
interface IView
