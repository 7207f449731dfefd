/*
 * Registers an app-level Glide module for Glide's annotation processor; it overrides nothing, so
 * Glide keeps its default configuration.
 */
package com.fenlemex.app.utils

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule()
