/*
 * Pairs a user template's name with a file.
 */
package de.calnovia.texslate.storage

import java.io.File

/**
 * Equality and hashing, as a data class, compare both name and file.
 */
data class UserTemplate(val name: String, val file: File)
