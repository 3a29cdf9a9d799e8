package org.welvoria.school.model

/**
 * The JSON body of the register requests; no caller fills it yet.
 */
class User
