/*
 * Holds the preferences file name and the credentials key used for writing, reading and backup.
 */
@file:JvmName("BackupCredentialsHelperKt")

package com.elvalia.userinfo

const val PREF_FILE_NAME = "auth_prefs"

const val AUTH_KEY = "auth_credentials"
