package org.welvoria.school.model

/**
 * The JSON body of the register request: what the register form stored.
 */
class User(val fname: String, val lname: String, val refCode: String)
